package com.music.hero;

/**
 * Told by the player's more menus (CoverMenuDialog, PlaylistMenuDialog) which action ran:
 * "sleep", "equalizer" or "clear".
 */
public interface PlayerMenuListener {
    default void onMenuAction(String action) {
    }
}

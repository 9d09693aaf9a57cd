/*
 * Lets a caller ask a screen to reload its content without knowing its type.
 */
package com.music.hero;

public interface RefreshableFragment {
    void refresh();
}

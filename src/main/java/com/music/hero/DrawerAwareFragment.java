package com.music.hero;

/**
 * A fragment that is told whether the navigation drawer is closed.
 */
public interface DrawerAwareFragment {
    void setDrawerClosed(boolean closed);
}

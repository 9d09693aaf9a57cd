package com.music.hero;

/** What the screen's drawer lets the player panel and the drawer layout ask of the activity. */
public interface DrawerControl {
    boolean isDrawerSwipeAllowed();

    void lockDrawer();

    void unlockDrawerOnPanel();

    void unlockDrawerOnSlide();
}

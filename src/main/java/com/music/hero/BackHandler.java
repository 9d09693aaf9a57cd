package com.music.hero;

/** A screen that handles the back key itself. */
public interface BackHandler {
    void handleBack();
}

package com.music.hero;

/** True while any full-screen ad is on screen. */
public class FullScreenAdState {
    public static boolean isShowing = false;
}

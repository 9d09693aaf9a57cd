package com.music.hero;

/** The built-in theme backgrounds are drawables; theme_pref_pic_path names one of them. */
public final class ThemeDefaults {
    public static final String[] builtInPics = {"theme_bg_1", "theme_bg_2", "theme_bg_3", "theme_bg_4"};
    public static String defaultPicPath = builtInPics[0];
}

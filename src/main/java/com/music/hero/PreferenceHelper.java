package com.music.hero;

import android.content.Context;

/** Keeps the application context for the preference flags read outside an activity. */
public class PreferenceHelper {
    public static Context appContext;

    public PreferenceHelper(Context context) {
        appContext = context.getApplicationContext();
    }
}

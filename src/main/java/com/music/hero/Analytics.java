/*
 * Static helpers. Events and key values go to logcat under one tag, boolean flags are read and
 * written in the default shared preferences, and getSdkVersion returns the running platform's API
 * level.
 */
package com.music.hero;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

/** Usage events go to the log; flags are kept in the default preferences. */
public final class Analytics {
    public static final String TAG = "Analytics";
    public static String packageName;

    public static void logEvent(Context context, String category, String action) {
        Log.i(TAG, category + ": " + action);
    }

    public static void logValue(Context context, String key, int value) {
        Log.i(TAG, key + " = " + value);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply writes to disk asynchronously, but a getBoolean that follows already sees the new
        // value in memory.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getSdkVersion(Context context) {
        return Build.VERSION.SDK_INT;
    }
}

package com.music.hero;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;

/** Puts the chosen theme background on the main screen. */
public final class ScreenHelper {
    /** Set once the main screen's views are in place. */
    public static boolean ready = false;

    /** theme_pref_type 2: the built-in drawable theme_pref_pic_path names; 1: the picture file at that path. */
    public static void applyLayout(Activity activity, View mainView, View rootLayout) {
        if (!ready) {
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String picPath = preferences.getString("theme_pref_pic_path", ThemeDefaults.defaultPicPath);
        int type = preferences.getInt("theme_pref_type", 2);
        if (type == 1) {
            Bitmap bitmap = BitmapFactory.decodeFile(picPath);
            if (bitmap != null) {
                rootLayout.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
                mainView.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
                return;
            }
            picPath = ThemeDefaults.defaultPicPath;
        }
        int resId = activity.getResources().getIdentifier(picPath, "drawable", activity.getPackageName());
        rootLayout.setBackgroundResource(resId);
        mainView.setBackgroundResource(resId);
    }
}

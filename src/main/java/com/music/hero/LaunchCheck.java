package com.music.hero;

import android.app.Activity;
import android.os.Environment;
import android.widget.Toast;

import com.music.hero.music.player.mp3.free.R;

/** The start-up check: the player lists and plays files from the storage, so it must be readable. */
public final class LaunchCheck {
    public static boolean check(Activity activity) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        Toast.makeText(activity, R.string.no_storage, Toast.LENGTH_LONG).show();
        return false;
    }
}

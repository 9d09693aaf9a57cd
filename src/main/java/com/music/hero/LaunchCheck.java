package com.music.hero;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Toast;

import com.music.hero.music.player.mp3.free.R;

/** The start-up check: the player lists and plays files from the storage, so it must be readable, and the app may read it. */
public final class LaunchCheck {
    public static boolean check(Activity activity) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // without the permission the scan finds nothing: ask for it, a grant answers 2 (rescan)
            if (PermissionUtils.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                activity.startActivityForResult(new Intent(activity, RequestPermActivity.class), 1);
            }
            return true;
        }
        Toast.makeText(activity, R.string.no_storage, Toast.LENGTH_LONG).show();
        return false;
    }
}

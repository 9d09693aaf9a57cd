/*
 * Asks for read access to external storage at runtime on API 23 and later, and finishes at once on
 * older versions without setting a result.
 */
package com.music.hero;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/** Asks for the storage permission and closes, answering 2 when granted; no app-open ad shows over it. */
public class RequestPermActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 23) {
            // Request code 1 is not checked when the answer arrives.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults can be empty if the request was interrupted, and that is treated as a
        // denial: no result is set.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setResult(2);
        }
        finish();
    }
}

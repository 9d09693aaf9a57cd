/*
 * Dismisses the rate dialog, then starts the home intent so the launcher comes to the front
 * without finishing the activity.
 */
package com.music.hero;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

/** The rate dialog's no: goes to the home screen, as back does. */
public class RateNoListener implements View.OnClickListener {
    public final Activity activity;
    public final Dialog dialog;

    public RateNoListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // ACTION_MAIN with CATEGORY_HOME resolves to the device's home screen app.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        activity.startActivity(intent);
    }
}

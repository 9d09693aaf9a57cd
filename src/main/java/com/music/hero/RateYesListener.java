/*
 * Dismisses the rate dialog, then passes the app's own package name to MarketLauncher so that its
 * store page opens.
 */
package com.music.hero;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/** The rate dialog's yes: opens this app's market page. */
public class RateYesListener implements View.OnClickListener {
    public final Activity activity;
    public final Dialog dialog;

    public RateYesListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        MarketLauncher.open(activity, activity.getPackageName());
    }
}

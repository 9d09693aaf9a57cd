package com.music.hero;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/** The promote dialog's OK: closes the dialog and opens the promoted app in the market. */
public class PromoteOkListener implements View.OnClickListener {
    public final Activity activity;
    public final Dialog dialog;
    public final String packageName;

    public PromoteOkListener(Activity activity, Dialog dialog, String packageName) {
        this.activity = activity;
        this.dialog = dialog;
        this.packageName = packageName;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        MarketLauncher.open(activity, packageName);
    }
}

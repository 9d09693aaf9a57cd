/*
 * Closes the promote dialog when its close control is clicked, and opens nothing else.
 */
package com.music.hero;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class PromoteCloseListener implements View.OnClickListener {
    public final Activity activity;
    public final Dialog dialog;

    public PromoteCloseListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the dialog is touched; the activity is not finished.
        dialog.dismiss();
    }
}

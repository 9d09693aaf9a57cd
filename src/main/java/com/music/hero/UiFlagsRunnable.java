package com.music.hero;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/** Lays the screen out under a transparent status bar (lyStatusSpace keeps its room). */
public class UiFlagsRunnable implements Runnable {
    public final Activity activity;

    public UiFlagsRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}

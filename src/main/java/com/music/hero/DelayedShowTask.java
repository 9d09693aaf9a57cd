/*
 * Runnable run after the loading dialog's delay: it dismisses the dialog and then shows the ad
 * through AppOpenManager. The activity is held weakly, so showAd receives null if the activity has
 * been collected.
 */
package com.music.hero;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** Closes the loading dialog that came before an ad, then shows the ad. */
public class DelayedShowTask implements Runnable {
    public final AppOpenManager manager;
    public final AppOpenShowOptions options;
    public final WeakReference<Activity> activity;
    public final AppOpenShowListener showListener;

    public DelayedShowTask(AppOpenManager manager, AppOpenShowOptions options, WeakReference<Activity> activity,
            AppOpenShowListener showListener, AppOpenShowListener listener) {
        this.manager = manager;
        this.options = options;
        this.activity = activity;
        this.showListener = showListener;
    }

    @Override
    public void run() {
        // loadingDialog must not be null here, because it is dismissed without a check.
        options.loadingDialog.dismiss();
        manager.showAd(activity.get(), options, showListener);
    }
}

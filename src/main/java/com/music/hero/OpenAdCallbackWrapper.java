/*
 * Forwards every app-open ad callback unchanged to the wrapped listener. Only onShowResult does
 * more: it logs an "ads" event before passing the result on.
 */
package com.music.hero;

import com.google.android.gms.ads.appopen.AppOpenAd;

/** Passes an open ad's events on and logs its result under the configured mode. */
public class OpenAdCallbackWrapper implements AppOpenShowListener {
    public final AdConfigManager manager;
    public final AppOpenShowListener listener;

    public OpenAdCallbackWrapper(AdConfigManager manager, AppOpenShowListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onAdShowed() {
        listener.onAdShowed();
    }

    @Override
    public void onAdClicked() {
        listener.onAdClicked();
    }

    @Override
    public void onAdPrepared(AdHolder<AppOpenAd> ad) {
        listener.onAdPrepared(ad);
    }

    @Override
    public void onAdFailed(AdFailure error) {
        listener.onAdFailed(error);
    }

    @Override
    public void onShowResult(boolean loaded) {
        // The mode is read from the manager's config at the moment of the call; e.g. mode 2 with a
        // loaded ad logs "open_ad mode 2 shown", and without one "open_ad mode 2 none".
        Analytics.logEvent(AdCenter.INSTANCE.getContext(), "ads",
                "open_ad mode " + manager.getConfig().openAdMode + (loaded ? " shown" : " none"));
        listener.onShowResult(loaded);
    }

    @Override
    public void onAdImpression() {
        listener.onAdImpression();
    }

    @Override
    public void onAdClosed() {
        listener.onAdClosed();
    }
}

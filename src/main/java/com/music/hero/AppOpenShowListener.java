package com.music.hero;

import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Every callback has an empty default, so an implementer overrides only the events it needs;
 * onShowResult reports whether the ad was shown.
 */
public interface AppOpenShowListener {
    default void onAdShowed() {
    }

    default void onAdClicked() {
    }

    default void onAdPrepared(AdHolder<AppOpenAd> ad) {
    }

    default void onAdFailed(AdFailure error) {
    }

    default void onShowResult(boolean loaded) {
    }

    default void onAdImpression() {
    }

    default void onAdClosed() {
    }
}

package com.music.hero;

import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * AdHolder fixed to the SDK's AppOpenAd, the type onAdPrepared takes.
 */
public class AppOpenAdHolder extends AdHolder<AppOpenAd> {
    public AppOpenAdHolder(AppOpenAd ad) {
        super(ad);
    }
}

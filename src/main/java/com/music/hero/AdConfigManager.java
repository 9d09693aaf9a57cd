/*
 * Lazily created single instance that reads the open-ad unit and mode from resources and hands
 * show requests to AppOpenManager.shared. AdCenter.init must have run first, because both the
 * constructor and getEntity read AdCenter.
 */
package com.music.hero;

import android.app.Activity;

import com.music.hero.music.player.mp3.free.R;

/** The open ad's unit and mode (1 show it at once, 2 present it with the request's options). */
public class AdConfigManager {
    public static AdConfigManager instance;
    public final AdConfig config;

    public AdConfigManager() {
        config = new AdConfig(AdCenter.INSTANCE.getContext().getString(R.string.ad_unit_app_open),
                AdCenter.INSTANCE.getContext().getResources().getInteger(R.integer.open_ad_mode));
    }

    public static AdConfigManager getInstance() {
        if (instance == null) {
            instance = new AdConfigManager();
        }
        return instance;
    }

    public AdConfig getConfig() {
        return config;
    }

    public AdEntity getEntity(String adUnit) {
        AdEntity entity = AdCenter.INSTANCE.getAppOpenConfig().entity;
        // A matching unit gets the shared entity, so its loaded ad can be shown. Any other unit
        // gets a fresh entity at state 2 with no ad.
        return entity.unitId.equals(adUnit) ? entity : new AdEntity(adUnit);
    }

    public void showOpenAd(Activity activity, AdParams params, AppOpenShowListener listener) {
        // Open ads are presented with immersive false, and the caller's listener is wrapped before
        // AppOpenManager sees it.
        AppOpenManager.shared.presentAd(activity, new AppOpenShowOptions(getEntity(params.adUnit), params.placement, false),
                new OpenAdCallbackWrapper(this, listener));
    }
}

/*
 * Lazily created single instance that holds the interstitial's config and its one reusable entity,
 * both built from resources, so AdCenter.init must come first. Show requests become
 * AppOpenShowOptions handed to AppOpenManager.shared, and the listener's show result is passed on
 * to the caller's close callback.
 */
package com.music.hero;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.music.hero.music.player.mp3.free.R;

/** The interstitial: its own unit, loaded and shown through the full-screen ad manager. */
public class AdManager {
    public static AdManager instance;
    public final AdConfig config;
    public final AdEntity entity;

    public AdManager() {
        config = new AdConfig(AdCenter.INSTANCE.getContext().getString(R.string.ad_unit_interstitial), 0);
        entity = new AdEntity(config.adUnit);
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public AdConfig getConfig() {
        return config;
    }

    /**
     * True only after AdNetworkState.prepare has run.
     */
    public boolean isReady() {
        return AdNetworkState.instance.prepared;
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) AdCenter.INSTANCE.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, and that case counts
        // as disconnected.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public boolean isAdUnitAvailable(String adUnit) {
        return AppOpenManager.shared.isAdAvailable(getEntity(adUnit));
    }

    public AdEntity getEntity(String adUnit) {
        // A null unit or the configured unit maps to the shared entity, so its loaded ad is found.
        // Any other unit gets a fresh entity with no ad, which isAdUnitAvailable then reports as
        // unavailable.
        return adUnit == null || adUnit.equals(entity.unitId) ? entity : new AdEntity(adUnit);
    }

    public void showAd(Activity activity, AdRequest request, AdCloseCallback callback) {
        AppOpenShowOptions options = new AppOpenShowOptions(getEntity(request.adUnit), request.placement, request.immersive);
        // Set on its own because the three-argument constructor does not take it.
        options.skipActivityFilter = request.skipActivityFilter;
        AppOpenManager.shared.presentAd(activity, options, new AppOpenShowListener() {
            @Override
            public void onShowResult(boolean shown) {
                callback.onClosed(shown);
            }
        });
    }
}

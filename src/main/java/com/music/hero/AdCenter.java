/*
 * One shared holder of the running application, its start time and the app-open ad settings. init
 * must run before the other members are used, because getContext, isDebugMode and the ad managers
 * all read the application field it sets.
 */
package com.music.hero;

import android.content.Context;
import android.os.SystemClock;

import com.music.hero.music.player.mp3.free.R;

/** The ads' settings for the running application, read from res/values/strings_ads.xml. */
public enum AdCenter {
    INSTANCE;

    public BaseApplication application;
    public AppOpenConfig appOpenConfig;
    public long startTime;
    public long maxShowDelay = 10000L;

    public AppOpenConfig init(BaseApplication app) {
        application = app;
        // elapsedRealtime is counted from boot and ignores wall-clock changes, so
        // FullScreenAdManager.isWithinShowWindow measures real time since init.
        startTime = SystemClock.elapsedRealtime();
        // One entity for the open-ad unit; AdConfigManager.getEntity hands it back when asked for
        // the same unit.
        appOpenConfig = new AppOpenConfig(new AdEntity(app.getString(R.string.ad_unit_app_open)), "OpenAd_Resume");
        return appOpenConfig;
    }

    public Context getContext() {
        return application;
    }

    public AppOpenConfig getAppOpenConfig() {
        return appOpenConfig;
    }

    public boolean isDebugMode() {
        return application.getResources().getBoolean(R.bool.ad_debug_mode);
    }

    public void checkInitialized() {
        if (application == null) {
            throw new IllegalStateException("Ads are not initialized");
        }
    }
}

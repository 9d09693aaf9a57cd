/*
 * Shared base for one format's ad manager. Subclasses build the request and run the load; this
 * class decides whether an entity's cached ad can be used, arms and cancels a per-entity load
 * timeout on the TaskScheduler handler, and logs request, show and click events. lock guards the
 * entity state and pendingLoadListener shared by the load callback and the timeout, so a timeout
 * that finds the load already finished does nothing.
 */
package com.music.hero;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

/** Loads, keeps and times out the ads of one full-screen format; subclasses load and show them. */
public abstract class FullScreenAdManager {
    /**
     * 60 seconds from setLoadTimeout until an entity still at state 0 is failed.
     */
    public static final long LOAD_TIMEOUT_MILLIS = 60000L;

    public final Object lock = new Object();
    /**
     * Taken and cleared by AppOpenLoadCallback.finish under lock.
     */
    public AdLoadListener pendingLoadListener;
    public LoadResult lastResult;

    public abstract int getType();

    public abstract void load(Context context, LoadRequest request, AdLoadListener listener);

    public abstract AdLoadRequest createAd(AdEntity entity, boolean isFirst);

    public abstract AppOpenConfig getConfig();

    public AdCenter getSettings() {
        return AdCenter.INSTANCE;
    }

    /** An ad counts as loaded until expireMillis after its load. */
    public boolean hasLoadedAd(AdEntity entity) {
        // All three conditions must hold. For example, with expireMillis 3600000, an ad loaded 61
        // minutes ago is no longer offered even at state 1.
        return entity.ad != null && entity.state == 1
                && System.currentTimeMillis() - entity.loadedTime < entity.expireMillis;
    }

    public Object getCachedAd(AdEntity entity) {
        return entity.ad;
    }

    public void clearAd(AdEntity entity) {
        entity.ad = null;
    }

    public boolean isAdAvailable(AdEntity entity) {
        // A null entity counts as unavailable.
        return entity != null && hasLoadedAd(entity);
    }

    public void checkCachedAd(AdEntity entity) {
        if (!isAdAvailable(entity)) {
            // Drops an ad that is expired, used or never loaded, so only a usable ad stays cached.
            clearAd(entity);
        }
    }

    public void setLoadTimeout(AdEntity entity, Runnable timeout) {
        // Any earlier timeout is removed first, so at most one is pending per entity; passing null
        // only cancels.
        if (entity.loadTimeout != null) {
            TaskScheduler.get().handler.remove(entity.loadTimeout);
        }
        entity.loadTimeout = timeout;
        if (timeout != null) {
            TaskScheduler.get().handler.postDelayed(timeout, LOAD_TIMEOUT_MILLIS);
        }
    }

    public Runnable createLoadTimeout(Context context, AdLoadRequest request, AdLoadListener listener) {
        return () -> {
            synchronized (lock) {
                // A state other than 0 means the load already succeeded or failed, so a late
                // timeout changes nothing.
                if (request.entity.state != 0) {
                    return;
                }
                request.entity.setState(2);
                // Cleared because this runnable has now run, so setLoadTimeout has nothing left to
                // remove.
                request.entity.loadTimeout = null;
            }
            // Reported outside the lock, so the listener's code does not run while holding it; a
            // plain AdLoadListener is not told.
            if (listener instanceof AppOpenLoadListener) {
                ((AppOpenLoadListener) listener).onLoadFailed(new AdFailure(2, "Load timed out"));
            }
        };
    }

    public void loadAd(Context context, AdEntity entity, AdLoadListener listener) {
        // isFirst true marks a first load; the listener, which may be null, is wrapped in a
        // LoadListenerAdapter.
        load(context, createAd(entity, true), new LoadListenerAdapter(this, listener));
    }

    public void reloadAd(Context context, AdEntity entity, AdLoadListener listener) {
        load(context, createAd(entity, false), new LoadListenerAdapter(this, listener));
    }

    public boolean canShowAds() {
        // Needs AdCenter.init; ads are allowed only while at least one activity is started.
        return AdCenter.INSTANCE.application.visibleActivityCount > 0;
    }

    public boolean isWithinShowWindow(long window) {
        // True while no more than window ms have passed since AdCenter.init, e.g. a window of
        // 10000 covers the first 10 seconds.
        return SystemClock.elapsedRealtime() - getSettings().startTime <= window;
    }

    public void onAdUnavailable(Activity activity, AdEntity entity) {
        loadAd(activity, entity, null);
    }

    public void trackShowRequest(Context context, AdEntity entity, String placement) {
        Analytics.logEvent(context, "ads", "show_request " + placement + " " + entity.unitId);
    }

    public void trackShow(Context context, AdEntity entity, String placement) {
        Analytics.logEvent(context, "ads", "show " + placement + " " + entity.unitId);
    }

    public void trackClick(Context context, AdEntity entity, String placement) {
        Analytics.logEvent(context, "ads", "click " + placement + " " + entity.unitId);
    }
}

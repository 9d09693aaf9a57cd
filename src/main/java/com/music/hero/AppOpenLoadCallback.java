/*
 * SDK load callback for one request. On success it stores the ad and its load time on the entity;
 * on failure it only changes the state. In both cases finish runs under the manager's lock,
 * cancels the load timeout and takes the pending listener, so that listener is answered once.
 */
package com.music.hero;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/** Keeps the ad the SDK loaded on its entity and answers the listener that waits for it. */
public class AppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
    public final FullScreenAdManager manager;
    public final AdLoadRequest request;

    public AppOpenLoadCallback(FullScreenAdManager manager, AdLoadRequest request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public void onAdLoaded(AppOpenAd ad) {
        request.entity.ad = ad;
        request.entity.loadedTime = System.currentTimeMillis();
        // State 1 together with loadedTime makes hasLoadedAd true until expireMillis has passed.
        AdLoadListener pending = finish(1);
        if (pending != null) {
            pending.onLoadSuccess(new LoadResult(new LoadedAd(1, ad)));
        }
    }

    @Override
    public void onAdFailedToLoad(AdError error) {
        AdLoadListener pending = finish(2);
        // A plain AdLoadListener has no failure callback, so only an AppOpenLoadListener hears of
        // the failure.
        if (pending instanceof AppOpenLoadListener) {
            ((AppOpenLoadListener) pending).onLoadFailed(new AdFailure(error.getCode(), error.getMessage()));
        }
    }

    public AdLoadListener finish(int state) {
        synchronized (manager.lock) {
            request.entity.setState(state);
            manager.setLoadTimeout(request.entity, null);
            AdLoadListener pending = manager.pendingLoadListener;
            // Read and cleared together under the lock, so one waiting listener is answered by one
            // result only.
            manager.pendingLoadListener = null;
            return pending;
        }
    }
}

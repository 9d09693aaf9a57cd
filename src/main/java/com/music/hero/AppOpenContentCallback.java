/*
 * SDK full-screen callback for one show. It keeps the global FullScreenAdState.isShowing flag in
 * step with the ad on screen and forwards each event to the optional listener. After a failed show
 * or a dismissal it asks its manager to reload the same entity. Once the ad is shown, or fails to
 * show, the entity is left at state 2, so hasLoadedAd stops offering that ad.
 */
package com.music.hero;

import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import java.lang.ref.WeakReference;

/** Reports a shown ad to the listener, marks it used and loads the next one once it is gone. */
public class AppOpenContentCallback extends FullScreenContentCallback {
    public final FullScreenAdManager manager;
    public final AppOpenShowListener listener;
    public final AppOpenShowOptions options;
    /**
     * Held weakly so a pending callback does not keep the context alive; the reload is skipped
     * once the reference is cleared.
     */
    public final WeakReference<Context> context;

    public AppOpenContentCallback(FullScreenAdManager manager, AppOpenShowListener listener, AppOpenShowOptions options,
            WeakReference<Context> context) {
        this.manager = manager;
        this.listener = listener;
        this.options = options;
        this.context = context;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        FullScreenAdState.isShowing = true;
        // The ad is marked used as soon as it appears, so a second show request cannot pick up the
        // ad already on screen.
        options.entity.setState(2);
        if (listener != null) {
            listener.onAdShowed();
        }
    }

    @Override
    public void onAdClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public void onAdImpression() {
        if (listener != null) {
            listener.onAdImpression();
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        FullScreenAdState.isShowing = false;
        options.entity.setState(2);
        if (listener != null) {
            listener.onAdFailed(new AdFailure(adError.getCode(), adError.getMessage()));
            // Reported as not shown; a fresh ad is then loaded for the next request.
            listener.onShowResult(false);
        }
        reload();
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        FullScreenAdState.isShowing = false;
        Analytics.logEvent(context.get(), "ads", "close " + options.placement + " " + options.entity.unitId);
        if (listener != null) {
            listener.onAdClosed();
            // Here true means the ad was seen and then closed.
            listener.onShowResult(true);
        }
        reload();
    }

    public void reload() {
        Context appContext = context.get();
        if (appContext != null) {
            // Going through reloadAd builds the request with isFirst false, so forceLoad is set.
            manager.reloadAd(appContext, options.entity, null);
        }
    }
}

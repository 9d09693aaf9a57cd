/*
 * Each load outcome first updates owner.lastResult and then goes on to delegate: a success stores
 * the result and a failure clears it to null, so the manager never keeps a result from an earlier
 * load after a failed one.
 */
package com.music.hero;

/** Keeps the manager's last result and passes a load's outcome on to the caller's listener. */
public class LoadListenerAdapter implements AppOpenLoadListener {
    public final FullScreenAdManager owner;
    public final AdLoadListener delegate;

    public LoadListenerAdapter(FullScreenAdManager owner, AdLoadListener delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override
    public void onLoadSuccess(LoadResult result) {
        owner.lastResult = result;
        if (delegate != null) {
            delegate.onLoadSuccess(result);
        }
    }

    @Override
    public void onLoadFailed(AdFailure failure) {
        owner.lastResult = null;
        // A delegate that is null or only an AdLoadListener hears nothing of failures, since
        // instanceof is false for both.
        if (delegate instanceof AppOpenLoadListener) {
            ((AppOpenLoadListener) delegate).onLoadFailed(failure);
        }
    }
}

package com.music.hero;

/**
 * Adds the failure callback that the load callback and the timeout look for with instanceof.
 */
public interface AppOpenLoadListener extends AdLoadListener {
    void onLoadFailed(AdFailure failure);
}

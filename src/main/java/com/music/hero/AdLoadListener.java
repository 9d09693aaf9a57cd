package com.music.hero;

/**
 * Told when a load succeeds; AppOpenLoadListener adds the failure callback.
 */
public interface AdLoadListener {
    void onLoadSuccess(LoadResult result);
}

/*
 * Wraps one loaded ad as the unchanging result of a load.
 */
package com.music.hero;

public class LoadResult {
    public final LoadedAd loadedAd;

    public LoadResult(LoadedAd loadedAd) {
        this.loadedAd = loadedAd;
    }
}

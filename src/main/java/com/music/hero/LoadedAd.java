package com.music.hero;

/** source: 1 loaded now, 2 from the cache. */
public class LoadedAd {
    public final int source;
    public final Object ad;

    public LoadedAd(int source, Object ad) {
        this.source = source;
        this.ad = ad;
    }
}

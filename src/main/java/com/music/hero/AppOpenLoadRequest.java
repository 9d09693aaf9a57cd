package com.music.hero;

/**
 * First loads leave forceLoad false; reloads through reloadAd set it.
 */
public class AppOpenLoadRequest extends AdLoadRequest {
    public AppOpenLoadRequest(AdEntity entity, boolean isFirst) {
        this.entity = entity;
        forceLoad = !isFirst;
    }
}

package com.music.hero;

/**
 * A load of one entity; forceLoad is set for reloads and left false for first loads.
 */
public class AdLoadRequest extends LoadRequest {
    public AdEntity entity;
    public boolean forceLoad;
}

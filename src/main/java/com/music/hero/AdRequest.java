package com.music.hero;

/**
 * The caller's interstitial show request. AdManager.showAd copies each field into
 * AppOpenShowOptions, and a null adUnit selects the configured unit.
 */
public class AdRequest {
    public String adUnit;
    public String placement;
    public boolean immersive;
    public boolean skipActivityFilter;

    public AdRequest(String adUnit, String placement, boolean immersive, boolean skipActivityFilter) {
        this.adUnit = adUnit;
        this.placement = placement;
        this.immersive = immersive;
        this.skipActivityFilter = skipActivityFilter;
    }
}

package com.music.hero;

/** The ad network is prepared once the splash ends: the interstitial starts loading then. */
public class AdNetworkState {
    public static final AdNetworkState instance = new AdNetworkState();
    public boolean prepared;

    public void prepare() {
        prepared = true;
        AppOpenManager.shared.loadAd(AdCenter.INSTANCE.getContext(), AdManager.getInstance().entity, null);
    }
}

package com.music.hero;

import android.app.Dialog;

/** An open ad's show request; priority is the AppOpenShowOptions.showType, timeoutMillis its dialogDelay. */
public class AdParams {
    public String adUnit;
    public String placement;
    public Dialog loadingDialog;
    public long timeoutMillis;
    public int priority;
    public boolean showLoading;

    public AdParams(String adUnit, String placement, boolean showLoading) {
        this.adUnit = adUnit;
        this.placement = placement;
        this.showLoading = showLoading;
    }
}

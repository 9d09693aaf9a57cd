/*
 * Per-show settings passed from the ad managers to AppOpenManager: the entity and placement, plus
 * the optional loading dialog, its delay and the show type.
 */
package com.music.hero;

import android.app.Dialog;

public class AppOpenShowOptions {
    public AdEntity entity;
    public String placement;
    public boolean immersive;
    public int showType;
    public Dialog loadingDialog;
    public long dialogDelay;
    /**
     * AdManager sets this from the request; the short constructor leaves it false.
     */
    public boolean skipActivityFilter;
    public boolean fromSplash;

    public AppOpenShowOptions(AdEntity entity, String placement, boolean immersive) {
        this.entity = entity;
        this.placement = placement;
        this.immersive = immersive;
    }

    public AppOpenShowOptions(AdEntity entity, String placement, Dialog loadingDialog, long dialogDelay, int showType,
            boolean immersive, boolean showLoading) {
        this(entity, placement, immersive);
        // A dialog is kept only when showLoading is true, so loadingDialog stays null otherwise,
        // even if one was passed.
        this.loadingDialog = showLoading ? loadingDialog : null;
        this.dialogDelay = dialogDelay;
        this.showType = showType;
    }
}

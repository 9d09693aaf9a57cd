/*
 * Told when an interstitial request ends; shown is false when no ad appeared.
 */
package com.music.hero;

public interface AdCloseCallback {
    void onClosed(boolean shown);
}

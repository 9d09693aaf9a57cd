/*
 * An ad unit id with its open-ad mode; AdManager passes mode 0.
 */
package com.music.hero;

public class AdConfig {
    public String adUnit;
    public int openAdMode;

    public AdConfig(String adUnit, int openAdMode) {
        this.adUnit = adUnit;
        this.openAdMode = openAdMode;
    }
}

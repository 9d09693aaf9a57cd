package com.music.hero;

/** One ad unit and the ad loaded for it. state: 0 loading, 1 loaded, 2 used, failed or none yet. */
public class AdEntity {
    public String unitId;
    public long expireMillis;
    public int state = 2;
    public long loadStartTime;
    public long loadedTime;
    public Object ad;
    public Runnable loadTimeout;

    public AdEntity(String unitId) {
        this.unitId = unitId;
    }

    public void setState(int state) {
        this.state = state;
    }
}

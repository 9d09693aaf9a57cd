package com.music.hero;

import java.util.ArrayList;
import java.util.List;

/**
 * App-open settings built by AdCenter.init: the shared entity, its placement, and the filters on
 * which activities an ad may cover.
 */
public class AppOpenConfig {
    public AdEntity entity;
    public String placement;
    public AppOpenShowListener showListener;
    /**
     * 14040000 ms is 234 minutes, or 3 hours 54 minutes.
     */
    public long expireMillis = 14040000L;
    public ActivityFilter activityFilter = new DefaultActivityFilter();
    public List<Class<?>> excludedActivities = new ArrayList<>();

    public AppOpenConfig(AdEntity entity, String placement) {
        this.entity = entity;
        this.placement = placement;
    }
}

/*
 * Marker type with no methods; AppOpenConfig keeps one as its activityFilter.
 */
package com.music.hero;

public interface ActivityFilter {
}

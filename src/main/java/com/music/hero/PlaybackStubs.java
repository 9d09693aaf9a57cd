/*
 * Three static methods that take a reporter argument, and each has an empty body, so calling any
 * of them does nothing.
 */
package com.music.hero;

public final class PlaybackStubs {

    public static void configure(com.applovin.exoplayer2.j.d reporter, boolean enable) {
    }

    public static void reset(com.applovin.exoplayer2.j.d reporter) {
    }

    public static void release(com.applovin.exoplayer2.j.d reporter) {
    }
}

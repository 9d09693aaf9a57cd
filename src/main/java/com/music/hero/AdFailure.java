package com.music.hero;

/**
 * Error code and message, taken from an SDK AdError or from a local load timeout, which uses code
 * 2.
 */
public class AdFailure {
    public final int code;
    public final String message;

    public AdFailure(int code, String message) {
        this.code = code;
        this.message = message;
    }
}

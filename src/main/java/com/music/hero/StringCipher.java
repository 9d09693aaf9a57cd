package com.music.hero;

/** Hides the app's strings from a reader; no decoder is shipped, so nothing is revealed. */
public final class StringCipher {
    public static String decode(byte[] data, byte[] key) {
        return "";
    }
}

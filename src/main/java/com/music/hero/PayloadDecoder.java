package com.music.hero;

/** Hides the app's payloads from a reader; no decoder is shipped, so nothing is revealed. */
public final class PayloadDecoder {
    public static void decode(byte[] data, byte[] key) {
    }
}

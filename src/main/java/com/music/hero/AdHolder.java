package com.music.hero;

/**
 * Wraps one loaded ad of type T in a final field.
 */
public class AdHolder<T> {
    public final T ad;

    public AdHolder(T ad) {
        this.ad = ad;
    }
}

/*
 * Holds an array of capacity slots, all null at first.
 */
package com.music.hero;

public class ObjectPool<T> {
    public final Object[] items;

    public ObjectPool(int capacity) {
        items = new Object[capacity];
    }
}

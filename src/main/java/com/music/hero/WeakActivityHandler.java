package com.music.hero;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/** A main-thread Handler that does not keep its activity alive. */
public class WeakActivityHandler<T> extends Handler {
    public final WeakReference<T> owner;

    public WeakActivityHandler(T owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<T>(owner);
    }

    public T getActivity() {
        return owner.get();
    }
}

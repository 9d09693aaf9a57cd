/*
 * Holds one process-wide instance whose handler runs posted tasks on the main thread; get()
 * returns it, and remove() cancels a posted Runnable.
 */
package com.music.hero;

import android.os.Handler;
import android.os.Looper;

public class TaskScheduler {
    /**
     * Created when the class loads, so get() never returns null.
     */
    public static final TaskScheduler instance = new TaskScheduler();
    public final MainHandler handler = new MainHandler();

    public static TaskScheduler get() {
        return instance;
    }

    public static class MainHandler extends Handler {
        public MainHandler() {
            super(Looper.getMainLooper());
        }

        public void remove(Runnable task) {
            removeCallbacks(task);
        }
    }
}

/*
 * Keeps the running application object in a static field and, at startup, attaches the app-open ad
 * manager to the ad entity returned by AdCenter's init. Background work runs on one shared thread.
 */
package org.videolan.vlc;

import com.music.hero.AdCenter;
import com.music.hero.AppOpenManager;
import com.music.hero.BaseApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The application object; instance names it. */
public class VLCApplication extends BaseApplication {
    public static VLCApplication instance;
    /**
     * A single worker thread runs tasks queued by runBackground one at a time, in the order they
     * were submitted.
     */
    public static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppOpenManager.shared.attach(this, AdCenter.INSTANCE.init(this).entity);
    }

    public static void runBackground(Runnable runnable) {
        backgroundExecutor.execute(runnable);
    }
}

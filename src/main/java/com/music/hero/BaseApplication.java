/*
 * onCreate registers one lifecycle callback that keeps three counters of the app's activities and
 * turns each change between zero and one into an app-wide event. Listeners are notified over a
 * copy of the list, so a listener may add or remove listeners while it is being called. The
 * counters are plain ints changed only in lifecycle callbacks, which Android delivers on the main
 * thread.
 */
package com.music.hero;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the app's activities (createdActivityCount: launched and not yet destroyed; visible:
 * between onStart and onStop) and tells the app state listeners when the first one is created,
 * started or resumed and when the last one is paused, stopped or destroyed.
 */
public class BaseApplication extends Application {
    /**
     * Callers add and remove listeners on this list directly; notification never walks it in
     * place.
     */
    public final List<AppStateListener> appStateListeners = new ArrayList<>();
    public int createdActivityCount = 0;
    /**
     * Read by FullScreenAdManager.canShowAds, which allows ads only while at least one activity is
     * started.
     */
    public int visibleActivityCount = 0;
    public int resumedActivityCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Post-increment tests the old value, so only the step from 0 to 1 fires. For
                // example, a second activity opened over the first raises the count to 2 without
                // any event.
                if (createdActivityCount++ == 0) {
                    for (AppStateListener listener : new ArrayList<>(appStateListeners)) listener.onAppCreate();
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (visibleActivityCount++ == 0) {
                    for (AppStateListener listener : new ArrayList<>(appStateListeners)) listener.onAppStart();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (resumedActivityCount++ == 0) {
                    for (AppStateListener listener : new ArrayList<>(appStateListeners)) listener.onAppResume();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Pre-decrement tests the new value, so only the last pause fires. When one
                // activity opens another, the first pauses before the second resumes, so this
                // count briefly reaches 0 and onAppPause is followed by onAppResume. The visible
                // count avoids this, because the new activity starts before the old one stops.
                if (--resumedActivityCount == 0) {
                    for (AppStateListener listener : new ArrayList<>(appStateListeners)) listener.onAppPause();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--visibleActivityCount == 0) {
                    for (AppStateListener listener : new ArrayList<>(appStateListeners)) listener.onAppStop();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (--createdActivityCount == 0) {
                    // Fires when the last activity is destroyed, which does not mean the process
                    // has ended.
                    for (AppStateListener listener : new ArrayList<>(appStateListeners)) listener.onAppDestroy();
                }
            }
        });
    }
}

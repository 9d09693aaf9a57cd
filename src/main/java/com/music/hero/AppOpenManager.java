/*
 * Manages a single app-open ad. It loads the ad through the Google Mobile Ads AppOpenAd API,
 * caches it per AdEntity through the base class, and shows it when the app returns to the
 * foreground. attach registers activity and app-state listeners and starts the first load. When
 * the app stops, refreshTask runs after a short delay and either reloads an ad in state 2 with a
 * growing back-off or schedules expireTask. When the app resumes, showOnActivityTask passes the
 * last started activity to presentAd and then showAd. The isShowing, isPaused, currentActivity and
 * back-off fields are shared by all of these callbacks.
 */
package com.music.hero;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class AppOpenManager extends FullScreenAdManager {

    /**
     * This single process-wide instance is what attach returns, and each attach call resets its
     * counters and listener registrations.
     */
    @SuppressLint("StaticFieldLeak")
    public static final AppOpenManager shared = new AppOpenManager();

    /**
     * Set true when onAdShowed fires and cleared when most show results are reported. showAd
     * refuses a new show while it is set, and load and several refusal paths reset it.
     */
    public boolean isShowing = false;

    /**
     * The most recently started activity, held weakly so the manager does not keep it alive.
     * showOnActivityTask shows the ad on it, and onActivityDestroyed clears it.
     */
    public WeakReference<Activity> currentActivity = null;

    /**
     * Set when the whole app stops and cleared on the next resume. refreshTask only acts while it
     * is true, and onAppResume only schedules a show if it was true, so a resume without a prior
     * stop shows nothing.
     */
    public boolean isPaused = false;

    /**
     * Back-off multiplier for refreshTask: a reload in state 2 needs showCount * 30000 ms since
     * lastShowTime, and each such reload increments it.
     */
    public int showCount = 1;

    /**
     * Time in ms of the last back-off reload. It stays 0 until the first reload, so the first
     * check passes at once.
     */
    public long lastShowTime = 0;

    /**
     * Unregistering before registering stops repeated attach calls from adding the same callbacks
     * twice, which would double every lifecycle event. The counters are reset first so the
     * back-off starts over, and then the first load starts with no listener.
     */
    public AppOpenManager attach(BaseApplication mApplication, AdEntity entity) {
        isShowing = false;
        showCount = 1;
        lastShowTime = 0;
        mApplication.unregisterActivityLifecycleCallbacks(activityCallbacks);
        mApplication.appStateListeners.remove(processCallbacks);
        mApplication.registerActivityLifecycleCallbacks(activityCallbacks);
        mApplication.appStateListeners.add(processCallbacks);
        loadAd(mApplication.getApplicationContext(), entity, null);
        return this;
    }

    @Override
    public int getType() {
        return 1;
    }

    /**
     * Starts a load unless a usable ad is cached or a load is already running for the entity.
     * Failures before the request goes out call onLoadFailed(null). A cache hit reports success
     * synchronously. Otherwise the result arrives later through AppOpenLoadCallback or the timeout
     * task.
     */
    @Override
    public void load(Context context, LoadRequest request, AdLoadListener listener) {
        // Both casts throw ClassCastException for any other request or listener type, so callers
        // must pass the app-open subclasses.
        AppOpenLoadRequest appOpenRequest = (AppOpenLoadRequest) request;
        AppOpenLoadListener appOpenListener = (AppOpenLoadListener) listener;
        AdCenter.INSTANCE.checkInitialized();
        // A null context fails at once. The listener cast assumes every non-null
        // AppOpenLoadListener passed here is a LoadListenerAdapter.
        if (context == null) {
            if (appOpenListener != null) {
                ((LoadListenerAdapter) appOpenListener).onLoadFailed(null);
            }
            return;
        }

        if (AdCenter.INSTANCE.isDebugMode()) {
            appOpenRequest.entity.unitId = StringCipher.decode(new byte[]{}, new byte[]{});
        }
        // Expiry comes from the config when one is present, otherwise from a fixed default.
        appOpenRequest.entity.expireMillis = getConfig() == null ? 14040000L : getConfig().expireMillis;
        // Keeps only the application context, so a pending request does not retain the caller's
        // activity.
        WeakReference<Context> contextWeak = new WeakReference<>(context.getApplicationContext());
        // A missing or empty unit id fails the load before the cache or the entity state is
        // touched.
        if (contextWeak.get() == null || TextUtils.isEmpty(appOpenRequest.entity.unitId)) {
            StringCipher.decode(new byte[]{}, new byte[]{});
            if (appOpenListener != null) {
                ((LoadListenerAdapter) appOpenListener).onLoadFailed(null);
            }
            return;
        }
        // The cache check, the in-progress check and the state change happen under one lock, so
        // two concurrent calls cannot both start a request for the same entity.
        synchronized (lock) {
            // forceLoad skips both early exits and always starts a fresh request.
            if (!appOpenRequest.forceLoad) {
                if (hasLoadedAd(appOpenRequest.entity)) {
                    StringCipher.decode(new byte[]{}, new byte[]{});
                    if (appOpenListener != null) {
                        // A cache hit stores the result as the adapter owner's lastResult and
                        // hands it to the adapter's delegate, so the caller is answered without a
                        // network request.
                        AppOpenAd cachedAd = (AppOpenAd) getCachedAd(appOpenRequest.entity);
                        LoadListenerAdapter adapter = (LoadListenerAdapter) appOpenListener;
                        LoadResult result = adapter.owner.lastResult = new LoadResult(new LoadedAd(2, cachedAd));
                        AdLoadListener delegate = adapter.delegate;
                        if (delegate != null) {
                            delegate.onLoadSuccess(result);
                        }
                    }
                    return;
                }

                // State 0 is set just below when a request starts. A second non-forced call during
                // that time only stores its listener in pendingLoadListener, replacing any earlier
                // one, and returns.
                if (appOpenRequest.entity.state == 0) {
                    StringCipher.decode(new byte[]{}, new byte[]{});
                    pendingLoadListener = appOpenListener;
                    return;
                }
            }
            // Marks the load as running and clears forceLoad, so the flag affects only this one
            // call.
            appOpenRequest.entity.setState(0);
            appOpenRequest.forceLoad = false;
        }


        // Resets isShowing and drops any cached ad for the entity before requesting a new one.
        isShowing = false;
        clearAd(appOpenRequest.entity);
        StringCipher.decode(new byte[]{}, new byte[]{});
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Throws NullPointerException here if no config is set.
        Objects.requireNonNull(getConfig());
        adRequestBuilder.setHttpTimeoutMillis(60000);
        AdRequest adRequest = adRequestBuilder.build();
        // The start time and the timeout from createLoadTimeout are in place before AppOpenAd.load
        // is called, so they exist before any load callback can arrive.
        appOpenRequest.entity.loadStartTime = System.currentTimeMillis();
        setLoadTimeout(appOpenRequest.entity, createLoadTimeout(contextWeak.get(), appOpenRequest, appOpenListener));
        // The unit id is trimmed so surrounding whitespace is not sent with the request.
        AppOpenAd.load(contextWeak.get().getApplicationContext(), appOpenRequest.entity.unitId.trim(),
                adRequest, new AppOpenLoadCallback(this, appOpenRequest));
    }

    /**
     * Wraps the caller's listener so shows and clicks are tracked and isShowing is kept up to
     * date, then picks a path by opt.showType. Type 0 shows at once. Type 1 with a loading dialog
     * first checks the show window, then shows the dialog and defers the show by dialogDelay if an
     * ad is ready. Type 2 with a dialog shows at once but displays the dialog after a loaded
     * result. Every other combination shows at once.
     */
    public void presentAd(Activity activity, AppOpenShowOptions opt, AppOpenShowListener listener) {
        int adType = opt.showType;
        WeakReference<Activity> activityWeakRef = new WeakReference<>(activity);
        AppOpenShowListener showListener = new AppOpenShowListener() {

            @Override
            public void onAdShowed() {
                isShowing = true;
                trackShow(AdCenter.INSTANCE.getContext(), opt.entity, opt.placement);
                if (listener != null) {
                    listener.onAdShowed();
                }
            }

            @Override
            public void onAdClicked() {
                trackClick(AdCenter.INSTANCE.getContext(), opt.entity, opt.placement);
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdPrepared(AdHolder<AppOpenAd> ad) {
                if (listener != null) {
                    listener.onAdPrepared(ad);
                }
            }

            @Override
            public void onAdFailed(AdFailure error) {
                if (listener != null) {
                    listener.onAdFailed(error);
                }
            }

            @Override
            public void onShowResult(boolean loaded) {
                // For type 2 with a dialog and a loaded result, the dialog is shown and the result
                // is held back. DialogDismissTask receives the caller's listener and runs after
                // dialogDelay, and this branch does not clear isShowing.
                if (adType == 2 && opt.loadingDialog != null && loaded) {
                    opt.loadingDialog.show();
                    TaskScheduler.get().handler.postDelayed(new DialogDismissTask(this, opt, listener, loaded), opt.dialogDelay);
                    return;
                }
                // All other results clear isShowing before they are forwarded, so a later showAd
                // is not blocked.
                isShowing = false;
                if (listener != null) {
                    listener.onShowResult(loaded);
                }
            }

            @Override
            public void onAdImpression() {
                if (listener != null) {
                    listener.onAdImpression();
                }
            }

            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        };

        if (adType == 0) {
            showAd(activityWeakRef.get(), opt, showListener);
        } else if (adType == 1 && opt.loadingDialog != null) {
            // The window passed is maxShowDelay minus dialogDelay, which leaves room for the
            // dialog wait. For example, a maxShowDelay of 5000 and a dialogDelay of 1000 passes
            // 4000 to isWithinShowWindow.
            boolean isReady = isWithinShowWindow(getSettings().maxShowDelay - opt.dialogDelay);
            if (!isReady) {
                if (listener != null) {
                    listener.onAdFailed(null);
                    listener.onShowResult(false);
                }
                return;
            }

            // The dialog and delay are used only when an ad is available. Otherwise showAd runs at
            // once and reports the failure itself.
            if (isAdAvailable(opt.entity)) {
                opt.loadingDialog.show();
                TaskScheduler.get().handler.postDelayed(new DelayedShowTask(this, opt, activityWeakRef, showListener, listener), opt.dialogDelay);
            } else {
                showAd(activityWeakRef.get(), opt, showListener);
            }
        } else if (adType == 2 && opt.loadingDialog != null && !isAdAvailable(opt.entity)) {
            showAd(activityWeakRef.get(), opt, showListener);
        } else {
            showAd(activityWeakRef.get(), opt, showListener);
        }
    }

    /**
     * Runs a chain of checks, and each failing check reports onAdFailed(null) then
     * onShowResult(false) and returns. The checks are: no activity, canShowAds false, no entity or
     * unit id, this manager already showing, FullScreenAdState showing, or the activity filter
     * refusing. Only after all of them pass is the cached ad shown, with a callback that detaches
     * itself when the ad closes or fails.
     */
    public void showAd(Activity activity, AppOpenShowOptions request, AppOpenShowListener listener) {
        AdCenter.INSTANCE.checkInitialized();
        if (activity == null) {
            isShowing = false;
            StringCipher.decode(new byte[]{}, new byte[]{});
            if (listener != null) {
                listener.onAdFailed(null);
                listener.onShowResult(false);
            }
            return;
        }


        if (!canShowAds()) {
            StringCipher.decode(new byte[]{}, new byte[]{});
            if (listener != null) {
                listener.onAdFailed(null);
                listener.onShowResult(false);
            }
            return;
        }

        if (request.entity == null || TextUtils.isEmpty(request.entity.unitId)) {
            isShowing = false;
            StringCipher.decode(new byte[]{}, new byte[]{});
            if (listener != null) {
                listener.onAdFailed(null);
                listener.onShowResult(false);
            }
            return;
        }

        WeakReference<Activity> activityWeakRef = new WeakReference<>(activity);
        // The request is tracked after the basic checks but before the showing and filter checks,
        // so attempts refused by those later checks are still counted.
        trackShowRequest(
                AdCenter.INSTANCE.getContext(), request.entity, request.placement);
        if (isShowing) {
            StringCipher.decode(new byte[]{}, new byte[]{});
            if (listener != null) {
                listener.onAdFailed(null);
                listener.onShowResult(false);
            }
            return;
        }

        // Checks the static FullScreenAdState flag in addition to this manager's own isShowing.
        if (FullScreenAdState.isShowing) {
            StringCipher.decode(new byte[]{}, new byte[]{});
            if (listener != null) {
                listener.onAdFailed(null);
                listener.onShowResult(false);
            }
            return;
        }


        // skipActivityFilter bypasses the filter. The cast below throws unless the configured
        // filter is a DefaultActivityFilter.
        if (!request.skipActivityFilter && getConfig().activityFilter != null) {
            ActivityFilter filter = getConfig().activityFilter;
            Activity filterActivity = activityWeakRef.get();
            Objects.requireNonNull((DefaultActivityFilter) filter);
            // permission screens never show the ad; other activities may decide for themselves
            boolean allowed;
            if (filterActivity != null) {
                if (filterActivity instanceof RequestPermActivity) {
                    allowed = false;
                } else if (filterActivity instanceof AdAwareActivity) {
                    allowed = ((AdAwareActivity) filterActivity).canShowAd();
                } else {
                    allowed = true;
                }
            } else {
                // An activity reference that has already been cleared counts as allowed.
                allowed = true;
            }
            if (!allowed) {
                isShowing = false;
                StringCipher.decode(new byte[]{}, new byte[]{});
                if (listener != null) {
                    listener.onAdFailed(null);
                    listener.onShowResult(false);
                }
                return;
            }
        }

        // The ad must be both cached and reported available by isAdAvailable. Otherwise
        // onAdUnavailable is called and the caller gets a failure.
        final AppOpenAd admobAppOpen = (AppOpenAd) getCachedAd(request.entity);
        if (admobAppOpen != null && isAdAvailable(request.entity)) {
            if (listener != null) {
                // onAdPrepared fires before show and hands the caller the ad wrapped in an
                // AppOpenAdHolder.
                listener.onAdPrepared(new AppOpenAdHolder(admobAppOpen));
            }
            StringCipher.decode(new byte[]{}, new byte[]{});
            // Immersive mode and the content callback are set before show so the callback receives
            // the show events.
            admobAppOpen.setImmersiveMode(request.immersive);
            admobAppOpen.setFullScreenContentCallback(new FullScreenContentCallback() {


                // The delegate is built when this callback object is created, while the method
                // argument still holds the activity strongly. The delegate keeps only a weak
                // reference to the activity's application context.
                FullScreenContentCallback delegate = new AppOpenContentCallback(AppOpenManager.this, listener, request, new WeakReference<>(activityWeakRef.get().getApplicationContext()));

                @Override
                public void onAdShowedFullScreenContent() {
                    delegate.onAdShowedFullScreenContent();
                }

                @Override
                public void onAdClicked() {
                    delegate.onAdClicked();
                }

                @Override
                public void onAdImpression() {
                    delegate.onAdImpression();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // On a failed show or a dismissal, the callback detaches itself from the ad
                    // and clears pendingLoadListener before forwarding, so the finished ad cannot
                    // call back into it again.
                    if (admobAppOpen != null) {
                        admobAppOpen.setFullScreenContentCallback(null);
                    }
                    pendingLoadListener = null;
                    delegate.onAdFailedToShowFullScreenContent(adError);
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    if (admobAppOpen != null) {
                        admobAppOpen.setFullScreenContentCallback(null);
                    }
                    pendingLoadListener = null;
                    delegate.onAdDismissedFullScreenContent();
                }
            });
            admobAppOpen.show(activityWeakRef.get());
        } else {
            isShowing = false;
            StringCipher.decode(new byte[]{}, new byte[]{});
            onAdUnavailable(activityWeakRef.get(), request.entity);
            if (listener != null) {
                listener.onAdFailed(null);
                listener.onShowResult(false);
            }
        }

    }


    /**
     * Wraps the entity in an AppOpenLoadRequest and passes isFirst through unchanged.
     */
    @Override
    public AdLoadRequest createAd(AdEntity entity, boolean isFirst) {
        return new AppOpenLoadRequest(entity, isFirst);
    }

    /**
     * The config is read from AdCenter on every call rather than stored, so changes there take
     * effect at once.
     */
    @Override
    public AppOpenConfig getConfig() {
        return AdCenter.INSTANCE.getAppOpenConfig();
    }

    /**
     * Posted 100 ms after a resume. It returns silently if the app has stopped again. Otherwise it
     * presents the ad on the last started activity, unless that activity is the SDK's AdActivity
     * or a class in excludedActivities, in which case the configured listener gets a failure.
     */
    public Runnable showOnActivityTask = new Runnable() {
        @Override
        public void run() {
            if (isPaused)
                return;

            StringCipher.decode(new byte[]{}, new byte[]{});
            AppOpenConfig config = Objects.requireNonNull(getConfig());
            final String pid = config.placement;
            final AppOpenShowListener listener = config.showListener;
            if (currentActivity != null && currentActivity.get() != null &&
                    !(currentActivity.get() instanceof AdActivity) &&
                    !getConfig().excludedActivities.contains(currentActivity.get().getClass())) {
                final AdEntity entity = getConfig().entity;
                // Automatic shows use the entity, placement and listener from the config, so they
                // report to config.showListener.
                presentAd(currentActivity.get(), new AppOpenShowOptions(entity, pid, false), listener);
            } else {
                StringCipher.decode(new byte[]{}, new byte[]{});

                if (listener != null) {
                    listener.onAdFailed(null);
                    listener.onShowResult(false);
                }
            }
        }
    };

    /**
     * App-wide state listener. Stop and resume drive the background refresh and the foreground
     * show, and destroy cancels both tasks and checks the cached ad.
     */
    public AppStateListener processCallbacks = new AppStateListener() {
        @Override
        public void onAppCreate() {
            Objects.requireNonNull(getConfig());
        }

        @Override
        public void onAppDestroy() {
            Objects.requireNonNull(getConfig());

            // The pending show and refresh tasks are removed so neither runs after the app is
            // destroyed.
            TaskScheduler.get().handler.remove(showOnActivityTask);
            TaskScheduler.get().handler.remove(refreshTask);
            StringCipher.decode(new byte[]{}, new byte[]{});
            if (getCachedAd(getConfig().entity) != null) {
                checkCachedAd(getConfig().entity);
            }
        }

        @Override
        public void onAppPause() {
            Objects.requireNonNull(getConfig());
        }

        @Override
        public void onAppResume() {

            // Any pending expiry reload is cancelled on every resume, even before the paused
            // check.
            TaskScheduler.get().handler.remove(expireTask);

            Objects.requireNonNull(getConfig());

            // A resume that did not follow a stop, with isPaused still false, does not show an ad.
            if (!isPaused) {
                StringCipher.decode(new byte[]{}, new byte[]{});
                return;
            }

            isPaused = false;


            // Removing before posting keeps only one show task queued, and drops the refresh
            // scheduled at stop if it has not run yet.
            TaskScheduler.get().handler.remove(refreshTask);
            TaskScheduler.get().handler.remove(showOnActivityTask);
            TaskScheduler.get().handler.postDelayed(showOnActivityTask, 100L);
        }

        @Override
        public void onAppStart() {
            Objects.requireNonNull(getConfig());
        }

        @Override
        public void onAppStop() {
            // isPaused is set before scheduling so refreshTask sees the app as backgrounded 200 ms
            // later. A resume within those 200 ms removes the task.
            isPaused = true;
            Objects.requireNonNull(getConfig());
            TaskScheduler.get().handler.remove(showOnActivityTask);
            TaskScheduler.get().handler.remove(refreshTask);
            TaskScheduler.get().handler.postDelayed(refreshTask, 200L);
        }
    };

    public Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Each start replaces the reference, so the most recently started activity becomes the
            // show target.
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only destroying the referenced activity clears the reference. Destroying an older
            // activity leaves it alone.
            if (currentActivity != null && currentActivity.get() == activity) {
                currentActivity = null;
            }

            // When createdActivityCount drops to 0 or below, the pause flag and back-off are reset
            // so the next launch starts fresh.
            boolean noActivityLeft = AdCenter.INSTANCE.application.createdActivityCount <= 0;
            if (noActivityLeft) {
                isPaused = false;

                showCount = 1;
                lastShowTime = 0;
            }
        }
    };

    /**
     * Runs 200 ms after the app stops. It does nothing if no activity exists, if the app is no
     * longer paused, or if there is no entity or a load is running (state 0). In state 2 it
     * reloads subject to the back-off, and in any other state it schedules expireTask for the
     * loaded ad's remaining lifetime.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            AdCenter adCenter = AdCenter.INSTANCE;
            if (adCenter.application.createdActivityCount <= 0) {
                StringCipher.decode(new byte[]{}, new byte[]{});
                return;
            }


            try {
                if (!isPaused) {
                    return;
                }

                if (getConfig().entity == null || getConfig().entity.state == 0) {
                    return;
                }


                if (getConfig().entity.state == 2) {
                    StringCipher.decode(new byte[]{}, new byte[]{});
                    // Example: with showCount 1 and lastShowTime 0 the value is now minus 30000,
                    // which is non-negative, so the first reload happens at once. That reload sets
                    // showCount to 2 and lastShowTime to now, so the next one needs 60000 ms, then
                    // 90000 ms, and so on.
                    long newInterval = System.currentTimeMillis() - (showCount * 30000L + lastShowTime);
                    if (newInterval >= 0) {
                        clearAd(getConfig().entity);
                        showCount++;
                        lastShowTime = System.currentTimeMillis();
                        loadAd(adCenter.application, getConfig().entity, null);
                    }
                } else {
                    // Remaining lifetime is expireMillis minus the ad's age. For example,
                    // expireMillis 60000 with an ad loaded 20000 ms ago gives 40000. A result at
                    // or below 0, or above expireMillis because loadedTime lies in the future,
                    // falls back to a full expireMillis.
                    long interval = getConfig().expireMillis - (System.currentTimeMillis() - getConfig().entity.loadedTime);
                    if (interval > getConfig().expireMillis || interval <= 0) {
                        interval = getConfig().expireMillis;
                    }
                    TaskScheduler.get().handler.postDelayed(expireTask, interval);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs when the cached ad's lifetime ends. Unless a load is already running (state 0), it
     * drops the ad and calls reloadAd. onAppResume cancels it if it is still pending.
     */
    public Runnable expireTask = new Runnable() {
        @Override
        public void run() {
            if (getConfig().entity.state != 0) {
                clearAd(getConfig().entity);
                reloadAd(AdCenter.INSTANCE.application, getConfig().entity, null);
            }
        }
    };
}

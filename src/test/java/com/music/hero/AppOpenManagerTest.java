/*
 * Drives the shared app-open ad manager under Robolectric, through activity lifecycles and the
 * main looper's clock. Recorded callbacks check loading, showing on return from background,
 * refusals, reloads after use or expiry, and when the loading dialog appears. The manager and its
 * config are shared across tests, so setUp resets the flags that tests change. In these assertions
 * the entity reads state 0 before its ad arrives and 1 once an ad is ready.
 */
package com.music.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.music.hero.music.player.mp3.free.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.videolan.vlc.VLCApplication;

@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {
    /**
     * Test screen whose canShowAd answer each test sets through the static allow flag.
     */
    public static class Screen extends AdAwareActivity {
        static boolean allow;

        @Override
        public boolean canShowAd() {
            return allow;
        }
    }

    /**
     * Records each show callback as a string in arrival order, and keeps the load result and the
     * prepared ad for identity checks.
     */
    static class Recorder implements AppOpenShowListener, AppOpenLoadListener {
        final List<String> events = new ArrayList<>();
        LoadResult loaded;
        AppOpenAd ad;
        boolean clickOnShow;

        public void onLoadSuccess(LoadResult result) { loaded = result; }
        public void onLoadFailed(AdFailure failure) { events.add("load failed"); }
        public void onAdPrepared(AdHolder<AppOpenAd> holder) { ad = holder.ad; }
        public void onAdShowed() {
            events.add("showed");
            // With clickOnShow set, the ad's own click callback fires inside onAdShowed, so
            // "clicked" lands between "showed" and "impression".
            if (clickOnShow) ad.fullScreenContentCallback.onAdClicked();
        }
        public void onAdClicked() { events.add("clicked"); }
        public void onAdImpression() { events.add("impression"); }
        public void onAdFailed(AdFailure error) { events.add("failed"); }
        public void onAdClosed() { events.add("closed"); }
        public void onShowResult(boolean shown) { events.add("result " + shown); }
    }

    final AppOpenManager manager = AppOpenManager.shared;
    AppOpenConfig config;

    @Before
    public void setUp() {
        // The manager is a shared instance, so flags a previous test may have left set are cleared
        // before each test.
        Screen.allow = true;
        FullScreenAdState.isShowing = false;
        manager.isPaused = false;
        config = AdCenter.INSTANCE.getAppOpenConfig();
    }

    /**
     * Advances the paused main looper's clock by millis and runs everything that comes due.
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Sends the activity to the background and back, the transition the manager answers with a
     * resume ad, then runs 100 ms of posted work.
     */
    static void backAndForth(ActivityController<?> activity) {
        activity.pause().stop();
        activity.restart().resume();
        idleFor(100);
    }

    @Test
    public void appStartLoadsTheConfiguredUnitOnceAndAnswersWaitingAndLaterLoads() {
        VLCApplication app = (VLCApplication) RuntimeEnvironment.getApplication();
        AdEntity entity = config.entity;
        assertEquals(app.getString(R.string.ad_unit_app_open), entity.unitId);
        assertEquals(0, entity.state);
        Recorder waiting = new Recorder();
        // The application already started this load at startup, so the new listener is queued and
        // hears nothing until the looper runs.
        manager.loadAd(app, entity, waiting);
        assertNull(waiting.loaded);
        idleFor(0);
        assertEquals(1, entity.state);
        assertSame(entity.ad, waiting.loaded.loadedAd.ad);
        Recorder later = new Recorder();
        // Loading an entity that already holds an ad answers at once, with the same ad and source
        // 2.
        manager.loadAd(app, entity, later);
        assertSame(entity.ad, later.loaded.loadedAd.ad);
        assertEquals(2, later.loaded.loadedAd.source);
    }

    @Test
    public void returnFromBackgroundShowsTheAdOverTheCurrentActivityThenReloads() {
        ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).setup();
        idleFor(0);
        Object first = config.entity.ad;
        Recorder listener = new Recorder();
        listener.clickOnShow = true;
        config.showListener = listener;
        // The shown ad is the one loaded at start; after it closes, a new ad is loaded and the
        // state is back to 1.
        backAndForth(screen);
        assertEquals(Arrays.asList("showed", "clicked", "impression", "closed", "result true"), listener.events);
        assertSame(first, listener.ad);
        StringBuilder log = new StringBuilder();
        // Gathers every line logged under the Analytics tag and expects show, click and close
        // entries for the OpenAd_Resume placement.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Analytics.TAG)) log.append(item.msg).append('\n');
        for (String event : new String[]{"show", "click", "close"}) {
            assertTrue(log.toString(), log.toString().contains("ads: " + event + " OpenAd_Resume"));
        }
        assertEquals(1, config.entity.state);
        assertNotSame(first, config.entity.ad);
    }

    @Test
    public void anAdThatExpiresInTheForegroundIsReloadedAndTheNextReturnShowsTheFreshOne() {
        ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).setup();
        idleFor(0);
        Object stale = config.entity.ad;
        // Moving the load time back by the full expiry span makes the held ad count as expired.
        config.entity.loadedTime -= config.expireMillis;
        Recorder listener = new Recorder();
        config.showListener = listener;
        backAndForth(screen);
        // An expired ad is refused with a false result, and a new load replaces it before the next
        // return.
        assertEquals(Arrays.asList("failed", "result false"), listener.events);
        assertEquals(1, config.entity.state);
        assertNotSame(stale, config.entity.ad);
        listener.events.clear();
        backAndForth(screen);
        assertEquals("showed", listener.events.get(0));
        assertNotSame(stale, listener.ad);
    }

    @Test
    public void noAdOverAdOrPermissionScreensRefusingOrExcludedActivitiesOrAnotherFullScreenAd() {
        idleFor(0);
        Recorder listener = new Recorder();
        config.showListener = listener;
        assertNoAdOver(AdActivity.class, listener);
        assertNoAdOver(RequestPermActivity.class, listener);
        Screen.allow = false;
        assertNoAdOver(Screen.class, listener);
        Screen.allow = true;
        config.excludedActivities.add(Screen.class);
        assertNoAdOver(Screen.class, listener);
        config.excludedActivities.clear();
        FullScreenAdState.isShowing = true;
        assertNoAdOver(Screen.class, listener);
        // None of the refusals used up the loaded ad.
        assertEquals(1, config.entity.state);
    }

    /**
     * Opens an activity of the given type, sends it back and forth, and expects only a failed show
     * and a false result. It then destroys the activity so the next case starts fresh.
     */
    void assertNoAdOver(Class<? extends Activity> type, Recorder listener) {
        listener.events.clear();
        ActivityController<? extends Activity> activity = Robolectric.buildActivity(type).setup();
        backAndForth(activity);
        assertEquals(type.getSimpleName(), Arrays.asList("failed", "result false"), listener.events);
        activity.pause().stop().destroy();
    }

    @Test
    public void refreshReloadsAUsedAdWithGrowingBackOffAndExpiryReloadsAStaleAd() {
        ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).setup();
        idleFor(0);
        AdEntity entity = config.entity;
        // Puts the entity into state 2 by hand; going to the background then brings it back to
        // state 1 with a new ad.
        entity.setState(2);
        screen.pause().stop();
        idleFor(200);
        assertEquals(1, entity.state);
        assertEquals(2, manager.showCount);
        entity.setState(2);
        // A refresh right after the last show leaves state 2 alone.
        manager.refreshTask.run();
        assertEquals(2, entity.state);
        // With the last show a minute further back, the refresh starts a load (state 0) and
        // showCount reaches 3.
        manager.lastShowTime -= 60000;
        manager.refreshTask.run();
        assertEquals(0, entity.state);
        assertEquals(3, manager.showCount);
        idleFor(0);
        Object stale = entity.ad;
        manager.refreshTask.run();
        // A refresh followed by a wait of expireMillis replaces the ad loaded before.
        idleFor(config.expireMillis);
        assertEquals(1, entity.state);
        assertNotSame(stale, entity.ad);
    }

    @Test
    public void presentAdShowsTheLoadingDialogBeforeOrAfterTheAd() {
        Screen activity = Robolectric.buildActivity(Screen.class).setup().get();
        idleFor(0);
        Dialog dialog = new Dialog(activity);
        Recorder before = new Recorder();
        // Mode 1 shows the dialog first: during its 500 ms no callback fires, then the dialog
        // hides and the whole ad sequence runs.
        manager.presentAd(activity, new AppOpenShowOptions(config.entity, "test", dialog, 500, 1, false, true), before);
        assertTrue(dialog.isShowing());
        assertTrue(before.events.isEmpty());
        idleFor(500);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("showed", "impression", "closed", "result true"), before.events);

        Recorder after = new Recorder();
        // Mode 2 plays the ad at once and shows the dialog after it closes. The result is reported
        // only when the dialog's 500 ms end.
        manager.presentAd(activity, new AppOpenShowOptions(config.entity, "test", dialog, 500, 2, false, true), after);
        assertTrue(dialog.isShowing());
        assertEquals(Arrays.asList("showed", "impression", "closed"), after.events);
        idleFor(500);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("showed", "impression", "closed", "result true"), after.events);
    }
}

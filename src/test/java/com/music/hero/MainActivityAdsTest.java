/*
 * Drives MainActivity under Robolectric to check when full-screen ads show, by counting the ad
 * messages written to the log under the analytics tag. Each test starts from a fresh activity:
 * start() resets the static ad, library and splash fields, binds a PlaybackService created in this
 * process so the activity's bind succeeds, then builds the activity and lets its first splash run
 * out. Tests then trigger menu actions or replay the splash and read the resulting log counts
 * through logged().
 */
package com.music.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.music.hero.music.player.mp3.free.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.videolan.vlc.PlaybackService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityAdsTest {
    MainActivity activity;

    @Before
    public void start() throws Exception {
        // These fields are static, so without this reset a value left by an earlier test could
        // carry into the next activity's ad decisions.
        MainActivity.splash_in_progress = MainActivity.adLoading = false;
        AdManager.instance = null;
        AdConfigManager.instance = null;
        AdNetworkState.instance.prepared = false;
        FullScreenAdState.isShowing = AppOpenManager.shared.isPaused = false;
        MediaLibrary.instance = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        // Robolectric hands a binder to bindService only for a component registered here; the
        // service's own onBind result is passed, so the activity drives the service built above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlaybackService.class), service.onBind(null));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForSplash();
    }

    /**
     * Real sleeps let work on other threads advance, and each of the five idles then runs what the
     * main looper has queued, including callbacks posted by the round before; about 4.2 s in all.
     */
    static void waitForSplash() throws InterruptedException {
        Thread.sleep(3200);
        for (int i = 0; i < 5; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Matches whole messages of the form "ads: " plus the event, so a message with extra text does
     * not count and callers must pass the full event string.
     */
    static int logged(String event) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Analytics.TAG)) {
            if (item.msg.equals("ads: " + event)) count++;
        }
        return count;
    }

    /**
     * One user action is the search item being selected; the looper is drained afterwards so any
     * ad it causes is logged before the count is read.
     */
    void action() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.ml_menu_search));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void everyThirteenthActionOrSevenMinutesShowTheInterstitialAndTheCloseResetsTheCount() {
        // The two spaces are part of the message, since logged() compares whole strings.
        String shown = "show  " + activity.getString(R.string.ad_unit_interstitial);
        for (int i = 1; i <= 14; i++) {
            action();
            // Action 1 already brings the count to 1; actions 2 to 13 add none, and action 14, the
            // thirteenth after the first show, adds the second.
            assertEquals("action " + i, i < 14 ? 1 : 2, logged(shown));
        }
        // Seven minutes pass on the looper clock with no actions, so the single action that
        // follows shows the ad on time alone, even though only one action has followed the last
        // show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(7));
        action();
        assertEquals(3, logged(shown));
        assertFalse(MainActivity.adLoading);
        // lastAdTime is stamped with the looper clock's elapsedRealtime at the moment of the show.
        assertEquals(SystemClock.elapsedRealtime(), MainActivity.lastAdTime);

        AdEntity interstitial = AdManager.getInstance().entity;
        // With the loaded ad removed from the interstitial entity, a further seven minutes must
        // not lead to a show.
        interstitial.ad = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(7));
        long before = SystemClock.elapsedRealtime();
        // No idle follows, so the assertions below see only what the selection did synchronously:
        // count, loading flag and lastAdTime stay put, and the entity's state reads 0.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.ml_menu_search));
        assertEquals(3, logged(shown));
        assertFalse(MainActivity.adLoading);
        assertEquals(before, MainActivity.lastAdTime);
        assertEquals(0, interstitial.state);
    }

    /**
     * The splash counts as ended when its layout is gone, the status space is shown, the static
     * flag is cleared and the given result was logged exactly once.
     */
    void assertSplashEnded(String result) {
        assertEquals(View.GONE, activity.findViewById(R.id.layoutSplash).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyStatusSpace).getVisibility());
        assertFalse(MainActivity.splash_in_progress);
        assertEquals(1, logged(result));
    }

    /**
     * The mode is written into the live config before a new SplashTask runs on the same activity;
     * splash_in_progress must already be set when execute returns and be cleared by the time the
     * wait ends.
     */
    void splashAgain(int mode) throws InterruptedException {
        AdConfigManager.getInstance().config.openAdMode = mode;
        activity.new SplashTask().execute();
        assertTrue(MainActivity.splash_in_progress);
        waitForSplash();
    }

    @Test
    public void theSplashEndsWhetherTheOpenAdShowsFailsOrIsMissingInEachMode() throws Exception {
        // The splash run in start() must already have shown the app-open unit once and logged the
        // mode 1 "shown" result.
        assertEquals(1, logged("show OpenAd_Enter " + activity.getString(R.string.ad_unit_app_open)));
        assertSplashEnded("open_ad mode 1 shown");
        // With a full-screen ad flagged as showing, mode 2 must still end the splash, logging
        // "none".
        FullScreenAdState.isShowing = true;
        splashAgain(2);
        assertSplashEnded("open_ad mode 2 none");
        FullScreenAdState.isShowing = false;
        // Without a loaded app-open ad, mode 0 also ends the splash with "none".
        AdCenter.INSTANCE.getAppOpenConfig().entity.ad = null;
        splashAgain(0);
        assertSplashEnded("open_ad mode 0 none");
    }
}

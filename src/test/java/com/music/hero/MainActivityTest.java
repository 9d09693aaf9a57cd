/*
 * Exercises MainActivity end to end under Robolectric: the media scan and splash, the side menu,
 * the song and folder lists, search, sorting, the sleep timer, drawer links, the rate dialog, the
 * storage permission flow and key focus. Songs are empty files whose durations exist only in the
 * shadow metadata retriever, and playback is checked on the bound PlaybackService instance itself.
 * Helpers wrap menu clicks, drawer taps, touches and list reads, and most end with a half-second
 * looper idle, so UI work posted by an action has run before a test asserts on it.
 */
package com.music.hero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.music.hero.music.player.mp3.free.R;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.videolan.vlc.PlaybackService;
import org.videolan.vlc.VLCApplication;
import org.videolan.vlc.widget.VLCAppWidgetProviderWhite;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so tests can recreate or tear down the same activity through its lifecycle.
     */
    public ActivityController<MainActivity> controller;
    /**
     * Reassigned after a recreate or a new build, because the earlier instance is then destroyed.
     */
    public MainActivity activity;
    /**
     * The instance whose binder the activity receives, so its playing state and queue are what the
     * activity set.
     */
    public PlaybackService service;
    /**
     * The Music folder under external storage that song() fills.
     */
    public File music;
    /**
     * Idling this shadow advances the main looper's fake clock and runs the tasks due by then.
     */
    public final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    /** Songs in a storage folder (name, length and date differ in order), the service bound, MainActivity started; the scan is held until the start is done. */
    @Before
    public void start() throws Exception {
        // Cleared so no library left by an earlier test is reused; waitScan polls the one this
        // start brings up.
        MediaLibrary.instance = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Names, lengths and dates run in three different orders: by name Alpha, Beta, Gamma; by
        // length Beta (1000 s), Gamma, Alpha (3000 s); by date Gamma (day 0), Beta, Alpha (day 3),
        // so each sort gives a distinct first row.
        song("Beta", 1000, 1);
        song("Gamma", 2000, 0);
        song("Alpha", 3000, 3);
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class), service.onBind(null));
        final CountDownLatch gate = new CountDownLatch(1);
        // The blocking task is released by countDown only after setup() has returned; releasing it
        // earlier would let the held work run while the activity is still being built.
        VLCApplication.runBackground(() -> { try { gate.await(); } catch (InterruptedException e) { } });
        // Granted before the build so the activity starts with read access; the permission test
        // later denies it for a second activity.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        gate.countDown();
        waitScan();
    }

    @After
    public void reset() {
        // The shadow retriever's metadata is static, so it is cleared after each test, or
        // durations registered by one test would still be found in the next.
        ShadowMediaMetadataRetriever.reset();
    }

    /**
     * Creates an empty name.mp3, sets its modified time to the given day counted from the epoch
     * (86400000 ms a day, so day 3 is 259200000 ms), and registers its duration in milliseconds by
     * appending three zeros, so 1000 s becomes "1000000".
     */
    public void song(String name, int seconds, int day) throws Exception {
        File file = new File(music, name + ".mp3");
        file.getParentFile().mkdirs();
        file.createNewFile();
        file.setLastModified(day * 86400000L);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, seconds + "000");
    }

    /**
     * Polls in real time every 10 ms with no timeout, so a scan that never ends keeps the test
     * waiting.
     */
    public void waitScan() throws Exception {
        while (MediaLibrary.instance.isScanning()) Thread.sleep(10);
    }

    /**
     * Waits out the splash in real time rather than on the looper clock, then runs the UI work it
     * left queued.
     */
    public void splash() throws Exception {
        Thread.sleep(3100);
        idle();
    }

    public void idle() {
        // Tasks delayed beyond 500 ms stay queued for a later idle.
        looper.idleFor(Duration.ofMillis(500));
    }

    /** Opens the side menu and taps the entry. */
    public void tap(String key) {
        // Items are chosen by position with a null view; a key not in the adapter selects nothing,
        // and the half-second idle still runs.
        click(android.R.id.home);
        for (int i = 0; i < activity.menuAdapter.getCount(); i++)
            if (activity.menuAdapter.getItem(i).key.equals(key)) activity.menuList.performItemClick(null, i, i);
        idle();
    }

    public View menuRow(String key) {
        // Adapter items are paired with laid-out children at the same index, which holds only
        // while the list shows from its first row; a key not among them gives null.
        for (int i = 0; i < activity.menuList.getChildCount(); i++)
            if (activity.menuAdapter.getItem(i).key.equals(key)) return activity.menuList.getChildAt(i);
        return null;
    }

    /** The entry shows in the accent colour while the menu is open. */
    public boolean marked(String key) {
        // Opens the menu first so its rows are laid out, and leaves it open.
        click(android.R.id.home);
        return ((TextView) menuRow(key).findViewById(R.id.menu_title)).getCurrentTextColor() == activity.getColor(R.color.accent);
    }

    public ListView list() {
        // The fragment in the placeholder must have a ListView as its root view, or the cast
        // fails.
        return (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder).getView();
    }

    public String row(int i) {
        // The index counts laid-out children, so it matches list position only while the list is
        // scrolled to the top.
        return ((TextView) list().getChildAt(i).findViewById(android.R.id.text1)).getText().toString();
    }

    public Intent next() {
        // Each call consumes one started intent in start order; null means nothing further was
        // started.
        return shadowOf(activity).getNextStartedActivity();
    }

    public void click(int id) {
        // The shadow's menu click reaches the activity's options handling as a real selection
        // would.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    public void touch(int action, float x) {
        // Every touch uses y 300 and time 0, and only x varies between calls, so a down at x 2
        // followed by a move to 60 is a 58-pixel rightward drag from the left edge.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 300, 0));
        idle();
    }

    @Test
    public void startShowsScanProgressThenSongList() throws Exception {
        // the scan's messages one by one: the first file shows as 1 of 3
        for (int i = 0; i < 99 && activity.mInfoProgress.getProgress() == 0; i++) looper.runOneTask();
        // The loop stops at the first task that sets progress, so it reads 1 of a maximum of 3 for
        // the three songs, with the info text ending in that file's name.
        assertEquals(1, activity.mInfoProgress.getProgress());
        assertEquals(3, activity.mInfoProgress.getMax());
        assertTrue(activity.mInfoText.getText().toString().endsWith(".mp3"));
        // The splash is still up while the scan reports.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSplash).getVisibility());
        splash();
        assertEquals(View.GONE, activity.findViewById(R.id.layoutSplash).getVisibility());
        assertEquals(View.GONE, activity.mInfoLayout.getVisibility());
        assertFalse(activity.isFinishing());
        // After the splash the music fragment sits under the tag "video" and its list is in name
        // order: Alpha first, Gamma third.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("video") instanceof MusicFragment);
        assertEquals("Alpha", row(0));
        assertEquals("Gamma", row(2));
    }

    @Test
    public void sideMenuOpensClosesAndSwitchesScreens() throws Exception {
        splash();
        click(android.R.id.home);
        assertTrue(activity.isMenuOpen);
        assertEquals(View.VISIBLE, activity.menuView.getVisibility());
        // Back closes an open menu instead of leaving, so no activity is started.
        activity.onBackPressed();
        idle();
        assertFalse(activity.isMenuOpen);
        assertEquals(View.GONE, activity.menuView.getVisibility());
        assertNull(next());
        // A drag from x 2 to 60 opens the menu; the drag from 300 back to 200 that follows closes
        // it.
        touch(MotionEvent.ACTION_DOWN, 2);
        touch(MotionEvent.ACTION_MOVE, 60);
        assertTrue(activity.isMenuOpen);
        touch(MotionEvent.ACTION_DOWN, 300);
        touch(MotionEvent.ACTION_MOVE, 200);
        assertFalse(activity.isMenuOpen);
        click(android.R.id.home);
        // A tap at x 300 without movement, made while the menu is open, closes it too.
        touch(MotionEvent.ACTION_DOWN, 300);
        touch(MotionEvent.ACTION_UP, 300);
        assertFalse(activity.isMenuOpen);
        // The themes entry carries its new-badge until it has been tapped once.
        assertEquals(View.VISIBLE, menuRow("themes").findViewById(R.id.menu_new).getVisibility());
        tap("directories");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof DirectoriesFragment);
        assertTrue(marked("directories"));
        assertFalse(marked("music"));
        tap("music");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof MusicFragment);
        assertTrue(marked("music"));
        tap("themes");
        click(android.R.id.home);
        assertEquals(View.GONE, menuRow("themes").findViewById(R.id.menu_new).getVisibility());
    }

    @Test
    public void songTapPlaysAndSortMenuOrdersList() throws Exception {
        splash();
        // Row 1 is Beta in name order, and tapping it starts Beta on the service.
        list().performItemClick(list().getChildAt(1), 1, 1);
        idle();
        assertTrue(service.isPlaying());
        assertTrue(service.getCurrentMedia().getLocation().endsWith("Beta.mp3"));
        // Once playback starts, the sliding pane reads state 1.
        assertEquals(1, activity.slidingPane.getState());
        // The first length tap sorts ascending (Beta, 1000 s, first) and relabels the item to its
        // descending form; the second tap reverses to Alpha, 3000 s, first and restores the label.
        click(R.id.ml_menu_sortby_length);
        assertEquals("Beta", row(0));
        assertEquals(activity.getString(R.string.sortby_length_desc), activity.menu.findItem(R.id.ml_menu_sortby_length).getTitle());
        click(R.id.ml_menu_sortby_length);
        assertEquals("Alpha", row(0));
        assertEquals(activity.getString(R.string.sortby_length), activity.menu.findItem(R.id.ml_menu_sortby_length).getTitle());
        // Date also sorts ascending first: Gamma, day 0.
        click(R.id.ml_menu_sortby_date);
        assertEquals("Gamma", row(0));
        assertEquals(activity.getString(R.string.sortby_date_desc), activity.menu.findItem(R.id.ml_menu_sortby_date).getTitle());
        // Name ascending puts Alpha first, and the label turns to its descending form.
        click(R.id.ml_menu_sortby_name);
        assertEquals("Alpha", row(0));
        assertEquals(activity.getString(R.string.sortby_name_desc), activity.menu.findItem(R.id.ml_menu_sortby_name).getTitle());
    }

    @Test
    public void foldersBrowseBackRefreshAndPlay() throws Exception {
        splash();
        tap("directories");
        // The Music folder shows as the first row, with a trailing slash.
        assertEquals("Music/", row(0));
        list().performItemClick(null, 0, 0);
        idle();
        // Inside the folder, rows are file names with their extension, in name order.
        assertEquals("Alpha.mp3", row(0));
        song("Delta", 60, 2);
        click(R.id.ml_menu_refresh);
        // Refresh re-reads the folder, and Delta.mp3 sorts third: Alpha, Beta, Delta, Gamma.
        assertEquals("Delta.mp3", row(2));
        // Row 1 is Beta.mp3, which starts playing.
        list().performItemClick(null, 1, 1);
        idle();
        assertTrue(service.isPlaying());
        assertTrue(service.getCurrentMedia().getLocation().endsWith("Beta.mp3"));
        // Back leaves the folder for its parent rather than leaving the screen.
        activity.onBackPressed();
        idle();
        assertEquals("Music/", row(0));
    }

    @Test
    public void searchSuggestsMatchingSongs() throws Exception {
        splash();
        activity.menu.findItem(R.id.ml_menu_search).expandActionView();
        SearchView search = (SearchView) activity.menu.findItem(R.id.ml_menu_search).getActionView();
        // "mm" matches only Gamma among the three names.
        search.setQuery("mm", false);
        // Suggestions arrive asynchronously, so the wait sleeps in real time between idles, up to
        // 50 rounds of 20 ms.
        for (int i = 0; i < 50 && search.getSuggestionsAdapter().getCount() == 0; i++) { Thread.sleep(20); idle(); }
        assertEquals(1, search.getSuggestionsAdapter().getCount());
        // The no-results layout stays invisible while there are matches; "zz" matches no name, so
        // it must become visible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lyNoSearch).getVisibility());
        search.setQuery("zz", false);
        for (int i = 0; i < 50 && activity.findViewById(R.id.lyNoSearch).getVisibility() != View.VISIBLE; i++) { Thread.sleep(20); idle(); }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyNoSearch).getVisibility());
    }

    @Test
    public void choosingASuggestionPlaysThatSongAndClosesSearch() throws Exception {
        splash();
        MenuItem item = activity.menu.findItem(R.id.ml_menu_search);
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        // "gam" matches only Gamma.
        search.setQuery("gam", false);
        for (int i = 0; i < 50 && search.getSuggestionsAdapter().getCount() == 0; i++) { Thread.sleep(20); idle(); }
        // the first row chosen, as the suggestion list hands it on
        ((AutoCompleteTextView) search.findViewById(androidx.appcompat.R.id.search_src_text)).getOnItemClickListener().onItemClick(null, null, 0, 0);
        idle();
        assertTrue(service.isPlaying());
        assertTrue(service.getCurrentMedia().getLocation().endsWith("Gamma.mp3"));
        // The queue holds all three songs, not only the chosen one.
        assertEquals(3, service.getMediaList().size());
        // Choosing a suggestion also collapses the search view.
        assertFalse(item.isActionViewExpanded());
    }

    @Test
    public void optionsMenuFollowsTheScreenAlsoAfterRotation() throws Exception {
        splash();
        tap("directories");
        // Search is hidden on the directories screen.
        assertFalse(activity.menu.findItem(R.id.ml_menu_search).isVisible());
        // recreate replaces the activity, so the field must be read again, and the new instance
        // runs its own splash.
        controller.recreate();
        activity = controller.get();
        splash();
        tap("music");
        assertTrue(activity.menu.findItem(R.id.ml_menu_search).isVisible());
        // the destroyed screen's widget receivers are gone: the manifest's two and the new screen's two are left
        assertEquals(4, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof VLCAppWidgetProviderWhite).count());
    }

    @Test
    public void startWithoutStoragePermissionAsksForItAndAGrantRescans() throws Exception {
        splash();
        // the widget receivers are registered without an export flag, which Android 14 refuses from target 34
        assertTrue(activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.UPSIDE_DOWN_CAKE);
        // The first activity is fully torn down before the permission is denied, so only the new
        // activity starts without read access.
        controller.pause().stop().destroy();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        splash();
        // Without the permission, the activity starts another activity for result with request
        // code 1.
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, ask.requestCode);
        // The intent it sent is replayed into RequestPermActivity, whose first requested
        // permission must be read storage.
        RequestPermActivity request = Robolectric.buildActivity(RequestPermActivity.class, ask.intent).setup().get();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(request).getLastRequestedPermission().requestedPermissions[0]);
        // The permissions array is passed as null, so the handler has to go by the grant results
        // alone; a grant finishes the request screen.
        request.onRequestPermissionsResult(1, null, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(request.isFinishing());
        // Delta is added before the result arrives, so the rescan it triggers must find four
        // files.
        song("Delta", 60, 2);
        shadowOf(activity).receiveResult(ask.intent, shadowOf(request).getResultCode(), null);
        waitScan();
        assertEquals(4, MediaLibrary.instance.mediaItems.size());
    }

    @Test
    public void refreshRescansAndEqualizerOpens() throws Exception {
        splash();
        // Delta, 60 s on day 2, sorts third by name after the refresh.
        song("Delta", 60, 2);
        click(R.id.ml_menu_refresh);
        waitScan();
        idle();
        assertEquals("Delta", row(2));
        click(R.id.ml_menu_equalizer);
        // The equalizer opens as another activity, with a "fragment" extra that names the screen.
        assertEquals("equalizer", next().getStringExtra("fragment"));
    }

    @Test
    public void sleepTimerStopsPlayback() throws Exception {
        splash();
        // Row 0 is Alpha; this click is not idled, but the idle inside the sleep tap runs its
        // work.
        list().performItemClick(null, 0, 0);
        tap("sleep");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first timer choice is taken; playback still runs after 9 minutes and has stopped by
        // 11, so the chosen delay lies between the two.
        dialog.getListView().performItemClick(null, 0, 0);
        looper.idleFor(Duration.ofMinutes(9));
        assertTrue(service.isPlaying());
        looper.idleFor(Duration.ofMinutes(2));
        assertFalse(service.isPlaying());
    }

    @Test
    public void drawerActionsStartTheirScreens() throws Exception {
        splash();
        tap("feedback");
        Intent intent = next();
        // Feedback starts a mail composer with a mailto URI.
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto", intent.getData().getScheme());
        tap("more_our_apps");
        // More apps opens a store search by publisher.
        assertTrue(next().getDataString().startsWith("market://search?q=pub:"));
        tap("ringtone_maker");
        assertEquals("market://details?id=com.music.hero.free.mp3.cutter.ringtone.maker", next().getDataString());
        tap("privacy_policy");
        // The started intent is replayed into PrivacyPolicyActivity, whose content root holds a
        // container whose first child shows the policy text.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next()).setup().get();
        ViewGroup scroll = (ViewGroup) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(policy.getString(R.string.privacy_policy_text), ((TextView) scroll.getChildAt(0)).getText().toString());
    }

    @Test
    public void freeMusicPromoteDialog() throws Exception {
        splash();
        tap("free_music");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // OK closes the dialog and opens the store page; the close button dismisses it with
        // nothing started.
        dialog.findViewById(R.id.lyPromoteOK).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=com.music.hero.free.music.new", next().getDataString());
        tap("free_music");
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ivPromoteClose).performClick();
        assertFalse(dialog.isShowing());
        assertNull(next());
    }

    @Test
    public void backShowsRateDialogOnceThenGoesHome() throws Exception {
        splash();
        ShadowConnectivityManager network = shadowOf(activity.getSystemService(ConnectivityManager.class));
        NetworkInfo info = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // With no active network, back goes straight home without the rate dialog.
        network.setActiveNetworkInfo(null);
        activity.onBackPressed();
        assertTrue(next().hasCategory(Intent.CATEGORY_HOME));
        network.setActiveNetworkInfo(info);
        // With the network back, back shows the rate dialog; "no" sends the app home, and the next
        // back going straight home shows the dialog is not offered again.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rete_no).performClick();
        assertTrue(next().hasCategory(Intent.CATEGORY_HOME));
        activity.onBackPressed();
        assertTrue(next().hasCategory(Intent.CATEGORY_HOME));
        // Clearing the preference brings the dialog back, and "yes" opens the store page for the
        // app's own package.
        Analytics.putBoolean(activity, "donotshowrate", false);
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_yes).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), next().getDataString());
    }

    @Test
    public void dpadGivesFocusedViewAnId() throws Exception {
        splash();
        ListView focused = list();
        focused.requestFocusFromTouch();
        // Robolectric's activity reports only the focus a test sets
        shadowOf(activity).setCurrentFocus(focused);
        // After a left key press on the focused list, it must carry a real id and name itself as
        // its next-down focus.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        assertNotEquals(View.NO_ID, focused.getId());
        assertEquals(focused.getId(), focused.getNextFocusDownId());
    }
}

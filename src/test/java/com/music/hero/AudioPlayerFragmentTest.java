/*
 * Starts MainActivity with three fake songs whose metadata comes from the shadow retriever, plays
 * the first one from the song list, then drives the player fragment by clicks, raw touch events
 * and looper time. Each test checks the bound service's state and the views shown. start resets
 * the statics an earlier start leaves behind, so a test can restart the app and see what
 * persisted. The touch helpers choose event timings, which is what separates a tap from a hold on
 * the skip buttons and a swipe on the switchers.
 */
package com.music.hero;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_TITLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.music.hero.music.player.mp3.free.R;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.videolan.vlc.PlaybackService;
import org.videolan.vlc.VLCApplication;
import org.videolan.vlc.gui.SecondaryActivity;

/** The player as the app starts it: songs tapped in the song list play in the bound service. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerFragmentTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    PlaybackService service;
    AudioPlayerFragment player;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each file is empty. Title, artist and a 180000 ms duration come from the shadow
        // retriever, keyed by the file path.
        for (String title : new String[]{"Alpha", "Beta", "Gamma"}) {
            File file = new File(Environment.getExternalStorageDirectory(), "Music/" + title + ".mp3");
            file.getParentFile().mkdirs();
            file.createNewFile();
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), METADATA_KEY_TITLE, title);
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), METADATA_KEY_ARTIST, title + " Band");
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), METADATA_KEY_DURATION, "180000");
        }
        start();
    }

    @After
    public void tearDown() {
        // Clears the registered metadata so the next test registers its own.
        ShadowMediaMetadataRetriever.reset();
    }

    /** Starts the app as the launcher does and taps the first song of the song list. */
    void start() throws Exception {
        // These statics would otherwise keep values from an earlier start, including the second
        // start in the repeat-mode test.
        MediaLibrary.instance = null;
        AudioPlayerFragment.firstLoad = true;
        MainActivity.adLoading = false;
        service = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlaybackService.class), service.onBind(null));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        player = activity.audioPlayer;
        // After the real-time wait, an empty task is queued on the single-threaded executor. Its
        // get returns only once every task queued before it has run.
        Thread.sleep(3200);
        VLCApplication.backgroundExecutor.submit(() -> { }).get();
        idle(100);
        ListView songs = ((MusicFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder)).listView;
        // Tapping row 0 starts the first song, Alpha, which the tests then rely on.
        songs.performItemClick(songs.getChildAt(0), 0, 0);
        idle(100);
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void touch(View view, int action, long downTime, long time, float x) {
        // A single-pointer event at x, at a fixed y of 10, with meta state 0.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, 10, 0));
    }

    /** Presses the view for millis, as a finger would. */
    void press(View view, long millis) {
        // Down and up share the down time and the up comes millis later. The looper advances by
        // the same span in between, so hold timers can fire.
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, down, 10);
        idle(millis);
        touch(view, MotionEvent.ACTION_UP, down, down + millis, 10);
        idle(0);
    }

    void swipe(View view, float fromX, float toX) {
        // Down at fromX, then up at toX 100 ms later, with no move events in between.
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, down, fromX);
        touch(view, MotionEvent.ACTION_UP, down, down + 100, toX);
        idle(100);
    }

    /** Whether a visible text under view reads text. */
    static boolean shows(View view, String text) {
        // isShown is true only if the view and all of its ancestors are visible.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Searches depth first and stops at the first match.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    void expand() {
        // Tapping the mini player's header expands the panel.
        player.headerSwitcher.performClick();
        idle(100);
    }

    @Test
    public void playingShowsMiniPlayerWithSongCoverAndProgress() {
        // State 1 is collapsed, with only the mini player showing.
        assertEquals(1, activity.slidingPane.getState());
        assertTrue(shows(player.headerSwitcher, "Alpha"));
        assertTrue(shows(player.headerSwitcher, "Alpha Band"));
        ImageView cover = (ImageView) player.coverSwitcher.getChildAt(0);
        // The songs carry no art, so the cover page shows default_cover1.
        assertEquals(R.drawable.default_cover1, shadowOf(cover.getDrawable()).getCreatedFromResId());
        idle(2000);
        assertTrue(player.progressBar.isShown());
        assertEquals(180000, player.progressBar.getMax());
        // After 2 s of looper time at least 1 s of progress is expected, and the bar's maximum
        // equals the 180000 ms duration.
        assertTrue(player.progressBar.getProgress() >= 1000);
    }

    @Test
    public void headerTapExpandsAndFoldsBackFolds() {
        expand();
        assertEquals(2, activity.slidingPane.getState());
        assertFalse(activity.actionBar.isShowing());
        assertTrue(player.playPauseButton.isShown());
        assertFalse(player.playPauseMiniButton.isShown());
        // Back folds an expanded player instead of leaving the screen, and brings the action bar
        // back.
        activity.onBackPressed();
        idle(100);
        assertEquals(1, activity.slidingPane.getState());
        assertTrue(activity.actionBar.isShowing());
        assertTrue(player.playPauseMiniButton.isShown());
        expand();
        assertTrue(player.playPauseButton.isShown());
        // Tapping the now-playing view folds the player as well.
        player.nowPlayingView.performClick();
        idle(100);
        assertEquals(1, activity.slidingPane.getState());
        assertTrue(activity.actionBar.isShowing());
    }

    @Test
    public void playPauseMiniAndBigLongPressStops() {
        player.playPauseMiniButton.performClick();
        idle(100);
        assertFalse(service.isPlaying());
        assertEquals("Play", player.playPauseMiniButton.getContentDescription());
        expand();
        player.playPauseButton.performClick();
        idle(100);
        assertTrue(service.isPlaying());
        assertEquals("Pause", player.playPauseButton.getContentDescription());
        // A long press on the big button stops playback: the service drops its song and the pane
        // hides (state 0).
        player.playPauseButton.performLongClick();
        idle(100);
        assertFalse(service.hasCurrentMedia());
        assertEquals(0, activity.slidingPane.getState());
        assertFalse(player.getView().isShown());
    }

    @Test
    public void nextBackTapsChangeSongAndHoldingSeeks() {
        expand();
        // A 100 ms press counts as a tap. On the first song, back only shows a message.
        press(player.backButton, 100);
        assertTrue(shows(activity.getWindow().getDecorView(), "This is the first song"));
        press(player.nextButton, 100);
        String second = service.getTitle();
        assertNotEquals("Alpha", second);
        assertTrue(shows(player.songInfoView, second));
        press(player.nextButton, 100);
        press(player.nextButton, 100);
        // With three songs, the first two taps on next reach the third song, and the next tap only
        // shows the last-song message.
        assertTrue(shows(activity.getWindow().getDecorView(), "This is the last song"));
        long time = service.mediaPlayer.getTime();
        // Holding next for 1200 ms seeks 20 s forward. Holding back for 1100 ms then goes 12 s
        // back, which leaves time + 8000.
        press(player.nextButton, 1200);
        assertEquals(time + 20000, service.mediaPlayer.getTime());
        press(player.backButton, 1100);
        assertEquals(time + 8000, service.mediaPlayer.getTime());
        long down = SystemClock.uptimeMillis();
        // A hold that ends with ACTION_CANCEL instead of UP must also stop seeking and restore the
        // next icon.
        touch(player.nextButton, MotionEvent.ACTION_DOWN, down, down, 10);
        idle(1100);
        touch(player.nextButton, MotionEvent.ACTION_CANCEL, down, down + 1100, 10);
        idle(1000);
        assertFalse(player.seeking);
        assertEquals(R.drawable.ic_next, shadowOf(player.nextButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void seekBarMovesSongTimeTapToggles() {
        expand();
        int x = player.timeline.getWidth() / 2;
        long down = SystemClock.uptimeMillis();
        // Drags the thumb from x=1 to the middle of the bar; on the 180000 ms song the new
        // position must pass 60000.
        touch(player.timeline, MotionEvent.ACTION_DOWN, down, down, 1);
        touch(player.timeline, MotionEvent.ACTION_MOVE, down, down + 50, x);
        touch(player.timeline, MotionEvent.ACTION_UP, down, down + 100, x);
        idle(0);
        assertTrue(player.timeline.getProgress() > 60000);
        assertEquals(player.timeline.getProgress(), service.mediaPlayer.getTime());
        assertEquals(TimeFormatter.millisToString(player.timeline.getProgress()), player.timeText.getText().toString());
        // Each tap on the time switches between elapsed and remaining (leading "-"); while
        // playing, the test waits 1 s for the text to change.
        player.timeText.performClick();
        idle(1000);
        assertTrue(player.timeText.getText().toString().startsWith("-"));
        player.timeText.performClick();
        idle(1000);
        assertFalse(player.timeText.getText().toString().startsWith("-"));
    }

    @Test
    public void timeTapWhilePausedShowsRemainingAtOnce() {
        expand();
        player.playPauseButton.performClick();
        idle(100);
        assertFalse(service.isPlaying());
        // No looper time passes here: while paused, the tap must change the text immediately.
        player.timeText.performClick();
        assertTrue(player.timeText.getText().toString().startsWith("-"));
        player.timeText.performClick();
        assertFalse(player.timeText.getText().toString().startsWith("-"));
    }

    @Test
    public void repeatButtonCyclesModesKeptAcrossRestart() throws Exception {
        expand();
        // Each tap moves one step and toasts the new mode. repeatMode then goes 1, 2, 0, 1, which
        // (i + 1) % 3 matches, with Shuffle at 0.
        String[] modes = {"Repeat all", "Repeat one", "Shuffle", "Repeat all"};
        for (int i = 0; i < modes.length; i++) {
            player.repeatButton.performClick();
            idle(100);
            assertEquals(modes[i], ShadowToast.getTextOfLatestToast());
            assertEquals(modes[i], player.repeatButton.getContentDescription());
            assertEquals((i + 1) % 3, service.repeatMode);
        }
        // Destroys the activity and starts again; the last mode, Repeat all, must return together
        // with its icon.
        controller.pause().stop().destroy();
        start();
        assertEquals(1, service.repeatMode);
        assertFalse(service.shuffling);
        assertEquals("Repeat all", player.repeatButton.getContentDescription());
        assertEquals(ThemeUtils.getAttrResource(activity, R.attr.ic_repeat_all),
                shadowOf(player.repeatButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void swipesChangeSongNothingWithOne() {
        expand();
        // A right-to-left swipe on the cover moves to another song.
        swipe(player.coverSwitcher, 300, 20);
        assertNotEquals("Alpha", service.getTitle());
        player.nowPlayingView.performClick();
        idle(100);
        // A left-to-right swipe on the header returns to Alpha.
        swipe(player.headerSwitcher, 20, 300);
        assertEquals("Alpha", service.getTitle());
        // With a one-song list, a swipe in either direction leaves the song unchanged.
        service.load(Collections.singletonList(service.getCurrentMedia()), 0);
        idle(100);
        swipe(player.headerSwitcher, 300, 20);
        assertEquals("Alpha", service.getTitle());
    }

    @Test
    public void playingListMarksPlaysReordersRemoves() throws Exception {
        expand();
        player.playlistSwitchButton.performClick();
        idle(500);
        RecyclerView list = (RecyclerView) player.playlistView;
        assertTrue(list.isShown());
        assertEquals(3, list.getChildCount());
        TextView first = list.getChildAt(0).findViewById(R.id.media_title);
        // The playing song's row title is tinted with the accent colour.
        assertEquals(ContextCompat.getColor(activity, R.color.accent), first.getCurrentTextColor());
        list.getChildAt(2).performClick();
        idle(100);
        String third = ((TextView) list.getChildAt(2).findViewById(R.id.media_title)).getText().toString();
        assertEquals(third, service.getTitle());
        // The drag callback is private in ItemTouchHelper, so it is read by reflection to simulate
        // a drag without touch events.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) field.get(player.dragSortHelper);
        RecyclerView.ViewHolder row0 = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder row1 = list.findViewHolderForAdapterPosition(1);
        RecyclerView.ViewHolder row2 = list.findViewHolderForAdapterPosition(2);
        String moved = service.getMediaList().get(0).title;
        drag.onSelectedChanged(row0, ItemTouchHelper.ACTION_STATE_DRAG);
        // Moving row 0 past rows 1 and 2 and releasing puts the first song at index 2, while the
        // playing song stays the same.
        drag.onMove(list, row0, row1);
        drag.onMove(list, row0, row2);
        drag.clearView(list, row0);
        idle(500);
        assertEquals(moved, service.getMediaList().get(2).title);
        assertEquals(third, service.getTitle());
        String removed = service.getMediaList().get(0).title;
        // A long press opens a menu whose first item removes the song, leaving two.
        list.getChildAt(0).performLongClick();
        idle(100);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu.getListView()).performItemClick(0);
        idle(100);
        assertEquals(2, service.getMediaList().size());
        assertNotEquals(removed, service.getMediaList().get(0).title);
    }

    @Test
    public void spectrumAsksMicrophoneShowsStylesAndFades() {
        expand();
        player.spectrumButton.performClick();
        idle(100);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // A denied request brings up a dialog whose positive button opens this app's system
        // details settings.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        // With the permission granted, the button still goes through a request, and a granted
        // result shows the spectrum.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        player.spectrumButton.performClick();
        idle(100);
        request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(100);
        assertTrue(player.spectrumLayout.isShown());
        Set<Integer> styles = new HashSet<>();
        // Twenty taps on the right arrow visit 20 distinct styles and end at 2. Three taps left
        // then give 1, 0 and 19, so the styles wrap around.
        for (int i = 0; i < 20; i++) {
            player.spectrumRightView.performClick();
            styles.add(player.spectrumView.style);
        }
        assertEquals(20, styles.size());
        assertEquals(2, player.spectrumView.style);
        for (int i = 0; i < 3; i++) {
            player.spectrumLeftView.performClick();
        }
        assertEquals(19, player.spectrumView.style);
        // The arrows are still opaque 2900 ms after the last tap; 3200 ms later they are fully
        // faded and the right arrow is disabled.
        idle(2900);
        assertEquals(1f, player.spectrumLeftView.getAlpha(), 0f);
        idle(3200);
        assertEquals(0f, player.spectrumLeftView.getAlpha(), 0f);
        assertFalse(player.spectrumRightView.isEnabled());
    }

    @Test
    public void closingSpectrumStopsAndReleasesMicrophone() {
        expand();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        player.spectrumButton.performClick();
        VisualizerView spectrum = player.spectrumView;
        // the system creates the spectrum's surface when it shows and destroys it when it hides
        spectrum.surfaceCreated(spectrum.getHolder());
        // The recorder is kept before the spectrum hides, so its states can be checked after
        // release.
        AudioRecord microphone = spectrum.visualizer.recorder;
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, microphone.getRecordingState());
        player.spectrumButton.performClick();
        assertFalse(player.spectrumLayout.isShown());
        spectrum.surfaceDestroyed(spectrum.getHolder());
        // Destroying the surface must both stop the recording and release the recorder.
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, microphone.getRecordingState());
        assertEquals(AudioRecord.STATE_UNINITIALIZED, microphone.getState());
    }

    @Test
    public void moreButtonOpensMenusEqualizerOpensScreen() {
        expand();
        // The more button opens the cover dialog while the cover shows, and the list dialog after
        // the view switches to the playing list.
        player.advFunctionButton.performClick();
        idle(100);
        DialogFragment cover = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_cover");
        assertTrue(cover.getDialog().isShowing());
        cover.dismiss();
        player.playlistSwitchButton.performClick();
        player.advFunctionButton.performClick();
        idle(100);
        DialogFragment list = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_list");
        assertTrue(list.getDialog().isShowing());
        // The equalizer button starts SecondaryActivity with the equalizer screen.
        player.equalizerButton.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecondaryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("equalizer", intent.getStringExtra("fragment"));
    }
}

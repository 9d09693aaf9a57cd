/*
 * Checks PlaybackService's queue, repeat, shuffle and video hand-off with a paused main looper.
 * Each test binds the service through its LocalBinder and registers a callback. The callback
 * counts progress and update calls, records every player event type, and applies the player
 * screen's rule for switching to video. Songs are empty .mp3 files whose shadow metadata gives a
 * 10-second length. Time moves only when idle() advances the main looper, so every position and
 * event check follows a known number of milliseconds.
 */
package org.videolan.vlc;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    PlaybackService service;
    /**
     * Player event types, in the order they are reported.
     */
    final List<Integer> events = new ArrayList<>();
    int progress;
    int refreshes;

    @Before
    public void bind() {
        // bound the way the player screen binds it, registered as the player registers itself
        PlaybackService created = Robolectric.buildService(PlaybackService.class).create().get();
        service = ((PlaybackService.LocalBinder) created.onBind(new Intent())).getService();
        service.callbacks.add(new PlaybackService.Callback() {
            public void updateProgress() { progress++; }
            public void onMediaPlayerEvent(MediaPlayer.Event event) {
                events.add(event.type);
                // the player screen's rule for a video track
                if (event.type == 276 && (service.getCurrentMedia().getFlags() & 8) == 0 && event.getEsChangedType() == 1) service.switchToVideo();
            }
            public void onConnected(PlaybackService s) { }
            public void update() { refreshes++; }
            public void onMediaEvent(Media.Event event) { }
        });
    }

    /**
     * Static so the widget test can reuse it; each song is titled with its name, has the artist
     * "by " plus the name, and uses its file path as the location.
     */
    public static List<MediaWrapper> songs(String... names) throws IOException {
        List<MediaWrapper> list = new ArrayList<>();
        for (String name : names) {
            File file = new File(Environment.getExternalStorageDirectory(), name + ".mp3");
            file.getParentFile().mkdirs();
            file.createNewFile();
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), METADATA_KEY_DURATION, "10000");
            list.add(new MediaWrapper(file.getPath(), name, "by " + name, 0));
        }
        return list;
    }

    public static void idle(long millis) {
        // Advances the paused main looper's clock and runs each task due within that span; idle(0)
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void repeatAll() {
        // as the player screen's repeat button leaves shuffle
        service.shuffling = false;
        service.setRepeatMode(1);
    }

    @Test
    public void loadPlaysFromPositionWithProgress() throws IOException {
        repeatAll();
        // Starting at index 1 makes "b" current, with "a" before it and "c" after it.
        service.load(songs("a", "b", "c"), 1);
        assertTrue(service.hasCurrentMedia() && service.isPlaying());
        assertEquals(Arrays.asList("a", "by a", "b", "by b", "c", "by c"),
                Arrays.asList(service.getTitlePrev(), service.getArtistPrev(), service.getTitle(), service.getArtist(), service.getTitleNext(), service.getArtistNext()));
        // The 10000 ms length comes from the duration metadata set in songs().
        assertEquals(10000, service.getLength());
        assertEquals(1, refreshes);
        idle(3000);
        assertEquals(Arrays.asList(258, 260, 276), events);
        assertEquals(3000, service.mediaPlayer.getTime());
        assertTrue(progress >= 3);
    }

    @Test
    public void controlsMoveThroughTheQueue() throws IOException {
        repeatAll();
        service.load(songs("a", "b", "c"), 0);
        service.next();
        assertEquals("b", service.getTitle());
        service.previous();
        // The second step back, from "a", wraps round to the last song under repeat-all.
        service.previous();
        assertEquals("c", service.getTitle());
        service.pause();
        idle(2000);
        assertFalse(service.isPlaying());
        // Paused right after the song started, the time stays at 0 through the two idle seconds.
        assertEquals(0, service.mediaPlayer.getTime());
        service.setTime(4000);
        service.play();
        idle(1000);
        assertTrue(service.isPlaying());
        // 4000 from setTime plus the 1000 ms played afterwards.
        assertEquals(5000, service.mediaPlayer.getTime());
        // Six matches the six calls load, next, previous, previous, pause and play.
        assertEquals(6, refreshes);
        service.stop();
        idle(0);
        assertFalse(service.hasCurrentMedia());
        assertTrue(service.getMediaList().isEmpty());
        // idle(0) lets the stop run to its final event, 262, before it is checked.
        assertEquals(262, (int) events.get(events.size() - 1));
    }

    @Test
    public void endOfSongGoesOnByRepeatMode() throws IOException {
        repeatAll();
        service.load(songs("a", "b"), 1);
        // The 10-second song "b" ends (event 265) and repeat-all wraps back to index 0.
        idle(10000);
        assertTrue(events.contains(265));
        assertEquals(0, service.currentIndex);
        service.setRepeatMode(2);
        idle(10000);
        assertEquals(0, service.currentIndex);
        assertTrue(service.isPlaying());
        // Type 258 is seen three times: "b" at load, "a" after the wrap, and "a" again under
        // repeat mode 2.
        assertEquals(3, events.stream().filter(type -> type == 258).count());
    }

    @Test
    public void shuffleVisitsEachSongOnceAndWalksBack() throws IOException {
        service.setRepeatMode(0);
        service.startShuffle();
        service.load(songs("a", "b", "c"), 0);
        idle(10000);
        int second = service.currentIndex;
        idle(10000);
        // The start index and the two that follow cover all three songs, so no song was picked
        // twice.
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2)), new HashSet<>(Arrays.asList(0, second, service.currentIndex)));
        // The history holds the songs played before the current one, not the current one itself.
        assertEquals(Arrays.asList(0, second), service.playedIndexes);
        service.previous();
        assertEquals(second, service.currentIndex);
        // previous returns to the last history entry and removes it.
        assertEquals(Arrays.asList(0), service.playedIndexes);
        // With repeat off, twenty more seconds run out the queue and the service drops its current
        // media.
        idle(20000);
        assertFalse(service.hasCurrentMedia());
    }

    @Test
    public void repeatModeIsStoredAndQueueEditsKeepTheCurrentSong() throws IOException {
        service.setRepeatMode(2);
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(service).getInt("repeating", -1));
        // A freshly created service reads the stored mode back.
        assertEquals(2, Robolectric.buildService(PlaybackService.class).create().get().repeatMode);
        service.load(songs("a", "b", "c", "d"), 1);
        // Target 4 is one past the last index, so "b" goes to the end (a, c, d, b) and the current
        // index follows it to 3.
        service.moveItem(1, 4);
        assertEquals(3, service.currentIndex);
        assertEquals("b", service.getTitle());
        // Moving "b" back to the front gives b, a, c, d; removing index 2 then drops "c".
        service.moveItem(3, 0);
        service.remove(2);
        assertEquals(Arrays.asList("b", "a", "d"), Arrays.asList(service.getMediaList().get(0).title, service.getMediaList().get(1).title, service.getMediaList().get(2).title));
        assertEquals(0, service.currentIndex);
        // Removing the playing song makes the one that slides into its place current and keeps
        // playback going.
        service.remove(0);
        assertEquals("a", service.getTitle());
        assertTrue(service.isPlaying());
        service.remove(0);
        service.remove(0);
        assertFalse(service.hasCurrentMedia());
    }

    @Test
    public void videoIsHandedOnUnlessKeptAsAudio() throws IOException {
        MediaWrapper clip = songs("clip").get(0);
        ShadowMediaMetadataRetriever.addMetadata(clip.getLocation(), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        // The same MediaWrapper is loaded twice, so only its flags differ between the two loads.
        clip.flags = 8;
        service.load(Arrays.asList(clip), 0);
        idle(0);
        // With flag 8 set, the callback leaves the clip as audio: no activity starts and playback
        // continues.
        assertNull(shadowOf(service).getNextStartedActivity());
        assertTrue(service.isPlaying());
        clip.flags = 0;
        service.load(Arrays.asList(clip), 0);
        idle(0);
        Intent view = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath().endsWith("clip.mp3"));
        // The clip is handed to a VIEW intent for its file, and audio playback stops.
        assertFalse(service.isPlaying());
    }
}

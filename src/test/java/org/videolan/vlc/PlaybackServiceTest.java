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
    final List<Integer> events = new ArrayList<>();
    int progress;
    int refreshes;

    @Before
    public void bind() {
        // bound the way the player screen binds it, registered as the player registers itself
        PlaybackService created = Robolectric.buildService(PlaybackService.class).create().get();
        service = ((PlaybackService.LocalBinder) created.onBind(new Intent())).getService();
        service.j.add(new PlaybackService.g() {
            public void a() { progress++; }
            public void i(MediaPlayer.Event event) {
                events.add(event.type);
                // the player screen's rule for a video track
                if (event.type == 276 && (service.t().k() & 8) == 0 && event.getEsChangedType() == 1) service.g0();
            }
            public void j(PlaybackService s) { }
            public void l() { refreshes++; }
            public void c(Media.Event event) { }
        });
    }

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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void repeatAll() {
        // as the player screen's repeat button leaves shuffle
        service.u = false;
        service.a0(1);
    }

    @Test
    public void loadPlaysFromPositionWithProgress() throws IOException {
        repeatAll();
        service.load(songs("a", "b", "c"), 1);
        assertTrue(service.C() && service.G());
        assertEquals(Arrays.asList("a", "by a", "b", "by b", "c", "by c"),
                Arrays.asList(service.A(), service.p(), service.y(), service.n(), service.z(), service.o()));
        assertEquals(10000, service.u());
        assertEquals(1, refreshes);
        idle(3000);
        assertEquals(Arrays.asList(258, 260, 276), events);
        assertEquals(3000, service.e_3.getTime());
        assertTrue(progress >= 3);
    }

    @Test
    public void controlsMoveThroughTheQueue() throws IOException {
        repeatAll();
        service.load(songs("a", "b", "c"), 0);
        service.M();
        assertEquals("b", service.y());
        service.S();
        service.S();
        assertEquals("c", service.y());
        service.P();
        idle(2000);
        assertFalse(service.G());
        assertEquals(0, service.e_3.getTime());
        service.b0(4000);
        service.Q();
        idle(1000);
        assertTrue(service.G());
        assertEquals(5000, service.e_3.getTime());
        assertEquals(6, refreshes);
        service.f0();
        idle(0);
        assertFalse(service.C());
        assertTrue(service.w().isEmpty());
        assertEquals(262, (int) events.get(events.size() - 1));
    }

    @Test
    public void endOfSongGoesOnByRepeatMode() throws IOException {
        repeatAll();
        service.load(songs("a", "b"), 1);
        idle(10000);
        assertTrue(events.contains(265));
        assertEquals(0, service.p);
        service.a0(2);
        idle(10000);
        assertEquals(0, service.p);
        assertTrue(service.G());
        assertEquals(3, events.stream().filter(type -> type == 258).count());
    }

    @Test
    public void shuffleVisitsEachSongOnceAndWalksBack() throws IOException {
        service.a0(0);
        service.e0();
        service.load(songs("a", "b", "c"), 0);
        idle(10000);
        int second = service.p;
        idle(10000);
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2)), new HashSet<>(Arrays.asList(0, second, service.p)));
        assertEquals(Arrays.asList(0, second), service.o);
        service.S();
        assertEquals(second, service.p);
        assertEquals(Arrays.asList(0), service.o);
        idle(20000);
        assertFalse(service.C());
    }

    @Test
    public void repeatModeIsStoredAndQueueEditsKeepTheCurrentSong() throws IOException {
        service.a0(2);
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(service).getInt("repeating", -1));
        assertEquals(2, Robolectric.buildService(PlaybackService.class).create().get().v);
        service.load(songs("a", "b", "c", "d"), 1);
        service.K(1, 4);
        assertEquals(3, service.p);
        assertEquals("b", service.y());
        service.K(3, 0);
        service.U(2);
        assertEquals(Arrays.asList("b", "a", "d"), Arrays.asList(service.w().get(0).title, service.w().get(1).title, service.w().get(2).title));
        assertEquals(0, service.p);
        service.U(0);
        assertEquals("a", service.y());
        assertTrue(service.G());
        service.U(0);
        service.U(0);
        assertFalse(service.C());
    }

    @Test
    public void videoIsHandedOnUnlessKeptAsAudio() throws IOException {
        MediaWrapper clip = songs("clip").get(0);
        ShadowMediaMetadataRetriever.addMetadata(clip.p(), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        clip.flags = 8;
        service.load(Arrays.asList(clip), 0);
        idle(0);
        assertNull(shadowOf(service).getNextStartedActivity());
        assertTrue(service.G());
        clip.flags = 0;
        service.load(Arrays.asList(clip), 0);
        idle(0);
        Intent view = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath().endsWith("clip.mp3"));
        assertFalse(service.G());
    }
}

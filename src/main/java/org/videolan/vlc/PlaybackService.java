package org.videolan.vlc;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import androidx.core.content.FileProvider;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays the queue d over the media engine and tells the registered g callbacks (the player
 * screen) and the home-screen widgets about every change.
 */
public class PlaybackService extends Service {
    public interface g {
        /** Progress: called about every second while playing. */
        void a();

        void i(MediaPlayer.Event event);

        /** Connected to the service. */
        void j(PlaybackService service);

        /** Full refresh after a change. */
        void l();

        void c(Media.Event event);
    }

    public class LocalBinder extends Binder {
        public PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    public final List<g> j = new ArrayList<>();
    /** Message 0 calls a() on every g and repeats while playing. */
    public Handler I = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                for (g callback : new ArrayList<>(j)) {
                    callback.a();
                }
                removeMessages(0);
                if (G()) {
                    sendEmptyMessageDelayed(0, 1000L);
                }
            }
        }
    };
    public MediaPlayer e_3 = new MediaPlayer();
    public MediaQueue d = new MediaQueue();
    /** Current index, -1 when none. */
    public int p = -1;
    /** Repeat mode: 0 shuffle, 1 repeat all, 2 repeat one. */
    public int v;
    /** Indexes played before the current one, the latest last. */
    public List<Integer> o = new ArrayList<>();
    public boolean u;
    public int previousIndex = -1;
    public int nextIndex = -1;
    public final Random random = new Random();
    public final LocalBinder binder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        v = PreferenceManager.getDefaultSharedPreferences(this).getInt("repeating", 0);
        u = v == 0;
        e_3.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                for (g callback : new ArrayList<>(j)) {
                    callback.i(event);
                }
                if (event.type == 260) {
                    I.sendEmptyMessage(0);
                } else if (event.type == 265) {
                    // the song ended: go on by the repeat mode, or stop at the end of the queue
                    k(true);
                    if (nextIndex < 0) {
                        f0();
                    } else {
                        M();
                    }
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Sets the queue and plays it from position. */
    public void load(List<MediaWrapper> list, int position) {
        d.items.clear();
        d.items.addAll(list);
        o.clear();
        // started as well as bound, so that playing goes on when the screen unbinds
        startService(new Intent(this, PlaybackService.class));
        play(position);
    }

    private void play(int index) {
        p = index;
        e_3.setMedia(new Media(d.a(index)));
        e_3.play();
        k(false);
        Y();
    }

    private MediaWrapper item(int index) {
        return index >= 0 && index < d.items.size() ? d.items.get(index) : null;
    }

    public boolean C() {
        return item(p) != null;
    }

    public boolean E() {
        return previousIndex >= 0;
    }

    public boolean D() {
        return nextIndex >= 0;
    }

    private String title(int index) {
        MediaWrapper media = item(index);
        return media == null ? null : media.title;
    }

    private String artist(int index) {
        MediaWrapper media = item(index);
        return media == null ? null : media.artist;
    }

    public String y() {
        return title(p);
    }

    public String n() {
        return artist(p);
    }

    public String A() {
        return title(previousIndex);
    }

    public String p() {
        return artist(previousIndex);
    }

    public String z() {
        return title(nextIndex);
    }

    public String o() {
        return artist(nextIndex);
    }

    /** The embedded cover of the media at index, null when there is none. */
    private Bitmap cover(int index) {
        MediaWrapper media = item(index);
        if (media == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(media.p());
            byte[] picture = retriever.getEmbeddedPicture();
            return picture == null ? null : BitmapFactory.decodeByteArray(picture, 0, picture.length);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public Bitmap q() {
        return cover(p);
    }

    public Bitmap s() {
        return cover(previousIndex);
    }

    public Bitmap r() {
        return cover(nextIndex);
    }

    public boolean G() {
        return e_3.isPlaying();
    }

    public long u() {
        return e_3.getLength();
    }

    public void b0(int time) {
        e_3.setTime(time);
    }

    public void P() {
        e_3.pause();
        Y();
    }

    public void Q() {
        if (C()) {
            e_3.play();
            Y();
        }
    }

    public void M() {
        if (nextIndex >= 0) {
            o.add(p);
            play(nextIndex);
        }
    }

    public void S() {
        if (previousIndex >= 0) {
            if (u) {
                o.remove(o.size() - 1);
            }
            play(previousIndex);
        }
    }

    /** Moves the song at from to the insertion point to; the current and played indexes follow it. */
    public void K(int from, int to) {
        d.items.add(to > from ? to - 1 : to, d.items.remove(from));
        p = afterMove(p, from, to);
        for (int i = 0; i < o.size(); i++) {
            o.set(i, afterMove(o.get(i), from, to));
        }
        k(false);
        Y();
    }

    private static int afterMove(int index, int from, int to) {
        if (index == from) {
            return to > from ? to - 1 : to;
        } else if (from < index && index < to) {
            return index - 1;
        } else if (to <= index && index < from) {
            return index + 1;
        }
        return index;
    }

    /** Removes the song at position; removing the current one plays the song that follows it. */
    public void U(int position) {
        d.items.remove(position);
        for (int i = o.size() - 1; i >= 0; i--) {
            if (o.get(i) == position) {
                o.remove(i);
            } else if (o.get(i) > position) {
                o.set(i, o.get(i) - 1);
            }
        }
        if (d.items.isEmpty()) {
            f0();
        } else if (position == p) {
            play(p % d.items.size());
        } else {
            if (position < p) {
                p--;
            }
            k(false);
            Y();
        }
    }

    public void a0(int mode) {
        v = mode;
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("repeating", mode).apply();
        k(false);
    }

    public void e0() {
        u = true;
        o.clear();
        k(false);
    }

    /** Calls l() on every g and updates the widgets. */
    public void Y() {
        for (g callback : new ArrayList<>(j)) {
            callback.l();
        }
        Intent update = new Intent("org.videolan.vlc.widget.UPDATE").setPackage(getPackageName());
        update.putExtra("title", y());
        update.putExtra("artist", n());
        update.putExtra("isplaying", G());
        sendBroadcast(update);
        Bitmap cover = q();
        if (cover != null) {
            // small enough to travel in a broadcast and in the widgets' RemoteViews
            cover = Bitmap.createScaledBitmap(cover, 128, 128, true);
            sendBroadcast(new Intent("org.videolan.vlc.widget.UPDATE_COVER_W").setPackage(getPackageName()).putExtra("cover", cover));
            sendBroadcast(new Intent("org.videolan.vlc.widget.UPDATE_COVER_B").setPackage(getPackageName()).putExtra("cover", cover));
        }
    }

    /**
     * Works out the previous and next index for the repeat mode. ended: the current song has
     * just ended, so repeat one plays it again.
     */
    public void k(boolean ended) {
        int size = d.items.size();
        previousIndex = nextIndex = -1;
        if (!C()) {
            return;
        }
        if (u) {
            // shuffle: back through the played ones, on to a random one not yet played
            if (!o.isEmpty()) {
                previousIndex = o.get(o.size() - 1);
            }
            List<Integer> rest = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                if (i != p && !o.contains(i)) {
                    rest.add(i);
                }
            }
            if (!rest.isEmpty()) {
                nextIndex = rest.get(random.nextInt(rest.size()));
            }
        } else if (ended && v == 2) {
            previousIndex = p - 1;
            nextIndex = p;
        } else {
            previousIndex = p > 0 ? p - 1 : v == 1 ? size - 1 : -1;
            nextIndex = p < size - 1 ? p + 1 : v == 1 ? 0 : -1;
        }
    }

    /** Stops and clears the queue; the player then hides. */
    public void f0() {
        e_3.stop();
        d.items.clear();
        o.clear();
        p = -1;
        k(false);
        Y();
        stopSelf();
    }

    /** The app has no video screen: hands the current media on to a video player and pauses. */
    public void g0() {
        MediaWrapper media = t();
        if (media == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, FileProvider.getUriForFile(this, getPackageName() + ".files", new File(media.p())));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
        P();
    }

    public MediaWrapper t() {
        return item(p);
    }

    /** Whether the queue plays shuffled. */
    public boolean v() {
        return u;
    }

    public List<MediaWrapper> w() {
        return d.items;
    }
}

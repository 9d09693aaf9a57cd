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
 * Plays the queue over the media engine and tells the registered callbacks (the player
 * screen) and the home-screen widgets about every change.
 */
public class PlaybackService extends Service {
    public interface Callback {
        /** Progress: called about every second while playing. */
        void updateProgress();

        void onMediaPlayerEvent(MediaPlayer.Event event);

        /** Connected to the service. */
        void onConnected(PlaybackService service);

        /** Full refresh after a change. */
        void update();

        void onMediaEvent(Media.Event event);
    }

    public class LocalBinder extends Binder {
        public PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    public final List<Callback> callbacks = new ArrayList<>();
    /** Message 0 calls updateProgress() on every callback and repeats while playing. */
    public Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                for (PlaybackService.Callback callback : new ArrayList<>(callbacks)) {
                    callback.updateProgress();
                }
                removeMessages(0);
                if (isPlaying()) {
                    sendEmptyMessageDelayed(0, 1000L);
                }
            }
        }
    };
    public MediaPlayer mediaPlayer = new MediaPlayer();
    public MediaQueue queue = new MediaQueue();
    /** Current index, -1 when none. */
    public int currentIndex = -1;
    /** Repeat mode: 0 shuffle, 1 repeat all, 2 repeat one. */
    public int repeatMode;
    /** Indexes played before the current one, the latest last. */
    public List<Integer> playedIndexes = new ArrayList<>();
    public boolean shuffling;
    public int previousIndex = -1;
    public int nextIndex = -1;
    public final Random random = new Random();
    public final LocalBinder binder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        repeatMode = PreferenceManager.getDefaultSharedPreferences(this).getInt("repeating", 0);
        shuffling = repeatMode == 0;
        mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.onMediaPlayerEvent(event);
                }
                if (event.type == 260) {
                    progressHandler.sendEmptyMessage(0);
                } else if (event.type == 265) {
                    // the song ended: go on by the repeat mode, or stop at the end of the queue
                    updatePreviousAndNext(true);
                    if (nextIndex < 0) {
                        stop();
                    } else {
                        next();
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
        queue.items.clear();
        queue.items.addAll(list);
        playedIndexes.clear();
        // started as well as bound, so that playing goes on when the screen unbinds
        startService(new Intent(this, PlaybackService.class));
        playIndex(position);
    }

    private void playIndex(int index) {
        currentIndex = index;
        mediaPlayer.setMedia(new Media(queue.getLocation(index)));
        mediaPlayer.play();
        updatePreviousAndNext(false);
        publishState();
    }

    private MediaWrapper item(int index) {
        return index >= 0 && index < queue.items.size() ? queue.items.get(index) : null;
    }

    public boolean hasCurrentMedia() {
        return item(currentIndex) != null;
    }

    public boolean hasPrevious() {
        return previousIndex >= 0;
    }

    public boolean hasNext() {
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

    public String getTitle() {
        return title(currentIndex);
    }

    public String getArtist() {
        return artist(currentIndex);
    }

    public String getTitlePrev() {
        return title(previousIndex);
    }

    public String getArtistPrev() {
        return artist(previousIndex);
    }

    public String getTitleNext() {
        return title(nextIndex);
    }

    public String getArtistNext() {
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
            retriever.setDataSource(media.getLocation());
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

    public Bitmap getCover() {
        return cover(currentIndex);
    }

    public Bitmap getCoverPrev() {
        return cover(previousIndex);
    }

    public Bitmap getCoverNext() {
        return cover(nextIndex);
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public long getLength() {
        return mediaPlayer.getLength();
    }

    public void setTime(int time) {
        mediaPlayer.setTime(time);
    }

    public void pause() {
        mediaPlayer.pause();
        publishState();
    }

    public void play() {
        if (hasCurrentMedia()) {
            mediaPlayer.play();
            publishState();
        }
    }

    public void next() {
        if (nextIndex >= 0) {
            playedIndexes.add(currentIndex);
            playIndex(nextIndex);
        }
    }

    public void previous() {
        if (previousIndex >= 0) {
            if (shuffling) {
                playedIndexes.remove(playedIndexes.size() - 1);
            }
            playIndex(previousIndex);
        }
    }

    /** Moves the song at from to the insertion point to; the current and played indexes follow it. */
    public void moveItem(int from, int to) {
        queue.items.add(to > from ? to - 1 : to, queue.items.remove(from));
        currentIndex = afterMove(currentIndex, from, to);
        for (int i = 0; i < playedIndexes.size(); i++) {
            playedIndexes.set(i, afterMove(playedIndexes.get(i), from, to));
        }
        updatePreviousAndNext(false);
        publishState();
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
    public void remove(int position) {
        queue.items.remove(position);
        for (int i = playedIndexes.size() - 1; i >= 0; i--) {
            if (playedIndexes.get(i) == position) {
                playedIndexes.remove(i);
            } else if (playedIndexes.get(i) > position) {
                playedIndexes.set(i, playedIndexes.get(i) - 1);
            }
        }
        if (queue.items.isEmpty()) {
            stop();
        } else if (position == currentIndex) {
            playIndex(currentIndex % queue.items.size());
        } else {
            if (position < currentIndex) {
                currentIndex--;
            }
            updatePreviousAndNext(false);
            publishState();
        }
    }

    public void setRepeatMode(int mode) {
        repeatMode = mode;
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("repeating", mode).apply();
        updatePreviousAndNext(false);
    }

    public void startShuffle() {
        shuffling = true;
        playedIndexes.clear();
        updatePreviousAndNext(false);
    }

    /** Calls update() on every callback and updates the widgets. */
    public void publishState() {
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.update();
        }
        Intent update = new Intent("org.videolan.vlc.widget.UPDATE").setPackage(getPackageName());
        update.putExtra("title", getTitle());
        update.putExtra("artist", getArtist());
        update.putExtra("isplaying", isPlaying());
        sendBroadcast(update);
        Bitmap cover = getCover();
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
    public void updatePreviousAndNext(boolean ended) {
        int size = queue.items.size();
        previousIndex = nextIndex = -1;
        if (!hasCurrentMedia()) {
            return;
        }
        if (shuffling) {
            // shuffle: back through the played ones, on to a random one not yet played
            if (!playedIndexes.isEmpty()) {
                previousIndex = playedIndexes.get(playedIndexes.size() - 1);
            }
            List<Integer> rest = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                if (i != currentIndex && !playedIndexes.contains(i)) {
                    rest.add(i);
                }
            }
            if (!rest.isEmpty()) {
                nextIndex = rest.get(random.nextInt(rest.size()));
            }
        } else if (ended && repeatMode == 2) {
            previousIndex = currentIndex - 1;
            nextIndex = currentIndex;
        } else {
            previousIndex = currentIndex > 0 ? currentIndex - 1 : repeatMode == 1 ? size - 1 : -1;
            nextIndex = currentIndex < size - 1 ? currentIndex + 1 : repeatMode == 1 ? 0 : -1;
        }
    }

    /** Stops and clears the queue; the player then hides. */
    public void stop() {
        mediaPlayer.stop();
        queue.items.clear();
        playedIndexes.clear();
        currentIndex = -1;
        updatePreviousAndNext(false);
        publishState();
        stopSelf();
    }

    /** The app has no video screen: hands the current media on to a video player and pauses. */
    public void switchToVideo() {
        MediaWrapper media = getCurrentMedia();
        if (media == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, FileProvider.getUriForFile(this, getPackageName() + ".files", new File(media.getLocation())));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
        pause();
    }

    public MediaWrapper getCurrentMedia() {
        return item(currentIndex);
    }

    /** Whether the queue plays shuffled. */
    public boolean isShuffling() {
        return shuffling;
    }

    public List<MediaWrapper> getMediaList() {
        return queue.items;
    }
}

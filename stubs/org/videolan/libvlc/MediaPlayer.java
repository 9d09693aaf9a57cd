/*
 * Stand-in for the media engine's player. It plays no sound: a clock runs while playing, the
 * length comes from the Media, and the events are posted on the main looper (258 Opening,
 * 260 Playing, 261 Paused, 262 Stopped, 265 EndReached when the clock passes the length,
 * 276 ESAdded with change type 1 for a video file, 0 for audio).
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Plays nothing, unlike libVLC, which decodes the media natively: position is a clock on
 * SystemClock.uptimeMillis, EndReached fires from a timer at the Media length, and no TimeChanged
 * or PositionChanged events are sent during play.
 */
public class MediaPlayer {
    public static class Event {
        public final int type;
        private final int esChangedType;

        public Event(int type, int esChangedType) {
            this.type = type;
            this.esChangedType = esChangedType;
        }

        public int getEsChangedType() {
            return esChangedType;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IVLCVout vout = new IVLCVout();
    private EventListener listener;
    private Media media;
    private boolean opened;
    private boolean playing;
    private long time;
    private long startedAt;
    private final Runnable endReached = new Runnable() {
        @Override
        public void run() {
            time = media.length;
            playing = false;
            post(265, -1);
        }
    };

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setMedia(Media media) {
        handler.removeCallbacks(endReached);
        this.media = media;
        opened = playing = false;
        time = 0;
    }

    public void play() {
        if (media == null || playing) {
            return;
        }
        boolean opening = !opened;
        if (opening) {
            opened = true;
            post(258, -1);
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        scheduleEnd();
        post(260, -1);
        if (opening) {
            post(276, media.video ? 1 : 0);
        }
    }

    public void pause() {
        if (playing) {
            time = getTime();
            playing = false;
            handler.removeCallbacks(endReached);
            post(261, -1);
        }
    }

    public void stop() {
        handler.removeCallbacks(endReached);
        playing = opened = false;
        time = 0;
        post(262, -1);
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getTime() {
        if (!playing) {
            return time;
        }
        long now = time + SystemClock.uptimeMillis() - startedAt;
        return media.length > 0 ? Math.min(now, media.length) : now;
    }

    /**
     * Seeking here only moves the clock, where libVLC would move decoding to the new position.
     */
    public void setTime(long time) {
        this.time = time;
        startedAt = SystemClock.uptimeMillis();
        if (playing) {
            scheduleEnd();
        }
    }

    public long getLength() {
        return media == null ? 0 : media.length;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endReached);
        // an unknown length (0) never ends on its own
        if (media.length > 0) {
            handler.postDelayed(endReached, Math.max(0, media.length - time));
        }
    }

    private void post(int type, int esChangedType) {
        final Event event = new Event(type, esChangedType);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEvent(event);
                }
            }
        });
    }
}

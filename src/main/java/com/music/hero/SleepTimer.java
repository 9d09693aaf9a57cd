/*
 * Shows a list dialog of fixed durations. Picking one cancels any pending task, posts a new one on
 * the main-thread handler for that many minutes, and confirms with a toast. When the task fires,
 * it pauses playback if the activity's service is bound and playing.
 */
package com.music.hero;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.music.hero.music.player.mp3.free.R;

import org.videolan.vlc.PlaybackService;

/** Asks for a number of minutes; after them the playback stops. Choosing again replaces the timer. */
public final class SleepTimer {
    /**
     * The dialog's labels and delays share these indexes, so the chosen position picks the minutes
     * from here.
     */
    public static final int[] MINUTES = {10, 20, 30, 45, 60, 90};
    /**
     * Bound to the main looper, so the task runs on the UI thread.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The pending task, kept static so that a later choice, even from a new dialog, can cancel it;
     * it stays set after it fires.
     */
    public static Runnable stopTask;

    public static void show(final MainActivity activity) {
        String[] labels = new String[MINUTES.length];
        for (int i = 0; i < MINUTES.length; i++) {
            // sleep_minutes receives the count as its format argument, for example 30.
            labels[i] = activity.getString(R.string.sleep_minutes, MINUTES[i]);
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.menu_sleep)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (stopTask != null) {
                            // Removes only this Runnable instance, which drops the old timer
                            // before it is replaced.
                            handler.removeCallbacks(stopTask);
                        }
                        stopTask = new Runnable() {
                            @Override
                            public void run() {
                                // The service is read when the timer fires, not when it is set; if
                                // it is null or not playing, nothing happens.
                                PlaybackService service = activity.playbackService;
                                if (service != null && service.isPlaying()) {
                                    service.pause();
                                }
                            }
                        };
                        // Converts minutes to milliseconds: position 3 gives 45 × 60000 =
                        // 2,700,000 ms.
                        handler.postDelayed(stopTask, MINUTES[which] * 60000L);
                        Toast.makeText(activity, activity.getString(R.string.sleep_set, MINUTES[which]), Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }
}

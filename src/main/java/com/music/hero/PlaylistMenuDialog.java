/*
 * A one-item dialog: choosing the item stops the hosting activity's playback service, which clears
 * its queue, and then reports "clear" to the listener.
 */
package com.music.hero;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.music.hero.music.player.mp3.free.R;

import org.videolan.vlc.PlaybackService;

/**
 * The player's more menu on the playing list: clearing it stops playback, as a long press on
 * play/pause does.
 */
public class PlaylistMenuDialog extends DialogFragment {
    /**
     * Set by whoever shows the dialog; when null the choice only stops playback.
     */
    public PlayerMenuListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence[] items = {getString(R.string.player_clear)};
        return new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The host must be a PlayerHostActivity; its service is null while it is not
                // bound, and then only the listener is told.
                PlaybackService service = ((PlayerHostActivity) getActivity()).playbackService;
                if (service != null) {
                    service.stop();
                }
                if (listener != null) {
                    // Runs after stop(), so the listener already sees an empty queue.
                    listener.onMenuAction("clear");
                }
            }
        }).create();
    }
}

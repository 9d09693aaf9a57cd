/*
 * Builds a two-item list dialog. A tap either opens the sleep timer over the hosting MainActivity
 * or starts SecondaryActivity with the equalizer extra, and then reports the chosen action to the
 * optional listener.
 */
package com.music.hero;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.music.hero.music.player.mp3.free.R;

import org.videolan.vlc.gui.SecondaryActivity;

/**
 * The player's more menu on the cover side: the sleep timer and the equalizer.
 */
public class CoverMenuDialog extends DialogFragment {
    /**
     * Optional; it receives "sleep" or "equalizer" after that action has been started.
     */
    public PlayerMenuListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence[] items = {getString(R.string.player_sleep_timer), getString(R.string.equalizer)};
        return new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String action;
                // which is the tapped item's index: 0 is the sleep timer, and any other index is
                // the equalizer.
                if (which == 0) {
                    action = "sleep";
                    // The cast expects a MainActivity host; any other host throws
                    // ClassCastException.
                    SleepTimer.show((MainActivity) getActivity());
                } else {
                    action = "equalizer";
                    Intent eqIntent = new Intent(getActivity(), SecondaryActivity.class);
                    eqIntent.putExtra("fragment", "equalizer");
                    startActivity(eqIntent);
                }
                if (listener != null) {
                    listener.onMenuAction(action);
                }
            }
        }).create();
    }
}

package org.videolan.vlc.gui.audio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.music.hero.MediaSwitcherBase;

import org.videolan.vlc.PlaybackService;

/** The mini player's title and artist: a tap folds or unfolds the player, a swipe changes the song. */
public class HeaderMediaSwitcher extends MediaSwitcherBase {
    public SwitcherListener listener;

    public HeaderMediaSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAudioMediaSwitcherListenerHeader(SwitcherListener switcherListener) {
        listener = switcherListener;
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHeaderClicked();
            }
        });
    }

    /** Shows the current song of the service. */
    public void updateMedia(PlaybackService service) {
        removeAllViews();
        addPage(LayoutInflater.from(getContext()), service.getTitle(), service.getArtist());
    }

    @Override
    public void onSwitched(int direction) {
        if (listener != null) {
            listener.onMediaSwitched(direction);
        }
    }
}

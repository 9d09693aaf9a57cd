package org.videolan.vlc.gui.audio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.music.hero.CoverSwitcherBase;
import com.music.hero.music.player.mp3.free.R;

/**
 * The covers of the previous, current and next song, one page each; AudioPlayerFragment.update()
 * fills it.
 */
public class CoverMediaSwitcher extends CoverSwitcherBase {
    /** A previous song's page was added. */
    public boolean hasPreviousPage;
    /** Index of the shown page. */
    public int shownPage;
    /** Default covers for the previous, next and current song when they have none. */
    public Bitmap previousDefaultCover;
    public Bitmap nextDefaultCover;
    public Bitmap currentDefaultCover;
    /** Refresh counters for the previous and next covers. */
    public int previousRefreshCount;
    public int nextRefreshCount;
    public CoverSwitcherListener listener;

    public CoverMediaSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAudioMediaSwitcherListenerCover(CoverSwitcherListener coverSwitcherListener) {
        listener = coverSwitcherListener;
    }

    /** Adds a cover page; a song without a cover shows the first default cover. */
    public void addPage(LayoutInflater inflater, String title, String artist, Bitmap bitmap) {
        ImageView page = (ImageView) inflater.inflate(R.layout.audio_cover_page, this, false);
        if (bitmap != null) {
            page.setImageBitmap(bitmap);
        } else {
            page.setImageResource(R.drawable.default_cover1);
        }
        page.setContentDescription(title);
        addView(page);
    }

    @Override
    public void onSwitched(int direction) {
        if (listener != null) {
            listener.onMediaSwitched(direction);
        }
    }
}

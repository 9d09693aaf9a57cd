package org.videolan.vlc.gui.audio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.music.hero.CoverSwitcherBase;
import com.music.hero.music.player.mp3.free.R;

/**
 * The covers of the previous, current and next song, one page each; AudioPlayerFragment.l()
 * fills it.
 */
public class CoverMediaSwitcher extends CoverSwitcherBase {
    /** A previous song's page was added. */
    public boolean o;
    /** Index of the shown page. */
    public int p;
    /** Default covers for the previous (q), next (r) and current (u) song when they have none. */
    public Bitmap q;
    public Bitmap r;
    public Bitmap u;
    /** Refresh counters for the previous (s) and next (t) covers. */
    public int s;
    public int t;
    public CoverSwitcherListener listener;

    public CoverMediaSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAudioMediaSwitcherListenerCover(CoverSwitcherListener coverSwitcherListener) {
        listener = coverSwitcherListener;
    }

    /** Adds a cover page; a song without a cover shows the first default cover. */
    public void c(LayoutInflater inflater, String title, String artist, Bitmap bitmap) {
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

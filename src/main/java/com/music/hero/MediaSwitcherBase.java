package com.music.hero;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.music.hero.music.player.mp3.free.R;

/**
 * Pages of title and artist, one shown at a time. A horizontal swipe reports direction 1
 * (previous, swiped right) or 3 (next, swiped left); a tap is a click.
 */
public class MediaSwitcherBase extends FrameLayout {
    public float downX;

    public interface SwitcherListener {
        void onMediaSwitched(int direction);

        void onHeaderClicked();
    }

    public MediaSwitcherBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds a page with the title and artist. */
    public void addPage(LayoutInflater inflater, String title, String artist) {
        View page = inflater.inflate(R.layout.audio_media_item, this, false);
        ((TextView) page.findViewById(R.id.media_title)).setText(title);
        ((TextView) page.findViewById(R.id.media_artist)).setText(artist);
        addView(page);
    }

    /** Shows the page at index and hides the others. */
    public void showPage(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float distance = event.getX() - downX;
            if (Math.abs(distance) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                onSwitched(distance > 0 ? 1 : 3);
            } else {
                performClick();
            }
        }
        return true;
    }

    public void onSwitched(int direction) {
    }
}

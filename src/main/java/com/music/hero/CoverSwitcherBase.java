package com.music.hero;

import android.content.Context;
import android.util.AttributeSet;

/** Base of the cover switcher, whose swipes go to a CoverSwitcherListener. */
public class CoverSwitcherBase extends MediaSwitcherBase {

    public interface CoverSwitcherListener {
        void onMediaSwitched(int direction);
    }

    public CoverSwitcherBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

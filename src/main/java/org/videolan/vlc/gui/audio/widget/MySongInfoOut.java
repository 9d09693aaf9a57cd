package org.videolan.vlc.gui.audio.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.music.hero.MediaSwitcherBase;

/** Title and artist under the cover: a page each for the previous, current and next song. */
public class MySongInfoOut extends MediaSwitcherBase {

    public MySongInfoOut(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

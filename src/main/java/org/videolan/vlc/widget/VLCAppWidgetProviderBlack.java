package org.videolan.vlc.widget;

import com.music.hero.music.player.mp3.free.R;

/** The black home-screen widget: the white one with its own layout and cover action. */
public class VLCAppWidgetProviderBlack extends VLCAppWidgetProviderWhite {
    public VLCAppWidgetProviderBlack() {
        super(R.layout.widget_black, "org.videolan.vlc.widget.UPDATE_COVER_B");
    }
}

/*
 * Checks that both home-screen widget styles follow the playback service. Two widgets are
 * registered with the shadow AppWidgetManager and a bound service loads one song. Once the main
 * looper has run what was posted, each widget must show the song's title and artist with the pause
 * icon. After pause, both must switch to the play icon.
 */
package org.videolan.vlc.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.hero.music.player.mp3.free.R;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.videolan.vlc.PlaybackService;
import org.videolan.vlc.PlaybackServiceTest;

@RunWith(RobolectricTestRunner.class)
public class VLCAppWidgetProviderTest {
    @Test
    public void widgetsShowTheCurrentSongAndState() throws IOException {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // The white and black providers each get their own widget and layout, so both are checked.
        int white = widgets.createWidget(VLCAppWidgetProviderWhite.class, R.layout.widget_white);
        int black = widgets.createWidget(VLCAppWidgetProviderBlack.class, R.layout.widget_black);
        PlaybackService created = Robolectric.buildService(PlaybackService.class).create().get();
        PlaybackService service = ((PlaybackService.LocalBinder) created.onBind(new Intent())).getService();
        service.load(PlaybackServiceTest.songs("a"), 0);
        // Runs whatever the load posted to the main looper before the widget views are read.
        PlaybackServiceTest.idle(0);
        for (int id : new int[]{white, black}) {
            assertShows(widgets.getViewFor(id), "a", "by a", R.drawable.apb_pause);
        }
        service.pause();
        PlaybackServiceTest.idle(0);
        // Each widget is checked separately after the pause, so neither can lag behind the other.
        assertShows(widgets.getViewFor(white), "a", "by a", R.drawable.apb_play);
        assertShows(widgets.getViewFor(black), "a", "by a", R.drawable.apb_play);
    }

    /**
     * Reads the title and artist texts, and identifies the button's icon by the drawable resource
     * it was created from.
     */
    static void assertShows(View widget, String title, String artist, int playIcon) {
        assertEquals(title, ((TextView) widget.findViewById(R.id.widget_title)).getText().toString());
        assertEquals(artist, ((TextView) widget.findViewById(R.id.widget_artist)).getText().toString());
        assertEquals(playIcon, shadowOf(((ImageView) widget.findViewById(R.id.widget_play)).getDrawable()).getCreatedFromResId());
    }
}

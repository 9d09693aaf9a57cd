/*
 * Updates every placed widget of this class from broadcasts. The update action rewrites the title,
 * artist and play icon in a full update, while the class's own cover action swaps only the cover
 * bitmap through a partial update. Each subclass fixes its layout and cover action through the
 * protected constructor, so each widget style reacts to its own cover broadcast and to the shared
 * update.
 */
package org.videolan.vlc.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.music.hero.music.player.mp3.free.R;

/**
 * The white home-screen widget: shows the title, artist and play state sent with
 * "org.videolan.vlc.widget.UPDATE" and the cover sent with its cover action.
 */
public class VLCAppWidgetProviderWhite extends AppWidgetProvider {
    public final int layout;
    public final String coverAction;

    public VLCAppWidgetProviderWhite() {
        this(R.layout.widget_white, "org.videolan.vlc.widget.UPDATE_COVER_W");
    }

    protected VLCAppWidgetProviderWhite(int layout, String coverAction) {
        this.layout = layout;
        this.coverAction = coverAction;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class handles the standard widget broadcasts first. Any action other than the
        // two below returns right after.
        super.onReceive(context, intent);
        boolean cover = coverAction.equals(intent.getAction());
        if (!cover && !"org.videolan.vlc.widget.UPDATE".equals(intent.getAction())) {
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // getClass() limits the ids to widgets of the actual subclass, so the white and black
        // widgets are updated separately.
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, getClass()));
        if (cover) {
            views.setImageViewBitmap(R.id.widget_cover, (Bitmap) intent.getParcelableExtra("cover"));
            // A partial update leaves the title, artist and button already on the widget
            // untouched.
            manager.partiallyUpdateAppWidget(ids, views);
        } else {
            views.setTextViewText(R.id.widget_title, intent.getStringExtra("title"));
            views.setTextViewText(R.id.widget_artist, intent.getStringExtra("artist"));
            // Without an isplaying extra the widget shows the play icon.
            views.setImageViewResource(R.id.widget_play, intent.getBooleanExtra("isplaying", false) ? R.drawable.apb_pause : R.drawable.apb_play);
            manager.updateAppWidget(ids, views);
        }
    }
}

/*
 * Binds items to rows built in code, each a RowView holding the audio_media_item layout and
 * registered for the fragment's context menu. currentPosition, set by the caller, picks the row
 * drawn in the accent colour. A tap passes the shared items list and the row's position to the
 * fragment's service.
 */
package com.music.hero;

import android.app.Activity;
import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.music.hero.music.player.mp3.free.R;

import java.util.List;

import org.videolan.vlc.MediaWrapper;

/**
 * The playing list: the current song is marked, a tap plays the row, a long press opens the
 * fragment's context menu for the row.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Activity activity;
    public BasePlayerFragment fragment;
    public List<MediaWrapper> items;
    /**
     * -1 marks no row, since no adapter position equals it.
     */
    public int currentPosition = -1;

    public PlaylistAdapter(Activity activity, BasePlayerFragment fragment, List<MediaWrapper> list) {
        this.activity = activity;
        this.fragment = fragment;
        this.items = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RowView row = new RowView(activity);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(activity).inflate(R.layout.audio_media_item, row, true);
        // Registering makes a long press open the fragment's context menu, whose menu info RowView
        // supplies.
        fragment.registerForContextMenu(row);
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(row) {
        };
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than at creation because holders are
                // reused for other rows; the list object itself is passed, not a copy.
                if (fragment.service != null) {
                    fragment.service.load(items, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaWrapper media = items.get(position);
        TextView title = holder.itemView.findViewById(R.id.media_title);
        title.setText(media.title);
        // Both colours are set on each bind so a recycled row loses an old mark; after
        // currentPosition changes, rows show it only once they are bound again.
        title.setTextColor(ContextCompat.getColor(activity, position == currentPosition ? R.color.accent : R.color.text));
        ((TextView) holder.itemView.findViewById(R.id.media_artist)).setText(media.artist);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** A row whose context menu tells the row's position, as an AdapterView's would. */
    public static class RowView extends FrameLayout {

        public RowView(Context context) {
            super(context);
        }

        @Override
        protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
            // The parent must be the RecyclerView; its adapter position serves as both position
            // and id of the menu info, which is where the context-menu handler reads the row.
            int position = ((RecyclerView) getParent()).getChildAdapterPosition(this);
            return new AdapterView.AdapterContextMenuInfo(this, position, position);
        }
    }
}

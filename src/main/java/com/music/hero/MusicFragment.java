/*
 * Copies the library's songs into its own list, sorts that list with a comparator driven by
 * sortField and ascending, and shows it through an inline adapter in a ListView built in
 * onCreateView. The host toggles and queries the order through sortBy and sortDirection, and calls
 * updateList to copy the songs again after a scan. A tap hands a copy of the sorted list and the
 * row's position to the activity's PlaybackService when one is bound.
 */
package com.music.hero;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.videolan.vlc.MediaWrapper;
import org.videolan.vlc.PlaybackService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** All songs of the library, sorted by name, length or date; a tap plays the list from that song. */
public class MusicFragment extends Fragment implements SortableFragment, DrawerAwareFragment, AdapterView.OnItemClickListener {
    /**
     * Own snapshot of the library, so sorting never reorders MediaLibrary.mediaItems; the adapter
     * and taps index into this list.
     */
    public final List<MediaWrapper> songs = new ArrayList<MediaWrapper>();
    /** 0 name, 1 length, 2 date. */
    public int sortField = 0;
    public boolean ascending = true;
    public boolean drawerClosed = true;
    public ListView listView;

    public final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return songs.size();
        }

        @Override
        public MediaWrapper getItem(int position) {
            return songs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            MediaWrapper song = songs.get(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(song.title);
            ((TextView) view.findViewById(android.R.id.text2)).setText((song.artist + "  " + TimeFormatter.millisToString((int) song.length)).trim());
            return view;
        }
    };

    public final Comparator<MediaWrapper> comparator = new Comparator<MediaWrapper>() {
        @Override
        public int compare(MediaWrapper a, MediaWrapper b) {
            int result;
            if (sortField == 1) {
                result = Long.compare(a.length, b.length);
            }
            else if (sortField == 2) {
                result = Long.compare(a.lastModified, b.lastModified);
            }
            else {
                result = a.title.compareToIgnoreCase(b.title);
            }
            // Descending order negates the result; e.g. lengths 3000 and 5000 give -1 ascending
            // and 1 descending.
            return ascending ? result : -result;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the activity re-creates its menu (search on this screen) when the screen changes
        setHasOptionsMenu(true);
        listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        updateList();
        return listView;
    }

    /** Takes the library's songs again. */
    public void updateList() {
        songs.clear();
        List<MediaWrapper> items = MediaLibrary.getInstance(getActivity()).mediaItems;
        // Copied under the list's own lock, which the scan also holds while it clears and refills
        // the list, so a half-replaced library is never copied.
        synchronized (items) {
            songs.addAll(items);
        }
        Collections.sort(songs, comparator);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void sortBy(int field) {
        // Picking the current field again flips the order, and a new field starts ascending; e.g.
        // name ascending, then sortBy(0) gives name descending, then sortBy(1) gives length
        // ascending.
        if (field == sortField) {
            ascending = !ascending;
        }
        else {
            sortField = field;
            ascending = true;
        }
        Collections.sort(songs, comparator);
        adapter.notifyDataSetChanged();
    }

    @Override
    public int sortDirection(int field) {
        // 0 for a field not in use, otherwise 1 for ascending or -1 for descending.
        if (field != sortField) {
            return 0;
        }
        return ascending ? 1 : -1;
    }

    @Override
    public void setDrawerClosed(boolean closed) {
        drawerClosed = closed;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The host must be a PlayerHostActivity; its playbackService is null until the service
        // connects and again after it disconnects, and then the tap does nothing.
        PlaybackService service = ((PlayerHostActivity) getActivity()).playbackService;
        if (service != null) {
            // A copy is passed so later sorts or updateList calls do not alter the list object the
            // service received.
            service.load(new ArrayList<MediaWrapper>(songs), position);
        }
    }
}

/*
 * Lists one folder of external storage in a plain ListView. refresh rebuilds the files and names
 * lists from currentDir and notifies the adapter. A tap on a folder moves into it, and a tap on a
 * file hands the folder's audio files to the host's playback service. handleBack climbs toward
 * root and then leaves for the home screen. files and names stay index-aligned with the list rows,
 * and onItemClick relies on that.
 */
package com.music.hero;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.videolan.vlc.MediaWrapper;
import org.videolan.vlc.PlaybackService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The storage's folders and audio files; back goes to the parent folder, a tap on a file plays the folder from it. */
public class DirectoriesFragment extends Fragment implements RefreshableFragment, BackHandler, AdapterView.OnItemClickListener {
    public final File root = Environment.getExternalStorageDirectory();
    /**
     * Changed by taps and by back; the screen starts at root.
     */
    public File currentDir = root;
    /** The folders first, then the audio files, each sorted by name. */
    public final List<File> files = new ArrayList<File>();
    /**
     * Display texts at the same indexes as files, with a trailing slash on folders. The adapter
     * wraps this list, so it must be changed in place and never replaced.
     */
    public final List<String> names = new ArrayList<String>();
    public ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the activity re-creates its menu (no search on this screen) when the screen changes
        setHasOptionsMenu(true);
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // refresh calls adapter.notifyDataSetChanged, so it has to run after the adapter is built.
        refresh();
        return listView;
    }

    @Override
    public void refresh() {
        files.clear();
        names.clear();
        // listFiles returns null when the path is not a readable directory; the list is then shown
        // empty.
        File[] children = currentDir.listFiles();
        if (children != null) {
            // File.compareTo orders by path, case-sensitively on Android. Each of the two passes
            // below keeps that order, so folders and files each come out sorted by name.
            Arrays.sort(children);
            for (File child : children) {
                // Hidden folders are skipped; the file pass below does not check isHidden.
                if (child.isDirectory() && !child.isHidden()) {
                    files.add(child);
                    names.add(child.getName() + "/");
                }
            }
            for (File child : children) {
                if (child.isFile() && MediaLibrary.isAudio(child)) {
                    files.add(child);
                    names.add(child.getName());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** The library's song for the file; the file name as title when the library has none yet. */
    public MediaWrapper media(File file) {
        List<MediaWrapper> items = MediaLibrary.getInstance(getActivity()).mediaItems;
        // The scan holds the list's own monitor, so it is not changed during the scan by other
        // code that locks the same list.
        synchronized (items) {
            for (MediaWrapper item : items) {
                if (file.getPath().equals(item.getLocation())) {
                    return item;
                }
            }
        }
        String name = file.getName();
        // The fallback title is the name before its last dot, e.g. song.mp3 gives song; the
        // location is the full path.
        return new MediaWrapper(file.getPath(), name.substring(0, name.lastIndexOf('.')), "", 0);
    }

    @Override
    public void handleBack() {
        // A null parent means a filesystem root. In that case, and at root, back goes to the home
        // screen instead of climbing further.
        if (currentDir.equals(root) || currentDir.getParentFile() == null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return;
        }
        currentDir = currentDir.getParentFile();
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = files.get(position);
        if (file.isDirectory()) {
            currentDir = file;
            refresh();
            return;
        }
        // The cast expects a PlayerHostActivity host; while no service is bound, the tap is
        // ignored.
        PlaybackService service = ((PlayerHostActivity) getActivity()).playbackService;
        if (service == null) {
            return;
        }
        List<MediaWrapper> list = new ArrayList<MediaWrapper>();
        int start = 0;
        // The queue is built from every file row in list order, and the tapped file's position is
        // recorded as list.size() before it is added. For example, rows [dir/, a.mp3, b.mp3] with
        // b.mp3 tapped give a queue of two and start 1.
        for (File f : files) {
            if (f.isFile()) {
                if (f.equals(file)) {
                    start = list.size();
                }
                list.add(media(f));
            }
        }
        service.load(list, start);
    }
}

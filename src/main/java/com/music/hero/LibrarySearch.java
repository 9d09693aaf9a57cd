package com.music.hero;

import android.database.Cursor;
import android.database.MatrixCursor;

import org.videolan.vlc.MediaWrapper;
import org.videolan.vlc.VLCApplication;

import java.util.ArrayList;
import java.util.List;

/** Searches the library's songs by title or artist. */
public class LibrarySearch {
    public static final LibrarySearch instance = new LibrarySearch();

    public static LibrarySearch getInstance() {
        return instance;
    }

    /**
     * The songs whose title or artist holds text, any case ("" matches all): columns _id (the
     * index in MediaLibrary.mediaItems), title, artist, location.
     */
    public Cursor search(String text) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title", "artist", "location"});
        List<MediaWrapper> items = MediaLibrary.getInstance(VLCApplication.instance).mediaItems;
        synchronized (items) {
            items = new ArrayList<>(items);
        }
        String query = text.toLowerCase();
        for (int i = 0; i < items.size(); i++) {
            MediaWrapper media = items.get(i);
            if (media.title.toLowerCase().contains(query) || media.artist.toLowerCase().contains(query)) {
                cursor.addRow(new Object[]{i, media.title, media.artist, media.getLocation()});
            }
        }
        return cursor;
    }
}

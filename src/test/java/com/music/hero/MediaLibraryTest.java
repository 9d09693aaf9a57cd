/*
 * Runs a full library scan over files created in Robolectric's external storage, then queries the
 * search index it fills. A replacement UI handler records each message the scan sends as
 * "what:obj:arg1" and can raise the library's stopped flag. That lets the same scanner run twice:
 * once halted at its first progress message, and once to the end through rescan on the background
 * executor. The second pass must keep only the two audio files, with tags read from the shadow
 * metadata retriever, and LibrarySearch must then match them regardless of case.
 */
package com.music.hero;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_TITLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.videolan.vlc.VLCApplication;

@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {
    final List<String> messages = new ArrayList<>();
    /**
     * When true, the recording handler stops the scan as soon as a message with what 5 is sent.
     */
    boolean stopOnProgress;

    /**
     * Makes an empty file, creating missing parent folders first; an existing file is left as it
     * is.
     */
    File file(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    public void scanFindsAudioFilesAndStopsWhenAsked() throws Exception {
        File song = file("Music/song.mp3");
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), METADATA_KEY_TITLE, "Song");
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), METADATA_KEY_ARTIST, "Singer");
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), METADATA_KEY_DURATION, "61000");
        file("Music/Live/untagged.ogg");
        // The text file and the picture under Pictures are there so that the final count of two
        // shows neither is picked up.
        file("Music/notes.txt");
        file("Pictures/cover.jpg");
        MediaLibrary library = MediaLibrary.getInstance(RuntimeEnvironment.getApplication());
        // The library is a process-wide instance, so items from an earlier scan are dropped before
        // counting.
        library.mediaItems.clear();
        // the handler the main screen hands on; messages are recorded as they are sent
        library.uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                // Android routes sendMessage and its variants through sendMessageAtTime, so every
                // message is seen here when it is sent; returning true without enqueueing means
                // nothing reaches handleMessage.
                messages.add(msg.what + ":" + msg.obj + ":" + msg.arg1);
                // The compound OR keeps stopped raised once it is set.
                library.stopped |= stopOnProgress && msg.what == 5;
                return true;
            }
        };
        stopOnProgress = true;
        // Runs the scan on the test thread; stopped at the first what-5 message, it adds nothing,
        // yet it still ends with a what-4 message.
        library.new ScanRunnable().run();
        assertTrue(library.mediaItems.isEmpty());
        assertEquals("4:null:0", messages.get(messages.size() - 1));
        messages.clear();
        stopOnProgress = false;
        library.rescan(true);
        // Blocking on an empty task queued after the rescan lets the assertions read the scan's
        // results, since the executor runs the scan first.
        VLCApplication.backgroundExecutor.submit(() -> { }).get();
        // Exactly two messages carry arg1 2; around them the run starts with what 3 and ends with
        // what 5, then what 4.
        assertEquals(2, messages.stream().filter(m -> m.endsWith(":2")).count());
        assertEquals(Arrays.asList("3:null:0", "5:null:0", "4:null:0"),
                Arrays.asList(messages.get(0), messages.get(3), messages.get(4)));
        assertEquals(2, library.mediaItems.size());
        for (org.videolan.vlc.MediaWrapper media : library.mediaItems) {
            if (media.getLocation().equals(song.getPath())) {
                assertEquals(Arrays.asList("Song", "Singer", 61000L), Arrays.asList(media.title, media.artist, media.length));
            } else {
                // Without tags, the title falls back to the file name minus its extension, so
                // "untagged.ogg" gives "untagged".
                assertEquals("untagged", media.title);
            }
        }

        Cursor found = LibrarySearch.getInstance().search("sINGER");
        assertEquals(1, found.getCount());
        found.moveToFirst();
        assertEquals(song.getPath(), found.getString(found.getColumnIndex("location")));
        // "TAGGED" finds the single untagged file, again ignoring case, while an empty query
        // returns every row.
        assertEquals(1, LibrarySearch.getInstance().search("TAGGED").getCount());
        assertEquals(2, LibrarySearch.getInstance().search("").getCount());
        assertEquals(0, LibrarySearch.getInstance().search("nothing").getCount());
    }
}

package com.music.hero;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;

import org.videolan.vlc.MediaWrapper;
import org.videolan.vlc.VLCApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The songs found on the device's storage. A scan walks the storage tree for audio files, reads
 * their tags and reports to uiHandler: 3 at the start, 5 for each file (obj its name, arg1 the
 * count, arg2 how many are done), 5 with null text at the end, then 4.
 */
public class MediaLibrary {
    public static final String[] AUDIO_EXTENSIONS = {".mp3", ".m4a", ".aac", ".ogg", ".oga", ".opus", ".wav", ".flac", ".wma", ".amr", ".mid"};
    public static MediaLibrary instance;
    public final List<MediaWrapper> mediaItems = new ArrayList<>();
    /** Set to end a running scan; the items found before stay as they were. */
    public volatile boolean stopped;
    public volatile boolean scanning;
    public Handler uiHandler;

    public static synchronized MediaLibrary getInstance(Context context) {
        if (instance == null) {
            instance = new MediaLibrary();
        }
        return instance;
    }

    /** Starts a scan, or lets a running one go on. */
    public void startScan() {
        if (scanning) {
            stopped = false;
        } else {
            rescan(false);
        }
    }

    /** Scans the storage again from the start; restart ends a running scan first. */
    public void rescan(boolean restart) {
        if (restart) {
            stopped = true;
        }
        scanning = true;
        VLCApplication.runBackground(new ScanRunnable());
    }

    public boolean isScanning() {
        return scanning;
    }

    public static boolean isAudio(File file) {
        String name = file.getName().toLowerCase();
        for (String extension : AUDIO_EXTENSIONS) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    private void send(int what, Object text, int max, int progress) {
        if (uiHandler != null) {
            uiHandler.obtainMessage(what, max, progress, text).sendToTarget();
        }
    }

    public class ScanRunnable implements Runnable {
        @Override
        public void run() {
            scanning = true;
            stopped = false;
            send(3, null, 0, 0);
            List<File> files = new ArrayList<>();
            collect(Environment.getExternalStorageDirectory(), files);
            List<MediaWrapper> found = new ArrayList<>();
            for (int i = 0; i < files.size() && !stopped; i++) {
                File file = files.get(i);
                send(5, file.getName(), files.size(), i + 1);
                found.add(read(file));
            }
            if (!stopped) {
                synchronized (mediaItems) {
                    mediaItems.clear();
                    mediaItems.addAll(found);
                }
            }
            send(5, null, 0, 0);
            send(4, null, 0, 0);
            scanning = false;
        }

        private void collect(File folder, List<File> files) {
            File[] children = folder.listFiles();
            if (children == null) {
                return;
            }
            for (File child : children) {
                if (stopped) {
                    return;
                }
                if (child.isDirectory()) {
                    collect(child, files);
                } else if (isAudio(child)) {
                    files.add(child);
                }
            }
        }

        /** The file's song, its title the file name when it has no title tag. */
        private MediaWrapper read(File file) {
            String name = file.getName();
            String title = name.substring(0, name.lastIndexOf('.'));
            String artist = "";
            long length = 0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getPath());
                String tag = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                if (tag != null) {
                    title = tag;
                }
                tag = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                if (tag != null) {
                    artist = tag;
                }
                tag = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (tag != null) {
                    length = Long.parseLong(tag);
                }
            } catch (RuntimeException e) {
                // an unreadable file keeps the file name and no length
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            MediaWrapper media = new MediaWrapper(file.getPath(), title, artist, length);
            media.lastModified = file.lastModified();
            return media;
        }
    }
}

/* Stand-in for the media engine's media: a file whose length and video track are read with MediaMetadataRetriever. */
package org.videolan.libvlc;

import android.media.MediaMetadataRetriever;

public class Media {
    public static class Event {
        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public final String path;
    public long length;
    public boolean video;

    public Media(String path) {
        this.path = path;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            length = duration == null ? 0 : Long.parseLong(duration);
            video = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
        } catch (RuntimeException e) {
            // an unreadable file keeps length 0 and no video
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}

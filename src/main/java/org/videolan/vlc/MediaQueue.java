package org.videolan.vlc;

import java.util.ArrayList;
import java.util.List;

/** The playing queue of PlaybackService, in play order. */
public class MediaQueue {
    public final List<MediaWrapper> items = new ArrayList<>();

    /** The location of the media at index, null outside the queue. */
    public String getLocation(int index) {
        return index >= 0 && index < items.size() ? items.get(index).getLocation() : null;
    }
}

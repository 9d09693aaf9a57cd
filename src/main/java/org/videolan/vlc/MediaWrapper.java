package org.videolan.vlc;

/** One song or video: its location (the file's path), tags, length in ms and flags. */
public class MediaWrapper {
    private final String location;
    public String title;
    public String artist;
    public long length;
    /** Bit 8 keeps a video file as audio. */
    public int flags;
    public long lastModified;

    public MediaWrapper(String location, String title, String artist, long length) {
        this.location = location;
        this.title = title;
        this.artist = artist;
        this.length = length;
    }

    public String getLocation() {
        return location;
    }

    public int getFlags() {
        return flags;
    }
}

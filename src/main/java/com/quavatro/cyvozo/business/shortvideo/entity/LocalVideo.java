/*
 * A serializable value for one video file on the device: the file facts (path, pixel size,
 * rotation, length) are fixed by the constructor, while the media-store details and the cover path
 * are filled in afterwards.
 */
package com.quavatro.cyvozo.business.shortvideo.entity;

import java.io.Serializable;

/**
 * A video file on the device, as the gallery lists it: the file, its size in pixels, rotation and
 * length in ms (from the file), the media store's details, and the cover picture made for it.
 */
public class LocalVideo implements Serializable {
    /**
     * The five file facts are final and set only in the constructor, so a LocalVideo never changes
     * which file it describes; another file needs a new object.
     */
    private final String path;
    private final long width;
    private final long height;
    private final int rotate;
    private final int duration;
    /**
     * Public and without accessors, so callers assign the cover path directly; it stays null until
     * one does.
     */
    public String coverPath;

    /**
     * The media-store details start null and are filled only through the setters below; every
     * field is a String or a primitive, so the object serializes with no extra code.
     */
    private String title;
    private String album;
    private String artist;
    private String displayName;
    private String mimeType;
    private String date;
    /**
     * Stays 0 until setSize is called, so 0 can also mean the size was never set.
     */
    private long size;

    public LocalVideo(String path, long width, long height, int rotate, int duration) {
        this.path = path;
        this.width = width;
        this.height = height;
        this.rotate = rotate;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }

    public int getRotate() {
        return rotate;
    }

    public int getDuration() {
        return duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}

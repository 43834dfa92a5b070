package com.dallavan.audiovideocutter.model;

/**
 * A media file shown in the lists: title, path, size, media store id and duration.
 * Items are ordered by title.
 */
public class MediaItem implements Comparable<MediaItem> {
    private String title;
    private String path;
    private long size;
    private long id;
    private long duration;
    public boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** Duration in milliseconds. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public int compareTo(MediaItem other) {
        return title.compareToIgnoreCase(other.title);
    }
}

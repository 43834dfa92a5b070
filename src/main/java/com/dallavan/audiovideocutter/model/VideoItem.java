package com.dallavan.audiovideocutter.model;

/**
 * A video file from the media store or picked from storage.
 */
public class VideoItem extends MediaItem {
    public VideoItem() {
    }
}

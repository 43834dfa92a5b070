package com.dallavan.audiovideocutter.model;

/**
 * An audio file from the media store or picked from storage.
 */
public class AudioItem extends MediaItem {
    public AudioItem() {
    }
}

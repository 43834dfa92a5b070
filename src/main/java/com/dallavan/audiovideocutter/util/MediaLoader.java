package com.dallavan.audiovideocutter.util;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.dallavan.audiovideocutter.model.VideoItem;

import java.util.List;

/**
 * Reads, adds, renames and deletes video entries in the media store, the same way
 * AudioFileScanner does for audio.
 */
public class MediaLoader {
    private static final Uri URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    /** Every video file in the media store, sorted by title. */
    public static List<VideoItem> loadAllVideos(Context context) {
        return AudioFileScanner.query(context, URI, VideoItem.class, null, null);
    }

    /** The video files inside the app's video folder, sorted by title. */
    public static List<VideoItem> loadSavedVideos(Context context) {
        return AudioFileScanner.query(context, URI, VideoItem.class, "_data LIKE ?", new String[]{MediaUtils.getVideoDir() + "/%"});
    }

    /** Removes the entry with this id; returns the number of rows removed. */
    public static int delete(Context context, long id) {
        return context.getContentResolver().delete(ContentUris.withAppendedId(URI, id), null, null);
    }

    /** Sets the title and path of the entry with this id; returns the number of rows changed. */
    public static int update(Context context, String title, String path, long id) {
        return AudioFileScanner.update(context, URI, title, path, id);
    }

    /** Adds a saved mp4 file to the media store; returns the new entry's URI. */
    public static Uri addToMediaStore(Context context, String path, String title, long durationMs) {
        return AudioFileScanner.insert(context, URI, path, title, "video/mp4", durationMs);
    }

    /** Duration of the file in milliseconds, 0 when it cannot be read. */
    public static long getDuration(String path) {
        return AudioFileScanner.getDuration(path);
    }
}

package com.dallavan.audiovideocutter.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.dallavan.audiovideocutter.model.AudioItem;
import com.dallavan.audiovideocutter.model.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads, adds, renames and deletes audio entries in the media store.
 */
public class AudioFileScanner {
    private static final Uri URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private static final Uri ARTWORK_URI = Uri.parse("content://media/external/audio/albumart");
    private static final String[] PROJECTION = {"_id", "_data", "title", "_size", "duration"};

    /** Every audio file in the media store, sorted by title. */
    public static List<AudioItem> getAllAudios(Context context) {
        return query(context, URI, AudioItem.class, null, null);
    }

    /** The audio files inside the app's audio folder, sorted by title. */
    public static List<AudioItem> getSavedAudios(Context context) {
        return query(context, URI, AudioItem.class, "_data LIKE ?", new String[]{MediaUtils.getAudioDir() + "/%"});
    }

    /** The rows of this media store table as items of the given type, sorted by title. */
    static <T extends MediaItem> List<T> query(Context context, Uri uri, Class<T> type, String selection, String[] selectionArgs) {
        List<T> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(uri, PROJECTION, selection, selectionArgs, "title ASC");
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                T item = type.newInstance();
                item.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                item.setPath(cursor.getString(cursor.getColumnIndexOrThrow("_data")));
                item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                item.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("_size")));
                item.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
                list.add(item);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Removes the entry with this id; returns the number of rows removed. */
    public static int delete(Context context, long id) {
        return context.getContentResolver().delete(ContentUris.withAppendedId(URI, id), null, null);
    }

    /** Sets the title and path of the entry with this id; returns the number of rows changed. */
    public static int update(Context context, String title, String path, long id) {
        return update(context, URI, title, path, id);
    }

    static int update(Context context, Uri uri, String title, String path, long id) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("_data", path);
        values.put("_display_name", new File(path).getName());
        return context.getContentResolver().update(ContentUris.withAppendedId(uri, id), values, null, null);
    }

    /** Adds a saved mp3 file to the media store; returns the new entry's URI. */
    public static Uri addToMediaStore(Context context, String path, String title) {
        return insert(context, URI, path, title, "audio/mpeg", getDuration(path));
    }

    static Uri insert(Context context, Uri uri, String path, String title, String mimeType, long durationMs) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("title", title);
        values.put("_display_name", file.getName());
        values.put("_size", file.length());
        values.put("mime_type", mimeType);
        values.put("duration", durationMs);
        values.put("date_added", System.currentTimeMillis() / 1000);
        return context.getContentResolver().insert(uri, values);
    }

    /** Duration of the file in milliseconds, 0 when it cannot be read. */
    public static long getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to do
            }
        }
    }

    /** The album art URI for this album id. */
    public static Uri getArtworkUri(long id) {
        return ContentUris.withAppendedId(ARTWORK_URI, id);
    }
}

// Stand-in for the device's media store provider (com.android.providers.media.MediaProvider,
// authority "media"), which Robolectric lacks. Serves only the audio and video tables the app uses.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Media store backed by SQLite: external/audio/media[/#] (table audio) and
 * external/video/media[/#] (table video).
 */
public class MediaProvider extends ContentProvider {
    private static final String AUTHORITY = "media";
    private static final String DATABASE_NAME = "media.db";

    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int VIDEO = 3;
    private static final int VIDEO_ID = 4;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "external/audio/media", AUDIO);
        MATCHER.addURI(AUTHORITY, "external/audio/media/#", AUDIO_ID);
        MATCHER.addURI(AUTHORITY, "external/video/media", VIDEO);
        MATCHER.addURI(AUTHORITY, "external/video/media/#", VIDEO_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext(), DATABASE_NAME);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return null;
        }
        if (isItem(match)) {
            selection = withId(selection);
            selectionArgs = withIdArg(selectionArgs, uri);
        }
        Cursor cursor = helper.getReadableDatabase().query(table(match), projection, selection, selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case AUDIO:
                return "vnd.android.cursor.dir/audio";
            case AUDIO_ID:
                return "vnd.android.cursor.item/audio";
            case VIDEO:
                return "vnd.android.cursor.dir/video";
            case VIDEO_ID:
                return "vnd.android.cursor.item/video";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match != AUDIO && match != VIDEO) {
            return null;
        }
        // The row stores only the values the caller passes. The device's media store also fills in
        // columns it is not given, such as date_added, so a missing column reads back null here.
        long rowId = helper.getWritableDatabase().insert(table(match), null, values);
        if (rowId < 0) {
            return null;
        }
        Uri itemUri = ContentUris.withAppendedId(uri, rowId);
        getContext().getContentResolver().notifyChange(itemUri, null);
        return itemUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return 0;
        }
        if (isItem(match)) {
            selection = withId(selection);
            selectionArgs = withIdArg(selectionArgs, uri);
        }
        int count = helper.getWritableDatabase().delete(table(match), selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return 0;
        }
        if (isItem(match)) {
            selection = withId(selection);
            selectionArgs = withIdArg(selectionArgs, uri);
        }
        int count = helper.getWritableDatabase().update(table(match), values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    private static boolean isItem(int match) {
        return match == AUDIO_ID || match == VIDEO_ID;
    }

    private static String table(int match) {
        return (match == AUDIO || match == AUDIO_ID) ? "audio" : "video";
    }

    /** The selection with "_id=?" added in front. */
    private static String withId(String selection) {
        if (TextUtils.isEmpty(selection)) {
            return "_id=?";
        }
        return "_id=? AND (" + selection + ")";
    }

    /** The selection args with the uri's id in front, matching withId. */
    private static String[] withIdArg(String[] selectionArgs, Uri uri) {
        int extra = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[extra + 1];
        args[0] = uri.getLastPathSegment();
        if (extra > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, extra);
        }
        return args;
    }

    /** Creates the audio and video tables with the media store columns. */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context, String name) {
            super(context, name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(createTable("audio"));
            db.execSQL(createTable("video"));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        private static String createTable(String table) {
            return "CREATE TABLE " + table + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "_data TEXT, "
                    + "title TEXT, "
                    + "_display_name TEXT, "
                    + "_size INTEGER, "
                    + "duration INTEGER, "
                    + "mime_type TEXT, "
                    + "date_added INTEGER, "
                    + "album_id INTEGER)";
        }
    }
}

package com.dallavan.audiovideocutter;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.providers.media.MediaProvider;
import com.karumi.dexter.Dexter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ws.schild.jave.process.ffmpeg.DefaultFFMPEGLocator;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: sets up the host as the start does, and makes real media files with the ffmpeg
 * that the runner stand-in uses, registering them as a device's media scanner would.
 */
public final class TestMedia {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)");

    private TestMedia() {
    }

    /** Resets Dexter, registers the media store stand-in and grants the storage permissions. */
    public static Context setUpHost(boolean granted) throws Exception {
        Field instance = Dexter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the condition holds (background loads and ffmpeg runs post their
     * results to it), at most 60 seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** Types the name into the latest dialog's text field and confirms it; returns that dialog. */
    public static AlertDialog enterName(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static EditText editText(View view) {
        EditText found = view instanceof EditText ? (EditText) view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = editText(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    /** A sine tone of the given seconds as mp3 in the external storage's Music folder, listed. */
    public static File audio(String name, int seconds) throws Exception {
        File file = new File(folder("Music"), name + ".mp3");
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-acodec", "libmp3lame", file.getPath());
        scan(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file, name);
        return file;
    }

    /** A test pattern of the given seconds as mp4 (a key frame each second) in Movies, listed. */
    public static File video(String name, int seconds) throws Exception {
        File file = new File(folder("Movies"), name + ".mp4");
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=160x120:rate=10",
                "-c:v", "libx264", "-g", "10", "-pix_fmt", "yuv420p", file.getPath());
        scan(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, name);
        return file;
    }

    /** The real length of a media file in ms, read from ffmpeg's header dump. */
    public static long durationMs(File file) throws Exception {
        String output = ffmpeg("-i", file.getPath());
        Matcher m = DURATION.matcher(output);
        if (!m.find()) {
            throw new AssertionError("no duration for " + file + ": " + output);
        }
        return Math.round((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                + Double.parseDouble(m.group(3))) * 1000);
    }

    /** Whether the media store has one row for the file in the table. */
    public static boolean listed(Uri table, File file) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(table, null, "_data=?", new String[]{file.getPath()}, null)) {
            return c.getCount() == 1;
        }
    }

    /** Tells Robolectric's MediaMetadataRetriever the file's real length. */
    public static long registerDuration(File file) throws Exception {
        long ms = durationMs(file);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        return ms;
    }

    private static void scan(Uri table, File file, String title) throws Exception {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("title", title);
        values.put("_display_name", file.getName());
        values.put("_size", file.length());
        values.put("duration", registerDuration(file));
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    private static File folder(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        dir.mkdirs();
        return dir;
    }

    private static String ffmpeg(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(new DefaultFFMPEGLocator().getExecutablePath());
        command.add("-y");
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getOutputStream().close();
        StringBuilder output = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
            output.append(line).append('\n');
        }
        process.waitFor();
        return output.toString();
    }
}

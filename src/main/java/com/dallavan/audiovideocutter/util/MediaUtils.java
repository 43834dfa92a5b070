package com.dallavan.audiovideocutter.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for output folders and file names, sizes, times, free space and ffmpeg progress.
 */
public class MediaUtils {
    private static final Pattern TIME_PATTERN = Pattern.compile("time=(\\d+):(\\d+):(\\d+(\\.\\d+)?)");

    /** Formats a byte count, e.g. "512 B", "1.5 KB", "1.5 MB", "2.0 GB". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024L * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        }
        if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.1f GB", bytes / (1024.0 * 1024 * 1024));
    }

    /** Milliseconds as m:ss, e.g. 65000 -> "1:05". */
    public static String formatTime(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** The audio output folder, made when missing. */
    public static String getAudioDir() {
        return getDir("Audio");
    }

    /** The video output folder, made when missing. */
    public static String getVideoDir() {
        return getDir("Video");
    }

    private static String getDir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/AVCutter/" + name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** The prefix followed by the current date and time, e.g. "VC_20261218_134501". */
    public static String generateFileName(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /** dir + "/" + name + extension; the extension includes its dot. */
    public static String buildOutputPath(String dir, String name, String extension) {
        return dir + "/" + name + extension;
    }

    /** Usable bytes on external storage. */
    public static long getFreeSpace() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }

    /** Percent (0..100) of totalSeconds reached by the line's time=hh:mm:ss.xx; 0 when unknown. */
    public static int getProgress(String ffmpegLine, long totalSeconds) {
        if (totalSeconds <= 0) {
            return 0;
        }
        Matcher matcher = TIME_PATTERN.matcher(ffmpegLine);
        if (!matcher.find()) {
            return 0;
        }
        double seconds = Integer.parseInt(matcher.group(1)) * 3600
                + Integer.parseInt(matcher.group(2)) * 60
                + Double.parseDouble(matcher.group(3));
        int percent = (int) (seconds * 100 / totalSeconds);
        return Math.min(percent, 100);
    }
}

// Stand-in for the Android ffmpeg library's FFmpeg (its executables cannot run here).
// It runs the ffmpeg that jave ships for this machine instead.
package com.github.a.libffmpeg;

import android.content.Context;

import com.github.a.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import ws.schild.jave.process.ffmpeg.DefaultFFMPEGLocator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs one ffmpeg command at a time, on the caller's thread, reporting to a response handler.
 */
public class FFmpeg {
    private static final FFmpeg INSTANCE = new FFmpeg();

    private boolean running;

    private FFmpeg() {
    }

    /** Returns the one runner. */
    public static FFmpeg getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Runs ffmpeg with args and returns when it has exited and handler.onFinish() has been called.
     *
     * @throws FFmpegCommandAlreadyRunningException if another command is still running
     */
    public void execute(String[] args, FFmpegExecuteResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        synchronized (this) {
            if (running) {
                throw new FFmpegCommandAlreadyRunningException("An ffmpeg command is already running");
            }
            running = true;
        }
        try {
            List<String> command = new ArrayList<>();
            command.add(new DefaultFFMPEGLocator().getExecutablePath());
            command.addAll(Arrays.asList(args));
            handler.onStart();
            StringBuilder output = new StringBuilder();
            try {
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                process.getOutputStream().close();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    handler.onProgress(line);
                    output.append(line).append('\n');
                }
                reader.close();
                if (process.waitFor() == 0) {
                    handler.onSuccess(output.toString());
                } else {
                    handler.onFailure(output.toString());
                }
            } catch (IOException | InterruptedException e) {
                handler.onFailure(e.getMessage());
            }
            handler.onFinish();
        } finally {
            synchronized (this) {
                running = false;
            }
        }
    }
}

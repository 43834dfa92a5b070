// Stand-in for the Android ffmpeg library's com.github.a.a.g (its executables cannot run here).
// It runs the ffmpeg that jave ships for this machine instead.
package com.github.a.a;

import android.content.Context;

import com.github.a.a.a.a_2;

import ws.schild.jave.process.ffmpeg.DefaultFFMPEGLocator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs one ffmpeg command at a time, on the caller's thread, reporting to an f handler.
 */
public class g {
    private static final g INSTANCE = new g();

    private boolean running;

    private g() {
    }

    /** Returns the one runner. */
    public static g a(Context context) {
        return INSTANCE;
    }

    /**
     * Runs ffmpeg with args and returns when it has exited and handler.d() has been called.
     *
     * @throws a_2 if another command is still running
     */
    public void a(String[] args, f handler) throws a_2 {
        synchronized (this) {
            if (running) {
                throw new a_2("An ffmpeg command is already running");
            }
            running = true;
        }
        try {
            List<String> command = new ArrayList<>();
            command.add(new DefaultFFMPEGLocator().getExecutablePath());
            command.addAll(Arrays.asList(args));
            handler.a();
            StringBuilder output = new StringBuilder();
            try {
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                process.getOutputStream().close();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    handler.a(line);
                    output.append(line).append('\n');
                }
                reader.close();
                if (process.waitFor() == 0) {
                    handler.c(output.toString());
                } else {
                    handler.b(output.toString());
                }
            } catch (IOException | InterruptedException e) {
                handler.b(e.getMessage());
            }
            handler.d();
        } finally {
            synchronized (this) {
                running = false;
            }
        }
    }
}

// Stand-in for the Android ffmpeg library's FFmpegCommandAlreadyRunningException (its executables
// cannot run here).
package com.github.a.libffmpeg.exceptions;

/**
 * Thrown when an ffmpeg command is started while another is still running.
 */
public class FFmpegCommandAlreadyRunningException extends Exception {

    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}

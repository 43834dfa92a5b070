// Stand-in for the Android ffmpeg library's FFmpegExecuteResponseHandler (its executables cannot run here).
package com.github.a.libffmpeg;

/**
 * Callbacks for one ffmpeg run, called in this order: onStart(), onProgress(line) for each output
 * line, then onSuccess(output) or onFailure(output), then onFinish().
 */
public interface FFmpegExecuteResponseHandler {

    /** The run starts. */
    void onStart();

    /** One line of ffmpeg output. */
    void onProgress(String line);

    /** The run failed; output is everything ffmpeg printed, or the error's message. */
    void onFailure(String output);

    /** The run succeeded; output is everything ffmpeg printed. */
    void onSuccess(String output);

    /** The run is over. */
    void onFinish();
}

// Stand-in for the Android ffmpeg library's com.github.a.a.f (its executables cannot run here).
package com.github.a.a;

/**
 * Callbacks for one ffmpeg run, called in this order: a(), a(line) for each output line,
 * then c(output) or b(output), then d().
 */
public interface f {

    /** The run starts. */
    void a();

    /** One line of ffmpeg output. */
    void a(String line);

    /** The run failed; output is everything ffmpeg printed, or the error's message. */
    void b(String output);

    /** The run succeeded; output is everything ffmpeg printed. */
    void c(String output);

    /** The run is over. */
    void d();
}

// Stand-in for the Android ffmpeg library's com.github.a.a.a.a_2 (its executables cannot run here).
package com.github.a.a.a;

/**
 * Thrown when an ffmpeg command is started while another is still running.
 */
public class a_2 extends Exception {

    public a_2(String message) {
        super(message);
    }
}

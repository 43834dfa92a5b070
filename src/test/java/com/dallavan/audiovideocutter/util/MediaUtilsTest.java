/*
 * Plain JUnit checks of MediaUtils: getProgress turns an ffmpeg line's time= value into a percent
 * of a total in seconds, and formatSize picks B, KB or MB.
 */
package com.dallavan.audiovideocutter.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Jobs 4, 6 and 9: the ffmpeg progress and size text rules. */
public class MediaUtilsTest {

    @Test
    public void progressFromFfmpegLine() {
        String half = "frame=  50 fps=0.0 size=  256kB time=00:01:00.50 bitrate= 34.7kbits/s";
        // time=00:01:00.50 is 60.5 s, half of 121, so 50. One hour against a total of 90 s is
        // capped at 100, a line without time= gives 0, and a total of 0 gives 0.
        assertEquals(50, MediaUtils.getProgress(half, 121));
        assertEquals(100, MediaUtils.getProgress("size=1kB time=01:00:00.00 speed=2x", 90));
        assertEquals(0, MediaUtils.getProgress("Stream #0:0: Audio: mp3", 60));
        assertEquals(0, MediaUtils.getProgress(half, 0));
    }

    @Test
    public void sizeText() {
        assertEquals("1023 B", MediaUtils.formatSize(1023));
        assertEquals("1.0 KB", MediaUtils.formatSize(1024));
        assertEquals("1.0 MB", MediaUtils.formatSize(1024 * 1024));
    }
}

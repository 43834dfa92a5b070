/*
 * Robolectric tests of RingdroidEditActivity. Before each test, a new five-second audio "tone" is
 * created and the activity is started with its path and name as extras. choose() sets the start
 * and end seek bars, presses save and drains the main looper. The tests check a 1–3 s cut that
 * finishes with RESULT_OK and a media store row, refusals for an empty range and an empty name,
 * and a write_error dialog when the source is gone.
 */
package com.dallavan.audiovideocutter.ringdroid;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallavan.audiovideocutter.TestMedia;
import com.editor.mp3.cutter.ringtone.video.maker.trimmer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: RingdroidEditActivity cuts the chosen part of an audio into the app's audio folder. */
@RunWith(RobolectricTestRunner.class)
public class RingdroidEditActivityTest {
    private File source;
    private RingdroidEditActivity activity;
    private final File dir = new File(Environment.getExternalStorageDirectory(), "AVCutter/Audio");

    @Before
    public void setUp() throws Exception {
        TestMedia.setUpHost(true);
        source = TestMedia.audio("tone", 5);
        // The activity receives the audio through the "file_path" and "file_name" extras.
        activity = Robolectric.buildActivity(RingdroidEditActivity.class, new Intent()
                .putExtra("file_path", source.getPath()).putExtra("file_name", "tone")).setup().get();
    }

    @Test
    public void cutsChosenPart() throws Exception {
        // Seek bar progress counts in milliseconds here: 1000 shows as 0:01 and 3000 as 0:03.
        choose(1000, 3000);
        assertTrue(text(R.id.text_start).endsWith(" 0:01"));
        assertTrue(text(R.id.text_end).endsWith(" 0:03"));
        TestMedia.enterName("part");
        // After a successful save the activity finishes itself, so the test waits for
        // isFinishing().
        TestMedia.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File out = new File(dir, "part.mp3");
        // The cut spans 3000 − 1000 = 2000 ms, with 200 ms allowed either way.
        assertEquals(2000, TestMedia.durationMs(out), 200);
        // The row must match both the output path (_data) and the typed title.
        Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, "_data = ? AND title = ?", new String[]{out.getPath(), "part"}, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void refusesEmptyPartAndEmptyName() throws Exception {
        // Equal start and end give a zero-length part, so save shows the duration toast and opens
        // no name dialog.
        choose(3000, 3000);
        assertEquals(activity.getString(R.string.msg_audio_duration_is_zero), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        choose(1000, 3000);
        TestMedia.enterName("");
        assertEquals(activity.getString(R.string.msg_title_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // An empty name would have produced ".mp3", so that file must not exist.
        assertFalse(new File(dir, ".mp3").exists());
    }

    @Test
    public void ffmpegFailureShowsDialog() throws Exception {
        // Deleting the source makes the ffmpeg run fail after the name is entered.
        assertTrue(source.delete());
        choose(1000, 3000);
        AlertDialog name = TestMedia.enterName("lost");
        // The wait skips the name dialog itself and holds until a different AlertDialog, the
        // error, is the latest.
        TestMedia.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != name);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.write_error), message.getText().toString());
        assertFalse(new File(dir, "lost.mp3").exists());
        assertFalse(activity.isFinishing());
    }

    private void choose(int start, int end) {
        ((SeekBar) activity.findViewById(R.id.seek_start)).setProgress(start);
        ((SeekBar) activity.findViewById(R.id.seek_end)).setProgress(end);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        // Drains the main looper so the toast or name dialog produced by the save press is present
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

/*
 * Robolectric tests of the video cutter screen. open() starts BaseActivity on the "video_cutter"
 * action with one four-second video, taps that video in the list and lays the timeline out 400 px
 * wide. drag() then sends touches at fractions of that width to move the handles, and save()
 * presses the toolbar save and types a name through TestMedia. The checks cover the player
 * position, the range text, the studio tab and the output's length and media store row, and the
 * failure paths through toasts and dialogs. Each test calls open() first, which resets every
 * field.
 */
package com.dallavan.audiovideocutter.fragment;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.dallavan.audiovideocutter.TestMedia;
import com.dallavan.audiovideocutter.activity.BaseActivity;
import com.editor.mp3.cutter.ringtone.video.maker.trimmer.R;
import com.github.a.libffmpeg.FFmpeg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** Job 4: the video cutter trims between the timeline handles, saves with ffmpeg and opens the studio. */
@RunWith(RobolectricTestRunner.class)
public class VideoCutterTest {
    private ActivityController<BaseActivity> controller;
    private BaseActivity activity;
    private File source;
    private View cutter;

    @Test
    public void cutsOneToThreeSecondsIntoStudio() throws Exception {
        open();
        VideoView player = cutter.findViewById(R.id.video_view);
        // On the 4000 ms source, a drag from x=0 to a quarter of the 400 px timeline (x=100)
        // should seek the player to 4000 × 0.25 = 1000 ms.
        drag(0, 0.25f);
        assertEquals(1000, player.getCurrentPosition());
        // A drag from the right edge (x=400) to x=300 is three quarters of 4000, so 3000 ms.
        drag(1, 0.75f);
        assertEquals(3000, player.getCurrentPosition());
        assertTrue(text(cutter.findViewById(R.id.foreground_video)).contains("0:01 - 0:03"));
        save("clip");
        TestMedia.waitFor(() -> current() instanceof StudioFragment);
        // Page 1 is the page MergeTest expects after a video merge; page 0 is its audio page.
        assertEquals(1, ((ViewPager) current().getView().findViewById(R.id.view_pager)).getCurrentItem());
        File out = out("clip");
        // The cut covers 3000 − 1000 = 2000 ms, with 500 ms allowed either way.
        assertEquals(2000, TestMedia.durationMs(out), 500);
        assertTrue(TestMedia.listed(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, out));
    }

    @Test
    public void refusesZeroLengthAndEmptyNameAndReportsFfmpegFailure() throws Exception {
        open();
        drag(1, 0.5f);
        // Both handles now sit at x=200 (2000 ms), so the range is empty and saving must be
        // refused before a name is asked for.
        drag(0, 0.5f);
        menuSave();
        assertEquals(activity.getString(R.string.msg_video_duration_is_zero), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // A touch at x=240 dragged to x=400 makes the range non-empty again, so the next refusal
        // comes from the empty name and not from the length.
        drag(0.6f, 1);
        save("");
        assertEquals(activity.getString(R.string.msg_title_empty), ShadowToast.getTextOfLatestToast());
        // With the source gone, the ffmpeg run for "bad" fails, so the write_error dialog appears
        // and no output file may remain.
        assertTrue(source.delete());
        save("bad");
        // The dialog's message is found by gathering the text of every TextView in its window, so
        // no particular view id is needed.
        TestMedia.waitFor(() -> text(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.write_error)));
        assertFalse(out("bad").exists());
    }

    @Test
    public void cutThatOutlivesItsScreenIsStillListed() throws Exception {
        open();
        drag(0, 0.5f);
        // Holding the runner keeps the cut waiting until the screen has been recreated.
        synchronized (FFmpeg.getInstance(activity)) {
            save("late");
            controller.recreate();
        }
        // This passes only if the cut is recorded in the media store even though the screen that
        // started it has been recreated.
        TestMedia.waitFor(() -> TestMedia.listed(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, out("late")));
    }

    private void open() throws Exception {
        Intent intent = new Intent(TestMedia.setUpHost(true), BaseActivity.class).setAction("video_cutter");
        source = TestMedia.video("four", 4);
        controller = Robolectric.buildActivity(BaseActivity.class, intent).setup();
        activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The list fills in the background, so the test waits until its adapter holds the single
        // video.
        TestMedia.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // A raw 1000 is read as a MeasureSpec with mode UNSPECIFIED and size 1000. The layout call
        // then binds rows, so position 0 has a holder to click.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestMedia.waitFor(() -> current() instanceof VideoCutterFragment);
        cutter = current().getView();
        // A fixed 400 px width makes getWidth() in drag() return 400, and the millisecond figures
        // above depend on it. This must run after the cutter is shown.
        cutter.findViewById(R.id.video_timeline).layout(0, 0, 400, 50);
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_layout);
    }

    private static File out(String name) {
        return new File(Environment.getExternalStorageDirectory(), "AVCutter/Video/" + name + ".mp4");
    }

    /** Touches the timeline at the first fraction of its width and moves to the second. */
    private void drag(float from, float to) {
        View timeline = cutter.findViewById(R.id.video_timeline);
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // MotionEvent.obtain takes (downTime, eventTime, action, x, y, metaState). Only
            // ACTION_DOWN (0) uses `from`; MOVE and UP use `to`. y=9 lies inside the 50 px height.
            timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, (a == 0 ? from : to) * timeline.getWidth(), 9, 0));
        }
    }

    private void menuSave() throws Exception {
        ((Toolbar) cutter.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        TestMedia.waitFor(() -> true);
    }

    private void save(String name) throws Exception {
        menuSave();
        // TestMedia fills in the name dialog that the save press opened.
        TestMedia.enterName(name);
    }

    private static List<TextView> texts(View v, List<TextView> out) {
        if (v instanceof TextView) {
            out.add((TextView) v);
        }
        // The loop condition tests for a ViewGroup on every pass, so a plain view runs no
        // iterations.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private static String text(View v) {
        StringBuilder s = new StringBuilder();
        for (TextView t : texts(v, new ArrayList<>())) {
            s.append(t.getText()).append('\n');
        }
        return s.toString();
    }
}

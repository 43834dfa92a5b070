/*
 * Robolectric tests of MergeFragment. The first test walks the whole flow twice, once for audio
 * and once for video, using MultiSelectTest's helpers to choose two files and submit them. It then
 * checks the studio tab, the merged length, the media store row and the list file ffmpeg reads at
 * AVCutter/.mergelist.txt. The other tests mount MergeFragment directly with show(). They check
 * the empty-name toast, reordering and removal through ItemTouchCallback, the ffmpeg failure
 * dialog, the fewer-than-two message, and a merge that finishes after its screen is recreated.
 */
package com.dallavan.audiovideocutter.multiselect;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.TextView;

import com.dallavan.audiovideocutter.TestMedia;
import com.dallavan.audiovideocutter.activity.BaseActivity;
import com.dallavan.audiovideocutter.callback.ItemTouchCallback;
import com.dallavan.audiovideocutter.fragment.StudioFragment;
import com.dallavan.audiovideocutter.model.AudioItem;
import com.dallavan.audiovideocutter.model.MediaItem;
import com.editor.mp3.cutter.ringtone.video.maker.trimmer.R;
import com.github.a.libffmpeg.FFmpeg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dallavan.audiovideocutter.multiselect.MultiSelectTest.*;

/** Job 9: MergeFragment joins the chosen files with ffmpeg into the studio, or refuses. */
@RunWith(RobolectricTestRunner.class)
public class MergeTest {
    @Test
    public void mergesTwoAudiosAndTwoVideosIntoStudio() throws Exception {
        Context context = TestMedia.setUpHost(true);
        // Tab 0 runs the audio flow and tab 1 the video flow; the pager's current item must equal
        // the tab.
        for (int tab = 0; tab < 2; tab++) {
            boolean audio = tab == 0;
            File one = audio ? TestMedia.audio("one", 2) : TestMedia.video("one", 2);
            File two = audio ? TestMedia.audio("two", 3) : TestMedia.video("two", 3);
            BaseActivity activity = open(audio ? "merge_audio" : "merge_video", 2);
            // Each tap moves the left list's top row to the right list, so two taps at row 0
            // choose "one" and then "two" in that order.
            tap(list(activity, 0), 0);
            tap(list(activity, 0), 0);
            screen(activity).getView().findViewById(R.id.btn_select).performClick();
            // Runs the main looper's pending work so the click's switch to the merge screen
            // happens before save() looks for its toolbar.
            ShadowLooper.idleMainLooper();
            save(screen(activity), "joined");
            TestMedia.waitFor(() -> screen(activity) instanceof StudioFragment);
            ViewPager pager = screen(activity).getView().findViewById(R.id.view_pager);
            assertEquals(tab, pager.getCurrentItem());

            File out = ext(audio ? "AVCutter/Audio/joined.mp3" : "AVCutter/Video/joined.mp4");
            // The merge joins files of 2 s and 3 s, so 5000 ms, give or take 300.
            assertEquals(5000, TestMedia.durationMs(out), 300);
            assertTrue(TestMedia.listed(audio ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, out));
            // The concat list holds one line per file, in the chosen order, in the form file
            // '<path>'.
            assertEquals(Arrays.asList("file '" + one + "'", "file '" + two + "'"), concatList());
        }
    }

    @Test
    public void emptyNameSwipeMoveFfmpegFailureAndFewerThanTwo() throws Exception {
        TestMedia.setUpHost(true);
        // These paths are never created, so ffmpeg fails later. The '+' and '%' in the first name
        // test that the path reaches the list unchanged.
        MergeFragment merge = show(Robolectric.buildActivity(BaseActivity.class).setup(),
                ext("a+%.mp3"), ext("b.mp3"), ext("c.mp3"));
        RecyclerView list = merge.getView().findViewById(R.id.recycler_view);
        // A separate ItemTouchCallback on the same adapter lets the test call onMove and onSwiped
        // directly instead of performing gestures.
        ItemTouchCallback touch = new ItemTouchCallback((DragDropAdapter) list.getAdapter());

        save(merge, "");
        assertEquals("The name must not be empty.", ShadowToast.getTextOfLatestToast());

        touch.onMove(list, row(list, 0), row(list, 1));
        touch.onMove(list, row(list, 0), row(list, 2));
        // Starting from [a, b, c], moving row 0 to 1 gives [b, a, c]. Moving row 0 to 2 gives [a,
        // c, b], and swiping row 2 removes b. That leaves [a, c], as the list file check below
        // expects.
        touch.onSwiped(row(list, 2), ItemTouchHelper.START);
        assertEquals(2, list.getAdapter().getItemCount());
        save(merge, "x");
        // The dialog text is read from android.R.id.message; message() gives null when that view
        // is missing.
        TestMedia.waitFor(() -> "Could not write the file.".equals(message(ShadowDialog.getLatestDialog())));
        assertEquals(Arrays.asList("file '" + ext("a+%.mp3") + "'", "file '" + ext("c.mp3") + "'"), concatList());
        assertFalse(ext("AVCutter/Audio/x.mp3").exists());

        // Swiping END also removes a row, leaving one, so save goes straight to the refusal
        // dialog.
        touch.onSwiped(row(list, 0), ItemTouchHelper.END);
        // A null name makes save() return the latest dialog without typing into it.
        assertEquals("Add at least two files to merge.", message(save(merge, null)));
    }

    @Test
    public void mergeThatOutlivesItsScreenIsStillListed() throws Exception {
        Context context = TestMedia.setUpHost(true);
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        MergeFragment merge = show(controller, TestMedia.audio("one", 1), TestMedia.audio("two", 1));
        // Holding the runner keeps the merge waiting until the screen has been recreated.
        synchronized (FFmpeg.getInstance(context)) {
            save(merge, "late");
            controller.recreate();
        }
        // This passes only if the merge is recorded in the media store after the screen that
        // started it has been recreated.
        TestMedia.waitFor(() -> TestMedia.listed(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ext("AVCutter/Audio/late.mp3")));
    }

    /** Opens the audio merge screen on the given files. */
    private static MergeFragment show(ActivityController<BaseActivity> controller, File... files) {
        List<MediaItem> items = new ArrayList<>();
        for (File file : files) {
            // Every file is wrapped as an AudioItem with its name as title, and SELECT_AUDIO sends
            // the output to AVCutter/Audio.
            AudioItem item = new AudioItem();
            item.setTitle(file.getName());
            item.setPath(file.getPath());
            items.add(item);
        }
        MergeFragment merge = MergeFragment.newInstance(items, MultiSelectFragment.SELECT_AUDIO);
        // commitNow attaches the fragment at once, so its view exists when the caller reads it.
        controller.get().getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, merge).commitNow();
        return merge;
    }

    /** Taps save; types the name into the name dialog and confirms it unless the name is null. */
    private static AlertDialog save(Fragment merge, String name) {
        ((Toolbar) merge.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        // Lets the save press open its dialog before the name is typed or the dialog is returned.
        ShadowLooper.idleMainLooper();
        return name == null ? (AlertDialog) ShadowDialog.getLatestDialog() : TestMedia.enterName(name);
    }

    private static String message(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static List<String> concatList() throws Exception {
        return Files.readAllLines(ext("AVCutter/.mergelist.txt").toPath());
    }

    private static File ext(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }
}

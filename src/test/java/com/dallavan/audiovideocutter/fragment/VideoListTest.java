/*
 * A single Robolectric test creates three one-second videos and opens BaseActivity on the
 * "video_cutter" action. It checks that each row shows the right title and size, that the search
 * query "SEA" leaves only "seaside", and that tapping that row opens VideoCutterFragment with the
 * file's path and title.
 */
package com.dallavan.audiovideocutter.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dallavan.audiovideocutter.TestMedia;
import com.dallavan.audiovideocutter.activity.BaseActivity;
import com.editor.mp3.cutter.ringtone.video.maker.trimmer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** Job 3: the video list lists the media store's videos, searches by title and opens the cutter. */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    @Test
    public void listsSearchesAndOpensCutter() throws Exception {
        Intent intent = new Intent(TestMedia.setUpHost(true), BaseActivity.class).setAction("video_cutter");
        String[] titles = {"beach", "city", "seaside"};
        File[] files = new File[3];
        for (int i = 0; i < 3; i++) {
            files[i] = TestMedia.video(titles[i], 1);
        }
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The list fills from the media store in the background, so the test waits for all three
        // rows before laying it out.
        TestMedia.waitFor(() -> list.getAdapter().getItemCount() == 3);
        lay(list);
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], text(list, i, R.id.title));
            // The size is the file length in KB with one decimal, for example 2048 bytes gives
            // "2.0 KB". Locale.US fixes the decimal point as '.'.
            assertEquals(String.format(Locale.US, "%.1f KB", files[i].length() / 1024.0), text(list, i, R.id.size));
        }

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("SEA", false);
        // The filter changes the adapter, so the list is laid out again before rows are read.
        lay(list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("seaside", text(list, 0, R.id.title));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestMedia.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof VideoCutterFragment);
        VideoCutterFragment cutter = (VideoCutterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_layout);
        // The cutter receives the chosen video through the "file_path" argument.
        assertEquals(files[2].getPath(), cutter.getArguments().getString("file_path"));
        assertEquals("seaside", ((Toolbar) cutter.getView().findViewById(R.id.toolbar)).getTitle().toString());
    }

    private static void lay(RecyclerView list) throws Exception {
        TestMedia.waitFor(() -> true);
        // Raw ints act as MeasureSpecs with mode UNSPECIFIED; the 2000 px height leaves room for
        // all three rows to be bound.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
    }

    private static String text(RecyclerView list, int row, int id) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // run lay() first.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }
}

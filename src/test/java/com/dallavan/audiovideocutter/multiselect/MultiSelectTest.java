/*
 * Robolectric test of the merge selector, plus static helpers that MergeTest also imports. The
 * selector shows two lists inside the first child of mount_point. Tapping a row on the left moves
 * it to the right, and tapping a row on the right moves it back. A search list is visible while a
 * query is set, and a tap there selects the row and hides the list. The select button opens
 * MergeFragment only once at least two rows are chosen.
 */
package com.dallavan.audiovideocutter.multiselect;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.audiovideocutter.TestMedia;
import com.dallavan.audiovideocutter.activity.BaseActivity;
import com.dallavan.audiovideocutter.adapter.ItemViewHolder;
import com.editor.mp3.cutter.ringtone.video.maker.trimmer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 8: the merge selector (MultiSelectFragment) moves items across, searches and submits. */
@RunWith(RobolectricTestRunner.class)
public class MultiSelectTest {

    @Test
    public void tapsMoveItemsSearchSelectsAndButtonNeedsTwo() throws Exception {
        TestMedia.setUpHost(true);
        for (String name : new String[]{"alpha", "beta", "gamma"}) {
            TestMedia.audio(name, 1);
        }
        BaseActivity activity = open("merge_audio", 3);
        View root = screen(activity).getView();
        RecyclerView left = list(activity, 0), right = list(activity, 1);
        // Tapping "alpha" moves it across: the left list drops to 2 and the right list to 0 after
        // the second tap returns it, giving 3 on the left again.
        assertEquals("alpha", tap(left, 0));
        assertEquals(2, left.getAdapter().getItemCount());
        assertEquals("alpha", tap(right, 0));
        assertEquals(0, right.getAdapter().getItemCount());
        assertEquals(3, left.getAdapter().getItemCount());

        Toolbar toolbar = root.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("GAM", false);
        RecyclerView search = root.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals(1, search.getAdapter().getItemCount());
        assertEquals("gamma", tap(search, 0));
        // A tap in the search results both selects the row and hides the results again.
        assertEquals(View.GONE, search.getVisibility());
        assertEquals("gamma", title(right, 0));
        assertEquals(2, left.getAdapter().getItemCount());

        root.findViewById(R.id.btn_select).performClick();
        ShadowLooper.idleMainLooper();
        // With only "gamma" chosen, the button refuses with a toast.
        assertEquals("Select at least two files.", ShadowToast.getTextOfLatestToast());
        // Choosing a second row reaches the two-file minimum, so the same button now opens
        // MergeFragment.
        tap(left, 0);
        root.findViewById(R.id.btn_select).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen(activity) instanceof MergeFragment);
    }

    /** BaseActivity started with the action, once its left list holds the count of items. */
    static BaseActivity open(String action, int count) throws Exception {
        // The intent uses Robolectric's application context; callers set up the host through
        // TestMedia beforehand.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class).setAction(action)).setup().get();
        // The left list fills in the background, so this waits until its adapter holds exactly
        // count rows.
        TestMedia.waitFor(() -> list(activity, 0).getAdapter().getItemCount() == count);
        return activity;
    }

    static Fragment screen(BaseActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_layout);
    }

    /** The selector's left (0) or right (1) list. */
    static RecyclerView list(BaseActivity activity, int side) {
        ViewGroup mount = screen(activity).getView().findViewById(R.id.mount_point);
        // The first child of mount_point must be a ViewGroup whose children 0 and 1 are the two
        // RecyclerViews; any other layout fails the casts.
        return (RecyclerView) ((ViewGroup) mount.getChildAt(0)).getChildAt(side);
    }

    /** Taps the row and returns its title. */
    static String tap(RecyclerView list, int row) {
        // The title is read before the click because the click can move the row to the other list.
        String title = title(list, row);
        row(list, row).itemView.performClick();
        // Runs the work posted by the click so the lists' counts are updated when the caller
        // checks them.
        ShadowLooper.idleMainLooper();
        return title;
    }

    static String title(RecyclerView list, int row) {
        // The holder must be the app's ItemViewHolder; its title view gives the row's text.
        return ((ItemViewHolder) row(list, row)).title.getText().toString();
    }

    /** The row's holder, after laying the list out. */
    static RecyclerView.ViewHolder row(RecyclerView list, int row) {
        // An EXACTLY 1000×1000 spec binds the rows on every call, so rows that have just been
        // moved or filtered get holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(row);
    }
}

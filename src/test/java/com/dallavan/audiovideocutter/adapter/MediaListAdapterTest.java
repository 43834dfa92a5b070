/*
 * Tests MediaListAdapter directly on a list of AudioItems that the test keeps. The assertions read
 * the adapter's order and selection flags from that same list. filterAndAddItem checks a
 * case-insensitive title filter and that addItem keeps the titles sorted.
 * longPressSelectsThenTapsToggle binds the adapter to a real RecyclerView, lays it out by hand and
 * clicks rows. It checks that taps open items until a long press turns taps into selection
 * toggles.
 */
package com.dallavan.audiovideocutter.adapter;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dallavan.audiovideocutter.MainActivity;
import com.dallavan.audiovideocutter.TestMedia;
import com.dallavan.audiovideocutter.callback.ItemActionListener;
import com.dallavan.audiovideocutter.callback.ItemClickListener;
import com.dallavan.audiovideocutter.model.AudioItem;
import com.dallavan.audiovideocutter.model.MediaItem;
import com.editor.mp3.cutter.ringtone.video.maker.trimmer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3, 5 and 7: the lists' search filter, selection and sorted insert. */
@RunWith(RobolectricTestRunner.class)
public class MediaListAdapterTest {
    /**
     * Passed to the adapter itself: the tests expect the adapter to narrow, reorder and flag these
     * very objects.
     */
    private final List<MediaItem> items = new ArrayList<>();
    /**
     * Records listener calls in order, so one string check covers both which listener fired and
     * with which position.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Each item gets a path under /sdcard built from its title.
     */
    private MediaListAdapter adapter(String... titles) throws Exception {
        TestMedia.setUpHost(true);
        for (String t : titles) {
            MediaItem item = new AudioItem();
            item.setTitle(t);
            item.setPath("/sdcard/" + t + ".mp3");
            items.add(item);
        }
        // The activity is created but never set up; it only supplies a context.
        return new MediaListAdapter(Robolectric.buildActivity(MainActivity.class).get(), items, R.layout.item_audio);
    }

    @Test
    public void filterAndAddItem() throws Exception {
        MediaListAdapter adapter = adapter("Beat", "My Song", "song two");
        // The query is upper case while the titles are mixed case: 'My Song' and 'song two' match
        // and 'Beat' does not, giving 2.
        adapter.filter("SONG");
        assertEquals(2, adapter.getItemCount());
        // The passed list itself now holds only the matching rows, with 'My Song' first.
        assertEquals("My Song", items.get(0).getTitle());
        // A query of one space still leaves 2 rows; only the empty query below brings back all 3.
        adapter.filter(" ");
        assertEquals(2, adapter.getItemCount());
        adapter.filter("");
        assertEquals(3, adapter.getItemCount());

        // Alpha lands at index 0 and Zed at index 4 of the five, so addItem inserts in title order
        // rather than appending.
        adapter.addItem(item("Alpha"));
        adapter.addItem(item("Zed"));
        assertEquals("Alpha", items.get(0).getTitle());
        assertEquals("Zed", items.get(4).getTitle());
        // An empty query still gives 5, so items added after filtering are kept in the set the
        // filter restores from.
        adapter.filter("");
        assertEquals(5, adapter.getItemCount());
    }

    @Test
    public void longPressSelectsThenTapsToggle() throws Exception {
        MediaListAdapter adapter = adapter("a", "b", "c");
        // Enables selection before any row is bound or clicked.
        adapter.setSelectionMode(true);
        adapter.setItemClickListener(new ItemClickListener() {
            public void onItemClick(int position) {
                events.add("open" + position);
            }
        });
        adapter.setSelectionListener(new ItemActionListener() {
            public void onItemSelected(int position) {
                events.add("selected" + position);
            }

            public void onMoreClicked(int position) {
            }
        });
        // A set-up activity hosts the list so it can be attached to a window and laid out.
        Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list);
        // Rows exist only after a measure and layout pass; without it,
        // findViewHolderForAdapterPosition returns null.
        layout(list);

        // With nothing selected, a tap goes to the click listener and records 'open2'.
        row(list, 2).performClick();
        assertEquals("[open2]", events.toString());
        // performLongClick returns true only if the long-click listener consumed the press.
        assertTrue(row(list, 0).performLongClick());
        // Laid out again so the rows rebind and show their checkboxes now that selection has
        // started.
        layout(list);
        assertEquals(1, adapter.getSelectedCount());
        assertTrue(items.get(0).selected);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.checkbox).getVisibility());
        // Once a selection exists, taps go to the selection listener instead: row 1 is added, then
        // row 0 is toggled off, leaving a count of 1 with item 0 unselected.
        row(list, 1).performClick();
        row(list, 0).performClick();
        assertEquals("[open2, selected0, selected1, selected0]", events.toString());
        assertEquals(1, adapter.getSelectedCount());
        assertFalse(items.get(0).selected);

        // Item 1 was the one still selected, so its flag shows clearSelection resets the items as
        // well as the count.
        adapter.clearSelection();
        assertEquals(0, adapter.getSelectedCount());
        assertFalse(items.get(1).selected);
    }

    private static MediaItem item(String title) {
        MediaItem item = new AudioItem();
        item.setTitle(title);
        return item;
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Idles first so pending adapter updates apply, then lays out at a fixed 480x800 so holders
     * exist for the positions the test clicks.
     */
    private static void layout(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}

/*
 * Runs the audio cutter screen end to end. Two real one-second mp3 files are made and listed, and
 * BaseActivity is opened with the audio_cutter action. The test waits for the list fragment's
 * background load, then searches through the toolbar's SearchView. Tapping the single match starts
 * the editor for a result, and that result is fed back twice: a cancel must leave the list in
 * place, and RESULT_OK must replace it with the studio.
 */
package com.dallavan.audiovideocutter.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.dallavan.audiovideocutter.TestMedia;
import com.dallavan.audiovideocutter.activity.BaseActivity;
import com.dallavan.audiovideocutter.ringdroid.RingdroidEditActivity;
import com.editor.mp3.cutter.ringtone.video.maker.trimmer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the audio list lists and searches all audio, opens the editor and, on its RESULT_OK, the studio. */
@RunWith(RobolectricTestRunner.class)
public class AudioListTest {

    @Test
    public void listSearchEditAndStudio() throws Exception {
        Context ctx = TestMedia.setUpHost(true);
        // Created after setUpHost, so they go into the media table it registered; only beta's file
        // is kept for the later checks.
        TestMedia.audio("alpha", 1);
        File beta = TestMedia.audio("beta", 1);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class,
                new Intent(ctx, BaseActivity.class).setAction("audio_cutter")).setup().get();
        AudioListFragment list = (AudioListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_layout);
        RecyclerView recycler = list.getView().findViewById(R.id.recycler_view);
        // The list loads in the background and posts to the main looper; waitFor keeps idling
        // until both files show.
        TestMedia.waitFor(() -> recycler.getAdapter().getItemCount() == 2);

        Toolbar toolbar = list.getView().findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("BET", false);
        shadowOf(Looper.getMainLooper()).idle();
        // 'BET' matches only beta, whatever its case.
        assertEquals(1, recycler.getAdapter().getItemCount());

        // measure(0, 0) passes UNSPECIFIED specs; the layout that follows creates the row holders
        // the clicks need.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingdroidEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_EDIT, edit.intent.getAction());
        assertEquals(beta.getPath(), edit.intent.getStringExtra("file_path"));
        assertEquals("beta", edit.intent.getStringExtra("file_name"));
        // The code the fragment passed sits in the low 16 bits; the support library packs routing
        // to the fragment into the bits above, so they are masked off.
        assertEquals(1, edit.requestCode & 0xffff);

        // Only the result code matters here; the same intent is reused as the reply, and no data
        // is attached.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(list, activity.getSupportFragmentManager().findFragmentById(R.id.main_layout));
        // Tapped again so an edit request is outstanding when RESULT_OK arrives.
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof StudioFragment);
    }
}

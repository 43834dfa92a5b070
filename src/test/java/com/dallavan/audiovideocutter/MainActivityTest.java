/*
 * Drives the main menu in Robolectric. setUp prepares the host with storage granted and builds a
 * fully set-up MainActivity. Each test then clicks views and reads what the activity's shadow
 * recorded. Started activities are read from the shadow's queue one at a time, so each click's
 * intent is taken right after that click. Work that clicks post to the main looper is flushed with
 * idle() before dialogs or finishing are checked.
 */
package com.dallavan.audiovideocutter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dallavan.audiovideocutter.activity.BaseActivity;
import com.editor.mp3.cutter.ringtone.video.maker.trimmer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 2, Main menu: each button's destination, and the exit dialog on back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Built fresh in setUp after the host is reset, so no test sees another test's started
     * intents.
     */
    private MainActivity main;
    private ShadowActivity shadow;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so the Dexter reset, the registered media provider
        // and the granted permissions are already in place when the activity's lifecycle runs.
        TestMedia.setUpHost(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(main);
    }

    @Test
    public void editorButtonsOpenBaseActivityWithTheirAction() {
        // The two arrays are parallel: ids[i] must lead to actions[i], so reordering one without
        // the other breaks the check.
        int[] ids = {R.id.video_cutter, R.id.audio_cutter, R.id.merge_video, R.id.merge_audio, R.id.studio};
        String[] actions = {"video_cutter", "audio_cutter", "merge_video", "merge_audio", "studio"};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            // getNextStartedActivity pops the queue, so each pass sees only the intent from its
            // own click. A click that starts nothing gives null, and the next line throws.
            Intent next = shadow.getNextStartedActivity();
            assertEquals(BaseActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(actions[i], next.getAction());
        }
    }

    @Test
    public void slideshowOpensStoreAndMoreAppsShowsDialog() {
        main.findViewById(R.id.slideshow).performClick();
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the scheme is checked, so any market: link passes.
        assertEquals("market", store.getData().getScheme());

        main.findViewById(R.id.try_more_app).performClick();
        // The more-apps dialog is a DialogFragment whose transaction may still be pending on the
        // main looper; without idling, the tag lookup can come back null.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment more = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("more_apps");
        assertTrue(more.getDialog().isShowing());
    }

    @Test
    public void backShowsExitDialogWhoseOkFinishes() {
        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // Back alone only shows the dialog; the activity must still be running.
        assertFalse(main.isFinishing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Flushes whatever the positive button posts before the finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}

/*
 * Walks the splash screen through two permission denials, with storage never granted. Each time,
 * the activity Dexter starts is handed to deny(), which answers with both permissions refused. The
 * first denial's dialog sends the user to app settings for a result, and coming back from settings
 * makes the splash ask again. On the second denial's dialog, cancel finishes the splash.
 */
package com.dallavan.audiovideocutter;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 1, Start: storage permissions denied lead to the permission dialog. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void deniedShowsDialogWhoseSettingsAskAgainAndCancelFinishes() throws Exception {
        // false leaves the storage permissions ungranted, so the splash has to ask for them.
        TestMedia.setUpHost(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // The splash's first started activity is Dexter's request screen, not the main screen.
        deny(shadow.getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // After a denial nothing else has been started, so the splash has not moved on.
        assertNull(shadow.getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // Settings is started for a result with request code 15, which is what receiveResult below
        // answers.
        assertEquals(15, settings.requestCode);
        // Result code 0 is RESULT_CANCELED, the value a user backing out of settings gives; the
        // splash is expected to ask again anyway.
        shadow.receiveResult(settings.intent, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh request activity shows the splash asked again after returning from settings.
        deny(shadow.getNextStartedActivity());

        // The second denial shows a new dialog, so it is fetched again rather than reusing the
        // first.
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    /**
     * Plays the user refusing both storage permissions on the request activity that Dexter
     * started.
     */
    private static void deny(Intent dexter) {
        assertEquals("com.karumi.dexter.DexterActivity", dexter.getComponent().getClassName());
        DexterActivity asker = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Setting up the request activity launches the system prompt; checking that it started
        // confirms the request went out before the refusal is delivered.
        assertNotNull(shadowOf(asker).getNextStartedActivity()); // the system prompt
        asker.onRequestPermissionsResult(42, perms, denied);
        // Flushes what the result posts, so the splash's response is in place before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

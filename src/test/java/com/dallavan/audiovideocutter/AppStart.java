package com.dallavan.audiovideocutter;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host, Robolectric, as a device would. It registers the media
 * store stand-in, grants the storage permissions, launches SplashActivity, follows it to
 * MainActivity and prints the main screen's buttons. It fails when the main screen is not reached.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void startReachesMainScreen() throws Exception {
        TestMedia.setUpHost(true);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The interstitial's "no fill" arrives on the main looper and moves the splash on.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        int buttons = printButtons(main.findViewById(android.R.id.content));
        assertEquals(7, buttons);
    }

    private static int printButtons(View view) {
        if (view instanceof Button) {
            System.out.println("[main screen] " + ((Button) view).getText());
            return 1;
        }
        int count = 0;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                count += printButtons(group.getChildAt(i));
            }
        }
        return count;
    }
}

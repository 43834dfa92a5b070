// Stand-in for the app maker's ad library class com.dallavan.core.ExitAdManager (not available here).
package com.dallavan.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Exit confirmation dialog, without the ad the real one carries. Confirming tells the
 * AdClosedListener; cancelling only closes the dialog.
 */
public class ExitAdManager {
    private final Activity activity;
    private final AdClosedListener listener;
    private final boolean cancelable;

    private ExitAdManager(ExitAdBuilder builder) {
        activity = builder.activity;
        listener = builder.listener;
        cancelable = builder.cancelable;
    }

    /** Shows the exit confirmation and returns true. */
    public boolean showExitDialog() {
        new AlertDialog.Builder(activity)
                .setMessage("Do you want to exit?")
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAdClosed();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
        return true;
    }

    /** Collects the dialog settings. The ad unit id is not used, since no ad is shown. */
    public static class ExitAdBuilder {
        private final Activity activity;
        private final AdClosedListener listener;
        private boolean cancelable = true;

        public ExitAdBuilder(Activity activity, String adUnitId, AdClosedListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        public ExitAdBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** No ad is shown, so there is nothing to show automatically. */
        public ExitAdBuilder setAutoShow(boolean autoShow) {
            return this;
        }

        public ExitAdManager build() {
            return new ExitAdManager(this);
        }
    }
}

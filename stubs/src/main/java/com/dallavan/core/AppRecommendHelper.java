// Stand-in for the app maker's library class com.dallavan.core.AppRecommendHelper (not available here).
package com.dallavan.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

/**
 * Store page, permission-settings and "more apps" helpers.
 */
public class AppRecommendHelper {

    private AppRecommendHelper() {
    }

    /** Opens the store page of the given package. */
    public static void openStorePage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Explains that the storage permission is needed. "Settings" opens this app's details screen
     * for a result with requestCode; cancel runs onCancel.
     */
    public static void showPermissionDialog(final Activity activity, int themeResId, final int requestCode,
                                            DialogInterface.OnClickListener onCancel) {
        new AlertDialog.Builder(activity, themeResId)
                .setTitle("Permission needed")
                .setMessage("The storage permission is needed to list and save your audio and video files. "
                        + "Please allow it in Settings.")
                .setCancelable(false)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, onCancel)
                .show();
    }

    /** Shows a dialog saying that no more apps are listed. */
    public static void showMoreApps(FragmentManager fragmentManager) {
        new MoreAppsDialogFragment().show(fragmentManager, "more_apps");
    }

    /** The "more apps" dialog. */
    public static class MoreAppsDialogFragment extends DialogFragment {

        public MoreAppsDialogFragment() {
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireContext())
                    .setTitle("More apps")
                    .setMessage("No more apps are listed.")
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }
}

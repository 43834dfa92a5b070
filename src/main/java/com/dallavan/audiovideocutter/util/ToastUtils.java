/*
 * Two overloads show a toast at once, from a literal string or from a string resource id, with a
 * Toast length constant.
 */
package com.dallavan.audiovideocutter.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages as toasts.
 */
public class ToastUtils {

    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }
}

package com.dallavan.audiovideocutter.util;

import android.util.Log;

/**
 * Writes debug and error lines to logcat under one fixed tag.
 */
public class AppLog {
    private static final String TAG = "AVCutter";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}

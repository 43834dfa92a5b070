package com.dallavan.audiovideocutter.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Turns files into content URIs through the app's FileProvider, for sharing and viewing.
 */
public class FileProviderUtils {

    public static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}

/*
 * Gives the absolute path of external storage, the prefix that local history entries are read back
 * with.
 */
package com.galsaza.utils;

import android.content.Context;
import android.os.Environment;

public class PathUtils {

    /**
     * The external storage root; local items are stored relative to it.
     */
    public static String getPathPrefix(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}

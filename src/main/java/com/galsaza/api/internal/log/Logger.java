/*
 * Sends debug messages to Android's log, either under a caller's tag or under the fixed tag.
 */
package com.galsaza.api.internal.log;

import android.util.Log;

public class Logger {

    private static final String TAG = "galsaza";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}

/*
 * Sends all SDK log lines to Android's Log under the one tag ICC_SDK, so they can be filtered
 * together.
 */
package com.melrodor.sdk.util;

import android.util.Log;

public class ICC_Logger {

    private static final String TAG = "ICC_SDK";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}

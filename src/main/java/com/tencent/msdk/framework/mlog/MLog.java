/*
 * Static Android log wrapper that always writes at every level, under the tag MSDK.
 */
package com.tencent.msdk.framework.mlog;

import android.util.Log;

/**
 * The SDK's log, to the Android log under one tag.
 */
public class MLog {
    private static final String TAG = "MSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable t) {
        // Writes the whole stack trace as one error-level message.
        Log.e(TAG, Log.getStackTraceString(t));
    }
}

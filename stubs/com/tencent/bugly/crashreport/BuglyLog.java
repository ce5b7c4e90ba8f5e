package com.tencent.bugly.crashreport;

import android.util.Log;

/**
 * Stand-in for the log of the outside crash-report SDK, which can't be had here: each line goes
 * to the Android log.
 */
public class BuglyLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}

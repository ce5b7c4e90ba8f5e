/*
 * Policy-screen logger in which a static flag set by init decides whether debug and info lines
 * reach the Android log.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.util.Log;

/**
 * Log of the policy screens, under MSDKPolicyHelper.LOG_TAG. Debug and info lines are written only
 * when init turned debug on; errors always are.
 */
public class MSDKPolicyLog {
    /**
     * Stays false until init is called, so by default only errors are written.
     */
    private static boolean isDebug = false;

    public static void init(boolean debug) {
        isDebug = debug;
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(MSDKPolicyHelper.LOG_TAG, msg);
        }
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(MSDKPolicyHelper.LOG_TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(MSDKPolicyHelper.LOG_TAG, msg);
    }
}

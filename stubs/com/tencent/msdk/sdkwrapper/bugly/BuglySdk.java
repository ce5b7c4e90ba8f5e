package com.tencent.msdk.sdkwrapper.bugly;

import android.util.Log;

/**
 * Stand-in for the bridge to the game engine's native side, which is not here. Crash notices are
 * logged and the last one kept; the extra message and data are what the game's side set here.
 */
public class BuglySdk {
    public static String extMessage;
    public static byte[] extData;
    public static String lastCrashNotice;

    public static void OnCrashNotify(int type, String errorType, String errorMessage, String errorStack) {
        lastCrashNotice = type + " " + errorType + ": " + errorMessage;
        Log.i("BuglySdk", "OnCrashNotify " + lastCrashNotice);
    }

    public static String OnCrashExtMessageNotify() {
        return extMessage;
    }

    public static byte[] OnCrashExtDataNotify() {
        return extData;
    }
}

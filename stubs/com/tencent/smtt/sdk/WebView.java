package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Stand-in for an outside web-view core, which is not installed here, so it has no crash details
 * to give.
 */
public class WebView {
    public static String getCrashExtraMessage(Context context) {
        return null;
    }
}

/*
 * Builds event maps and logs them, adding the device model and OS release once
 * enableDeviceInfo(true) has been called.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Event reports of the policy screens. The analytics service that would receive them is not part
 * of this SDK, so each event goes to the policy log. Device details are added only while device
 * info is enabled, which the activity does after consent.
 */
public class MSDKPolicyTDMHelper {
    private static final String EVENT_NAME_KEY = "eventName";
    private static boolean isDeviceInfoEnabled = false;
    /**
     * Null until init runs, and until then each logged event shows null.
     */
    private static String packageName;

    public static void init(Context context) {
        packageName = context.getPackageName();
    }

    /**
     * A new mutable map naming the event; callers add their own entries.
     */
    public static Map<String, String> getEventMap(String name) {
        Map<String, String> events = new HashMap<String, String>();
        events.put(EVENT_NAME_KEY, name);
        return events;
    }

    public static void reportEvent(Map<String, String> events) {
        // The device details go into the caller's own map, which is changed in place.
        if (isDeviceInfoEnabled) {
            events.put("model", Build.MODEL);
            events.put("osVersion", Build.VERSION.RELEASE);
        }
        // Logged at info level, so events appear only when the policy log's debug flag is on.
        MSDKPolicyLog.i("reportEvent " + packageName + " : " + events);
    }

    public static void enableDeviceInfo(boolean enable) {
        isDeviceInfoEnabled = enable;
    }
}

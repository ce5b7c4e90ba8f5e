/*
 * Static helper that pairs runtime permission requests with their answers by request code.
 */
package com.tencent.msdk.framework.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.lbs.LbsRefactor;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks and requests runtime permissions. The extra given with a request is kept under its
 * request code and handed back with the answer, which the game's activity forwards from its own
 * onRequestPermissionsResult.
 */
public class PermissionChecker {
    /**
     * Shared by all requests, so a second request with the same code replaces the first one's
     * extra.
     */
    private static final Map<Integer, String> requestExtras = new HashMap<Integer, String>();

    public static boolean checkPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String permission, int requestCode, String extra) {
        MLog.i("requestPermissions " + permission + " requestCode=" + requestCode);
        // Stored before asking, so the answer finds the extra however soon it arrives.
        requestExtras.put(requestCode, extra);
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // remove hands each extra over only once. Every answer goes on to LbsRefactor, and an
        // answer with an unknown code gets a null extra.
        LbsRefactor.onRequestPermissionResult(requestCode, requestExtras.remove(requestCode), permissions, grantResults);
    }
}

package com.tencent.msdk.sdkwrapper.lbs;

import android.util.Log;

/**
 * Stand-in for the bridge into the game engine's native side, which is not here. Each result is
 * logged in one line and kept for the game's part to read.
 */
public class Lbs {
    public static int resultCount;
    public static int lastType;
    public static int lastErrorCode;
    public static double lastLongitude;
    public static double lastLatitude;
    public static String lastAttr;
    public static String lastCells;
    public static String lastWifis;

    public static void locationSucceed(int type, double longitude, double latitude, String attr, String cells, String wifis) {
        Log.i("Lbs", "locationSucceed type:" + type + " lon:" + longitude + " lat:" + latitude + " cells:" + cells + " wifi:" + wifis);
        resultCount++;
        lastType = type;
        lastErrorCode = 0;
        lastLongitude = longitude;
        lastLatitude = latitude;
        lastAttr = attr;
        lastCells = cells;
        lastWifis = wifis;
    }

    public static void locationFail(int type, int errorCode) {
        Log.i("Lbs", "locationFail type:" + type + " error:" + errorCode);
        resultCount++;
        lastType = type;
        lastErrorCode = errorCode;
    }
}

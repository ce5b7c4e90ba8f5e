/*
 * Value pair for one scanned access point, which toJSONObject turns into an object with bssid and
 * rssi keys.
 */
package com.tencent.msdk.lbs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Wi-Fi scan result: the access point's BSSID and its signal level in dBm.
 */
class MSDKWiFiInfo {
    public String BSSID;
    public int RSSI;

    public MSDKWiFiInfo(String bssid, int rssi) {
        BSSID = bssid;
        RSSI = rssi;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("bssid", BSSID);
            json.put("rssi", RSSI);
        } catch (JSONException e) {
            // On a JSONException the object is still returned, holding whatever was put before the
            // failure.
            e.printStackTrace();
        }
        return json;
    }
}

/*
 * Delivers one location outcome per request to the Lbs wrapper. A success carries the coordinates
 * plus JSON snapshots of the cell and WiFi lists held by LocationService; a failure carries a
 * translated error code. A flag guarded by the object's monitor lets only the first onSuccess or
 * onError call through, so later callbacks from any source are dropped.
 */
package com.tencent.msdk.lbs;

import android.location.Location;
import android.support.annotation.Nullable;

import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.sdkwrapper.lbs.Lbs;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

class MSDKLBSListener {
    /**************************************
     *
     *           定位属性
     *
     **************************************/
    private int reqType = -1;
    // 经度
    private double longitude = 0.0;

    // 纬度
    private double latitude = 0.0;

    /**
     * Cleared by whichever result method runs first and never set back, so each listener reports
     * exactly once.
     */
    private boolean canCallbackFlag = true;


    /**************************************
     *
     *           定位实现
     *
     **************************************/
    public MSDKLBSListener( int tmpReqType ) {
        this.reqType = tmpReqType;
    }

    /**
     * Unsynchronised pre-check for callers; onSuccess and onError repeat the check under the lock,
     * and that check is what actually decides.
     */
    public boolean canCallback() {
        return canCallbackFlag;
    }

    /**
     * 返回定位结果
     */
    public void onSuccess(int tmpCodeKey, @Nullable Location location) {
        MLog.d(" get location success, resultCode : " + tmpCodeKey);

        synchronized (this) {
            if (!canCallbackFlag) {
                MLog.d(" callback already !");
                return;
            }
            canCallbackFlag = false;
        }

        // A null location leaves longitude and latitude at 0.0, and success is still reported.
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        }

        // 客户端信息
        JSONObject jsonAttr = new JSONObject();
        try {
            jsonAttr.put("imei", "");
            jsonAttr.put("imsi", "");
            jsonAttr.put("phonenum", "");
            jsonAttr.put("qq", 10000);
        } catch (Exception e) {
            MLog.e("basic attribute failed : " + e.getMessage());
        }

        JSONArray jsonCellArray = new JSONArray();
        // 基站信息
        Vector<MSDKCellInfo> cellInfoList = LocationService.getInstance().getCellInfoList();
        // Vector methods lock the Vector itself, so holding that lock keeps other threads from
        // changing the list while it is being iterated.
        synchronized (cellInfoList) {
            for (MSDKCellInfo cellInfo : cellInfoList) {
                if (cellInfo != null) {
                    jsonCellArray.put(cellInfo.toJSONObject());
                }
            }
        }

        JSONArray jsonWifiArray = new JSONArray();
        // WiFi信息
        Vector<MSDKWiFiInfo> bssidInfoList = LocationService.getInstance().getWifiInfoList();
        synchronized (bssidInfoList) {
            for (MSDKWiFiInfo bssidInfo : bssidInfoList) {
                if (bssidInfo != null) {
                    jsonWifiArray.put(bssidInfo.toJSONObject());
                }
            }
        }

        Lbs.locationSucceed(
                reqType, longitude, latitude,
                jsonAttr.toString(), jsonCellArray.toString(), jsonWifiArray.toString());
    }

    /**
     * 定位失败回调
     */
    public void onError(int errorCode) {
        MLog.d(" Get phone location failed, errorCode : " + errorCode);
        synchronized (this) {
            if (!canCallbackFlag) {
                MLog.d(" callback already !");
                return;
            }
            canCallbackFlag = false;
        }

        // Platform codes 0, 1 and 2 map to -4, -11 and -6; anything else is reported as -5.
        int msdkErrorCode = -5;
        MLog.i("Get phone location fail, errorCode:" + errorCode);
        switch (errorCode) {
            case 0:
                msdkErrorCode = -4;
                break;
            case 1:
                msdkErrorCode = -11;
                break;
            case 2:
                msdkErrorCode = -6;
                break;
            default:
                break;
        }
        Lbs.locationFail(reqType, msdkErrorCode);
    }
}

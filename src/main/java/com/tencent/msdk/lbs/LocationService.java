/*
 * Singleton created by Init from the activity's application context. It refreshes the cell and
 * Wi-Fi lists and then requests location updates from one provider, with a timeout. startLocating
 * is the only entry point; it fills both lists before choosing a provider, so they are current
 * even when locating fails. It passes results to the MSDKLBSListener through an
 * MSDKLocationListener. getInstance returns null until Init has run.
 */
package com.tencent.msdk.lbs;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.lbs.reflection.TelephonyManagerReflection;

import java.util.List;
import java.util.Vector;

/**
 * Gets one location fix and the cells and Wi-Fi networks around the device. Errors go to
 * MSDKLBSListener.onError: 0 when no provider is enabled, 1 when the request is refused for want
 * of permission, 2 when no fix comes within LOCATION_TIMEOUT_MS.
 */
class LocationService {
    /**
     * 30 000 ms; once it has passed, the updates are removed and error 2 is reported.
     */
    private static final long LOCATION_TIMEOUT_MS = 30 * 1000;
    private static LocationService instance;

    private final LocationManager locationManager;
    private final TelephonyManager telephonyManager;
    private final WifiManager wifiManager;
    /**
     * Bound to the main looper, the same looper the location callbacks run on, so the timeout and
     * the fix are handled on one thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reused across calls: each start clears them, and the getters hand out these live vectors
     * rather than copies.
     */
    private final Vector<MSDKCellInfo> cellInfoList = new Vector<MSDKCellInfo>();
    private final Vector<MSDKWiFiInfo> wifiInfoList = new Vector<MSDKWiFiInfo>();

    private LocationService(Context context) {
        // The services come from the application context, so the singleton holds no activity.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static void Init(Activity activity) {
        instance = new LocationService(activity.getApplicationContext());
    }

    public static LocationService getInstance() {
        return instance;
    }

    public Vector<MSDKCellInfo> getCellInfoList() {
        return cellInfoList;
    }

    public Vector<MSDKWiFiInfo> getWifiInfoList() {
        return wifiInfoList;
    }

    public void startLocating(final MSDKLBSListener lbsListener) {
        refreshCellInfoList();
        refreshWifiInfoList();

        String provider;
        // The network provider is preferred. With only GPS enabled, GPS is used. With neither, the
        // listener gets error 0 and nothing is registered.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else {
            MLog.e("no location provider enabled");
            lbsListener.onError(0);
            return;
        }

        final MSDKLocationListener locationListener = new MSDKLocationListener(lbsListener, locationManager);
        try {
            // A minimum time and distance of 0 ask for every update, and the callbacks run on the
            // main looper.
            locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Thrown when location permission is missing; the listener gets error 1 and no timeout
            // is posted.
            MLog.e(e);
            lbsListener.onError(1);
            return;
        }
        // Posted only after a successful request; when it runs, it unregisters the listener before
        // reporting error 2.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                locationManager.removeUpdates(locationListener);
                lbsListener.onError(2);
            }
        }, LOCATION_TIMEOUT_MS);
    }

    /**
     * Builder results may be null; MSDKLBSListener skips those entries.
     */
    private void refreshCellInfoList() {
        // Cleared first, so a failure below leaves only the entries this call gathered.
        cellInfoList.clear();
        try {
            // One builder serves every entry: the operator is set once, and each cell's data is
            // set before that cell is built.
            MSDKCellInfo.Builder builder = new MSDKCellInfo.Builder().setOperator(telephonyManager.getNetworkOperator());
            List<CellInfo> allCellInfo = telephonyManager.getAllCellInfo();
            if (allCellInfo != null) {
                for (CellInfo cellInfo : allCellInfo) {
                    cellInfoList.add(builder.setCellInfo(cellInfo).build());
                }
            }
            CellLocation cellLocation = telephonyManager.getCellLocation();
            if (cellLocation != null) {
                // The serving cell's location is built with buildCurrent, apart from the scanned
                // cells.
                cellInfoList.add(builder.setLocation(cellLocation).buildCurrent());
            }
            // Neighbours come through a reflection helper, and a null list adds nothing.
            List<NeighboringCellInfo> neighbours = TelephonyManagerReflection.getNeighboringCellInfo(telephonyManager);
            if (neighbours != null) {
                for (NeighboringCellInfo neighbour : neighbours) {
                    cellInfoList.add(builder.setCellInfo(neighbour).build());
                }
            }
        } catch (Exception e) {
            // Any exception, such as a refusal for want of permission, ends the refresh and keeps
            // the entries added so far.
            MLog.e(e);
        }
    }

    private void refreshWifiInfoList() {
        wifiInfoList.clear();
        try {
            // Each scan result becomes its BSSID and its level; a null list leaves the list empty.
            List<ScanResult> scanResults = wifiManager.getScanResults();
            if (scanResults != null) {
                for (ScanResult scanResult : scanResults) {
                    wifiInfoList.add(new MSDKWiFiInfo(scanResult.BSSID, scanResult.level));
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }
}

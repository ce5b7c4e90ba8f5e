/*
 * Bridges a LocationManager subscription to an MSDKLBSListener as a one-shot. The first fix
 * unsubscribes this listener and is forwarded as a success with code 1, while status and provider
 * changes are only logged.
 */
package com.tencent.msdk.lbs;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.tencent.msdk.framework.mlog.MLog;

class MSDKLocationListener implements LocationListener {

    private final LocationManager locationManager;
    private final MSDKLBSListener msdklbsListener;

    public  MSDKLocationListener(MSDKLBSListener lbsListener , LocationManager locManager) {
        locationManager = locManager;
        msdklbsListener = lbsListener;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        MLog.d(" MSDKLocationListener onStatusChanged : " + provider + " , " + status);
    }

    @Override
    public void onProviderEnabled(String provider) {
        MLog.d(" MSDKLocationListener onProviderEnabled : " + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        MLog.d(" MSDKLocationListener onProviderDisabled : " + provider);
    }

    @Override
    public void onLocationChanged(Location location) {
        MLog.d(" MSDKLocationListener onLocationChanged, " +
                "Longitude ： " + location.getLongitude()  + ", " + "Latitude : " + location.getLatitude());
        // Removing updates before forwarding stops later fixes from arriving. The result itself is
        // still guarded by the MSDKLBSListener flag, so a fix racing an error is reported at most
        // once.
        locationManager.removeUpdates(this);
        if (msdklbsListener != null && msdklbsListener.canCallback()) {
            msdklbsListener.onSuccess(1, location);
        }
    }
}

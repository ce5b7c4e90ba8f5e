/*
 * Requests the device location for a caller-supplied type, asking for location permission first
 * when neither coarse nor fine access is held. getLocationInfo either starts LocationService with
 * an MSDKLBSListener for that type, or launches a permission request that carries the type in two
 * places: added to the request code and as the extra text. When the permission dialog closes,
 * onRequestPermissionResult rebuilds the type from the extra, checks it against the request code,
 * and calls getLocationInfo again if fine or coarse access is now granted. Otherwise it shows a
 * toast whose text comes from a string resource or a built-in fallback. Both entry points read the
 * current activity from MSDKEnv and return early when it is null.
 */
package com.tencent.msdk.lbs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.msdk.framework.MSDKEnv;
import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.framework.permission.PermissionChecker;

/**
 * 重构的LBS
 *
 */
public class LbsRefactor {
    //requestCode基数，实际requestCode为基数加上type
    private static int request_code_base = 10101000;

    /**
     * 发起lbs请求
     */
    public static void getLocationInfo(int type)
    {
        Activity activity = MSDKEnv.getInstance().currentActivity;
        if (activity == null)
        {
            MLog.e("MSDKEnv.getInstance().currentActivity is null, return");
            return;
        }
        // Either permission is enough to locate; a request is made only when both are missing.
        boolean hasCoarsePermission = PermissionChecker.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean hasFinePermission = PermissionChecker.checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        MLog.i("hasCoarsePermission = " + hasCoarsePermission);
        MLog.i("hasFinePermission = " + hasFinePermission);
        if (!hasCoarsePermission && !hasFinePermission) //COARSE和FINE均未授权时弹出申请授权框
        {
            // Only the fine permission is requested; the extra string lets the callback recover
            // the type.
            PermissionChecker.requestPermissions(
                    activity,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    request_code_base+type,
                    ""+ type);
        }
        else
        {
            // Init is called before getInstance so the service uses the current activity.
            LocationService.Init(activity);
            LocationService.getInstance().startLocating( new MSDKLBSListener(type));
        }
    }

    /**
     * 取到授权结果，在授权框消失后回调该方法
     */
    public static void onRequestPermissionResult(int requestCode, String extra, String permissions[], int[] grantResults)
    {
        MLog.i("onRequestPermissionResult:requestCode=" + requestCode + " extra=" + extra);
        try {
            //extra字段转换成type
            int type = Integer.parseInt(extra);

            // Other request codes are ignored; with extra "3", only code 10101003 is handled.
            if (requestCode == (request_code_base+type)) {
                Activity activity = MSDKEnv.getInstance().currentActivity;
                if(activity == null)
                {
                    MLog.e("MSDKEnv.getInstance().currentActivity is null!");
                    return;
                }
                boolean fineLocationAllowed = false; // 精确定位权限授权结果
                // Stops at the first fine-location entry whose result is granted.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        fineLocationAllowed = true;
                        break;
                    }
                }
                //粗略定位权限检查
                boolean coarseLocationAllowed = PermissionChecker.checkPermission(activity,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION);

                //重新定位
                if (fineLocationAllowed || coarseLocationAllowed) {
                    // Retrying rechecks permissions and, since one is now held, starts locating.
                    getLocationInfo(type);

                } else {
                    //Toast提示
                    Toast.makeText(activity, getLbsTips(activity), Toast.LENGTH_SHORT).show();
                }
            }
        }
        catch (NumberFormatException e)
        {
            MLog.i("onRequestPermissionResult NumberFormatException");
            MLog.e(e);
        }
    }

    /**
     * 从资源中提取Toast提示语
     */
    private static String getLbsTips(Context context) {
        String lbsTips = null;
        if (null != context) {
            Resources mResources = context.getResources();
            // getIdentifier returns 0 when the app package has no such string resource.
            int resIdentifier = mResources.getIdentifier("msdk_open_lbs_tips", "string", context.getPackageName());
            // 资源不存在时使用默认提示语
            if (resIdentifier != 0) {
                lbsTips = mResources.getString(resIdentifier);
            }
        } else {
            MLog.w("context is null");
        }
        // Covers a null context, a missing resource and an empty resource string.
        if (TextUtils.isEmpty(lbsTips)) {
            lbsTips = "请在设置中开启位置权限";
        }
        return lbsTips;
    }
}

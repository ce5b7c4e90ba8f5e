/*
 * Static helpers for the policy activity: reading this activity's manifest meta-data, starting an
 * activity by class name, reading an asset into bytes, showing toasts, reading the debug flag,
 * checking for a result file and checking manifest-declared permissions. Lookups that fail are
 * logged and become defaults (an empty Bundle, null bytes, false) instead of throwing.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MSDKPolicyHelper {
    public static final String LOG_TAG = "MSDKPolicyActivity";
    public static final String MSDK_POLICY_DEBUG = "MSDK_POLICY_DEBUG";
    public static final String IS_MSDK_V5 = "IS_MSDK_V5";


    // 从Activity的AndroidManifest.xml中获取meta-data
    // Get meta-data from the AndroidManifest.xml of the Activity
    public static Bundle getMetaDataInActivity(Context context) {
        try {
            ActivityInfo info = ((Activity) context).getPackageManager().getActivityInfo(((Activity) context).getComponentName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (Exception e) {
            MSDKPolicyLog.e("getMetaDataInActivity : " + e.getMessage());
        }

        return new Bundle();
    }

    /**
     * Any failure, such as an unknown or null class name, is only logged, and no activity starts.
     */
    public static void gotoActivityByName(Context context, String targetActivity, Intent intentData) {
        MSDKPolicyLog.d("gotoActivityByName : " + targetActivity);
        try {
            Class<?> c = Class.forName(targetActivity);
            Intent intent = new Intent(context, c);
            intent.putExtras(intentData);
            context.startActivity(intent);
        } catch (Exception e) {
            MSDKPolicyLog.d("gotoActivityByName : " + e.getMessage());
        }
    }

    /**
     * Returns null if the asset can't be opened; otherwise the buffer is sized from available()
     * and filled by a single read call.
     */
    public static byte[] readFileFromAssets(Context context, String filePath) {
        InputStream is = null;
        byte[] buffer = null;
        try {
            is = context.getAssets().open(filePath);
            int length = is.available();
            buffer = new byte[length];
            if (is.read(buffer) == -1) {
                MSDKPolicyLog.e("read from asset error");
            }
        } catch (IOException e) {
            MSDKPolicyLog.e("readFileFromAssets : " + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    MSDKPolicyLog.e("readFileFromAssets : " + e.getMessage());
                }
            }
        }

        return buffer;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }


    public static boolean isDebug(Context context) {
        return getMetaDataInActivity(context).getBoolean(MSDK_POLICY_DEBUG, false);
    }

    /**
     * IS_MSDK_V5 defaults to true. Example: "result.dat" that is not already an existing file path
     * is looked up in the files directory for V5, or at the database path for V3.
     */
    public static boolean isFileExist(Context context, String fileName) {
        File file;
        boolean isMSDKV5 = getMetaDataInActivity(context).getBoolean(IS_MSDK_V5, true);
        if (isMSDKV5) {
            file = getAbsoluteFilePathV5(context, fileName);
        } else {
            file = getAbsoluteFilePathV3(context, fileName);
        }

        return file.exists();
    }

    /**
     * A fileName that already names an existing file is used as given; otherwise it is resolved as
     * a database path.
     */
    private static File getAbsoluteFilePathV3(Context context, String fileName) {
        File file = new File(fileName);
        if (!file.isFile()) {
            String fileDir = context.getDatabasePath(fileName).toString();
            file = new File(fileDir);
        }
        return file;
    }

    /**
     * A fileName that already names an existing file is used as given; otherwise it is resolved
     * inside the app's files directory.
     */
    private static File getAbsoluteFilePathV5(Context context, String fileName) {
        File file = new File(fileName);
        if (!file.isFile()) {
            String fileDir = context.getFilesDir().toString() + File.separator + fileName;
            file = new File(fileDir);
        }
        return file;
    }


    /**
     * Returns true only when the exact string is among the app's requested permissions; a failed
     * lookup or a null list gives false.
     */
    public static boolean hasPermissionInManifest(Context context, String permission) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = packageInfo.requestedPermissions;
            if (requestedPermissions != null) {
                for (String p : requestedPermissions) {
                    if (p.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            MSDKPolicyLog.e("hasPermissionInManifest : " + e.getMessage());
        }
        return false;
    }
}

/*
 * Process-wide holder of the activity and application the SDK works with, plus its version
 * strings.
 */
package com.tencent.msdk.framework;

import android.app.Activity;
import android.app.Application;

/**
 * The SDK's environment. The game sets currentActivity and application when it starts the SDK.
 */
public class MSDKEnv {
    private static final String MSDK_VERSION = "5.0.0";
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final MSDKEnv instance = new MSDKEnv();

    public Activity currentActivity;
    public Application application;

    public static MSDKEnv getInstance() {
        return instance;
    }

    /**
     * The app's versionName, or "" when it cannot be read.
     */
    public String getAppVersion() {
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any exception gives "", including the one thrown when application has not been set
            // yet.
            return "";
        }
    }

    public String getMSDKVersion() {
        return MSDK_VERSION;
    }
}

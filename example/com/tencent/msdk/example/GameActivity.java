/*
 * Game activity stub that hands itself and its application to MSDKEnv on create and passes every
 * permission answer on to PermissionChecker.
 */
package com.tencent.msdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.msdk.framework.MSDKEnv;
import com.tencent.msdk.framework.permission.PermissionChecker;

/**
 * The game's activity, which the policy screen starts once consent and permissions are settled.
 * It starts the SDK's environment and forwards permission answers to it.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MSDKEnv.getInstance().currentActivity = this;
        MSDKEnv.getInstance().application = getApplication();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forward, answers to requests made through PermissionChecker never reach
        // LbsRefactor, and their stored extras are never removed.
        PermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

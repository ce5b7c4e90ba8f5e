/*
 * Gates entry to a target activity, named in this activity's manifest meta-data, behind a
 * privacy-policy consent screen and then a runtime-permission screen. onCreate resets stored
 * consent when the policy version in meta-data has risen. It then checks whether the permission
 * HTML asset has content, builds the permission list and wires the policy layout before deciding
 * which screen to show. Consent and a "permission confirmed" flag persist in one private
 * SharedPreferences file. requiredPermissions is shared mutable state that every grant check
 * shrinks. Accepted flows end by starting the target with this activity's intent extras and
 * finishing; the reject and quit buttons finish without navigating.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * 隐私权限集成到MSDK
 *
 */
/**
 * Integrate privacy and permission into MSDK
 *
 */
public class MSDKPolicyActivity extends Activity {
    /**
     * 存放当前版本是否已经同意协议的key
     */
    /**
     * Key that stores whether the current version has agreed to the agreement
     */
    private static final String MSDK_POLICY_ALLOWED_KEY = "MSDK_POLICY_ALLOWED";

    /**
     * Preference key set when the user confirms the first permission screen; with all permissions
     * already granted, shouldShowPolicyLayout goes straight to the target only if this flag is
     * true.
     */
    private static final String MSDK_PERMISSION_CONFIRMED = "MSDK_PERMISSION_CONFIRMED";

    /**
     * 协议SharedPreferences文件名
     */
    /**
     * Agreement SharedPreferences file name
     */
    private static final String MSDK_POLICY_PREFERENCES = "MSDK_POLICY_PREFERENCES";
    /**
     * Used both as an int meta-data key and as a preference key, so the manifest version can be
     * compared with the last version stored.
     */
    private static final String MSDK_POLICY_VERSION_KEY = "MSDK_POLICY_VERSION";
    /**
     * 获取targetActivity信息key
     */
    /**
     * Get the targetActivity information key
     */
    private static final String MSDK_POLICY_TARGET_ACTIVITY_KEY = "MSDK_POLICY_TARGET_ACTIVITY";
    /**
     * Meta-data key naming a file; if that file exists, shouldShowPolicyLayout treats it like
     * stored consent.
     */
    private static final String MSDK_RESULT_FILE_NAME_KEY = "MSDK_RESULT_FILE_NAME";

    /**
     * onRequestPermissionsResult ignores results carrying any other request code.
     */
    private static final int MSDK_PERMISSION_REQUEST_CODE = 10000;
    /**
     * 隐私协议文本(assets目录)
     */
    /**
     * Privacy policy (text)
     */
    private static final String MSDK_POLICY_CONTENT_FILE = "msdk_policy_content.html";

    /**
     * Also decides whether permission screens appear at all: if this asset can't be opened or
     * reports zero bytes, every permission step is skipped.
     */
    private static final String MSDK_PERMISSION_CONTENT_FILE = "msdk_permission_content.html";

    /**
     * Null when the meta-data entry is absent, because Bundle.getString returns null for a missing
     * key.
     */
    private String targetActivityName;

    /**
     * Holds the configured permissions that the manifest declares; entries are removed whenever
     * they are found granted, so it ends up holding only pending ones.
     */
    private ArrayList<String> requiredPermissions = new ArrayList<String>();
    /**
     * Written only by requestPermissions from its latest check, and read by the second layout's
     * confirm handler to decide whether to show a toast.
     */
    private boolean isAllGranted = false;
    /**
     * Defaults to false, and stays false if checkPermissionContent catches an exception.
     */
    private boolean isPermissionContentEmpty;

    MSDKPolicyLayout policyLayout;
    MSDKPermissionLayout permissionLayout;
    /**
     * Created lazily, and only after a permission request ends without every permission granted.
     */
    private MSDKPermissionLayoutSecond permissionLayoutSecond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logging is set up from the debug meta-data flag before any other step logs.
        MSDKPolicyLog.init(MSDKPolicyHelper.isDebug(MSDKPolicyActivity.this));
        targetActivityName = MSDKPolicyHelper.getMetaDataInActivity(this).getString(MSDK_POLICY_TARGET_ACTIVITY_KEY);
        MSDKPolicyLog.d("MSDK_POLICY_TARGET_ACTIVITY : " + targetActivityName);
        super.onCreate(savedInstanceState);
        // Must run before shouldShowPolicyLayout reads the allowed flag, so a raised policy
        // version brings the policy screen back.
        resetAllowedFlagIfVersionUpdate();

        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // On API 28 and above, lets content draw into the display cutout and hides the status and
        // navigation bars for immersive full screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }

        // The layout is resolved by name at run time, and it must be set before the init methods
        // call findViewById.
        int policyActivityId = MSDKPolicyResourceUtil.getLayoutId(this, "activity_msdk_policy");
        setContentView(policyActivityId);
        MSDKPolicyTDMHelper.init(this);
        MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("onCreate"));
        // Order matters: the content flag and the filtered list must be ready before
        // shouldShowPolicyLayout uses them, and the policy layout must exist before anything can
        // hide it.
        checkPermissionContent();
        initPermissionsList();
        initPolicyLayout();
        shouldShowPolicyLayout();
    }

    /**
     * If the check throws, the flag keeps its previous value of false.
     */
    private void checkPermissionContent() {
        try {
            isPermissionContentEmpty = isPermissionContentEmpty(this);
        } catch (Exception e) {
            MSDKPolicyLog.d("permission content is empty");
        }
        MSDKPolicyLog.d("isPermissionContentEmpty: " + isPermissionContentEmpty);
    }

    private void initPermissionsList() {
        MSDKPolicyLog.i("initPermissionsList");
        int permissionListArrayID = MSDKPolicyResourceUtil.getArrayId(this, "msdk_permission_list");
        // An id of 0 means the array resource is not defined, which leaves an empty list.
        if (permissionListArrayID != 0) {
            String[] permissions = getResources().getStringArray(permissionListArrayID);
            requiredPermissions = new ArrayList<>(Arrays.asList(permissions));
            MSDKPolicyLog.d("initPermissionsList with configured permission: " + requiredPermissions);

            // Iterates the original array while removing from the copy, which avoids modifying the
            // list being looped; configured permissions that the manifest doesn't declare are
            // dropped.
            for (String permission : permissions) {
                if (!MSDKPolicyHelper.hasPermissionInManifest(MSDKPolicyActivity.this, permission)) {
                    requiredPermissions.remove(permission);
                }
            }
        } else {
            requiredPermissions = new ArrayList<>();
        }

        MSDKPolicyLog.d("initPermissionList permissions after filter: " + requiredPermissions);
    }

    /**
     * Picks the first screen. Without consent or the result file, nothing happens here and the
     * policy layout stays. With either, an empty permission asset goes straight to the target.
     * Otherwise pending permissions open the permission layout, and if all are granted, the stored
     * confirmation decides between the target and the permission layout. Example: consent stored,
     * list [CAMERA] already granted, confirmation false → permission layout.
     */
    private void shouldShowPolicyLayout() {
        MSDKPolicyLog.i("shouldShowPolicyLayout");
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(MSDK_POLICY_PREFERENCES,
                Context.MODE_PRIVATE);
        boolean isPolicyAllowed = preferences.getBoolean(MSDK_POLICY_ALLOWED_KEY, false);
        if (isPolicyAllowed) {
            MSDKPolicyTDMHelper.enableDeviceInfo(true);
        }

        String msdkResultFileName = MSDKPolicyHelper.getMetaDataInActivity(MSDKPolicyActivity.this).getString(MSDK_RESULT_FILE_NAME_KEY);
        MSDKPolicyLog.d("MSDK_RESULT_FILE_NAME : " + msdkResultFileName);
        boolean isFileExist = false;
        // A null or empty file name skips the file check, leaving isFileExist false.
        if (msdkResultFileName != null && msdkResultFileName.length() > 0) {
            isFileExist = (MSDKPolicyHelper.isFileExist(MSDKPolicyActivity.this, msdkResultFileName));
        }

        MSDKPolicyLog.d("policy allowed: " + isPolicyAllowed + ", file exists: " + isFileExist);

        Map<String, String> events = MSDKPolicyTDMHelper.getEventMap("shouldShowPolicyLayout");
        MSDKPolicyTDMHelper.reportEvent(events);

        boolean isPermissionConfirmClick = preferences.getBoolean(MSDK_PERMISSION_CONFIRMED, false);

        if (isPolicyAllowed || isFileExist) {
            // check permission
            if (isPermissionContentEmpty) {
                MSDKPolicyLog.d("permission content is empty, navigate to target activity");
                navigateTargetActivity();
            } else {
                String[] permissionArray = requiredPermissions.toArray(new String[requiredPermissions.size()]);
                // An empty list short-circuits the check; otherwise checkPermissionAllGranted also
                // removes already granted entries from requiredPermissions.
                if (!requiredPermissions.isEmpty() && !checkPermissionAllGranted(permissionArray)) {
                    MSDKPolicyLog.d("shouldShowPolicyLayout - not all permission granted, go to permission layout");
                    initPermissionLayout();
                } else {
                    MSDKPolicyLog.d("shouldShowPolicyLayout - all permission already granted");
                    if (isPermissionConfirmClick) {
                        navigateTargetActivity();
                    } else {
                        initPermissionLayout();
                    }
                }
            }
        }
    }

    /**
     * The target receives this activity's intent extras. gotoActivityByName only logs failures, so
     * this activity finishes even when no target starts.
     */
    private void navigateTargetActivity() {
        Map<String, String> events = MSDKPolicyTDMHelper.getEventMap("navigateTargetActivity");
        MSDKPolicyTDMHelper.reportEvent(events);
        MSDKPolicyHelper.gotoActivityByName(MSDKPolicyActivity.this, targetActivityName,
                MSDKPolicyActivity.this.getIntent());
        MSDKPolicyActivity.this.finish();
    }

    /**
     * Confirming stores consent and then either goes to the target or swaps to the permission
     * layout; rejecting stores nothing, so the policy shows again on the next launch.
     */
    private void initPolicyLayout() {
        MSDKPolicyLog.i("initPolicyLayout");
        int policyLayoutID = MSDKPolicyResourceUtil.getId(this, "msdk_policy_layout");
        policyLayout = findViewById(policyLayoutID);
        policyLayout.setOnClickListener(new MSDKPolicyLayout.OnClickListener() {
            @Override
            public void onRejectBtnClick() {
                MSDKPolicyTDMHelper.enableDeviceInfo(false);
                MSDKPolicyLog.i("initPolicyLayout - user click reject button");

                Map<String, String> events = MSDKPolicyTDMHelper.getEventMap("PolicyLayout-onRejectBtnClick");
                MSDKPolicyTDMHelper.reportEvent(events);

                policyLayout.onDestroy();
                MSDKPolicyActivity.this.finish();
            }

            @Override
            public void onConfirmBtnClick() {
                MSDKPolicyTDMHelper.enableDeviceInfo(true);
                MSDKPolicyLog.i("initPolicyLayout - user click confirm button");
                Map<String, String> event = MSDKPolicyTDMHelper.getEventMap("PolicyLayout-onConfirmBtnClick");
                MSDKPolicyTDMHelper.reportEvent(event);
                SharedPreferences prefs = getApplicationContext().getSharedPreferences(MSDK_POLICY_PREFERENCES,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(MSDK_POLICY_ALLOWED_KEY, true);
                // apply writes to disk asynchronously, but later reads in this process already see
                // the new value.
                editor.apply();

                // Same shortcut as in shouldShowPolicyLayout: with no permission content, the
                // permission screens are skipped.
                if (isPermissionContentEmpty) {
                    MSDKPolicyLog.d("permission content is empty, navigate to target activity");
                    navigateTargetActivity();
                } else {
                    if (policyLayout != null) {
                        policyLayout.setLayoutVisibility(View.INVISIBLE);
                    }
                    if (permissionLayout != null) {
                        permissionLayout.setLayoutVisibility(View.VISIBLE);
                    } else {
                        // initPermissionLayout assigns permissionLayout, so it is non-null for the
                        // next call.
                        initPermissionLayout();
                        permissionLayout.setLayoutVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // A missing asset yields an empty string, so the layout gets empty content rather than
        // null.
        String htmlContent = readFromHtml(MSDKPolicyActivity.this, MSDK_POLICY_CONTENT_FILE);
        policyLayout.setPolicyContentWithHtml(htmlContent);
    }

    /**
     * Shown after a request that did not grant everything: quit finishes, settings opens the
     * system page, and confirm requests the pending permissions again.
     */
    private void initPermissionSecondLayout() {
        MSDKPolicyLog.i("initPermissionSecondLayout");
        int permissionLayoutSecondId = MSDKPolicyResourceUtil.getId(this, "msdk_perimission_layout_second");
        permissionLayoutSecond = findViewById(permissionLayoutSecondId);
        permissionLayoutSecond.setVisibility(View.VISIBLE);
        permissionLayoutSecond.setOnClickListener(new MSDKPermissionLayoutSecond.OnClickListener() {
            @Override
            public void onQuitBtnClick() {
                MSDKPolicyLog.i("initPermissionSecondLayout - user click quit button");
                Map<String, String> events = MSDKPolicyTDMHelper.getEventMap("PermissionSecondLayout-onQuitBtnClick");
                MSDKPolicyTDMHelper.reportEvent(events);
                permissionLayoutSecond.onDestroy();
                MSDKPolicyActivity.this.finish();
            }

            @Override
            public void onSettingBtnClick() {
                MSDKPolicyLog.i("initPermissionSecondLayout - user click setting button");
                Map<String, String> event = MSDKPolicyTDMHelper.getEventMap("PermissionSecondLayout-onSettingBtnClick");
                MSDKPolicyTDMHelper.reportEvent(event);

                // Opens the system app-details page for this package, where permissions can be
                // granted by hand; this activity stays open behind it.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }

            @Override
            public void onConfirmBtnClick() {
                MSDKPolicyLog.i("initPermissionSecondLayout - user click confirm button");
                // Stays disabled until onRequestPermissionsResult re-enables it.
                MSDKPolicyActivity.this.permissionLayoutSecond.enableConfirmButton(false);
                Map<String, String> event = MSDKPolicyTDMHelper.getEventMap("PermissionSecondLayout-onConfirmBtnClick");
                MSDKPolicyTDMHelper.reportEvent(event);

                String[] permissionArray = requiredPermissions.toArray(new String[requiredPermissions.size()]);
                requestPermissions(permissionArray);

                int msgID = MSDKPolicyResourceUtil.getStringId(MSDKPolicyActivity.this,
                        "msdk_permission_layout_second_request_permission_msg");
                String requestPermissionMessage = MSDKPolicyActivity.this.getResources().getString(msgID);
                // isAllGranted was just set by requestPermissions when the list is non-empty;
                // while permissions remain missing, a toast accompanies the system dialog.
                if (!isAllGranted) {
                    MSDKPolicyHelper.showToast(MSDKPolicyActivity.this, requestPermissionMessage);
                }
            }
        });

        String htmlContent = readFromHtml(MSDKPolicyActivity.this, MSDK_PERMISSION_CONTENT_FILE);
        permissionLayoutSecond.setPermissionContentWithHtml(htmlContent);
    }

    /**
     * Hides the policy layout and shows the first permission layout, whose confirm button stores
     * the confirmation and then requests the pending permissions.
     */
    private void initPermissionLayout() {
        MSDKPolicyLog.i("initPermissionLayout");
        Map<String, String> events = MSDKPolicyTDMHelper.getEventMap("initPermissionLayout");
        MSDKPolicyTDMHelper.reportEvent(events);
        if (policyLayout != null) {
            policyLayout.setVisibility(View.INVISIBLE);
        }
        int permissionLayoutId = MSDKPolicyResourceUtil.getId(this, "msdk_perimission_layout");
        permissionLayout = findViewById(permissionLayoutId);
        permissionLayout.setVisibility(View.VISIBLE);
        permissionLayout.setOnClickListener(new MSDKPermissionLayout.OnClickListener() {
            @Override
            public void onConfirmBtnClick() {
                SharedPreferences prefs = getApplicationContext().getSharedPreferences(MSDK_POLICY_PREFERENCES,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Stored before the request, so a later launch that finds every permission granted
                // goes straight to the target.
                editor.putBoolean(MSDK_PERMISSION_CONFIRMED, true);
                editor.apply();
                MSDKPolicyLog.i("initPermissionLayout - user click confirm button");
                Map<String, String> events = MSDKPolicyTDMHelper.getEventMap("PermissionLayout-onConfirmBtnClick");
                MSDKPolicyTDMHelper.reportEvent(events);
                String[] permissionArray = requiredPermissions.toArray(new String[requiredPermissions.size()]);
                requestPermissions(permissionArray);
            }
        });

        String htmlContent = readFromHtml(MSDKPolicyActivity.this, MSDK_PERMISSION_CONTENT_FILE);
        permissionLayout.setPermissionContentWithHtml(htmlContent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MSDKPolicyLog.d("onRequestPermissionsResult requestCode : " + requestCode);
        MSDKPolicyLog.d("onRequestPermissionsResult permissions : " + Arrays.toString(permissions));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        /**
         *若是在权限弹窗中，用户勾选了不再提示且拒绝授予权限。
         *则此方法将不会被回调（grantResults为空），
         *需要在PermissionLayoutSecond继续弹窗提醒用户进入设置页打开权限
         */
        /**
         * If the user chooses not to remind and refuse to grant permission in the permission pop-up window.
         * Then this method will not be called back (grantResults is empty),
         * Need to continue pop-up in PermissionLayoutSecond to remind the user to enter the settings page to open the permissions
         */
        if (requestCode == MSDK_PERMISSION_REQUEST_CODE) {
            // This local shadows the field of the same name, so the field is not changed here.
            boolean isAllGranted = true;
            if (grantResults.length > 0) {
                int position = 0;
                // grantResults lines up with permissions by index, and each granted permission is
                // removed from the pending list. Example: permissions [A, B], results [GRANTED,
                // DENIED] → list [B], not all granted → second layout.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                    } else {
                        requiredPermissions.remove(permissions[position]);
                    }
                    position++;
                }
            } else {
                // An empty result array is handled as not granted.
                isAllGranted = false;
            }

            Map<String, String> eventInfo = MSDKPolicyTDMHelper.getEventMap("onRequestPermissionsResult");
            eventInfo.put("permissionsPending", requiredPermissions.toString());
            MSDKPolicyTDMHelper.reportEvent(eventInfo);

            if (isAllGranted) {
                MSDKPolicyLog.d("onRequestPermissionsResult - all permission granted");
                navigateTargetActivity();
            } else {
                MSDKPolicyLog.d("onRequestPermissionsResult - not all granted, go to PermissionLayoutSecond");
                // The second layout is created once and reused on later denials.
                if (permissionLayoutSecond != null) {
                    permissionLayoutSecond.setLayoutVisibility(View.VISIBLE);
                } else {
                    initPermissionSecondLayout();
                    permissionLayoutSecond.setLayoutVisibility(View.VISIBLE);
                }

                // Re-enable the confirm button that was disabled while permissions were requested
                permissionLayoutSecond.enableConfirmButton(true);
                // Hides the first permission layout so only the second one is visible.
                if (permissionLayout != null) {
                    permissionLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * An empty array goes straight to the target. Otherwise the check prunes granted entries from
     * requiredPermissions, and only those left are requested. Example: called with [A, B] while A
     * is already granted → the dialog asks for B only.
     */
    private void requestPermissions(String[] permissions) {
        MSDKPolicyLog.d("requestPermissions: " + Arrays.toString(permissions));
        if (permissions.length == 0) {
            navigateTargetActivity();
        } else {
            isAllGranted = checkPermissionAllGranted(permissions);
            if (isAllGranted) {
                navigateTargetActivity();
            } else {
                // Request only the permissions that are still pending
                String[] permissionArray = requiredPermissions.toArray(new String[requiredPermissions.size()]);
                ActivityCompat.requestPermissions(this, permissionArray, MSDK_PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * Returns true only if every given permission is granted now, and an empty array gives true.
     * As a side effect it removes granted entries from requiredPermissions and reports the rest.
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        MSDKPolicyLog.d("checkPermissionAllGranted: " + Arrays.toString(permissions));

        boolean isAllGranted = true;

        // 检查是否获取该权限
        // Check whether the permission is obtained
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
            } else {
                requiredPermissions.remove(permission);
            }
        }

        Map<String, String> events = MSDKPolicyTDMHelper.getEventMap("checkPermissionAllGranted");
        events.put("permissionsPending", requiredPermissions.toString());
        MSDKPolicyTDMHelper.reportEvent(events);
        return isAllGranted;
    }

    /**
     * Decodes the bytes with the platform default charset; when readFileFromAssets returns null,
     * the result is an empty string.
     */
    private String readFromHtml(Context context, String fileName) {
        MSDKPolicyLog.d("readFromHtml with filename: " + fileName);
        String fileContentString;
        byte[] fileContentBytes = MSDKPolicyHelper.readFileFromAssets(context, fileName);
        if (fileContentBytes == null) {
            fileContentString = "";
        } else {
            fileContentString = new String(fileContentBytes);
        }

        return fileContentString;
    }

    /**
     * Returns true when the asset can't be opened or reports zero available bytes; the stream is
     * closed in finally either way.
     */
    private boolean isPermissionContentEmpty(Context context) {
        MSDKPolicyLog.d("check if permission content valid");
        boolean isEmpty = true;
        InputStream is = null;
        try {
            is = context.getAssets().open(MSDK_PERMISSION_CONTENT_FILE);
            if (is.available() > 0) {
                isEmpty = false;
            }
        } catch (IOException e) {
            MSDKPolicyLog.e("exception when check " + MSDK_PERMISSION_CONTENT_FILE + e.getMessage());
            isEmpty = true;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    MSDKPolicyLog.e("close input stream failed with error: " + e.getMessage());
                }
            }
        }

        return isEmpty;
    }

    @Override
    protected void onDestroy() {
        MSDKPolicyLog.i("onDestroy");
        MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("onDestroy"));
        super.onDestroy();
        // Destroys each layout that was created, then drops all three references.
        if (policyLayout != null) {
            policyLayout.onDestroy();
        }
        if (permissionLayout != null) {
            permissionLayout.onDestroy();
        }

        if (permissionLayoutSecond != null) {
            permissionLayoutSecond.onDestroy();
        }

        policyLayout = null;
        permissionLayout = null;
        permissionLayoutSecond = null;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A strictly greater comparison: equal versions never reset consent. Example: manifest 3 vs
     * stored 2 → true; 2 vs 3 → false.
     */
    private boolean compareVersion(int policyContentVersionInManifest, int policyContentVersionInPreference) {
        return policyContentVersionInManifest > policyContentVersionInPreference;
    }

    /**
     * 如果用户同意的是旧版本协议，则重新弹出协议
     * If the user agrees to the old protocol, the protocol will pop up again
     */
    private void resetAllowedFlagIfVersionUpdate() {
        // Example: allowed true, stored version 1, manifest 2 → allowed set to false and 2 stored.
        // Any exception is logged and startup continues.
        try {
            SharedPreferences preferences = getSharedPreferences(MSDK_POLICY_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            boolean isPolicyAllowed = preferences.getBoolean(MSDK_POLICY_ALLOWED_KEY, false);
            int versionInPreference = preferences.getInt(MSDK_POLICY_VERSION_KEY, 0);
            // Bundle.getInt returns 0 for a missing key, so absent meta-data never triggers a
            // reset and stores 0.
            int versionInManifest = MSDKPolicyHelper.getMetaDataInActivity(this).getInt(MSDK_POLICY_VERSION_KEY);
            boolean needPopupPolicy = compareVersion(versionInManifest, versionInPreference);
            MSDKPolicyLog.d("isPolicyAllowed: " + isPolicyAllowed + "  versionInManifest: " + versionInManifest
                    + " versionInPreference: " + versionInPreference + " needPopupPolicy: " + needPopupPolicy);
            if (needPopupPolicy) {
                if (isPolicyAllowed) {
                    editor.putBoolean(MSDK_POLICY_ALLOWED_KEY, false);
                }
            }

            // Written on every launch, not only after a reset, so a lowered manifest version is
            // stored too.
            editor.putInt(MSDK_POLICY_VERSION_KEY, versionInManifest);
            editor.apply();
        } catch (Exception e) {
            MSDKPolicyLog.e("error and skip to continue: " + e.getMessage());
        }
    }
}

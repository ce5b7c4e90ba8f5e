/*
 * Runs MSDKPolicyActivity under Robolectric through the consent, permission request, refusal,
 * settings and version paths. The state lives in the app's MSDK_POLICY_PREFERENCES under
 * MSDK_POLICY_ALLOWED and MSDK_POLICY_VERSION, and in a msdk_policy_result file in the files
 * directory. Tests seed these before start to choose the first screen. Permission answers are
 * replayed through answer, and started activities and requested permissions are read from the
 * activity's shadow.
 */
package com.tencent.gcloud.msdk.core.policy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.tencent.msdk.example.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MSDKPolicyActivityTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * These match the values of PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
     */
    private static final int GRANTED = 0;
    private static final int DENIED = -1;
    private final Application app = RuntimeEnvironment.getApplication();

    private MSDKPolicyActivity start() {
        // The from extra lets the tests check that launch extras reach the game.
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("from", "launcher");
        return Robolectric.buildActivity(MSDKPolicyActivity.class, launch).setup().get();
    }

    private static View view(Activity activity, String idName) {
        // Ids are looked up by name as the SDK does, with the names spelled as the layouts spell
        // them, perimission included.
        return activity.findViewById(MSDKPolicyResourceUtil.getId(activity, idName));
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("MSDK_POLICY_PREFERENCES", 0);
    }

    /** The system's answer to the last permission request, delivered as Android delivers it. */
    private static void answer(Activity activity, String[] permissions, int[] results) {
        // The permission request was recorded as an activity started for result. Replying to that
        // intent lets the activity receive the names and results under the request code it used.
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    /** A new user who agrees and reaches the permission request. */
    private MSDKPolicyActivity startAndAgree() {
        // After this, a request for fine and coarse location is pending under code 10000.
        MSDKPolicyActivity activity = start();
        view(activity, "msdk_policy_confirm_btn").performClick();
        view(activity, "msdk_permission_confirm_btn").performClick();
        return activity;
    }

    @Test
    public void newUserSeesPolicyWithLinkAndRejectStoresNoConsent() {
        MSDKPolicyActivity activity = start();
        // A new user starts on the policy view, with the permission view hidden.
        assertEquals(View.VISIBLE, view(activity, "msdk_policy_layout").getVisibility());
        assertEquals(View.INVISIBLE, view(activity, "msdk_perimission_layout").getVisibility());
        CharSequence text = ((TextView) view(activity, "msdk_policy_content_tv")).getText();
        assertTrue(text.toString().contains("privacy policy"));
        // The HTML content yields exactly one link.
        assertEquals(1, ((Spanned) text).getSpans(0, text.length(), URLSpan.class).length);

        view(activity, "msdk_policy_reject_btn").performClick();
        assertTrue(activity.isFinishing());
        // Rejecting finishes the screen without storing consent or starting the game.
        assertFalse(prefs().contains("MSDK_POLICY_ALLOWED"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void consentAndAllGrantedStartsGameWithLaunchExtras() {
        MSDKPolicyActivity activity = start();
        view(activity, "msdk_policy_confirm_btn").performClick();
        // Consent is stored at the moment of agreeing, before any permission is answered.
        assertTrue(prefs().getBoolean("MSDK_POLICY_ALLOWED", false));
        assertEquals(View.INVISIBLE, view(activity, "msdk_policy_layout").getVisibility());
        assertEquals(View.VISIBLE, view(activity, "msdk_perimission_layout").getVisibility());

        view(activity, "msdk_permission_confirm_btn").performClick();
        // Both location permissions are asked for together, under code 10000.
        assertEquals(10000, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{FINE, COARSE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(FINE, COARSE);
        answer(activity, new String[]{FINE, COARSE}, new int[]{GRANTED, GRANTED});
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        // The game is started with the launch intent's extras, and the policy screen finishes.
        assertEquals("launcher", next.getStringExtra("from"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusalShowsSecondScreenWhoseConfirmAsksAgainForThePending() {
        MSDKPolicyActivity activity = startAndAgree();
        shadowOf(app).grantPermissions(COARSE);
        // Coarse granted with fine denied counts as a refusal and shows the second permission
        // view.
        answer(activity, new String[]{FINE, COARSE}, new int[]{DENIED, GRANTED});
        assertEquals(View.VISIBLE, view(activity, "msdk_perimission_layout_second").getVisibility());
        assertEquals(View.INVISIBLE, view(activity, "msdk_perimission_layout").getVisibility());
        assertFalse(activity.isFinishing());

        View confirm = view(activity, "msdk_permission_second_confirm_btn");
        confirm.performClick();
        // Only the permission still missing is asked for again.
        assertArrayEquals(new String[]{FINE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The button stays disabled while that request is open, and a toast shows the request
        // message.
        assertFalse(confirm.isEnabled());
        assertEquals(app.getString(MSDKPolicyResourceUtil.getStringId(app,
                "msdk_permission_layout_second_request_permission_msg")), ShadowToast.getTextOfLatestToast());

        answer(activity, new String[]{FINE}, new int[]{DENIED});
        // Any answer, even another refusal, enables the button again.
        assertTrue(confirm.isEnabled());
        // Results for other request codes are not the policy screen's.
        activity.onRequestPermissionsResult(1, new String[]{FINE}, new int[]{GRANTED});
        assertFalse(activity.isFinishing());
    }

    @Test
    public void secondScreenOpensAppSettingsAndQuits() {
        MSDKPolicyActivity activity = startAndAgree();
        // An empty answer counts as a refusal.
        answer(activity, new String[0], new int[0]);

        view(activity, "msdk_permission_second_setting_btn").performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Settings are opened for this app through a package URI, and the screen stays open until
        // the user quits.
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());
        assertFalse(activity.isFinishing());

        view(activity, "msdk_permission_second_quit_btn").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void returningUserSkipsPolicyAndGoesToGameOncePermissionScreenConfirmed() {
        // Stored consent at version 1 skips the policy view, but the permission view is still
        // shown once, even with both permissions granted.
        prefs().edit().putBoolean("MSDK_POLICY_ALLOWED", true).putInt("MSDK_POLICY_VERSION", 1).commit();
        shadowOf(app).grantPermissions(FINE, COARSE);
        MSDKPolicyActivity activity = start();
        assertEquals(View.INVISIBLE, view(activity, "msdk_policy_layout").getVisibility());
        assertEquals(View.VISIBLE, view(activity, "msdk_perimission_layout").getVisibility());
        assertFalse(activity.isFinishing());

        view(activity, "msdk_permission_confirm_btn").performClick();
        assertEquals(GameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A second start after that goes straight to the game and finishes.
        MSDKPolicyActivity again = start();
        assertEquals(GameActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void resultFileCountsAsConsent() throws Exception {
        // An empty file named msdk_policy_result in the files directory is enough to count as
        // consent.
        assertTrue(new File(app.getFilesDir(), "msdk_policy_result").createNewFile());
        MSDKPolicyActivity activity = start();
        assertEquals(View.VISIBLE, view(activity, "msdk_perimission_layout").getVisibility());
        assertEquals(View.INVISIBLE, view(activity, "msdk_policy_layout").getVisibility());
    }

    @Test
    public void onlyAHigherPolicyVersionAsksAgain() {
        // Stored version 0 is below 1, so consent is reset to false, the version is set to 1 and
        // the policy is shown again.
        prefs().edit().putBoolean("MSDK_POLICY_ALLOWED", true).putInt("MSDK_POLICY_VERSION", 0).commit();
        MSDKPolicyActivity activity = start();
        assertEquals(View.VISIBLE, view(activity, "msdk_policy_layout").getVisibility());
        assertFalse(prefs().getBoolean("MSDK_POLICY_ALLOWED", true));
        assertEquals(1, prefs().getInt("MSDK_POLICY_VERSION", 0));

        // A stored version above 1 keeps consent, though the stored version is rewritten to 1.
        prefs().edit().putBoolean("MSDK_POLICY_ALLOWED", true).putInt("MSDK_POLICY_VERSION", 2).commit();
        start();
        assertTrue(prefs().getBoolean("MSDK_POLICY_ALLOWED", false));
        assertEquals(1, prefs().getInt("MSDK_POLICY_VERSION", 0));
    }

    @Test
    public void helperLooksUpManifestPermissionsFilesAndMetaData() throws Exception {
        // Fine location is declared in the test app's manifest and camera is not.
        assertTrue(MSDKPolicyHelper.hasPermissionInManifest(app, FINE));
        assertFalse(MSDKPolicyHelper.hasPermissionInManifest(app, Manifest.permission.CAMERA));

        MSDKPolicyActivity activity = start();
        // An absent relative name gives false, while an absolute path outside the app's files is
        // found.
        assertFalse(MSDKPolicyHelper.isFileExist(activity, "absent"));
        File elsewhere = File.createTempFile("result", ".txt");
        assertTrue(MSDKPolicyHelper.isFileExist(activity, elsewhere.getAbsolutePath()));
        // The test app counts as a debug build.
        assertTrue(MSDKPolicyHelper.isDebug(activity));
        // A context that is not an activity has no meta-data to give.
        assertTrue(MSDKPolicyHelper.getMetaDataInActivity(app).isEmpty());
    }
}

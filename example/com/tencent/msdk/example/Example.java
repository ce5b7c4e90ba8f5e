/*
 * Drives the SDK from the host's side under Robolectric and prints what each path yields instead
 * of asserting it. policyScreens walks the consent screen, the permission request and the handoff
 * to GameActivity. signIn feeds both login result shapes into the shared LeapClient.Instance and
 * prints that client through given. location and crashReport first build GameActivity, which fills
 * MSDKEnv, and then call the SDK. screen, texts and click read and press views of
 * MSDKPolicyActivity by resource name.
 */
package com.tencent.msdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.gcloud.leap.LeapClient;
import com.tencent.gcloud.leap.common.LeapLoginRetToken;
import com.tencent.gcloud.leapitop.LeapITOP;
import com.tencent.gcloud.leapmsdk.LeapMSDK;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.policy.MSDKPolicyActivity;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.lbs.LbsRefactor;
import com.tencent.msdk.sdkwrapper.bugly.MSDKBuglyUtil;
import com.tencent.msdk.sdkwrapper.lbs.Lbs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * Plays the host: Android starts the SDK's screens and the game calls the SDK. Run with
 * mvn test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void policyScreens() {
        // The extra is carried on to the started game activity, which is how the policy screen is
        // seen to pass launch extras on.
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("from", "launcher");
        MSDKPolicyActivity activity = Robolectric.buildActivity(MSDKPolicyActivity.class, launch).setup().get();
        System.out.println("First start: " + screen(activity));
        // Agreeing stores consent and swaps the policy view for the permission view, which the
        // next print shows.
        click(activity, "msdk_policy_confirm_btn");
        System.out.println("After agreeing: " + screen(activity));
        // Robolectric records the permission request instead of showing a dialog, so its
        // permissions can be read back below.
        click(activity, "msdk_permission_confirm_btn");
        System.out.println("Asked the system for: " + String.join(", ",
                shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // The permissions are granted in the shadow app before the answer arrives, so any later
        // check by the activity finds them held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // 10000 is the request code the activity asks with, and the answer is handed in directly
        // instead of coming from the system.
        activity.onRequestPermissionsResult(10000, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});
        // Robolectric records started activities instead of launching them; this reads the one the
        // policy screen started once both permissions were granted.
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("All granted, started " + next.getComponent().getClassName() + " with extras "
                + next.getExtras() + ", policy screen finishing: " + activity.isFinishing());
    }

    @Test
    public void signIn() {
        LoginRet loginRet = new LoginRet();
        loginRet.platform = 1;
        loginRet.open_id = "open-1";
        // Types 1 to 5 become access, pay, access, pay and refresh tokens, as LeapSignInTest
        // checks, and each keeps its value and expiration.
        for (int type = 1; type <= 5; type++) {
            TokenRet token = new TokenRet();
            token.type = type;
            token.value = "token-" + type;
            token.expiration = 7200;
            loginRet.token.add(token);
        }
        // Writes into LeapClient.Instance, which given reads back; platform 1 picks the client's
        // channel.
        LeapMSDK.SignIn(LeapClient.Instance, loginRet);
        System.out.println("Older login result: " + given());

        MSDKLoginRet msdkLoginRet = new MSDKLoginRet();
        msdkLoginRet.openID = "open-2";
        msdkLoginRet.token = "access";
        msdkLoginRet.tokenExpire = 3600;
        // pay_token and refresh_token in this JSON become the second and third tokens after the
        // access token, all three expiring at 3600.
        msdkLoginRet.channelInfo = "{\"pay_token\":\"pay\",\"refresh_token\":\"refresh\"}";
        // Overwrites the result the first sign-in left in LeapClient.Instance, so each print shows
        // only the latest sign-in.
        LeapITOP.SignIn(LeapClient.Instance, msdkLoginRet);
        System.out.println("Newer login result: " + given());
    }

    @Test
    public void location() {
        // Creating GameActivity fills MSDKEnv with the activity and application the SDK works
        // with.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) game.getSystemService(LocationManager.class);
        // Only GPS is enabled, and LocationService, which prefers the network provider, would pick
        // GPS here.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LbsRefactor.getLocationInfo(3);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(113.93);
        fix.setLatitude(22.54);
        shadowOf(locationManager).simulateLocation(fix);
        // Delivery of the simulated fix and any posted callbacks wait on the main looper, so it is
        // idled before Lbs is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("Lbs got type " + Lbs.lastType + " at " + Lbs.lastLongitude + ", " + Lbs.lastLatitude
                + " cells " + Lbs.lastCells + " wifi " + Lbs.lastWifis);
    }

    @Test
    public void crashReport() {
        Robolectric.buildActivity(GameActivity.class).setup();
        MSDKBuglyUtil.initBugly("appId", "openId", "channel");
        MSDKBuglyUtil.setGameStatus("level-3", "stage");
        MSDKBuglyUtil.reportException(4, "IllegalStateException", "no save slot", "at Game.save()", new HashMap<String, String>());
        System.out.println("Crash report: " + CrashReport.lastReport);
    }

    /**
     * Reads the client that both sign-ins write and lists each token's type and Desc, which holds
     * the token's value.
     */
    private static String given() {
        StringBuilder out = new StringBuilder("channel " + LeapClient.Instance.channel + ", open id "
                + LeapClient.Instance.loginRet.OpenId + ", tokens");
        for (LeapLoginRetToken token : LeapClient.Instance.loginRet.Token) {
            out.append(" [type ").append(token.Type).append(' ').append(token.Desc).append(']');
        }
        return out.toString();
    }

    private static void click(MSDKPolicyActivity activity, String idName) {
        // Looks the id up by name in the app's package, the same way MSDKPolicyResourceUtil.getId
        // does.
        activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName())).performClick();
    }

    /** The visible view of the three, with the texts of its text views and buttons. */
    private static String screen(MSDKPolicyActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of the content frame is the root of the layout the activity set.
        ViewGroup root = (ViewGroup) content.getChildAt(0);
        // Returns the first visible child it finds; when no child is visible the result is
        // "nothing".
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                return activity.getResources().getResourceEntryName(child.getId()) + texts(child);
            }
        }
        return "nothing";
    }

    private static String texts(View view) {
        // Buttons are TextViews too, so their labels are caught here.
        if (view instanceof TextView) {
            return " [" + ((TextView) view).getText() + "]";
        }
        StringBuilder out = new StringBuilder();
        // Any other group is searched depth first, with its texts joined in child order; a plain
        // view gives an empty string.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}

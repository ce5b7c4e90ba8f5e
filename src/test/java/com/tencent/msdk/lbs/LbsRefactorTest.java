/*
 * Drives LbsRefactor.getLocationInfo inside a Robolectric GameActivity and checks the outcome
 * through the static fields of Lbs, which count results and hold the last one. Each test starts
 * from the setup state: GPS enabled, the network provider disabled, no permission granted and a
 * zero count. Fixes are fed through the shadow LocationManager, and the main looper is run
 * afterwards so that callbacks posted there finish before the asserts. The tests cover one result
 * per request with its cell and Wi-Fi lists, the two error codes, the permission request and its
 * answers, a refusal, and the case with no current activity.
 */
package com.tencent.msdk.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.tencent.msdk.example.GameActivity;
import com.tencent.msdk.framework.MSDKEnv;
import com.tencent.msdk.sdkwrapper.lbs.Lbs;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.WifiScanResultBuilder;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LbsRefactorTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private GameActivity game;
    private LocationManager locationManager;

    /**
     * Lbs.resultCount is static and outlives a test, so it is reset here; the other Lbs fields are
     * not reset, so a test only reads them after a result of its own has set them.
     */
    @Before
    public void startGame() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        locationManager = game.getSystemService(LocationManager.class);
        // GPS is the only enabled provider, so a request has a provider to listen on; the second
        // test turns it off to reach the no-provider error.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Lbs.resultCount = 0;
    }

    /**
     * Feeds one GPS fix, longitude first, to the shadow manager's listeners, then runs the main
     * looper so that any result it leads to is recorded before the caller checks Lbs.
     */
    private void deviceReports(double longitude, double latitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withPermissionOneFixReportsTheCellsAndWifiAround() throws Exception {
        // The permission is granted up front, so the call below is expected to start locating
        // without asking.
        shadowOf(game.getApplication()).grantPermissions(FINE);
        TelephonyManager telephony = game.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setNetworkOperator("46001");
        CellInfo lte = CellInfoLteBuilder.newBuilder().setCellIdentity(CellIdentityLteBuilder.newBuilder()
                .setTac(30).setCi(40).setMcc("460").setMnc("01").build()).build();
        // The GSM cell (cid 20) is listed before the LTE one (ci 40), and the asserts below expect
        // the cells JSON in this same order.
        shadowOf(telephony).setAllCellInfo(Arrays.asList(MSDKCellInfoTest.gsm(10, 20, "460", "01"), lte));
        shadowOf(game.getApplicationContext().getSystemService(WifiManager.class)).setScanResults(Arrays.asList(
                new WifiScanResultBuilder().setBssid("00:11:22:33:44:55").setRssi(-50).build(),
                new WifiScanResultBuilder().setBssid("66:77:88:99:aa:bb").setRssi(-70).build()));

        // The type passed here is expected back unchanged as Lbs.lastType.
        LbsRefactor.getLocationInfo(3);
        deviceReports(113.93, 22.54);
        assertEquals(1, Lbs.resultCount);
        assertEquals(3, Lbs.lastType);
        assertEquals(113.93, Lbs.lastLongitude, 0);
        assertEquals(22.54, Lbs.lastLatitude, 0);
        // lastCells and lastWifis hold JSON array strings, one object per cell or scan result,
        // kept in input order.
        JSONArray cells = new JSONArray(Lbs.lastCells);
        assertEquals(2, cells.length());
        assertEquals(20, cells.getJSONObject(0).getLong("cellid"));
        assertEquals(40, cells.getJSONObject(1).getLong("cellid"));
        JSONArray wifi = new JSONArray(Lbs.lastWifis);
        assertEquals(2, wifi.length());
        assertEquals("66:77:88:99:aa:bb", wifi.getJSONObject(1).getString("bssid"));
        assertEquals(-70, wifi.getJSONObject(1).getInt("rssi"));

        // A second fix, then a minute of looper time that lets any pending timeout run, must leave
        // the count at 1: the test expects one result per request.
        deviceReports(1, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(1, Lbs.resultCount);
    }

    @Test
    public void noProviderAndNoFixInTimeFail() {
        shadowOf(game.getApplication()).grantPermissions(FINE);
        LbsRefactor.getLocationInfo(3);
        // GPS is on but no fix comes; a minute of looper time runs the pending timeout, which is
        // expected to end the request with error -6.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(-6, Lbs.lastErrorCode);
        // A fix after the timeout must not add a result: the count stays at the 1 that the
        // timeout's failure made.
        deviceReports(1, 2);
        assertEquals(1, Lbs.resultCount);

        // With no provider enabled the failure is expected at once, without running the looper:
        // count 2 and error -4.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        LbsRefactor.getLocationInfo(3);
        assertEquals(2, Lbs.resultCount);
        assertEquals(-4, Lbs.lastErrorCode);
    }

    @Test
    public void withoutPermissionFineIsAskedAndTheGrantStartsLocating() {
        // Without the permission, the call is expected to ask for fine location under request code
        // 10101003 instead of locating.
        LbsRefactor.getLocationInfo(3);
        assertEquals(10101003, shadowOf(game).getLastRequestedPermission().requestCode);
        assertEquals(FINE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);

        // Granting in the shadow alone does not start locating; only an answer that matches the
        // request does.
        shadowOf(game.getApplication()).grantPermissions(FINE);
        // An answer under another code, or with another type, is not this request's.
        game.onRequestPermissionsResult(10000, new String[]{FINE}, new int[]{0});
        LbsRefactor.onRequestPermissionResult(10101003, "4", new String[]{FINE}, new int[]{0});
        // Had either answer above started a request, this fix would have given a result.
        deviceReports(1, 2);
        assertEquals(0, Lbs.resultCount);

        // The activity's own answer under 10101003 is expected to reach LbsRefactor and start
        // locating, so the next fix gives the first result.
        game.onRequestPermissionsResult(10101003, new String[]{FINE}, new int[]{0});
        deviceReports(1, 2);
        assertEquals(1, Lbs.resultCount);
    }

    @Test
    public void refusalShowsTheTips() {
        LbsRefactor.getLocationInfo(3);
        // A grant result of -1 is PackageManager.PERMISSION_DENIED; the test expects the tips
        // string, looked up by resource name, as the latest toast, and no result.
        game.onRequestPermissionsResult(10101003, new String[]{FINE}, new int[]{-1});
        assertEquals(game.getString(game.getResources().getIdentifier("msdk_open_lbs_tips", "string",
                game.getPackageName())), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Lbs.resultCount);
    }

    @Test
    public void withNoCurrentActivityNothingHappens() {
        // With the activity that MSDKEnv holds cleared, the call is expected to return without
        // asking for permission and without giving a result.
        MSDKEnv.getInstance().currentActivity = null;
        LbsRefactor.getLocationInfo(3);
        assertNull(shadowOf(game).getLastRequestedPermission());
        assertEquals(0, Lbs.resultCount);
    }
}

/*
 * Runs MSDKBuglyUtil over the crash-report stubs and reads each outcome from
 * CrashReport.lastReport, the last report the stub kept. The stub fills a report from what
 * MSDKBuglyUtil set on it: app id, channel, user id, server URL, user data and the privacy switch.
 * It adds whatever its crash callback returns, such as the MSDK version, BuglySdk's ext message
 * and extra bytes, and the crash notice to the game side. Setup resets these shared static fields,
 * and the stub makes no report until initCrashReport has run, so each test calls initBugly before
 * reporting.
 */
package com.tencent.msdk.sdkwrapper.bugly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.crashreport.CrashReport.CrashHandleCallback;
import com.tencent.msdk.api.MSDKSensitive;
import com.tencent.msdk.config.ConfigManager;
import com.tencent.msdk.example.GameActivity;
import com.tencent.msdk.stat.eBuglyLogLevel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class MSDKBuglyUtilTest {

    @Before
    public void startGame() {
        Robolectric.buildActivity(GameActivity.class).setup();
        // BuglySdk's fields and lastReport are static and would carry over from the previous test,
        // so they are cleared here; the privacy switch is turned off for the same reason.
        BuglySdk.extMessage = null;
        BuglySdk.extData = null;
        BuglySdk.lastCrashNotice = null;
        CrashReport.lastReport = null;
        MSDKSensitive.setCouldCollectSensitiveInfo(false);
    }

    /**
     * Posts a caught exception with category 4 and one extra pair, scene=shop, which the stub
     * merges into userData; a null return means that no report was made.
     */
    private static CrashReport.Report reportException() {
        MSDKBuglyUtil.reportException(4, "IllegalStateException", "no save", "at Game.save()", Collections.singletonMap("scene", "shop"));
        return CrashReport.lastReport;
    }

    @Test
    public void caughtExceptionCarriesVersionGameSideDataAndGameStatus() {
        BuglySdk.extMessage = "engine 1.2";
        BuglySdk.extData = new byte[]{1, 2, 3};
        MSDKBuglyUtil.initBugly("appId", "openId", "channel");
        // setGameStatus takes the value first and the key second: the report is expected to carry
        // stage=level-3.
        MSDKBuglyUtil.setGameStatus("level-3", "stage");

        CrashReport.Report report = reportException();
        // The report comes from postException, hence the JAVA_CATCH type.
        assertEquals(CrashHandleCallback.CRASHTYPE_JAVA_CATCH, report.type);
        assertEquals("appId", report.appId);
        assertEquals("channel", report.appChannel);
        assertEquals("openId", report.userId);
        // msdkver, extmsg and the extra bytes come from the crash callback that the stub asks
        // while building a report; scene is the extra passed in and stage is the game status.
        assertEquals("5.0.0", report.userData.get("msdkver"));
        assertEquals("engine 1.2", report.userData.get("extmsg"));
        assertEquals("shop", report.userData.get("scene"));
        assertEquals("level-3", report.userData.get("stage"));
        assertArrayEquals(new byte[]{1, 2, 3}, report.extraData);
        // A caught exception is not a crash the game side is told of.
        assertNull(BuglySdk.lastCrashNotice);

        // After removeGameStatus the key is expected to be gone from the next report.
        MSDKBuglyUtil.removeGameStatus("stage");
        assertFalse(reportException().userData.containsKey("stage"));
    }

    @Test
    public void uncaughtCrashIsReportedAndNotifiesTheGameSide() throws Exception {
        MSDKBuglyUtil.initBugly("appId", "openId", "channel");
        // The thread dies of an uncaught exception, which reaches the handler the stub installed
        // in initCrashReport; that handler runs on the dying thread, and join waits for it to end,
        // so the report exists before the asserts run.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join();

        CrashReport.Report report = CrashReport.lastReport;
        assertEquals(CrashHandleCallback.CRASHTYPE_JAVA_CRASH, report.type);
        // errorType is the exception's class name, and the notice to the game side is expected to
        // carry its message.
        assertEquals("java.lang.IllegalStateException", report.errorType);
        assertTrue(BuglySdk.lastCrashNotice.contains("boom"));
        assertEquals("5.0.0", report.userData.get("msdkver"));
        // extMessage and extData were reset to null in setup, so the callback is expected to add
        // no extmsg and no bytes.
        assertFalse(report.userData.containsKey("extmsg"));
        assertNull(report.extraData);
    }

    @Test
    public void configFileSetsAppIdServerAndClosesTheCallback() throws Exception {
        // ConfigManager.config is private and static, so it is set through reflection, and it is
        // reset to null in finally so that later tests see no config.
        Field config = ConfigManager.class.getDeclaredField("config");
        config.setAccessible(true);
        Properties properties = new Properties();
        properties.setProperty("BUGLY_APP_ID", "configAppId");
        properties.setProperty("BUGLY_REPORT_URL_ANDROID", "http://localhost:8080/report");
        properties.setProperty("CLOSE_BUGLY_CRASH_NOTIFY", "true");
        config.set(null, properties);
        try {
            MSDKBuglyUtil.initBugly("appId", "openId", "channel");
            CrashReport.Report report = reportException();
            // The config's app id wins over the one passed in, and CLOSE_BUGLY_CRASH_NOTIFY sets
            // closeErrorCallback, so the stub never asks the callback and no msdkver is added.
            assertEquals("configAppId", report.appId);
            assertEquals("http://localhost:8080/report", report.serverUrl);
            assertFalse(report.userData.containsKey("msdkver"));
        } finally {
            config.set(null, null);
        }
    }

    @Test
    public void userIdIsSetOnlyByANonEmptyOpenIdOrTheLoginState() {
        // The login state is cleared first and an empty open id sets no user id, so the report has
        // none; a login state given after init does set one.
        MSDKBuglyUtil.setLoginStateToBuglySDK(null);
        MSDKBuglyUtil.initBugly("appId", "", "channel");
        assertNull(reportException().userId);

        MSDKBuglyUtil.setLoginStateToBuglySDK("player");
        assertEquals("player", reportException().userId);
    }

    @Test
    public void privacySwitchTurnedAfterInitReachesTheReporter() {
        MSDKBuglyUtil.initBugly("appId", "openId", "channel");
        // The switch is off from setup, so device stays unset; turning it on after init must reach
        // the stub's setCollectPrivacyInfo before the next report.
        assertNull(reportException().device);
        MSDKSensitive.setCouldCollectSensitiveInfo(true);
        assertNotNull(reportException().device);
    }

    @Test
    public void closedReporterMakesNoReports() {
        MSDKBuglyUtil.initBugly("appId", "openId", "channel");
        MSDKBuglyUtil.closeCrashReport();
        // closeCrashReport leaves the stub not started, so report returns early and lastReport
        // stays null from setup.
        assertNull(reportException());
    }

    @Test
    public void logWritesAtEveryLevelButS() {
        // buglyLog is called once per level, in declaration order.
        for (eBuglyLogLevel level : eBuglyLogLevel.values()) {
            MSDKBuglyUtil.buglyLog(level, level.name());
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MSDKBuglyLog");
        // Six levels give five lines: the first level writes nothing, and the rest map in order to
        // error, warn, debug, info and verbose, each with the level's name as its message, hence
        // the i + 1.
        int[] types = {Log.ERROR, Log.WARN, Log.DEBUG, Log.INFO, Log.VERBOSE};
        assertEquals(types.length, logs.size());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], logs.get(i).type);
            assertEquals(eBuglyLogLevel.values()[i + 1].name(), logs.get(i).msg);
        }
    }
}

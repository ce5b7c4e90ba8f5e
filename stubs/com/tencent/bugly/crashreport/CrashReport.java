/*
 * Every Context argument is ignored here, and the setters only store values that report later
 * copies into each new Report.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the outside crash-report SDK, which can't be had here: a small crash reporter with
 * no server. Settings are kept in memory. An uncaught Java crash, or postException, makes a
 * report unless reporting is closed or disabled; the last report is kept in lastReport and logged.
 */
public class CrashReport {
    private static final String TAG = "CrashReport";
    private static final String VERSION = "1.0-standin";

    public static class UserStrategy {
        private String appChannel;
        private String appVersion;
        private boolean closeErrorCallback;
        private CrashHandleCallback crashHandleCallback;

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        /**
         * Nothing is uploaded, so there is no upload to delay.
         */
        public void setAppReportDelay(long appReportDelay) {
        }

        public void setCloseErrorCallback(boolean closeErrorCallback) {
            this.closeErrorCallback = closeErrorCallback;
        }

        public void setCrashHandleCallback(CrashHandleCallback crashHandleCallback) {
            this.crashHandleCallback = crashHandleCallback;
        }
    }

    /**
     * Asked for user data and extra bytes when a report is made.
     */
    public static class CrashHandleCallback {
        public static final int CRASHTYPE_JAVA_CRASH = 0;
        public static final int CRASHTYPE_JAVA_CATCH = 1;
        /**
         * Never used in this stub, which reports only Java crashes and caught exceptions, whereas
         * the real SDK also reports native crashes.
         */
        public static final int CRASHTYPE_NATIVE = 2;
        public static final int CRASHTYPE_U3D = 3;

        public Map<String, String> onCrashHandleStart(int type, String errorType, String errorMessage, String errorStack) {
            return null;
        }

        public byte[] onCrashHandleStart2GetExtraDatas(int type, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }

    /**
     * One crash report. device is set only while privacy info may be collected.
     */
    public static class Report {
        public int type;
        public int category;
        public String appId;
        public String serverUrl;
        public String appChannel;
        public String appVersion;
        public String userId;
        public String errorType;
        public String errorMessage;
        public String errorStack;
        public String device;
        public Map<String, String> userData = new HashMap<String, String>();
        public Map<String, String> sdkExtraData;
        public byte[] extraData;

        @Override
        public String toString() {
            return "type:" + type + " appId:" + appId + " userId:" + userId + " error:" + errorType + ": "
                    + errorMessage + " userData:" + userData + " extraData:" + (extraData == null ? 0 : extraData.length)
                    + " device:" + device;
        }
    }

    public static volatile Report lastReport;

    private static boolean started;
    private static boolean enabled = true;
    private static boolean collectPrivacyInfo;
    private static String appId;
    private static String serverUrl;
    private static String userId;
    private static UserStrategy strategy;
    private static final Map<String, String> userData = new HashMap<String, String>();
    private static final Map<String, String> sdkExtraData = new HashMap<String, String>();

    /**
     * isDebug is only logged; the handler is installed once, so calling init again neither stacks
     * a second CrashCatcher nor reports one crash twice.
     */
    public static synchronized void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        CrashReport.appId = appId;
        CrashReport.strategy = strategy;
        started = true;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (!(previous instanceof CrashCatcher)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashCatcher(previous));
        }
        Log.i(TAG, "initCrashReport appId:" + appId + " debug:" + isDebug);
    }

    /**
     * Always returns the fixed VERSION, whereas the real SDK returns its own version.
     */
    public static String getBuglyVersion(Context context) {
        return VERSION;
    }

    /**
     * The URL is only copied into reports; nothing is sent to it.
     */
    public static synchronized void setServerUrl(String url) {
        serverUrl = url;
    }

    public static synchronized void setSdkExtraData(Context context, String sdkAppId, String sdkVersion) {
        sdkExtraData.put(sdkAppId, sdkVersion);
    }

    public static synchronized void enableBugly(boolean enable) {
        enabled = enable;
    }

    public static synchronized void closeCrashReport() {
        started = false;
    }

    public static synchronized void setCollectPrivacyInfo(Context context, boolean collect) {
        collectPrivacyInfo = collect;
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static synchronized void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }

    public static synchronized void removeUserData(Context context, String key) {
        userData.remove(key);
    }

    public static void postException(int category, String errorType, String errorMessage, String errorStack, Map<String, String> extra) {
        report(CrashHandleCallback.CRASHTYPE_JAVA_CATCH, category, errorType, errorMessage, errorStack, extra);
    }

    private static synchronized void report(int type, int category, String errorType, String errorMessage, String errorStack, Map<String, String> extra) {
        if (!started || !enabled) {
            return;
        }
        Report report = new Report();
        report.type = type;
        report.category = category;
        report.appId = appId;
        report.serverUrl = serverUrl;
        report.appChannel = strategy.appChannel;
        report.appVersion = strategy.appVersion;
        report.userId = userId;
        report.errorType = errorType;
        report.errorMessage = errorMessage;
        report.errorStack = errorStack;
        report.sdkExtraData = new HashMap<String, String>(sdkExtraData);
        report.userData.putAll(userData);
        if (extra != null) {
            report.userData.putAll(extra);
        }
        if (collectPrivacyInfo) {
            report.device = Build.MODEL + " Android " + Build.VERSION.RELEASE;
        }
        CrashHandleCallback callback = strategy.crashHandleCallback;
        if (callback != null && !strategy.closeErrorCallback) {
            Map<String, String> callbackData = callback.onCrashHandleStart(type, errorType, errorMessage, errorStack);
            if (callbackData != null) {
                report.userData.putAll(callbackData);
            }
            report.extraData = callback.onCrashHandleStart2GetExtraDatas(type, errorType, errorMessage, errorStack);
        }
        lastReport = report;
        Log.i(TAG, "report " + report);
    }

    /**
     * Reports an uncaught Java crash, then hands it on to the handler that was there before.
     */
    private static class CrashCatcher implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        CrashCatcher(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            report(CrashHandleCallback.CRASHTYPE_JAVA_CRASH, 0, e.getClass().getName(), e.getMessage(),
                    Log.getStackTraceString(e), null);
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        }
    }
}

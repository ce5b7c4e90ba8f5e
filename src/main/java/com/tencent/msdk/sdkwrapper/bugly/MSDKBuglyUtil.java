/*
 * Wraps the Bugly crash-reporting library for the SDK. initBugly builds a CrashReport.UserStrategy
 * from app environment and config values and, unless crash notification is closed, installs a
 * callback. That callback gathers extra key/value data and a byte payload from BuglySdk and the X5
 * WebView. It then initializes CrashReport and applies the server URL, SDK extra data and user id.
 * The other static methods forward the user id, log lines, user data keys and reported exceptions
 * to CrashReport. A BuglySensitive observer registered during init keeps Bugly's privacy-info
 * collection in step with later changes to the sensitive-info switch.
 */
package com.tencent.msdk.sdkwrapper.bugly;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.crashreport.CrashReport.CrashHandleCallback;
import com.tencent.msdk.api.MSDKSensitive;
import com.tencent.msdk.api.MSDKSensitiveInterface;
import com.tencent.msdk.config.ConfigManager;
import com.tencent.msdk.framework.MSDKEnv;
import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.stat.eBuglyLogLevel;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

public class MSDKBuglyUtil {
    private static boolean isBuglyOpenSwitch = false;
    /**
     * Single observer instance, passed to MSDKSensitive.RegistSensitiveObserver inside initBugly.
     */
    private static BuglySensitive buglySensitive = new BuglySensitive();

    /**
     * appId may be replaced by the BUGLY_APP_ID config value, and a non-empty openId becomes the
     * Bugly user id. Any exception during setup is logged and swallowed, so later steps in the
     * method may not have run.
     */
    public static void initBugly(String appId, String openId, String channelId) {
        try {
            Context context = MSDKEnv.getInstance().application;
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);

            strategy.setAppChannel(channelId);
            // Report delay in milliseconds: 5 * 1000 = 5 seconds.
            strategy.setAppReportDelay(5 * 1000);

            String version = MSDKEnv.getInstance().getAppVersion();
            strategy.setAppVersion(version);

            // This config read takes the current activity, whereas the other reads below use the
            // application context.
            boolean closeBuglyReport = ConfigManager.closeBuglyCrashNotify(MSDKEnv.getInstance().currentActivity);
            strategy.setCloseErrorCallback(closeBuglyReport);//默认false表示开启，关闭崩溃通知
            if (!closeBuglyReport) {//只在开启崩溃通知才设置回调
                strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
                    // Runs when Bugly starts handling a crash, and the returned map is attached to
                    // the report as user data; synchronized so overlapping crash callbacks on this
                    // handler run one at a time.
                    public synchronized Map<String, String> onCrashHandleStart(int type, String errorType,
                                                                               String errorMessage, String errorStack) {
                        // Maps Bugly's type code to a name used only in the log line; codes
                        // matching none of the four constants stay "unknown".
                        String crashType = "unknown";
                        if (type == CrashReport.CrashHandleCallback.CRASHTYPE_JAVA_CRASH) {
                            crashType = "JAVA_CRASH";
                        } else if (type == CrashReport.CrashHandleCallback.CRASHTYPE_JAVA_CATCH) {
                            crashType = "JAVA_CATCH";
                        } else if (type == CrashReport.CrashHandleCallback.CRASHTYPE_NATIVE) {
                            crashType = "JAVA_NATIVE";
                        } else if (type == CrashReport.CrashHandleCallback.CRASHTYPE_U3D) {
                            crashType = "JAVA_U3D";
                        }

                        MLog.e("Crash Happen Type:" + type + " TypeName:" + crashType);
                        MLog.w("errorType:" + errorType);
                        MLog.w("errorMessage:" + errorMessage);
                        MLog.w("errorStack:" + errorStack);
                        // Starts from whatever the base callback supplies and swaps in an empty
                        // map if that is null, so the puts below never hit null.
                        Map<String, String> userDatas = super.onCrashHandleStart(type, errorType, errorMessage, errorStack);
                        if (userDatas == null) {
                            userDatas = new HashMap<>();
                        }


                        // 统一设置Bugly比较有用的附加数据
                        userDatas.put("msdkver", MSDKEnv.getInstance().getMSDKVersion());

                        // 回调SDK 各个模块上报错误日志
                        if (type != CrashHandleCallback.CRASHTYPE_JAVA_CATCH){
                            // Caught Java exceptions (CRASHTYPE_JAVA_CATCH) skip this
                            // notification; every other type forwards the crash details.
                            BuglySdk.OnCrashNotify(type, errorType, errorMessage, errorStack);
                        }

                        String extMsg = BuglySdk.OnCrashExtMessageNotify();
                        MLog.i("extMsg:" + extMsg);
                        // Null or empty text is not added, so the report omits the key rather than
                        // carrying an empty value.
                        if (!TextUtils.isEmpty(extMsg)) {
                            userDatas.put("extmsg", extMsg);
                        }

                        String x5CrashInfo = WebView.getCrashExtraMessage(MSDKEnv.getInstance().application);
                        MLog.i("x5CrashInfo:" + x5CrashInfo);
                        if (!TextUtils.isEmpty(x5CrashInfo)) {
                            userDatas.put("x5CrashInfo", x5CrashInfo);
                        }

                        return userDatas;
                    }

                    // Supplies BuglySdk's byte payload as extra report data; a null payload is
                    // only logged and returned as is.
                    @Override
                    public synchronized byte[] onCrashHandleStart2GetExtraDatas(int type, String errorType,
                                                                                String errorMessage, String errorStack) {
                        // 获取SDK设置的日志信息
                        byte[] extraData = BuglySdk.OnCrashExtDataNotify();
                        if (null != extraData) {
                            MLog.i("extraData len:" + extraData.length);
                        } else {
                            MLog.w("extraData is null");
                        }
                        return extraData;
                    }
                });
            }

            String msg;
            // needStatLog supplies the debug flag later passed to initCrashReport.
            boolean isDebug = ConfigManager.needStatLog(context);

            // A non-empty BUGLY_APP_ID in config overrides the appId the caller passed.
            String cfgAppId = ConfigManager.readValueByKey(context, "BUGLY_APP_ID");
            if (!TextUtils.isEmpty(cfgAppId)) {
                appId = cfgAppId;
                msg = "init and set custom bugly app id:";
                MLog.i(msg + appId);
            }

            MLog.i("setCollectPrivacyInfo:" + MSDKSensitive.getCouldCollectSensitiveInfo());
            CrashReport.setCollectPrivacyInfo(context, MSDKSensitive.getCouldCollectSensitiveInfo());//按敏感信息开关决定是否收集设备信息
            // After this registration, later switch changes reach setCouldCollectSensitiveInfo
            // through BuglySensitive.
            MSDKSensitive.RegistSensitiveObserver(buglySensitive);

            // All strategy settings above take effect through this call, while the server URL, SDK
            // extra data and user id below are set on CrashReport directly afterwards.
            CrashReport.initCrashReport(context, appId, isDebug, strategy);

            // An empty or absent config value leaves Bugly's default server in place.
            String url = ConfigManager.readValueByKey(context, "BUGLY_REPORT_URL_ANDROID");
            if (!TextUtils.isEmpty(url)) {
                MLog.i("set bugly server url:" + url);
                CrashReport.setServerUrl(url);
            }

            // The SDK version with "_ref" appended, e.g. "3.3.0" becomes "3.3.0_ref", is
            // registered below as SDK extra data.
            String msdkver = MSDKEnv.getInstance().getMSDKVersion() + "_ref";
            final String BUGLY_TAPDB_APPID = "YOUR_BUGLY_SDK_APP_ID";
            CrashReport.setSdkExtraData(context, BUGLY_TAPDB_APPID, msdkver);
            CrashReport.enableBugly(true);


            // A null or empty openId leaves the user id unset.
            if (!TextUtils.isEmpty(openId)) {
                CrashReport.setUserId(openId);
                msg = "init and set bugly userid:";

                MLog.i(msg + openId);
            }

            msg = "init Bugly in java" +
                    " appid:" + appId +
                    ",channelId:" + channelId +
                    ",openid:" + openId +
                    ",msdkVersion:" + msdkver;

            MLog.i(msg);
        } catch (Exception e) {
            MLog.e("init bugly exception in java");
            MLog.e(e);

        }
    }

    /**
     * Unlike initBugly, nothing is caught here, so exceptions from MSDKEnv or CrashReport
     * propagate to the caller.
     */
    public static String getBuglyVersion() {
        Context context = MSDKEnv.getInstance().application;
        return CrashReport.getBuglyVersion(context);
    }

    /**
     * Sets the Bugly user id directly, replacing any id set in initBugly.
     */
    public static void setLoginStateToBuglySDK(String openid) {
        MLog.i("openid is set in crashreport:" + openid);
        CrashReport.setUserId(openid);
    }

    /**
     * Level S, and any level not listed, writes nothing; the others go to BuglyLog under the fixed
     * tag "MSDKBuglyLog".
     */
    public static void buglyLog(eBuglyLogLevel type, String buglyLog) {
        String tag = "MSDKBuglyLog";
        if (type == eBuglyLogLevel.eBuglyLogLevel_S) {
            // level S: bugly log report is off
        } else if (type == eBuglyLogLevel.eBuglyLogLevel_E) {
            BuglyLog.e(tag, buglyLog);
        } else if (type == eBuglyLogLevel.eBuglyLogLevel_W) {
            BuglyLog.w(tag, buglyLog);
        } else if (type == eBuglyLogLevel.eBuglyLogLevel_D) {
            BuglyLog.d(tag, buglyLog);
        } else if (type == eBuglyLogLevel.eBuglyLogLevel_I) {
            BuglyLog.i(tag, buglyLog);
        } else if (type == eBuglyLogLevel.eBuglyLogLevel_V) {
            BuglyLog.v(tag, buglyLog);
        }

    }

    public static void closeCrashReport() {
        MLog.i("closeCrashReport called...");
        CrashReport.closeCrashReport();
    }

    /**
     * Stores status under key as Bugly user data; failures are logged, not thrown.
     */
    public static void setGameStatus(String status, String key) {
        try {
            MLog.i("Set gameStatus:" + status + " statusKey:" + key);
            Context context = MSDKEnv.getInstance().application;
            CrashReport.putUserData(context, key, status);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Deletes the user data entry stored under key by setGameStatus; failures are logged, not
     * thrown.
     */
    public static void removeGameStatus(String key) {
        try {

            MLog.i("Remove statusKey:" + key);
            Context context = MSDKEnv.getInstance().application;
            CrashReport.removeUserData(context, key);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Forwards straight to CrashReport.postException with no exception handling.
     */
    public static void reportException(int cate, String errName, String errMsg, String errStack, Map<String, String> info) {
        CrashReport.postException(cate, errName, errMsg, errStack, info);
    }

    /**
     * Also reached through BuglySensitive whenever the sensitive-info switch changes after init.
     */
    public static void setCouldCollectSensitiveInfo(boolean couldCollectSensitiveInfo){
        MLog.i("enable bugly device info:" + couldCollectSensitiveInfo);
        CrashReport.setCollectPrivacyInfo(MSDKEnv.getInstance().application, couldCollectSensitiveInfo);
    }

    /**
     * Observer bridge: only the collect switch is forwarded to Bugly; setSensitiveInfo does
     * nothing.
     */
    private static class BuglySensitive implements MSDKSensitiveInterface {
        @Override
        public void setCouldCollectSensitiveInfo(boolean couldCollectSensitiveInfo) {
            MSDKBuglyUtil.setCouldCollectSensitiveInfo(couldCollectSensitiveInfo);
        }

        @Override
        public void setSensitiveInfo(String sensitiveInfo) {
        }
    }
}

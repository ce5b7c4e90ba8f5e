/*
 * Lazy, process-wide cache of asset properties, with boolean shortcuts for two keys.
 */
package com.tencent.msdk.config;

import android.content.Context;

import com.tencent.msdk.framework.mlog.MLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the SDK's config file, a key=value file in the app's assets, once per process. A missing
 * file or key reads as null.
 */
public class ConfigManager {
    private static final String CONFIG_FILE = "msdkconfig.ini";
    private static Properties config;

    public static synchronized String readValueByKey(Context context, String key) {
        // Loaded on the first call only; because the method is synchronized, concurrent first
        // calls load the file once.
        if (config == null) {
            Properties properties = new Properties();
            try (InputStream is = context.getAssets().open(CONFIG_FILE)) {
                properties.load(is);
            } catch (IOException e) {
                // A missing or unreadable file is logged and an empty set is cached, so the file
                // is not retried and every key reads as null.
                MLog.e("read " + CONFIG_FILE + " failed: " + e.getMessage());
            }
            config = properties;
        }
        return config.getProperty(key);
    }

    /**
     * false, the default, keeps crash notices on.
     */
    public static boolean closeBuglyCrashNotify(Context context) {
        // parseBoolean gives true only for "true" in any letter case, so a missing key gives
        // false.
        return Boolean.parseBoolean(readValueByKey(context, "CLOSE_BUGLY_CRASH_NOTIFY"));
    }

    public static boolean needStatLog(Context context) {
        return Boolean.parseBoolean(readValueByKey(context, "NEED_STAT_LOG"));
    }
}

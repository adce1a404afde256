package io.tpa.tpalib;

import android.support.annotation.Nullable;
import android.util.Log;

import io.tpa.tpalib.ext.Constants;
import io.tpa.tpalib.ext.CrashHandling;
import io.tpa.tpalib.ext.TpaLog;

/**
 * Stand-in for the TPA library's settings, taken from the configuration given to TPA.initialize.
 */
public class Config {

    @Nullable
    private static TpaConfiguration configuration;

    public static void initWithConfiguration(TpaConfiguration config) {
        configuration = config;
        TpaLog.register();
    }

    /**
     * Without a configuration nothing is reported and TpaLog keeps logging to logcat only.
     */
    public static void checkInit() {
        if (configuration == null) {
            Log.w("TPA", "TPA initialized without a configuration, nothing is reported.");
        }
    }

    public static boolean debug() {
        return Constants.DEBUGGABLE;
    }

    public static boolean canReport() {
        return configuration != null && configuration.analytics;
    }

    @Nullable
    public static String getLogSetting() {
        return configuration == null || configuration.logType == null ? null : configuration.logType.name();
    }

    @Nullable
    public static CrashHandling getCrashHandling() {
        return configuration == null ? null : configuration.crashHandling;
    }

    @Nullable
    public static String getVersionsUrl() {
        return configuration == null ? null : configuration.serverUrl + configuration.projectUuid + "/versions/";
    }
}

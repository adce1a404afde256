package io.tpa.tpalib.ext;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

/**
 * Stand-in for the TPA library's version code record: the app version seen at the last start, kept
 * in the app's SharedPreferences.
 */
public class VersionCode {

    public enum VersionCodeChange {
        CREATED,
        UPDATED,
        UNCHANGED
    }

    public static class InstallationValidationException extends Exception {
        InstallationValidationException(String message) {
            super(message);
        }
    }

    public static VersionCodeChange updateVersionCode(@Nullable String appVersion) throws InstallationValidationException {
        if (appVersion == null || appVersion.isEmpty()) {
            throw new InstallationValidationException("No app version to record.");
        }
        SharedPreferences prefs = Constants.CONTEXT.getSharedPreferences("TPA", Context.MODE_PRIVATE);
        String last = prefs.getString("versionCode", null);
        if (appVersion.equals(last)) {
            return VersionCodeChange.UNCHANGED;
        }
        prefs.edit().putString("versionCode", appVersion).apply();
        return last == null ? VersionCodeChange.CREATED : VersionCodeChange.UPDATED;
    }
}

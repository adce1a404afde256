package io.tpa.tpalib.lifecycle;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Stand-in for the TPA library's update monitor. Update checks belong to the TPA distribution
 * library, which the app does not include, so both checks answer false (not available).
 */
public class CheckUpdateMonitor {

    public CheckUpdateMonitor(@Nullable String versionsUrl) {
    }

    public boolean checkForUpdates(@NonNull Activity activity) {
        return false;
    }

    public boolean checkForUpdateAvailable(@NonNull Activity activity, @NonNull Object updateAvailableCallback) {
        return false;
    }
}

package io.tpa.tpalib.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.tpa.tpalib.ext.TpaLog;

/**
 * Stand-in for the TPA library's log session monitor: the first resumed activity starts a TpaLog
 * session, and the task's root activity finishing ends it.
 */
public class MonitorForLog implements ActivityEventListener {

    private boolean started = false;

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @Nullable Bundle outState) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        if (!started) {
            started = true;
            TpaLog.appStarted();
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        if (started && activity.isFinishing() && activity.isTaskRoot()) {
            started = false;
            TpaLog.appEnding();
        }
    }
}

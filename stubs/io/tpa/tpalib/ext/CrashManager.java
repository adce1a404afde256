package io.tpa.tpalib.ext;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.tpa.tpalib.Config;
import io.tpa.tpalib.TPACrashReporting;

/**
 * Stand-in for the TPA library's crash manager: when crash handling is configured, an uncaught
 * exception is stored as a fatal crash report and then passed on to the custom handler, or else to
 * the handler that was there before.
 */
public class CrashManager {

    public static void register(@NonNull Context context, @Nullable final Thread.UncaughtExceptionHandler customHandler) {
        if (Config.getCrashHandling() == null) {
            return;
        }
        final Thread.UncaughtExceptionHandler next = customHandler != null ? customHandler : Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                TPACrashReporting.report(true, null, null, throwable);
                if (next != null) {
                    next.uncaughtException(thread, throwable);
                }
            }
        });
    }
}

package io.tpa.tpalib;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import io.tpa.tpalib.analytics.TpaTracker;
import io.tpa.tpalib.ext.Constants;
import io.tpa.tpalib.ext.CrashManager;
import io.tpa.tpalib.ext.Installation;
import io.tpa.tpalib.ext.MigrationHelper;
import io.tpa.tpalib.feedback.FeedbackManager;
import io.tpa.tpalib.lifecycle.CheckUpdateMonitor;
import io.tpa.tpalib.utils.PersistHelper;

import java.util.Map;

/**
 * Static entry point. State is process-wide: one init flag and one update monitor shared by every
 * caller.
 */
public class TPA {

    private static final String TAG = "TPA";

    private static boolean initialized = false;
    private static CheckUpdateMonitor updateMonitor;

    public static void initialize(@NonNull final Context context,
                                  @Nullable final TpaConfiguration configuration,
                                  @Nullable final Thread.UncaughtExceptionHandler optionalCustomExceptionHandler) {
        // Don't reinitialize tpalib
        if (initialized) {
            // Repeat calls are ignored, including any different configuration or handler they
            // pass.
            if (Config.debug()) {
                Log.w(TAG, "TPA already initialized.");
            }
            return;
        }
        if (Config.debug()) {
            Log.i(TAG, "TPA initializing");
        }
        // Set before the rest of setup runs, so a second call returns early even while migration
        // is still in progress. Setup is never retried in this process, whatever happens in
        // migration.
        initialized = true;
        configure(context, configuration);

        // The registrations below run only once the migration callback fires. Until then
        // updateMonitor stays null, and nothing here waits for it.
        MigrationHelper.migrate(context, new Runnable() {
            @Override
            public void run() {
                // Persist threads are started before the crash, feedback and tracker
                // registrations, all of which come after it in this callback.
                PersistHelper.initializePersistThreads();
                CrashManager.register(context, optionalCustomExceptionHandler);
                // Relies on configure having run before.
                updateMonitor = new CheckUpdateMonitor(Config.getVersionsUrl());
                FeedbackManager.register(context, configuration);
                TpaTracker.register(configuration);
            }
        });
    }

    public static void initialize(@NonNull final Context context,
                                  @Nullable final Thread.UncaughtExceptionHandler optionalCustomExceptionHandler) {
        initialize(context, null, optionalCustomExceptionHandler);
    }

    public static void initialize(@NonNull final Context context,
                                  @Nullable final TpaConfiguration configuration) {
        initialize(context, configuration, null);
    }

    public static void initialize(@NonNull final Context context) {
        initialize(context, null, null);
    }

    /**
     * Sets up and shows the feedback activity.
     */
    public static void startFeedback() {
        FeedbackManager.startFeedback();
    }

    /**
     * Setup the feedback activity with the passed in
     * uInstallationIdentifier and shows the feedback activity.
     */
    public static void startFeedback(@Nullable String uInstallationIdentifier) {
        FeedbackManager.startFeedback(uInstallationIdentifier);
    }

    /**
     * Track a non fatal issue to TPA.
     *
     * @param throwable The exception you want to track
     */
    public static void reportNonFatalIssue(@NonNull Throwable throwable) {
        reportNonFatalIssue(throwable, null);
    }

    /**
     * Track a non fatal issue to TPA.
     *
     * @param throwable         The exception you want to track
     * @param additionalContext User id, user name, user email, etc
     */
    public static void reportNonFatalIssue(@NonNull Throwable throwable, @Nullable String additionalContext) {
        reportNonFatalIssue(throwable, additionalContext, null);
    }

    /**
     * Track a non fatal issue to TPA.
     *
     * @param throwable         The exception you want to track
     * @param additionalContext User id, user name, user email, etc
     * @param extraValues       Values you may want to provide to assist in debugging
     */
    public static void reportNonFatalIssue(@NonNull Throwable throwable,
                                           @Nullable String additionalContext,
                                           @Nullable Map<String, Object> extraValues) {
        TPACrashReporting.reportNonFatalIssue(additionalContext, extraValues, throwable);
    }

    /**
     * Fetches the latest app version, compares it with the local app version, and alerts the user
     * if an update is available.
     *
     * @param activity Some {@link Activity}
     */
    public static void checkForUpdates(@NonNull Activity activity) {
        // updateMonitor is assigned only inside the migration callback. Before initialize, or
        // before that callback has run, there is no monitor and no update check.
        if (updateMonitor == null || !updateMonitor.checkForUpdates(activity)) {
            // A false result only produces a debug log. The caller gets no error and no return
            // value.
            if (Config.debug()) {
                Log.e(TAG, "Calling TPA.checkForUpdates() without including TPA distribution library.");
            }
        }
    }

    /**
     * Checks whether an update is available and reports it to the given callback.
     *
     * @param activity                 Some {@link Activity}
     * @param updateAvailableCallback  callback for update check.
     */
    public static void checkForUpdateAvailable(@NonNull Activity activity, @NonNull Object updateAvailableCallback) {
        // No check either without a monitor yet, as in checkForUpdates. The callback is passed
        // through untyped as Object.
        if (updateMonitor == null || !updateMonitor.checkForUpdateAvailable(activity, updateAvailableCallback)) {
            if (Config.debug()) {
                Log.e(TAG, "Calling TPA.checkForUpdateAvailable(UpdateAvailableCallback updateAvailableCallback) without including TPA distribution library.");
            }
        }
    }

    @NonNull
    public static String installationId() {
        return Installation.id().getId();
    }

    /**
     * Constants are loaded from the context first, before the Config branch. An explicit
     * configuration takes precedence; with null, Config falls back to its checkInit path.
     */
    private static void configure(@NonNull final Context context, @Nullable TpaConfiguration configuration) {
        Constants.loadFromContext(context);
        if (configuration != null) {
            Config.initWithConfiguration(configuration);
        } else {
            Config.checkInit();
        }
    }
}

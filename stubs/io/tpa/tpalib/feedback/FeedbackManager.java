package io.tpa.tpalib.feedback;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import io.tpa.tpalib.TpaConfiguration;

/**
 * Stand-in for the TPA library's feedback screen, which is not part of the stand-in: registering
 * does nothing and starting feedback only logs that it is not there.
 */
public class FeedbackManager {

    public static void register(@NonNull Context context, @Nullable TpaConfiguration configuration) {
    }

    public static void startFeedback() {
        startFeedback(null);
    }

    public static void startFeedback(@Nullable String uInstallationIdentifier) {
        Log.w("TPA", "The TPA feedback screen is not included.");
    }
}

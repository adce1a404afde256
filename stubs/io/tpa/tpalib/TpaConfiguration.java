package io.tpa.tpalib;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.tpa.tpalib.ext.CrashHandling;
import io.tpa.tpalib.ext.TpaLog;

/**
 * Stand-in for the TPA library's configuration: the project and server it would report to and the
 * options the app sets. The stand-in has no feedback screen and no update check, so their options
 * are accepted and not kept.
 */
public class TpaConfiguration {

    @NonNull
    final String projectUuid;
    @NonNull
    final String serverUrl;
    @Nullable
    final TpaLog.Type logType;
    @Nullable
    final CrashHandling crashHandling;
    final boolean analytics;

    private TpaConfiguration(Builder builder) {
        projectUuid = builder.projectUuid;
        serverUrl = builder.serverUrl;
        logType = builder.logType;
        crashHandling = builder.crashHandling;
        analytics = builder.analytics;
    }

    public boolean autoTrackScreen() {
        return false;
    }

    public static class Builder {
        private final String projectUuid;
        private final String serverUrl;
        private TpaLog.Type logType;
        private CrashHandling crashHandling;
        private boolean analytics;

        public Builder(@NonNull String projectUuid, @NonNull String serverUrl) {
            this.projectUuid = projectUuid;
            this.serverUrl = serverUrl;
        }

        public Builder setLogType(@NonNull TpaLog.Type logType) {
            this.logType = logType;
            return this;
        }

        public Builder setCrashHandling(@NonNull CrashHandling crashHandling) {
            this.crashHandling = crashHandling;
            return this;
        }

        public Builder enableAnalytics(boolean analytics) {
            this.analytics = analytics;
            return this;
        }

        public Builder useShakeFeedback(boolean enabled, @Nullable Object listener) {
            return this;
        }

        public Builder updateInterval(int interval) {
            return this;
        }

        public Builder useApi14(boolean useApi14) {
            return this;
        }

        public TpaConfiguration build() {
            return new TpaConfiguration(this);
        }
    }
}

/*
 * Records analytics events by turning plain, tagged, timing and screen events into protobuf base
 * messages and handing them to PersistHelper to be saved. Every public entry point ends in track
 * or sendTimingEvent. Those two drop any event that reports null values; otherwise they wrap it in
 * a freshly initialized base message. register adds a lifecycle listener to AppLifeCycle, and when
 * the configuration asks for it, that listener emits appearing events on resume and disappearing
 * events on pause. The static enableAutoTrackScreen flag, set by register and read by the
 * listener, is the only state shared between calls.
 */
package io.tpa.tpalib.analytics;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import io.tpa.tpalib.Config;
import io.tpa.tpalib.TpaConfiguration;
import io.tpa.tpalib.lifecycle.ActivityEventListener;
import io.tpa.tpalib.lifecycle.AppLifeCycle;
import io.tpa.tpalib.protobuf.nano.ProtobufMessages;
import io.tpa.tpalib.utils.PersistHelper;

import java.util.Map;

public class TpaTracker {

    private static final String TAG = "EventTracking";

    /**
     * These category strings mark screen events, so screen tracking reuses the ordinary event path
     * and storage instead of a separate message type.
     */
    private static final String SCREEN_APPEARING = "[SCREEN_APPEARING]";
    private static final String SCREEN_DISAPPEARING = "[SCREEN_DISAPPEARING]";

    /**
     * Starts false, so no automatic screen events are emitted until register runs with a
     * configuration whose autoTrackScreen is true.
     */
    private static boolean enableAutoTrackScreen = false;

    public static void register(final @Nullable TpaConfiguration configuration) {
        // A null configuration returns before the listener is added, leaving automatic screen
        // tracking fully off.
        if (configuration == null) {
            return;
        }

        AppLifeCycle.getInstance().add(activityEventListener);

        // The flag is only ever set to true here; a later register call with autoTrackScreen false
        // does not turn it back off.
        if (configuration.autoTrackScreen()) {
            enableAutoTrackScreen = true;
        }
    }

    public static void trackEvent(final @NonNull String category, final @NonNull String name) {
        track(new TpaEvent.Builder().setCategory(category).setName(name).build());
    }

    public static void trackEvent(final @NonNull String category, final @NonNull String name, final @NonNull Map<String, String> tags) {
        track(new TpaEvent.Builder().setCategory(category).setName(name).addTags(tags).build());
    }

    public static void track(final @NonNull TpaEvent event) {
        if (Config.debug()) {
            Log.d(TAG, "Tracking: " + event.getCategory() + ", " + event.getName());
        }

        // Checked before any protobuf work, so an incomplete event is discarded; outside debug
        // mode this happens without any log output.
        if (event.hasNullValues()) {
            if (Config.debug()) {
                Log.e(TAG, "Attempting to track TpaEvent with null values. The event is not saved or sent.");
            }
            return;
        }

        // Each event gets its own base message, with only the event field filled in before it is
        // saved.
        final ProtobufMessages.BaseMessage baseMessage = PersistHelper.initializedBaseMessageInstance();
        baseMessage.event = event.toProtobuf();
        PersistHelper.saveProtobufMessage(baseMessage, false);
    }

    @Deprecated
    public static void send(TpaEvent event) {
        track(event);
    }

    // Timing Events

    public static TpaTimingEvent startTimingEvent(final @NonNull String category, final @NonNull String name) {
        return new TpaTimingEvent(category, name);
    }

    public static TpaTimingEvent startTimingEvent(final @NonNull String category, final @NonNull String name, final @NonNull Map<String, String> tags) {
        TpaTimingEvent event = new TpaTimingEvent(category, name);
        event.addTags(tags);
        return event;
    }

    public static void trackTimingEvent(final @NonNull TpaTimingEvent timingEvent) {
        sendTimingEvent(timingEvent, null);
    }

    public static void trackTimingEvent(final @NonNull TpaTimingEvent timingEvent, final long timestamp) {
        sendTimingEvent(timingEvent, timestamp);
    }

    /**
     * The timestamp is null when the caller used the overload without one, and it is passed
     * unchanged to toProtobuf.
     */
    private static void sendTimingEvent(final @NonNull TpaTimingEvent timingEvent, final @Nullable Long timestamp) {
        if (Config.debug()) {
            Log.d(TAG, "Tracking: " + timingEvent.getCategory() + ", " + timingEvent.getName());
        }

        if (timingEvent.hasNullValues()) {
            if (Config.debug()) {
                Log.e(TAG, "Attempting to track TpaTimingEvent with null values. The event is not saved or sent.");
            }
            return;
        }

        final ProtobufMessages.BaseMessage baseMessage = PersistHelper.initializedBaseMessageInstance();
        baseMessage.timingEvent = timingEvent.toProtobuf(timestamp);
        PersistHelper.saveProtobufMessage(baseMessage, false);
    }

    // Screen Tracking

    public static void trackScreenAppearing(final @NonNull String screenName) {
        track(new TpaEvent.Builder().setCategory(SCREEN_APPEARING).setName(screenName).build());
    }

    public static void trackScreenAppearing(final @NonNull String screenName, final @NonNull Map<String, String> tags) {
        track(new TpaEvent.Builder().setCategory(SCREEN_APPEARING).setName(screenName).addTags(tags).build());
    }

    public static void trackScreenDisappearing(final @NonNull String screenName) {
        track(new TpaEvent.Builder().setCategory(SCREEN_DISAPPEARING).setName(screenName).build());
    }

    public static void trackScreenDisappearing(final @NonNull String screenName, final @NonNull Map<String, String> tags) {
        track(new TpaEvent.Builder().setCategory(SCREEN_DISAPPEARING).setName(screenName).addTags(tags).build());
    }

    /**
     * Builds the same event as the untagged trackScreenAppearing and trackScreenDisappearing, but
     * takes the category from the listener so one helper serves both resume and pause.
     */
    private static void autoTrackScreen(final @NonNull String category, final @NonNull String screenName) {
        track(new TpaEvent.Builder().setCategory(category).setName(screenName).build());
    }

    /**
     * Only resume and pause produce events; the created and save-instance callbacks do nothing.
     */
    private static ActivityEventListener activityEventListener = new ActivityEventListener() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @Nullable Bundle outState) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            if (enableAutoTrackScreen) {
                // getLocalClassName is relative to the app package: in package com.app, the
                // activity com.app.ui.MainActivity is reported as "ui.MainActivity".
                autoTrackScreen(SCREEN_APPEARING, activity.getLocalClassName());
            }
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            if (enableAutoTrackScreen) {
                autoTrackScreen(SCREEN_DISAPPEARING, activity.getLocalClassName());
            }
        }
    };
}

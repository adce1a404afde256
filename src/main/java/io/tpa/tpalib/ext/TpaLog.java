package io.tpa.tpalib.ext;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import io.tpa.tpalib.Config;
import io.tpa.tpalib.lifecycle.AppLifeCycle;
import io.tpa.tpalib.lifecycle.MonitorForLog;
import io.tpa.tpalib.protobuf.nano.ProtobufMessages;
import io.tpa.tpalib.utils.PersistHelper;
import io.tpa.tpalib.utils.ReportUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressLint({ "UseValueOf" })
public class TpaLog {
    private static final String TAG = "TpaLog";
    // Two minutes, in milliseconds, between log rolls.
    private static final int PING_INTERVAL = 2 * 60 * 1000; // 2 minutes
    // Buffer to store log lines until we have a session UUID
    @NonNull
    private static List<BufferedLog> buffered = new ArrayList<BufferedLog>();
    @NonNull
    private static TpaLog.Type type = Type.LOGCAT;
    @Nullable
    private static RollLogsTimer timer;
    // To track which session the TpaLogs are from a given point in time
    @Nullable
    private static String sessionUuid;

    public enum Type {
        NONE,
        LOGCAT,
        @Deprecated
        FILE,
        REMOTE,
        BOTH;
    }

    private enum LogLevel {
        DEBUG,
        INFO,
        WARNING,
        ERROR;
    }

    private static class BufferedLog {
        @NonNull
        public String tag;
        @NonNull
        public String text;
        @NonNull
        public TpaLog.LogLevel level;

        public BufferedLog(@NonNull String tag, @NonNull String text, @NonNull TpaLog.LogLevel level) {
            this.tag = tag;
            this.text = text;
            this.level = level;
        }
    }

    /**
     * Sets the log type from the configured log setting and registers
     * the log monitor with the AppLifeCycle.
     */
    public static void register() {
        setLogType(Config.getLogSetting());
    }

    /**
     * We expect the value to match one of the following options:
     * NONE - no logs emitted.
     * LOGCAT - all logs just go to logcat.
     * REMOTE - logs are persisted for reporting.
     * FILE - deprecated, treated as REMOTE.
     * BOTH - the default value, logs go to both logcat and remote.
     *
     * @param parametrized name of the type of logging to do
     */
    public static void setLogType(@Nullable String parametrized) {
        if (Config.debug()) {
            Log.d(TAG, "Using logging settings: " + parametrized);
        }

        // Null, empty or whitespace-only settings fall back to BOTH, the same as an unrecognized
        // value.
        if (parametrized == null || "".equals(parametrized.trim())) {
            // Default do both
            type = Type.BOTH;
        } else {
            // Matching trims and upper-cases the value, so " remote " selects REMOTE.
            switch (parametrized.trim().toUpperCase()) {
                case "NONE":
                    type = Type.NONE;
                    break;

                case "LOGCAT":
                    type = Type.LOGCAT;
                    break;

                // FILE is mapped to REMOTE, so the FILE type is never stored by this method.
                case "FILE":
                    // Deprecated log type
                    type = Type.REMOTE;
                    break;

                case "REMOTE":
                    type = Type.REMOTE;
                    break;

                case "BOTH":
                    type = Type.BOTH;
                    break;

                default:
                    type = Type.BOTH;
                    if (Config.debug()) {
                        Log.d(TAG, "Unrecognized logging parameter " + parametrized);
                    }
                    break;
            }
        }

        // A new monitor is added on each call, so calling this more than once adds it more than
        // once.
        AppLifeCycle.getInstance().add(new MonitorForLog());
    }

    /**
     * Starts a session. Initialize the TpaLog class.
     */
    public static void appStarted() {
        // Make new session UUID if none exists.
        if (sessionUuid == null) {
            if (Config.debug()) {
                Log.d(TAG, "Creating new Session UUID");
            }
            // The UUID is reused if getSessionUuid already created one before this call, so early
            // log lines and this session share the same identifier.
            sessionUuid = UUID.randomUUID().toString();
        }

        ProtobufMessages.SessionStart sessionStart = new ProtobufMessages.SessionStart();
        sessionStart.deviceUuid = Installation.id().getId();
        sessionStart.appVersion = Constants.APP_VERSION;
        sessionStart.additionalInfo = ReportUtils.getSystemDetailsAsProtobufStringPair();
        ProtobufMessages.BaseMessage baseMessage = PersistHelper.initializedBaseMessageInstance();
        baseMessage.sessionStart = sessionStart;
        PersistHelper.saveProtobufMessage(baseMessage, true);

        // See if we need to log an installation event
        addInstallationEventIfNeeded();

        // Buffered logs must appear after the SessionStart event
        emptyLogBuffer();

        // Cancelling any existing timer before replacing it keeps a second appStarted from leaving
        // two timers rolling logs.
        if (timer != null) {
            timer.cancel();
        }
        // The interval is used both as total length and as tick interval, so onFinish fires once
        // per interval, every 120000 ms.
        timer = new RollLogsTimer(PING_INTERVAL);
        timer.begin();
    }

    public static void appEnding() {
        ProtobufMessages.SessionEnd sessionEnd = new ProtobufMessages.SessionEnd();
        ProtobufMessages.BaseMessage baseMessage = PersistHelper.initializedBaseMessageInstance();
        baseMessage.sessionEnd = sessionEnd;
        PersistHelper.saveProtobufMessage(baseMessage, true);

        // No need for the RollLogsTimer if the app is ending.
        if (timer != null) {
            // end() clears the running flag as well as cancelling, so the timer does not restart
            // itself.
            timer.end();
            timer = null;
        }
        // Clearing the UUID makes later remote log lines buffer again until the next appStarted.
        sessionUuid = null;
    }

    /**
     * Adds an installation event log if the app's version code is changing
     * since the last startup. The installation log statement should be added
     * immediately after the session start statement. If we fail to pickup
     * an installation event, do nothing with the error except log it to logcat.
     */
    private static void addInstallationEventIfNeeded() {
        try {
            // Log an installation event if we have not been tracking build properly or if we have a build upgrade
            VersionCode.VersionCodeChange versionCodeChange = VersionCode.updateVersionCode(Constants.APP_VERSION);
            // Only a created or changed version code produces an event; an unchanged one writes
            // nothing.
            if (versionCodeChange == VersionCode.VersionCodeChange.CREATED || versionCodeChange == VersionCode.VersionCodeChange.UPDATED) {
                ProtobufMessages.InstallationEvent installationEvent = new ProtobufMessages.InstallationEvent();
                // The update type is 1 only when this is the first recorded version code on a new
                // installation; a first record on an existing installation or a version change
                // gives 2.
                installationEvent.updateType = versionCodeChange == VersionCode.VersionCodeChange.CREATED && Installation.id().isNewInstallation() ? 1 : 2;
                ProtobufMessages.BaseMessage baseMessage = PersistHelper.initializedBaseMessageInstance();
                baseMessage.installation = installationEvent;
                PersistHelper.saveProtobufMessage(baseMessage, true);
                if (Config.debug()) {
                    Log.i(TAG, "Logged installation event: " + baseMessage.toString());
                }
            }
        } catch (VersionCode.InstallationValidationException e) {
            // Just log this to logcat to ensure it doesn't break anything else.
            if (Config.debug()) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Returns the session UUID, creating a new one if none exists yet.
     */
    @NonNull
    public static String getSessionUuid() {
        // Make new session UUID if none exists. This will pretty much only happen if log statements are
        // made before the appStarted call happens.
        if (sessionUuid == null) {
            if (Config.debug()) {
                Log.d(TAG, "Creating new Session UUID");
            }
            sessionUuid = UUID.randomUUID().toString();
        }
        return sessionUuid;
    }

    public static void d(@NonNull String tag, @NonNull String text, @Nullable Object... args) {
        addLog(LogLevel.DEBUG, tag, text, args);
    }

    public static void i(@NonNull String tag, @NonNull String text, @Nullable Object... args) {
        addLog(LogLevel.INFO, tag, text, args);
    }

    public static void w(@NonNull String tag, @NonNull String text, @Nullable Object... args) {
        addLog(LogLevel.WARNING, tag, text, args);
    }

    public static void e(@NonNull String tag, @NonNull String text, @Nullable Object... args) {
        addLog(LogLevel.ERROR, tag, text, args);
    }

    private static void addLog(@NonNull TpaLog.LogLevel logLevel, @NonNull String tag, @NonNull String text,
                               @Nullable Object... args) {
        // With NONE nothing is formatted, printed or stored.
        if (!isLoggingEnabled()) {
            return;
        }

        // If args is not null or empty, we should attempt to format the strings
        if (args != null && args.length > 0) {
            // Formatting happens only when arguments are given, so text with a literal '%' and no
            // arguments is passed through unchanged.
            text = String.format(text, args);
        }

        // Logcat and remote output are independent; BOTH sends each line to both.
        if (toLogcat()) {
            switch (logLevel) {
                case DEBUG:
                    Log.d(tag, text);
                    break;
                case INFO:
                    Log.i(tag, text);
                    break;
                case WARNING:
                    Log.w(tag, text);
                    break;
                case ERROR:
                    Log.e(tag, text);
                    break;

                default:
                    Log.d(tag, logLevel.name() + " : " + text);
                    break;
            }
        }

        if (remoteLogging()) {
            // A null session UUID means no SessionStart has been written yet, so remote lines are
            // held in memory and written after it by emptyLogBuffer.
            if (sessionUuid == null) {
                buffered.add(new BufferedLog(tag, text, logLevel));
            } else {
                ProtobufMessages.SessionLog sessionLog = new ProtobufMessages.SessionLog();
                sessionLog.logLevel = logLevel.name();
                sessionLog.tag = tag;
                sessionLog.text = text;

                ProtobufMessages.BaseMessage baseMessage = PersistHelper.initializedBaseMessageInstance();
                baseMessage.sessionLog = sessionLog;
                // Ordinary session lines are saved with false, unlike the session and installation
                // messages, which pass true.
                PersistHelper.saveProtobufMessage(baseMessage, false);
            }
        }
    }

    private static void emptyLogBuffer() {
        if (Config.debug()) {
            Log.d(TAG, "Emptying log buffer");
        }

        for (BufferedLog entry : buffered) {
            ProtobufMessages.SessionLog sessionLog = new ProtobufMessages.SessionLog();
            sessionLog.text = entry.text;
            sessionLog.tag = entry.tag;
            sessionLog.logLevel = entry.level.name();

            ProtobufMessages.BaseMessage baseMessage = PersistHelper.initializedBaseMessageInstance();
            baseMessage.sessionLog = sessionLog;
            // Buffered lines keep the tag, text and level they had when logged; they are not
            // reformatted.
            PersistHelper.saveProtobufMessage(baseMessage, false);
        }
        buffered.clear();
    }

    public static boolean isLoggingEnabled() {
        // Every type except NONE counts as enabled.
        return type != Type.NONE;
    }

    private static boolean toLogcat() {
        return type == Type.BOTH || type == Type.LOGCAT;
    }

    private static boolean remoteLogging() {
        // Remote output also needs Config.canReport(); without it lines are neither buffered nor
        // saved.
        return (type == Type.BOTH || type == Type.FILE || type == Type.REMOTE) && Config.canReport();
    }

    /**
     * Rolls the persisted logs each time the interval elapses, for as long
     * as the timer is running.
     */
    private static class RollLogsTimer extends CountDownTimer {
        private boolean running = false;

        private RollLogsTimer(long millisTillCheck) {
            super(millisTillCheck, millisTillCheck);
        }

        public void begin() {
            running = true;
            start();
        }

        public void end() {
            running = false;
            cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Not used.
        }

        @Override
        public void onFinish() {
            PersistHelper.rollLogs();

            // Continue to roll logs on the same interval
            if (running) {
                // Restarting from onFinish makes the one-shot countdown repeat; end() clears the
                // flag so a finish that follows end() does not restart it.
                start();
            }
        }
    }
}

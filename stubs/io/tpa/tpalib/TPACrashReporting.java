package io.tpa.tpalib;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import io.tpa.tpalib.protobuf.nano.ProtobufMessages;
import io.tpa.tpalib.utils.PersistHelper;
import io.tpa.tpalib.utils.ReportUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the TPA library's crash reporting: issues are stored through PersistHelper, never
 * sent.
 */
public class TPACrashReporting {

    public static void reportNonFatalIssue(@Nullable String additionalContext,
                                           @Nullable Map<String, Object> extraValues,
                                           @NonNull Throwable throwable) {
        report(false, additionalContext, extraValues, throwable);
    }

    public static void report(boolean fatal, @Nullable String additionalContext,
                              @Nullable Map<String, Object> extraValues, @NonNull Throwable throwable) {
        ProtobufMessages.Crash crash = new ProtobufMessages.Crash();
        crash.fatal = fatal;
        crash.additionalContext = additionalContext;
        crash.stackTrace = Log.getStackTraceString(throwable);
        Map<String, String> extras = new HashMap<>();
        if (extraValues != null) {
            for (Map.Entry<String, Object> entry : extraValues.entrySet()) {
                extras.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        crash.extraValues = ReportUtils.stringMapToStringPair(extras);
        ProtobufMessages.BaseMessage baseMessage = PersistHelper.initializedBaseMessageInstance();
        baseMessage.crash = crash;
        PersistHelper.saveProtobufMessage(baseMessage, true);
    }
}

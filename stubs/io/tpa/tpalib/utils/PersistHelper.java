package io.tpa.tpalib.utils;

import android.support.annotation.NonNull;
import android.util.Log;

import io.tpa.tpalib.ext.Constants;
import io.tpa.tpalib.ext.TpaLog;
import io.tpa.tpalib.protobuf.nano.ProtobufMessages;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the TPA library's message store. Messages are appended, one line each, to
 * files/tpa/messages.log; rollLogs closes that batch by renaming it with the time. Nothing is ever
 * sent. Ordinary messages are written on the persist thread, immediate ones at once.
 */
public class PersistHelper {

    private static final String TAG = "PersistHelper";

    private static ExecutorService persistThread;

    public static synchronized void initializePersistThreads() {
        if (persistThread == null) {
            persistThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(@NonNull Runnable runnable) {
                    Thread thread = new Thread(runnable, "TPA persist");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
    }

    @NonNull
    public static ProtobufMessages.BaseMessage initializedBaseMessageInstance() {
        ProtobufMessages.BaseMessage baseMessage = new ProtobufMessages.BaseMessage();
        baseMessage.timestamp = System.currentTimeMillis();
        baseMessage.sessionUuid = TpaLog.getSessionUuid();
        return baseMessage;
    }

    public static void saveProtobufMessage(@NonNull final ProtobufMessages.BaseMessage baseMessage, boolean immediately) {
        final String line = baseMessage.toString();
        if (immediately || persistThread == null) {
            write(line);
        } else {
            persistThread.execute(new Runnable() {
                @Override
                public void run() {
                    write(line);
                }
            });
        }
    }

    public static synchronized void rollLogs() {
        File log = logFile();
        if (log.exists() && !log.renameTo(new File(log.getParentFile(), "messages-" + System.currentTimeMillis() + ".log"))) {
            Log.e(TAG, "Could not roll " + log);
        }
    }

    private static synchronized void write(String line) {
        File log = logFile();
        try {
            log.getParentFile().mkdirs();
            FileWriter writer = new FileWriter(log, true);
            writer.write(line.replace("\n", "\\n") + "\n");
            writer.close();
        } catch (IOException e) {
            Log.e(TAG, "Could not store a TPA message", e);
        }
    }

    private static File logFile() {
        return new File(Constants.CONTEXT.getFilesDir(), "tpa/messages.log");
    }
}

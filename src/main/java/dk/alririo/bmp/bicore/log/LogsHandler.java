/*
 * Static helpers that write to android.util.Log. The deprecated overloads ignore their extra flag
 * and pass their arguments on to the plain versions.
 */
package dk.alririo.bmp.bicore.log;

import android.util.Log;

import dk.alririo.bmp.bicore.BmpConstants;

public class LogsHandler {

    public static void logException(Throwable t) {
        t.printStackTrace();
    }

    @Deprecated
    public static void logException(Throwable th, boolean crash) {
        logException(th);
    }

    public static void logErrorMessage(String err) {
        logErrorMessage("BMP", err);
    }

    public static void logErrorMessage(String app, String err) {
        Log.e(app, err);
    }

    @Deprecated
    public static void logErrorMessage(String url, String err, boolean isCrash) {
        logErrorMessage(url, err);
    }

    public static void logDebugMessage(String app, String msg) {
        Log.d(app, msg);
    }

    public static void logWarningMessage(String app, String msg) {
        Log.w(app, msg);
    }

    /**
     * Writes at error level even though it only reports a value.
     */
    public static void logValue(String app, String title, int val) {
        Log.e(app, title + ": " + val);
    }

    /**
     * Messages are written only when BmpConstants.DEBUG_MODE is true.
     */
    public static void logDevMessage(String app, String msg) {
        if (BmpConstants.DEBUG_MODE)
            Log.d(app, msg);
    }
}

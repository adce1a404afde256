package io.tpa.tpalib.ext;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

/**
 * Stand-in for the TPA library's constants: the app and device details read once at start.
 */
public class Constants {

    public static Context CONTEXT;
    public static boolean DEBUGGABLE = false;
    public static String APP_PACKAGE;
    public static String APP_VERSION;
    public static String APP_VERSION_NAME;
    public static String ANDROID_VERSION = Build.VERSION.RELEASE;
    public static String PHONE_MODEL = Build.MODEL;
    public static String PHONE_MANUFACTURER = Build.MANUFACTURER;

    public static void loadFromContext(Context context) {
        CONTEXT = context.getApplicationContext();
        APP_PACKAGE = context.getPackageName();
        DEBUGGABLE = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(APP_PACKAGE, 0);
            APP_VERSION = String.valueOf(info.versionCode);
            APP_VERSION_NAME = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("TPA", "Could not read the app version", e);
        }
    }
}

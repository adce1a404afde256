/*
 * Application entry point that sets global client settings and prepares preferences, the database
 * and the TPA crash and analytics library at start, then follows the activity lifecycle. Activity
 * callbacks record the last event name and keep weak references to the started or resumed
 * activity. onTrimMemory and onSessionExpired read that shared state, the latter to send the user
 * back to LoginActivity. The remaining methods are helpers that other code reaches through
 * getInstance: reading raw and asset text, version and locale lookups, a logcat dump and the file
 * provider authority.
 */
package dk.alririo.weathernews.portapp;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StrictMode;

import dk.alririo.bmp.biauthentication.database.BIAuthentificationDbManager;
import dk.alririo.bmp.biauthentication.models.UserModel;
import dk.alririo.bmp.biauthentication.preferences.BIAuthentificationUserPreferences;
import dk.alririo.bmp.bicatalog.database.BICatalogDbManager;
import dk.alririo.bmp.bicatalog.preferences.BICatalogUserPreferences;
import dk.alririo.bmp.bicore.BmpApplication;
import dk.alririo.bmp.bicore.BmpConstants;
import dk.alririo.bmp.bicore.config.BMPServerVersion;
import dk.alririo.bmp.bicore.database.AppDatabaseHelper;
import dk.alririo.bmp.bicore.httpclient.AbstractBIHtttpClient;
import dk.alririo.bmp.bicore.preferences.BICoreUserPreferences;
import dk.alririo.bmp.bicore.log.LogsHandler;
import dk.alririo.weathernews.portapp.activities.LoginActivity;
import dk.alririo.weathernews.portapp.preferences.UserPreferences;

import io.tpa.tpalib.TPA;
import io.tpa.tpalib.TpaConfiguration;
import io.tpa.tpalib.ext.CrashHandling;
import io.tpa.tpalib.ext.TpaLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.sql.SQLException;
import java.util.Locale;

public class ApplicationController extends BmpApplication
        implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2, LifecycleObserver {
    /**
     * Assigned in onCreate after super.onCreate, so getInstance returns null before that point.
     */
    private static ApplicationController mInstance;
    private final boolean disable_acra = false;
    public String stateOfLifeCycle = "";
    /**
     * Set by onTrimMemory when the last activity event was Stop, and cleared again when an
     * activity is created or destroyed.
     */
    public boolean wasInBackground = false;
    /**
     * Weak references let a finished activity be collected even while it is still tracked here.
     */
    public WeakReference<Activity> currentActiveActivity = null;
    /**
     * Always set and cleared together with currentActiveActivity, so both refer to the same
     * activity.
     */
    public WeakReference<Activity> currentStoppedActivity = null;
    private boolean isTablet = false;

    /**
     * initialize application
     */
    @Override
    public void onCreate() {

        // initialization configs
        Constants.LOG_TYPE = Constants.LogType.NORMAL;
        // These static settings are in place before super.onCreate runs, and DEBUG_MODE false
        // leaves the StrictMode block below inactive.
        Constants.DEBUG_MODE = false;
        Constants.HTTPS_MODE = true;
        BmpConstants.BMP_SERVER_VERSION = BMPServerVersion.BMP_SERVER_V_2_0;
        AbstractBIHtttpClient.DEFAULT_CONNECT_TIMEOUT = 60;

        super.onCreate();
        mInstance = this;

        // set debugging mode
        if (Constants.DEBUG_MODE) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads()
                    .detectDiskWrites().detectNetwork()
                    .penaltyLog().build());
            // When SUPPORTS_HONEYCOMB is set, leaked closable objects are detected as well as
            // leaked SQLite objects.
            if (Constants.SUPPORTS_HONEYCOMB) {
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                        .detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
                        .penaltyLog().build());
            } else {
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                        .detectLeakedSqlLiteObjects().penaltyLog().build());
            }
        }
        setAcraDisable(disable_acra);
        // The device last update is reset to 0 on every launch, not just the first.
        BICatalogUserPreferences.getInstance().setDeviceLastUpdate(getApplicationContext(), 0L);
        BICoreUserPreferences.getInstance().setIsDbEncrypted(getApplicationContext(), true);
        isTablet = this.checkIsTablet(getApplicationContext());
        this.init();

        // BI Framework
        AppDatabaseHelper.initDatabaseOpenHelper(getApplicationContext(),
                R.raw.ormlite_config, 1, BIAuthentificationDbManager.getInstance(),
                BICatalogDbManager.getInstance());

        // First launch records the install date, resets sync timestamps and empties the catalog
        // tables; an SQLException is only logged, and startup carries on.
        if (UserPreferences.getInstance().isFirstLaunch(this)) {
            UserPreferences.getInstance().setInstallDate(this);
            try {
                BICatalogUserPreferences.getInstance().resetNewSyncLastUpdates(this);
                BICatalogDbManager.getInstance().clearTables();
            } catch (SQLException e) {
                LogsHandler.logException(e);
            }
        }
        // Counts every launch, so a stored count of 3 becomes 4.
        UserPreferences.getInstance().setLaunchTimes(this, UserPreferences.getInstance().getLaunchTimes(this) + 1);

        // Crashes are handled silently, analytics are on, shake feedback is off and the update
        // interval is 60.
        TpaConfiguration config = new TpaConfiguration.Builder("YOUR_TPA_PROJECT_UUID", "https://tracker.example/")
                .setLogType(TpaLog.Type.BOTH)
                .setCrashHandling(CrashHandling.SILENT)
                .enableAnalytics(true)
                .useShakeFeedback(false, null)
                .updateInterval(60)
                .useApi14(true)
                .build();
        TPA.initialize(this, config);

        // Activity tracking starts only after the setup above, with this object as the listener.
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * singleton instance getter
     *
     * @return a singleton reference instance
     */
    public static ApplicationController getInstance() {
        return mInstance;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onEnterForeground() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    protected void onEnterBackground() {
    }

    /**
     * A new activity means the app is in front again, so the background flag is cleared.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        wasInBackground = false;
        stateOfLifeCycle = "Create";
        handleActivity(activity);
    }

    private static void handleActivity(Activity activity) {
    }

    /**
     * Both start and resume make the activity the tracked one; pause and stop only change the
     * state name.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        stateOfLifeCycle = "Start";
        currentActiveActivity = new WeakReference<>(activity);
        currentStoppedActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        stateOfLifeCycle = "Resume";
        currentActiveActivity = new WeakReference<>(activity);
        currentStoppedActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        stateOfLifeCycle = "Pause";
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stateOfLifeCycle = "Stop";
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    /**
     * References are cleared only when the destroyed activity is the tracked one, so destroying an
     * activity further back in the stack leaves the current one in place.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        wasInBackground = false;
        stateOfLifeCycle = "Destroy";
        if (currentActiveActivity != null && currentActiveActivity.get() == activity) {
            currentActiveActivity = null;
            currentStoppedActivity = null;
        }
    }

    /**
     * The trim level is ignored; any trim that arrives while the last recorded event is Stop marks
     * the app as having gone to the background.
     */
    @Override
    public void onTrimMemory(int level) {
        if (stateOfLifeCycle.equals("Stop"))
            wasInBackground = true;

        super.onTrimMemory(level);
    }

    /**
     * Compares by identity and returns false when nothing is tracked.
     */
    public boolean isCurrentActiveActivity(Activity activity) {
        if (currentActiveActivity == null)
            return false;
        return currentActiveActivity.get() == activity;
    }

    public Activity getCurrentActiveActivity() {
        if (currentActiveActivity != null) {
            return currentActiveActivity.get();
        }
        return null;
    }

    public Activity getCurrentStoppedActivity() {
        if (currentStoppedActivity != null) {
            return currentStoppedActivity.get();
        }
        return null;
    }

    /**
     * Only the first part of the locale is kept: en_US becomes en-US and then en, while da stays
     * da.
     */
    public String getLanguage() {
        String locale = this.getLocale().toString();
        return locale.replace("_", "-").split("-")[0];
    }


    private Locale getLocale() {
        return getResources().getConfiguration().locale;
    }

    public UserModel getUserModel() {
        return BIAuthentificationUserPreferences.getInstance().getUserModel(this);
    }

    private boolean checkIsTablet(Context context) {

        // Masks the screen size bits of screenLayout, so both large and xlarge count as tablet.
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);

    }

    public boolean isTablet() {
        return isTablet;
    }

    /**
     * Lines are joined with a newline between them and none at the end, so a file holding a, b and
     * a final line break yields a and b on two lines. Any exception, such as a missing resource,
     * is logged and gives null.
     */
    @Override
    public String loadRawTextAsString(Context context, int resourceId) {
        BufferedReader inputReader = null;
        try {
            StringBuilder builder = new StringBuilder();
            InputStream ins = context.getResources().openRawResource(resourceId);
            inputReader = new BufferedReader(new InputStreamReader(ins));
            String line;
            boolean isFirstLine = true;
            while ((line = inputReader.readLine()) != null) {
                if (isFirstLine) {
                    isFirstLine = false;
                } else {
                    builder.append('\n');
                }
                builder.append(line);
            }
            return builder.toString();
        } catch (Exception e) {
            LogsHandler.logException(e);

            return null;
        } finally {
            // Closing the reader also closes the resource stream beneath it.
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (IOException e) {
                    LogsHandler.logException(e);
                }
            }
        }
    }

    @Override
    public int getCurrentCertificate() {
        return R.raw.alririo_certificate;
    }

    @Override
    public void onSessionExpired(URL url, String statusMessage) {
        UserPreferences preferences = UserPreferences.getInstance();
        // Only the first expiry while a session is active has any effect; the flag is cleared
        // next, so later calls return here.
        if (!preferences.hasActiveSession(this)) {
            return;
        }
        preferences.setHasActiveSession(this, false);
        // An expiry reported for the authentication request itself only clears the session flag,
        // with no redirect.
        if (!url.toString().contains("/WeatherNews/rest/Login/AuthenticateWNI")) {
            if (currentActiveActivity != null && currentActiveActivity.get() != null) {
                Activity act = currentActiveActivity.get();
                Intent intent = new Intent(act, LoginActivity.class);
                // Opens LoginActivity with the task top cleared and automatic login off, and
                // finishes the activity that was showing.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("AUTOMATICALLY_LOGIN_KEY", false);
                act.startActivity(intent);
                act.finish();
            }
        }
    }

    /**
     * Joins lines the same way as loadRawTextAsString, but reads from assets and returns null on
     * an IOException without logging it.
     */
    public String loadAssetTextAsString(Context context, String name) {
        BufferedReader in = null;
        try {
            StringBuilder buf = new StringBuilder();
            InputStream is = context.getAssets().open(name);
            in = new BufferedReader(new InputStreamReader(is));
            String str;
            boolean isFirst = true;
            while ((str = in.readLine()) != null) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    buf.append('\n');
                }
                buf.append(str);
            }
            return buf.toString();
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public String getAppVersionName() {
        // Gives versionName(versionCode), e.g. 2.0(7), or N/A when the package lookup fails.
        String appVersion = "N/A";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName + "(" + pInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            LogsHandler.logException(e);
        }
        return appVersion;
    }

    /**
     * Use the following code to represents the entire logcat log as a single string
     */
    public String getLog() {
        // logcat -d dumps the current log buffer and exits, so the read loop ends; lines are
        // appended with no separator, and an IOException gives null.
        try {

            Process process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            StringBuilder log = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                log.append(line);
            }
            bufferedReader.close();
            process.destroy();
            return log.toString();
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Comes from the generated build configuration.
     */
    public String getFileAuthority() {
        return BuildConfig.FILE_AUTHORITY;
    }
}

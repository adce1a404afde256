/*
 * Wraps the app-private "portapp_user_preferences" SharedPreferences file behind a lazily created
 * singleton, with typed getters and setters for saved ports, first-run flags, rating counters,
 * push registration data and sync timestamps. Every write uses apply(), so the change is visible
 * in memory at once and is written to disk asynchronously. Saved ports are stored as a single Gson
 * JSON string, and changing them resets the forecast sync time to 0. NotificationPreferences reads
 * this file through the package-private getPreferences to move push-token keys out of it.
 */
package dk.alririo.weathernews.portapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dk.alririo.weathernews.portapp.Constants;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class UserPreferences {

    /**
     * The stored key string differs from the field name. Changing this string would lose ports
     * already saved under it.
     */
    private final String MY_PORTS_KEY = "tracked_symptoms";

    private final String TERMS_OF_USE = "termsofuse_key";

    private final String FORECAST_HELP_SHOW = "forecast_help_shown_key";

    /**
     * Both getPreferences and the direct getSharedPreferences calls in the port, terms and
     * forecast methods open this same file.
     */
    private static final String USER_PREFERENCES = "portapp_user_preferences";

    private static final String PREF_KEY_INSTALL_DATE = "android_rate_install_date";

    private static final String PREF_KEY_LAUNCH_TIMES = "android_rate_launch_times";

    private static final String PREF_KEY_EVENT_TIMES = "android_rate_event_times";

    private static final String PREF_KEY_REMIND_INTERVAL = "android_rate_remind_interval";

    private static final String PROPERTY_REG_ID = "registration_id";

    private static final String PROPERTY_APP_VERSION = "appVersion";

    private final String APP_WAS_FIRST_STARTED = "app_was_started";

    private final String NOTIFICATIONS_ENABLED = "not_enabled";

    private final String HAS_ACTIVE_SESSION = "hasActiveSession";

    /**
     * Nothing here writes this key, so getInstallLanguage returns the Locale.ENGLISH fallback,
     * "en", unless something else stores a value.
     */
    private final String INSTALL_LANGUAGE = "intall_language";

    private final String CONFIGURATION_ID = "configurationId";

    private final String INFO_IMAGE_URL = "Info_Image_Url";

    private final String INFO_IMAGE_DISPLAYED = "Info_Image_Displayed";

    private final String SHOW_MAIN_MENU_ANIMATION = "Show_Main_Menu_Animation";

    private final String BACK_FROM_NEWS = "back_from_news";

    private final String LAST_FORECAST_SYNC = "last_forecast_sync";

    private final String LAST_STORM_SYNC = "last_storm_sync";

    private static UserPreferences instance;

    /**
     * The singleton holds no Context. Each method takes one and fetches the preferences file
     * again.
     */
    public static UserPreferences getInstance() {
        if (instance == null) {
            instance = new UserPreferences();
        }
        return instance;
    }

    /**
     * Package-private so that NotificationPreferences, in the same package, can read and remove
     * push-token keys from this file.
     */
    SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferencesEditor(Context context) {
        return getPreferences(context).edit();
    }

    // ---------------------------------------------------------------------------------------------
    // LOGIC KEYS
    // ---------------------------------------------------------------------------------------------

    //  Ports
    public void setMyPorts(Context context, ArrayList<String> portList) {
        SharedPreferences prefs = context.getSharedPreferences(UserPreferences.USER_PREFERENCES, Context.MODE_PRIVATE);
        Gson gson = new Gson();

        // oldJson is null the first time ports are saved, which always counts as a change.
        String oldJson = prefs.getString(MY_PORTS_KEY, null);
        String newJson = gson.toJson(portList);

        // Comparison is on the raw JSON, so order matters. Saving ["COP"] over ["COP"] writes
        // nothing and keeps the sync time. Saving ["COP","AAR"] over ["AAR","COP"] counts as a
        // change and resets it.
        if (oldJson == null || newJson == null || !oldJson.equals(newJson)) {
            // Zero is also the getLastForecastSync default, so after a port change the forecast
            // looks never synced.
            UserPreferences.getInstance().setLastForecastSync(context, 0);

            SharedPreferences.Editor edit = getPreferencesEditor(context);
            edit.putString(MY_PORTS_KEY, newJson);
            edit.apply();
        }
    }

    public ArrayList<String> getMyPorts(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(UserPreferences.USER_PREFERENCES, Context.MODE_PRIVATE);

        String json = prefs.getString(MY_PORTS_KEY, null);
        Gson gson = new Gson();

        // The anonymous TypeToken subclass captures the generic ArrayList<String> type, which a
        // plain class literal cannot express.
        java.lang.reflect.Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        ArrayList<String> ports = gson.fromJson(json, type);

        // Gson returns null for a missing key (null input) and for a stored "null". Both become a
        // new empty list, so callers never get null.
        if (ports == null) {
            return new ArrayList<>();
        }

        return ports;
    }

    public boolean showTermsOfUse(Context context) {
        // Defaults to true until termsOfUseDone stores false.
        return context.getSharedPreferences(UserPreferences.USER_PREFERENCES, Context.MODE_PRIVATE).getBoolean(TERMS_OF_USE, true);
    }

    public void termsOfUseDone(Context context) {
        SharedPreferences.Editor edit = getPreferencesEditor(context);
        edit.putBoolean(TERMS_OF_USE, false);
        edit.apply();
    }

    // Forecast
    public boolean showForecastHelp(Context context) {
        // Defaults to true, so the help shows until setShowForecastHelp(false) is called.
        return context.getSharedPreferences(UserPreferences.USER_PREFERENCES, Context.MODE_PRIVATE).getBoolean(FORECAST_HELP_SHOW, true);
    }

    public void setShowForecastHelp(Context context, boolean showDialog) {
        SharedPreferences.Editor edit = getPreferencesEditor(context);
        edit.putBoolean(FORECAST_HELP_SHOW, showDialog);
        edit.apply();
    }

    // Rate Data
    public void setRemindInterval(Context context) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        // The remove and the put target the same key in one editor, and the put wins. The stored
        // value is the current epoch time in milliseconds.
        editor.remove(PREF_KEY_REMIND_INTERVAL);
        editor.putLong(PREF_KEY_REMIND_INTERVAL, (new Date()).getTime());
        editor.apply();
    }

    public long getRemindInterval(Context context) {
        return getPreferences(context).getLong(PREF_KEY_REMIND_INTERVAL, 0);
    }

    public void setInstallDate(Context context) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        // This records the current epoch milliseconds. isFirstLaunch depends on this key staying 0
        // until this method runs.
        editor.putLong(PREF_KEY_INSTALL_DATE, (new Date()).getTime());
        editor.apply();
    }

    public long getInstallDate(Context context) {
        return getPreferences(context).getLong(PREF_KEY_INSTALL_DATE, 0);
    }

    public void setLaunchTimes(Context context, int val) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        editor.putInt(PREF_KEY_LAUNCH_TIMES, val);
        editor.apply();
    }

    public int getLaunchTimes(Context context) {
        return getPreferences(context).getInt(PREF_KEY_LAUNCH_TIMES, 0);
    }

    public boolean isFirstLaunch(Context context) {
        // A fresh install has no install date, so the default 0 makes this true. After
        // setInstallDate stores the current time it is false.
        return getPreferences(context).getLong(PREF_KEY_INSTALL_DATE, 0) == 0;
    }

    public int getEventTimes(Context context) {
        return getPreferences(context).getInt(PREF_KEY_EVENT_TIMES, 0);
    }

    public void setEventTimes(Context context, int val) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        editor.putInt(PREF_KEY_EVENT_TIMES, val);
        editor.apply();
    }

    // GCM
    public void setRegistrationTime(Context context, long timestamp) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        // The key name comes from Constants and is shared with getRegistrationTime.
        editor.putLong(Constants.PROPERTY_ON_SERVER_EXPIRATION_TIME, timestamp);
        editor.apply();
    }

    public void setAppWasFirstStared(Context context, boolean bool) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        editor.putBoolean(APP_WAS_FIRST_STARTED, bool);
        editor.apply();
    }

    public void setNotificationsEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        editor.putBoolean(NOTIFICATIONS_ENABLED, enabled);
        editor.apply();
    }

    public void setHasActiveSession(Context context, boolean hasActiveSession) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        editor.putBoolean(HAS_ACTIVE_SESSION, hasActiveSession);
        editor.apply();
    }

    public void setAppRegistrationVersion(Context context, int appVersion) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }

    public void setGCMRegistrationId(Context context, String registrationId) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        editor.putString(PROPERTY_REG_ID, registrationId);
        editor.apply();
    }

    /**
     * This and the next three private setters are used only by clearAllUserPreferences.
     */
    private void setDataInitialized(Context context, boolean initialized) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        editor.putBoolean(Constants.IS_DEFAULT_DATA_INITIALIZED_KEY, initialized);
        editor.apply();
    }

    /**
     * clearAllUserPreferences writes -1 here.
     */
    private void setConfigurationID(Context context, long configurationID) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        editor.putLong(CONFIGURATION_ID, configurationID);
        editor.apply();
    }

    private void setInfoImageForFeature(Context context, String url) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        // Passing null, as clearAllUserPreferences does, makes SharedPreferences remove the key.
        editor.putString(INFO_IMAGE_URL, url);
        editor.apply();
    }

    private void setInfoImageDisplayed(Context context, boolean displayed) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        editor.putBoolean(INFO_IMAGE_DISPLAYED, displayed);
        editor.apply();
    }

    public void setBackFromNews(Context context, boolean bool) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        editor.putBoolean(BACK_FROM_NEWS, bool);
        editor.apply();
    }

    public void setShowMainMenuAnimation(Context context, boolean bool) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        editor.putBoolean(SHOW_MAIN_MENU_ANIMATION, bool);
        editor.apply();
    }

    public void setLastForecastSync(Context context, long timestamp) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        editor.putLong(LAST_FORECAST_SYNC, timestamp);
        editor.apply();
    }

    public void setLastStormSync(Context context, long timestamp) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        editor.putLong(LAST_STORM_SYNC, timestamp);
        editor.apply();
    }

    public boolean getAppWasFirstStarted(Context context) {
        return getPreferences(context).getBoolean(APP_WAS_FIRST_STARTED, false);
    }

    public String getInstallLanguage(Context context) {
        return getPreferences(context).getString(INSTALL_LANGUAGE, Locale.ENGLISH.toString());
    }

    public boolean getNotificationsEnabled(Context context) {
        // Defaults to false, so notifications count as disabled until
        // setNotificationsEnabled(true) is called.
        return getPreferences(context).getBoolean(NOTIFICATIONS_ENABLED, false);
    }

    public boolean hasActiveSession(Context context) {
        return getPreferences(context).getBoolean(HAS_ACTIVE_SESSION, false);
    }

    public long getLastForecastSync(Context context) {
        return getPreferences(context).getLong(LAST_FORECAST_SYNC, 0);
    }

    public long getLastStormSync(Context context) {
        return getPreferences(context).getLong(LAST_STORM_SYNC, 0);
    }

    public String getGCMRegistrationId(Context context) {
        // Returns an empty string, not null, when no registration id is stored.
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public long getRegistrationTime(Context context) {
        // With nothing stored, the default is the current time, so repeated calls return a
        // different "now" each time.
        return getPreferences(context).getLong(Constants.PROPERTY_ON_SERVER_EXPIRATION_TIME, System.currentTimeMillis());
    }

    public int getAppRegistrationVersion(Context context) {
        // Returns 0 when no registration version is stored.
        return getPreferences(context).getInt(PROPERTY_APP_VERSION, 0);
    }

    public boolean isDataInitialized(Context context) {
        return getPreferences(context).getBoolean(Constants.IS_DEFAULT_DATA_INITIALIZED_KEY, false);
    }

    /**
     * Resets only four keys, each through its own editor and apply(). Ports, terms, rating and
     * push-registration values are kept.
     */
    public void clearAllUserPreferences(Context context) {
        setDataInitialized(context, false);
        setConfigurationID(context, -1);
        setInfoImageDisplayed(context, false);
        setInfoImageForFeature(context, null);
    }

}

package dk.alririo.weathernews.portapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class NotificationPreferences {

    /**
     * Preferences file for user notifications
     */
    private static final String USER_NOTIFICATION_PREFERENCES = "notification_user_preferences";

    private static final String DEVICE_PUSH_TOKEN = "DEVICE_PUSH_TOKEN";
    private static final String OLD_DEVICE_PUSH_TOKEN = "OLD_DEVICE_PUSH_TOKEN";
    private static final String DO_TOKEN_REFRESH_FLOW = "DO_TOKEN_REFRESH_FLOW";

    private static NotificationPreferences instance;

    public static NotificationPreferences getInstance() {
        if (instance == null) {
            instance = new NotificationPreferences();
        }
        return instance;
    }

    /**
     * The first read moves the push token values from the user preferences file into this file.
     * Later reads skip that once DEVICE_PUSH_TOKEN exists here.
     */
    private SharedPreferences getPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(USER_NOTIFICATION_PREFERENCES, Context.MODE_PRIVATE);
        // migrate Notification values from the user preferences file
        if (!prefs.contains(DEVICE_PUSH_TOKEN)) {
            SharedPreferences userPrefs = UserPreferences.getInstance().getPreferences(context);
            if (userPrefs.contains(DEVICE_PUSH_TOKEN)) {
                SharedPreferences.Editor newPrefs = prefs.edit();
                newPrefs.putString(DEVICE_PUSH_TOKEN, userPrefs.getString(DEVICE_PUSH_TOKEN, null));
                // A missing old token is copied as null, which stores no key.
                newPrefs.putString(OLD_DEVICE_PUSH_TOKEN, userPrefs.getString(OLD_DEVICE_PUSH_TOKEN, null));
                SharedPreferences.Editor oldPrefs = userPrefs.edit();
                oldPrefs.remove(DEVICE_PUSH_TOKEN);
                oldPrefs.remove(OLD_DEVICE_PUSH_TOKEN);
                oldPrefs.remove(DO_TOKEN_REFRESH_FLOW);
                // The old entries are deleted before the new file is committed, so a failed second
                // commit leaves the token in neither file.
                oldPrefs.commit();
                // After a move, the refresh flag is forced to true instead of being copied.
                newPrefs.putBoolean(DO_TOKEN_REFRESH_FLOW, true);
                newPrefs.commit();
            }
        }
        return prefs;
    }

    private SharedPreferences.Editor getPreferencesEditor(Context context) {
        return getPreferences(context).edit();
    }

    /**
     * Register listener for preference changes
     */
    @SuppressWarnings("unused")
    public void registerListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences(context).registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Unregister listener for preference changes
     */
    @SuppressWarnings("unused")
    public void unregisterListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences(context).unregisterOnSharedPreferenceChangeListener(listener);
    }

    @SuppressWarnings("unused")
    public void clearAllUserPreferences(Context context) {
        // clear() removes the push token too; clearBadges keeps it.
        getPreferences(context).edit().clear().apply();
    }

    /*
        Clears all values but keeps the push token values.
     */
    public void clearBadges(Context context) {
        // The token values are read before the clear because clear() removes them.
        SharedPreferences preferences = getPreferences(context);
        String devicePushToken = getDeviceToken(context);
        String oldDevicePushToken = getOldDeviceToken(context);
        // A missing flag reads as true and is then written back as true.
        boolean doTokenRefreshFlow = isTokenRefresh(context);
        // The clear and the re-put are separate apply() calls, so listeners see the token keys
        // removed and then set again.
        preferences.edit().clear().apply();

        preferences.edit()
                .putString(DEVICE_PUSH_TOKEN, devicePushToken)
                .putString(OLD_DEVICE_PUSH_TOKEN, oldDevicePushToken)
                .putBoolean(DO_TOKEN_REFRESH_FLOW, doTokenRefreshFlow)
                .apply();
    }


    /*
        Below are specific methods supporting a GCM implementation supporting to/from token refresh
     */


    /**
     * Sets a new device push token or firebase for this user. Overrides this current value.
     *
     * @param deviceToken the new push token
     */
    public void setDeviceToken(Context context, @NonNull String deviceToken) {
        SharedPreferences.Editor prefs = getPreferencesEditor(context);
        prefs.putString(DEVICE_PUSH_TOKEN, deviceToken);
        prefs.apply();
    }

    /**
     * Gets the linked device push token or null if not recorded
     *
     * @return the token or null
     */
    @Nullable
    public String getDeviceToken(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return prefs.getString(DEVICE_PUSH_TOKEN, null);
    }


    /**
     * Gets the old linked device push token or null if not recorded
     *
     * @return the token or null
     */
    @Nullable
    public String getOldDeviceToken(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return prefs.getString(OLD_DEVICE_PUSH_TOKEN, null);
    }

    /**
     * Sets the old device push token for this user. Overrides this current value.
     *
     * @param deviceToken the old push token
     */
    public void setOldDeviceToken(Context context, @NonNull String deviceToken) {
        SharedPreferences.Editor prefs = getPreferencesEditor(context);
        prefs.putString(OLD_DEVICE_PUSH_TOKEN, deviceToken);
        prefs.apply();
    }

    /**
     * Removes the old push token, indicating there is none.
     */
    public void clearOldDeviceToken(Context context) {
        SharedPreferences.Editor prefs = getPreferencesEditor(context);
        prefs.remove(OLD_DEVICE_PUSH_TOKEN);
        prefs.apply();
    }

    /**
     * Indicate that we have received push token refresh for this user
     */
    public void setTokenRefresh(Context context, boolean isRefresh) {
        SharedPreferences.Editor prefs = getPreferencesEditor(context);
        prefs.putBoolean(DO_TOKEN_REFRESH_FLOW, isRefresh);
        prefs.apply();
    }

    /**
     * Check if we should do a push token refresh update for this user
     */
    public boolean isTokenRefresh(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // default value is true
        return prefs.getBoolean(DO_TOKEN_REFRESH_FLOW, true);
    }

    /**
     * Invoked when the user has visited a feature thus indicating any news will be read
     *
     * @param context   the context
     * @param featureId the feature itself
     */
    public void setLastFeatureVisitTimestamp(Context context, int featureId, long timestamp) {
        SharedPreferences.Editor prefs = getPreferencesEditor(context);
        // One key per feature, for example feature 7 uses "lastFeatureIdVisit7".
        prefs.putLong(LAST_FEATURE_VISIT_TIMESTAMP + featureId, timestamp);
        prefs.apply();
    }

    /**
     * A feature with no stored visit gets the current time, so it starts with nothing unread
     * instead of time 0.
     */
    public long getLastFeatureVisitTimestamp(Context context, int featureId) {
        SharedPreferences prefs = getPreferences(context);
        if (!prefs.contains(LAST_FEATURE_VISIT_TIMESTAMP + featureId)) {
            // initialize if unset
            setLastFeatureVisitTimestamp(context, featureId, System.currentTimeMillis());
        }
        // Reads through a fresh getPreferences call; on the same file, the value just stored by
        // apply() is visible straight away.
        return getPreferences(context).getLong(LAST_FEATURE_VISIT_TIMESTAMP + featureId, 0);
    }

    /**
     * Declared after its uses; static constants are set before any method runs.
     */
    private static final String LAST_FEATURE_VISIT_TIMESTAMP = "lastFeatureIdVisit";
}

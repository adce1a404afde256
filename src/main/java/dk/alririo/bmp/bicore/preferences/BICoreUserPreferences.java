package dk.alririo.bmp.bicore.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.SecureRandom;

import dk.alririo.bmp.bicore.utils.SecurePreferences;

/**
 * <H1>BICoreUserPrefrences</H1>
 * <p>
 * Wrapper between SharedPreferences and Preferences
 * </p>
 */
public class BICoreUserPreferences {

	/**
	 * A lazily created singleton with no synchronization. It keeps no state, so a duplicate
	 * instance made by concurrent callers acts the same.
	 */
	private static BICoreUserPreferences instance;
	private final String USER_PREFERENCES = "bicore_user_preferences";
	private final String DB_ENCRYPTION_KEY_PASSWORD = "db_enc_password";
	private static final String USER_BASED_APP = "user_based";
	private static final String IS_LOGGED_IN_KEY = "is_looged_in";
	private static final String IS_DB_ENCRYPTED = "isDbEncrypted";
	private static final String USER_ID_KEY = "user_id";
	private static final String COOKIE_KEY = "user_cookie";

	/**
	 * Default constructor.
	 */
	private BICoreUserPreferences() {
		// default constructor
	}

	/**
	 * Method to return instance
	 *
	 * @return
	 */
	public static BICoreUserPreferences getInstance() {
		if (null == instance) {
			instance = new BICoreUserPreferences();
		}
		return instance;
	}

	/**
	 * getPreferences
	 *
	 * @param context {@link Context}
	 * @return {@link SharedPreferences}
	 */
	private SharedPreferences getPreferences(Context context) {
		return context
				.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * getPreferencesEditor
	 *
	 * @param context the {@link Context}
	 * @return {@link android.content.SharedPreferences.Editor}
	 */
	public SharedPreferences.Editor getPreferencesEditor(Context context) {
		return getPreferences(context).edit();
	}

	/**
	 * setAcraDisable
	 *
	 * @param context {@link Context}
	 * @param disable
	 */
	@SuppressLint("CommitPrefEdits")
	public void setAcraDisable(Context context, boolean disable) {
		// apply() writes asynchronously. A read made through getPreferences right afterwards still
		// sees the new value, because it is already held in memory.
		SharedPreferences.Editor editor = getPreferencesEditor(context);
		editor.putBoolean("acra.disable", disable);
		editor.apply();
	}

    /**
     * setUserBased
     *
     * @param context  {@link Context}
     * @param userBased
     */
    @SuppressLint("CommitPrefEdits")
    public void setUserBased(Context context, boolean userBased) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        editor.putBoolean(USER_BASED_APP, userBased);
        editor.apply();
    }

    /**
     * getUserBased
     *
     * @param context {@link Context}
     * @return
     */
    public boolean getUserBased(Context context) {
        return getPreferences(context).getBoolean(USER_BASED_APP, false);
    }

    /**
	 * setIsDbEncrypted
	 *
	 * @param context     {@link Context}
	 * @param isEncrypted
	 */
	@SuppressLint("CommitPrefEdits")
	public void setIsDbEncrypted(Context context, boolean isEncrypted) {
		SharedPreferences.Editor editor = getPreferencesEditor(context);
		editor.putBoolean(IS_DB_ENCRYPTED, isEncrypted);
		editor.apply();
	}

	/**
	 * getIsDbEncrypted
	 *
	 * @param context {@link Context}
	 * @return
	 */
	public boolean getIsDbEncrypted(Context context) {
		return getPreferences(context).getBoolean(IS_DB_ENCRYPTED, false);
	}

	/**
	 * setIsLoggedIn
	 *
	 * @param context {@link Context}
	 * @param isLoggedIn
	 */
	@SuppressLint("CommitPrefEdits")
	public void setIsLoggedIn(Context context, boolean isLoggedIn) {
		SharedPreferences.Editor editor = getPreferencesEditor(context);
		editor.putBoolean(IS_LOGGED_IN_KEY, isLoggedIn);
		editor.apply();
	}

	/**
	 * getIsLoggedIn
	 *
	 * @param context {@link Context}
	 * @return
	 */
	public boolean getIsLoggedIn(Context context) {
		return getPreferences(context).getBoolean(IS_LOGGED_IN_KEY, false);
	}

	/**
	 * getUserId
	 *
	 * @param context {@link Context}
	 * @return
	 */
	public long getUserId(Context context) {
        // Returns 0 when no id has been stored.
        return getPreferences(context).getLong(USER_ID_KEY, 0);
	}

    /**
     * setUserId
     *
     * @param context {@link Context}
     * @param id
     */
    public void setUserId(Context context, long id) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        editor.putLong(USER_ID_KEY, id);
        editor.apply();
    }

	/**
	 * setCookie
	 *
	 * @param context {@link Context}
	 * @param cookie
	 */
	@SuppressLint("CommitPrefEdits")
	public void setCookie(Context context, String cookie) {
		SharedPreferences.Editor editor = getPreferencesEditor(context);
		editor.putString(COOKIE_KEY, cookie);
		editor.apply();
	}

	/**
	 * getCookie
	 *
	 * @param context {@link Context}
	 * @return
	 */
	public String getCookie(Context context) {
		// Returns an empty string, not null, when no cookie has been stored.
		return getPreferences(context).getString(COOKIE_KEY, "");
	}

	/**
	 * clearAllUserPreferences
	 *
	 * @param context {@link Context}
	 */
	public void clearAllUserPreferences(Context context) {
	}

	/**
	 * getDbPassword
	 *
	 * @param context {@link Context}
	 * @return DB password
	 */
	public String getDbPassword(final Context context) {

		// The key is looked up in a separate SecurePreferences store, not in USER_PREFERENCES.
		SecurePreferences sp = SecurePreferences.getInstance(context,
				"user_private_preferences", true);

		String password = "";
		if (sp.containsKey(DB_ENCRYPTION_KEY_PASSWORD)) {
			password = sp.getString(DB_ENCRYPTION_KEY_PASSWORD);
		} else {
			// generate a random password once and keep it in secure storage
			password = new BigInteger(130, new SecureRandom()).toString(32);
			sp.put(DB_ENCRYPTION_KEY_PASSWORD, password);
		}

		// Guards against getString returning null for a key that is present.
		if (null != password) {
			return password;
		}
		return "default";
	}

}

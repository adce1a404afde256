/*
 * Stores sync timestamps and locally assigned insert ids in one private SharedPreferences file.
 * Access goes through a lazily created singleton that holds no state of its own, and every call
 * takes a Context and reopens the file by name. Per-feature sync times live under keys built from
 * the prefix, an underscore and the feature id, so the setter, getter and reset must build keys
 * the same way. Writes go through apply, which updates the in-memory values at once and saves to
 * disk in the background.
 */
package dk.alririo.bmp.bicatalog.preferences;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import dk.alririo.bmp.bicatalog.R;

public class BICatalogUserPreferences 
{
	/** Singleton instance. */
	private static BICatalogUserPreferences instance;

	private final String USER_PREFERENCES = "bicatalog_user_preferences";

	/** Key for the date and time which the last sync occurred. */
	public static final String LAST_UPDATE_DATE = "last_update_date";
	/** Key for the last update time stored on the device. */
	public static final String DEVICE_LAST_UPDATE_DATE = "device_last_update_date";
	/** Key prefix for the last sync time of a feature. */
	public static final String NEW_SYNC_LAST_UPDATE_DATE = "new_sync_last_update_date";
	
	public static final String LAST_INSERTED_CATEGORY_ID = "last_inserted_category_id";
	public static final String LAST_INSERTED_PRODUCT_ID = "last_inserted_exercise_id";
	public static final String LAST_INSERTED_MEDIA_ID = "last_inserted_media_id";
	
	public static final String IS_DB_ENCRYPTED = "isDbEncrypted";
	
	
	private BICatalogUserPreferences()
	{

	}
	
	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static BICatalogUserPreferences getInstance() 
	{
		if (instance == null) {
			instance = new BICatalogUserPreferences();	
		}
		
		return instance;
	}

	private SharedPreferences getPreferences(Context c)
	{
		return c.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Hands out a fresh editor; changes made through it take effect only when the caller calls
	 * apply or commit.
	 */
	public SharedPreferences.Editor getPreferencesEditor(Context c)
	{
		return getPreferences(c).edit();
	}

	@SuppressLint("CommitPrefEdits")
	public void setLastUpdate(Context c, String timeStamp)
	{
		Editor preferencesEditor = getPreferencesEditor(c);
		preferencesEditor.putString(LAST_UPDATE_DATE, timeStamp);
		preferencesEditor.apply();
	}

	@SuppressLint("CommitPrefEdits")
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public void setNewSyncLastUpdate(Context c, long timeStampSec, int featureId)
	{
		Editor preferencesEditor = getPreferencesEditor(c);
		// Feature 5, for example, is stored under new_sync_last_update_date_5;
		// getNewSyncLastUpdate must build the same key to read it back.
		preferencesEditor.putLong(NEW_SYNC_LAST_UPDATE_DATE.concat("_").concat(String.valueOf(featureId)), timeStampSec);
		preferencesEditor.apply();
	}

	@SuppressLint("CommitPrefEdits")
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public void resetNewSyncLastUpdates(Context c)
	{
		// Only the feature ids listed in the sync_feature_ids resource are zeroed; per-feature
		// keys for other ids keep their values.
		int [] syncFeatures = c.getResources().getIntArray(R.array.sync_feature_ids);
		
		int arrayIndex = syncFeatures.length;
		
		Editor preferencesEditor = getPreferencesEditor(c);
		
		// The pre-decrement walks indexes from length-1 down to 0; an empty array writes nothing,
		// but apply still runs.
		while(-1 < --arrayIndex)
		{
			preferencesEditor.putLong(NEW_SYNC_LAST_UPDATE_DATE.concat("_").concat(String.valueOf(syncFeatures[arrayIndex])), 0);
		}
		
		preferencesEditor.apply();
	}



	@SuppressLint("CommitPrefEdits")
	public void setDeviceLastUpdate(Context c, long timeStamp)
	{
		Editor preferencesEditor = getPreferencesEditor(c);
		preferencesEditor.putLong(DEVICE_LAST_UPDATE_DATE, timeStamp);
		preferencesEditor.apply();
	}


	public String getLastUpdate(Context c)
	{
		return getPreferences(c).getString(LAST_UPDATE_DATE, "");
	}

	@TargetApi(Build.VERSION_CODES.DONUT)
	public long getNewSyncLastUpdate(Context c, int featureId)
	{
		// Returns 0 for a feature that was never synced or was reset, the same value
		// resetNewSyncLastUpdates writes.
		return getPreferences(c).getLong(NEW_SYNC_LAST_UPDATE_DATE.concat("_").concat(String.valueOf(featureId)), 0);
	}




	public long getDeviceLastUpdate(Context c)
	{
		return getPreferences(c).getLong(DEVICE_LAST_UPDATE_DATE, 0);
	}

	public void clearAllUserPreferences(Context c)
	{
		// Removes every key in this file, sync times and insert ids alike, so later getters return
		// their defaults.
		getPreferences(c).edit().clear().apply();
	}
	
	@SuppressLint("CommitPrefEdits")
	public void incrementCategoryLastInsertId(Context c)
	{
		SharedPreferences preferences = getPreferences(c);
		Editor editor = preferences.edit();
		// Insert ids count downward: with nothing stored, the default -2 gives -3 on the first
		// call, then -4, and so on.
		int idPosition = preferences.getInt(LAST_INSERTED_CATEGORY_ID, -2) - 1;
		editor.putInt(LAST_INSERTED_CATEGORY_ID, idPosition);
		editor.apply();
	}
	
	@SuppressLint("CommitPrefEdits")
	public void incrementMediaLastInsertId(Context c)
	{
		SharedPreferences preferences = getPreferences(c);
		Editor editor = preferences.edit();
		// With nothing stored, the first call writes -2 (the default -1 minus one), and later
		// calls keep subtracting one.
		int idPosition = preferences.getInt(LAST_INSERTED_MEDIA_ID, -1) - 1;
		editor.putInt(LAST_INSERTED_MEDIA_ID, idPosition);
		editor.apply();
	}
	
	@SuppressLint("CommitPrefEdits")
	public void incrementProductsLastInsertId(Context c) 
	{
		SharedPreferences preferences = getPreferences(c);
		Editor editor = preferences.edit();
		int idPosition = preferences.getInt(LAST_INSERTED_PRODUCT_ID, -1) - 1;
		editor.putInt(LAST_INSERTED_PRODUCT_ID, idPosition);
		editor.apply();
	}
	
	public int getCategoryLastInsertId(Context c) 
	{
		SharedPreferences preferences = getPreferences(c);
		// Returns -2 until the first increment, and after that the last value written by
		// incrementCategoryLastInsertId.
		return preferences.getInt(LAST_INSERTED_CATEGORY_ID, -2);
	}
	
	public int getProductLastInsertId(Context c) 
	{
		SharedPreferences preferences = getPreferences(c);
		return preferences.getInt(LAST_INSERTED_PRODUCT_ID, -2);
	}
	
	public int getMediaLastInsertId(Context c) 
	{
		SharedPreferences preferences = getPreferences(c);
		return preferences.getInt(LAST_INSERTED_MEDIA_ID, -2);
	}
	
}

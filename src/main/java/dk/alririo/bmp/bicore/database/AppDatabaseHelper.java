/*
 * Chooses between the SQLCipher helper, opened with the stored password, and the plain helper,
 * based on the saved encryption preference; whichever helper the first call builds binds every
 * manager given.
 */
package dk.alririo.bmp.bicore.database;

import android.content.Context;

import dk.alririo.bmp.bicore.preferences.BICoreUserPreferences;

public class AppDatabaseHelper {
	public static void initDatabaseOpenHelper( Context c, int rawResId, int version, AbstractDbManager... dbManagers ) {
		if( BICoreUserPreferences.getInstance().getIsDbEncrypted( c ) ) {
			//noinspection ConstantConditions
			EncryptedDatabaseHelper.getInstance( c, rawResId, version, BICoreUserPreferences.getInstance().getDbPassword( c ), dbManagers );
		} else {
			DatabaseOpenHelper.getInstance( c, rawResId, version, dbManagers );
		}
	}
}

package net.sqlcipher.database;

import android.content.Context;

/**
 * Stand-in for SQLCipher's SQLiteDatabase: it wraps a database of Android's own SQLite, so nothing
 * is encrypted.
 */
public class SQLiteDatabase {
	private final android.database.sqlite.SQLiteDatabase database;

	public SQLiteDatabase( android.database.sqlite.SQLiteDatabase database ) {
		this.database = database;
	}

	/**
	 * SQLCipher loads its native libraries here; Android's own SQLite is already loaded, so there is
	 * nothing to load.
	 */
	public static void loadLibs( Context context ) {
	}
}

package dk.j256.ormlite.sqlcipher.android.apptools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.j256.ormlite.support.ConnectionSource;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Stand-in for ORMLite's SQLCipher open helper. It is ORMLite's Android helper (DAOs, connection
 * source, table config file) on Android's own SQLite: the password is accepted but the database is
 * not encrypted. onCreate and onUpgrade get the database wrapped as SQLCipher's type.
 */
public abstract class OrmLiteSqliteOpenHelper extends com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper {

	public OrmLiteSqliteOpenHelper( Context context, String databaseName, CursorFactory factory, int databaseVersion, int configFileId, String password ) {
		super( context, databaseName, factory, databaseVersion, configFileId );
	}

	public abstract void onCreate( SQLiteDatabase database, ConnectionSource connectionSource );

	public abstract void onUpgrade( SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion );

	@Override
	public final void onCreate( android.database.sqlite.SQLiteDatabase database, ConnectionSource connectionSource ) {
		onCreate( new SQLiteDatabase( database ), connectionSource );
	}

	@Override
	public final void onUpgrade( android.database.sqlite.SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion ) {
		onUpgrade( new SQLiteDatabase( database ), connectionSource, oldVersion, newVersion );
	}
}

/*
 * Plain SQLite open helper for the file alririo.db that passes each lifecycle event on to its
 * registered managers. The first getInstance call builds the single instance and binds each
 * manager to it, and later calls return that instance and ignore their arguments. onCreate,
 * onUpgrade and close each loop over the managers in the order they were passed in.
 */
package dk.alririo.bmp.bicore.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;

public class DatabaseOpenHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "alririo.db";

	/**
	 * A strong static reference, so once built the helper stays for the life of the process,
	 * unlike the weakly held encrypted helper.
	 */
	private static DatabaseOpenHelper appDatabaseHelper;

	private Collection<AbstractDbManager> dbManagers;

	private DatabaseOpenHelper( Context context, int rawResId, int version, AbstractDbManager... dbManagers ) {
		super( context, DATABASE_NAME, null, version, rawResId );
		init( dbManagers );
	}

	public static DatabaseOpenHelper getInstance( Context context, int rawResId, int version, AbstractDbManager... dbManagers ) {
		if( appDatabaseHelper == null ) {
			appDatabaseHelper = new DatabaseOpenHelper( context, rawResId, version, dbManagers );
		}

		return appDatabaseHelper;
	}

	private void init( AbstractDbManager... dbManagers ) {
		// Arrays.asList wraps the varargs array in a fixed-size list, so the set of managers
		// cannot grow after construction.
		this.dbManagers = Arrays.asList( dbManagers );

		for( AbstractDbManager dbManager : dbManagers ) {
			dbManager.setSqliteOpenHelper( this );
		}
	}

	@Override
	public void onCreate( SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource ) {
		try {
			Log.i( DatabaseOpenHelper.class.getName(), "onCreate" );
			createTables( connectionSource );
		} catch( SQLException e ) {
			Log.e( DatabaseOpenHelper.class.getName(), "Can't create database", e );
			// Rethrown unchecked because the overridden method declares no SQLException; managers
			// earlier in the loop have already created their tables.
			throw new RuntimeException( e );
		}
	}

	protected void createTables( ConnectionSource connectionSource ) throws SQLException {
		for( AbstractDbManager dbManager : dbManagers ) {
			dbManager.createTables();
		}
	}

	@Override
	public void onUpgrade( SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion ) {
		try {
			Log.i( DatabaseOpenHelper.class.getName(), "onUpgrade" );

			for( AbstractDbManager dbManager : dbManagers ) {
				dbManager.onUpgrade( oldVersion, newVersion );
			}
		} catch( SQLException e ) {
			Log.e( DatabaseOpenHelper.class.getName(), "Can't update databases", e );
			throw new RuntimeException( e );
		}
	}

	@Override
	public void close() {
		// The database connection is closed before each manager's own close runs.
		super.close();

		for( AbstractDbManager dbManager : dbManagers ) {
			dbManager.close();
		}
	}
}

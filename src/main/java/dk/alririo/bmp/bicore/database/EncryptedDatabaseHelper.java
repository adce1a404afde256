/*
 * SQLCipher counterpart of the plain helper. It opens the same file name with a password and
 * passes create, upgrade and close on to the registered managers in order. The instance is held
 * only weakly, so once no caller keeps it the garbage collector may drop it. The next getInstance
 * then builds a new helper and rebinds every manager passed to that call. Callers keep the
 * returned reference for as long as the managers' DAOs are in use.
 */
package dk.alririo.bmp.bicore.database;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.support.ConnectionSource;

import dk.j256.ormlite.sqlcipher.android.apptools.OrmLiteSqliteOpenHelper;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;

import net.sqlcipher.database.SQLiteDatabase;

public class EncryptedDatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "alririo.db";

	/**
	 * get() returns null after the helper has been collected, which getInstance treats the same as
	 * never built.
	 */
	private static WeakReference<EncryptedDatabaseHelper> appDatabaseHelper;

	private Collection<AbstractDbManager> dbManagers;


	private EncryptedDatabaseHelper( Context context, int rawResId, int version, String databasePassoword, AbstractDbManager... dbManagers ) {
		// The password goes to the SQLCipher base helper, which needs it to open or create the
		// encrypted file.
		super( context, DATABASE_NAME, null, version, rawResId, databasePassoword );
		init( dbManagers );
	}

	public static EncryptedDatabaseHelper getInstance( Context context, int rawResId, int version, String databasePassoword, AbstractDbManager... dbManagers ) {
		// Both checks are needed: the field is null before the first call, and get() is null once
		// the helper has been collected.
		if( appDatabaseHelper == null || appDatabaseHelper.get() == null ) {
			appDatabaseHelper = new WeakReference<>( new EncryptedDatabaseHelper( context, rawResId, version, databasePassoword, dbManagers ) );
		}

		return appDatabaseHelper.get();
	}

	private void init( AbstractDbManager... dbManagers ) {
		this.dbManagers = Arrays.asList( dbManagers );

		for( AbstractDbManager dbManager : dbManagers ) {
			dbManager.setSqliteOpenHelper( this );
		}
	}

	@Override
	public void onCreate( SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource ) {
		try {
			Log.i( EncryptedDatabaseHelper.class.getName(), "onCreate" );
			createTables( connectionSource );
		} catch( SQLException e ) {
			Log.e( EncryptedDatabaseHelper.class.getName(), "Can't create database", e );
			// Rethrown unchecked because the overridden signature declares no SQLException;
			// managers earlier in the loop have already created their tables.
			throw new RuntimeException( e );
		}
	}

	protected void createTables( ConnectionSource connectionSource ) throws SQLException {
		for( AbstractDbManager dbManager : dbManagers ) {
			dbManager.createTables();
		}
	}

	/**
	 * Each manager migrates its own tables, as with the plain helper.
	 */
	@Override
	public void onUpgrade( SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion ) {
		try {
			Log.i( EncryptedDatabaseHelper.class.getName(), "onUpgrade" );

			for( AbstractDbManager dbManager : dbManagers ) {
				dbManager.onUpgrade( oldVersion, newVersion );
			}
		} catch( SQLException e ) {
			Log.e( EncryptedDatabaseHelper.class.getName(), "Can't update databases", e );
			throw new RuntimeException( e );
		}
	}

	@Override
	public void close() {
		// The encrypted database is closed first, then each manager is told to close.
		super.close();

		for( AbstractDbManager dbManager : dbManagers ) {
			dbManager.close();
		}
	}
}

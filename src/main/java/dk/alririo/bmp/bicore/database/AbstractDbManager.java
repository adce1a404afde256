/*
 * Base for table managers that do their database work through whichever ORMLite open helper they
 * were last given, plain or SQLCipher. The setter overload that ran last sets the flag that
 * getDao, getRuntimeExceptionDao and getConnectionSource check to pick a helper field. One setter
 * must run before those accessors are used, since the field they pick is otherwise null.
 */
package dk.alririo.bmp.bicore.database;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public abstract class AbstractDbManager {
	OrmLiteSqliteOpenHelper sqliteOpenHelper;
	dk.j256.ormlite.sqlcipher.android.apptools.OrmLiteSqliteOpenHelper sqliteSqlCipherOpenHelper;
	/**
	 * False until a setter runs, so a manager that was never bound reads the plain helper field.
	 */
	private boolean isEncrypted = false;


	protected abstract void createTables() throws SQLException;

	protected abstract void dropTables() throws SQLException;

	public abstract void onUpgrade( final int oldVersion, final int newVersion ) throws SQLException;

	public abstract void close();

	public abstract void clearTables() throws SQLException;

	public void setSqliteOpenHelper( final OrmLiteSqliteOpenHelper sqliteOpenHelper ) {
		this.sqliteOpenHelper = sqliteOpenHelper;
		isEncrypted = false;
	}

	public void setSqliteOpenHelper( final dk.j256.ormlite.sqlcipher.android.apptools.OrmLiteSqliteOpenHelper sqliteOpenHelper ) {
		this.sqliteSqlCipherOpenHelper = sqliteOpenHelper;
		isEncrypted = true;
	}

	/**
	 * The unchecked cast lets callers receive their own Dao subtype, and a mismatched D only
	 * surfaces where the result is assigned.
	 */
	@SuppressWarnings( "unchecked" )
	public <D extends Dao<T, Long>, T> D getDao( final Class<T> clazz )
			throws SQLException {
		if( isEncrypted ) {
			return ( D ) sqliteSqlCipherOpenHelper.getDao( clazz );
		} else {
			return ( D ) sqliteOpenHelper.getDao( clazz );
		}
	}

	@SuppressWarnings( "unchecked" )
	protected <D extends RuntimeExceptionDao<T, Long>, T> D getRuntimeExceptionDao(
			final Class<T> clazz ) {
		if( isEncrypted ) {
			return ( D ) sqliteSqlCipherOpenHelper.getRuntimeExceptionDao( clazz );
		} else {
			return ( D ) sqliteOpenHelper.getRuntimeExceptionDao( clazz );
		}
	}

	public ConnectionSource getConnectionSource() {
		if( isEncrypted ) {
			return sqliteSqlCipherOpenHelper.getConnectionSource();
		} else {
			return sqliteOpenHelper.getConnectionSource();
		}
	}
}

package net.sqlcipher.database;

import net.sqlcipher.SQLException;

/**
 * Stand-in for SQLCipher's SQLiteException. Under this stand-in the SQL runs on Android's own
 * SQLite, which throws android.database.sqlite.SQLiteException instead.
 */
public class SQLiteException extends SQLException {
}

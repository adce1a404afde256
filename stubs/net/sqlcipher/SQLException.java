package net.sqlcipher;

/**
 * Stand-in for SQLCipher's unchecked SQLException. Under this stand-in the SQL runs on Android's
 * own SQLite, which throws android.database.SQLException instead.
 */
public class SQLException extends RuntimeException {
}

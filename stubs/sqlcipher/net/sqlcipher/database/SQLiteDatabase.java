/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase. SQLCipher ships only as an
 * Android native library that a JVM cannot load, so this class keeps the members the app calls
 * and hands each one on to Android's own android.database.sqlite.SQLiteDatabase.
 * No encryption: the password is ignored and the database file is plain SQLite.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;

public class SQLiteDatabase {

	/** Only a type here: the app passes null for it. */
	public interface CursorFactory {
	}

	final android.database.sqlite.SQLiteDatabase db;

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	/** SQLCipher loads its native libraries here; Android's SQLite needs none. */
	public static void loadLibs(Context context) {
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}
}

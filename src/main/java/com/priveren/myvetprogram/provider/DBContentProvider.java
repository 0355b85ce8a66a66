/*
 * Content provider over a SQLCipher-encrypted database that hands each call to the data class
 * named by the URI's first path segment, through DataFactory. onCreate must load the native
 * SQLCipher libraries before OpenHelper opens anything. Each other call opens the database with
 * the configured password. insert returns its result in the URI fragment, and getType uses a
 * fragment's presence to tell an item from a directory.
 */
package com.priveren.myvetprogram.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.priveren.myvetprogram.logic.DataFactory;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

//Database content provider
public class DBContentProvider extends ContentProvider {

	private OpenHelper db;

	@Override
	public String getType(Uri uri) {
		// A fragment marks a single row, as on URIs returned by insert. The URI needs at least one
		// path segment, or get(0) throws.
		if (uri.getEncodedFragment() != null)
			return ContentResolver.CURSOR_ITEM_BASE_TYPE
					+ "/vnd.com.lilly.myvetprogram.provider.DBContentProvider."
					+ uri.getPathSegments().get(0);
		return ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.com.lilly.myvetprogram.provider.DBContentProvider."
				+ uri.getPathSegments().get(0);
	}

	@Override
	public Uri insert(Uri uri, ContentValues cv) {
		SQLiteDatabase sldb = db.getWritableDatabase(DBProviderConfig.DATABASE_PASSWORD);
		return uri
				.buildUpon()
				.fragment(
						""
								+ (DataFactory
										.geDataClassFromString(
												uri.getPathSegments().get(0),
												getContext()))
										.insertForContentProvider(uri, cv, sldb))
				.build();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase sldb = db.getWritableDatabase(DBProviderConfig.DATABASE_PASSWORD);
		return (DataFactory
				.geDataClassFromString(uri.getPathSegments().get(0),
						getContext())).deleteForContentProvider(uri,
				selection, selectionArgs, sldb);
	}

	@Override
	public boolean onCreate() {
		// Must run before any SQLCipher database is opened.
		SQLiteDatabase.loadLibs(getContext());
		db = new OpenHelper(getContext(), DBProviderConfig.DATABASE_NAME, null,
				DBProviderConfig.DATABASE_VERSION);
		return (db != null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder sql = new SQLiteQueryBuilder();
		// The data class may return null to refuse the query, and then the method returns a null
		// cursor.
		sql = (DataFactory
				.geDataClassFromString(uri.getPathSegments().get(0),
						getContext())).buildSelectForContentProvider(uri,
				projection, selection, selectionArgs, sortOrder, sql);
		Cursor cursor = null;
		if (sql != null) {
			SQLiteDatabase sldb = db.getReadableDatabase(DBProviderConfig.DATABASE_PASSWORD);
			cursor = sql.query(sldb, projection, selection, selectionArgs,
					null, null, sortOrder);
			// Lets observers registered on this URI see later change notifications for it.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase sldb = db.getWritableDatabase(DBProviderConfig.DATABASE_PASSWORD);
		return (DataFactory
				.geDataClassFromString(uri.getPathSegments().get(0),
						getContext())).updateForContentProvider(uri, values,
				selection, selectionArgs, sldb);
	}

}

package com.priveren.myvetprogram.provider;

import android.content.Context;

import com.priveren.myvetprogram.logic.DataFactory;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

//Database creation, upgrades and destructions
public class OpenHelper extends SQLiteOpenHelper {

	Context context;

	public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	/**
	 * Creates the tables of data classes 0 to 7. A new data class must be added both here and in
	 * onDestroy.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		(DataFactory.getDataClass(0, context))
				.onCreate(db);
		(DataFactory.getDataClass(1, context))
				.onCreate(db);
		(DataFactory.getDataClass(2, context))
				.onCreate(db);
		(DataFactory.getDataClass(3, context))
				.onCreate(db);
		(DataFactory.getDataClass(4, context))
				.onCreate(db);
		(DataFactory.getDataClass(5, context))
				.onCreate(db);
		(DataFactory.getDataClass(6, context))
				.onCreate(db);
		(DataFactory.getDataClass(7, context))
				.onCreate(db);
	}
	
	/**
	 * This is not a framework callback; it runs only from onUpgrade.
	 */
	public void onDestroy(SQLiteDatabase db) {
		(DataFactory.getDataClass(0, context))
				.onDestroy(db);
		(DataFactory.getDataClass(1, context))
				.onDestroy(db);
		(DataFactory.getDataClass(2, context))
				.onDestroy(db);
		(DataFactory.getDataClass(3, context))
				.onDestroy(db);
		(DataFactory.getDataClass(4, context))
				.onDestroy(db);
		(DataFactory.getDataClass(5, context))
				.onDestroy(db);
		(DataFactory.getDataClass(6, context))
				.onDestroy(db);
		(DataFactory.getDataClass(7, context))
				.onDestroy(db);
	}

	/**
	 * Any version change drops every table and recreates it empty, so all stored data is lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onDestroy(db);
		onCreate(db);

	}

}

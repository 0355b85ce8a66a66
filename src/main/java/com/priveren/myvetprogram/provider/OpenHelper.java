/*
 * Builds the encrypted schema by asking DataFactory for each of eight data classes and calling its
 * onCreate or onDestroy with the open database. SQLiteOpenHelper calls onCreate when the database
 * file is new and onUpgrade when DATABASE_VERSION rises. onUpgrade drops and then recreates every
 * table, so an upgrade discards all stored rows. The context kept at construction is passed to
 * DataFactory.
 */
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
	 * Creates the table of each data class. A new data class must be added both here and in
	 * onDestroy.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		(DataFactory.getDataClass(DataFactory.Advise, context))
				.onCreate(db);
		(DataFactory.getDataClass(DataFactory.Pets, context))
				.onCreate(db);
		(DataFactory.getDataClass(DataFactory.Presets, context))
				.onCreate(db);
		(DataFactory.getDataClass(DataFactory.Reminders, context))
				.onCreate(db);
		(DataFactory.getDataClass(DataFactory.Settings, context))
				.onCreate(db);
		(DataFactory.getDataClass(DataFactory.Surgery, context))
				.onCreate(db);
		(DataFactory.getDataClass(DataFactory.TopTips, context))
				.onCreate(db);
		(DataFactory.getDataClass(DataFactory.Pushes, context))
				.onCreate(db);
	}
	
	/**
	 * Not a SQLiteOpenHelper callback; within this code only onUpgrade calls it. It visits the
	 * same eight classes in the same order as onCreate.
	 */
	public void onDestroy(SQLiteDatabase db) {
		(DataFactory.getDataClass(DataFactory.Advise, context))
				.onDestroy(db);
		(DataFactory.getDataClass(DataFactory.Pets, context))
				.onDestroy(db);
		(DataFactory.getDataClass(DataFactory.Presets, context))
				.onDestroy(db);
		(DataFactory.getDataClass(DataFactory.Reminders, context))
				.onDestroy(db);
		(DataFactory.getDataClass(DataFactory.Settings, context))
				.onDestroy(db);
		(DataFactory.getDataClass(DataFactory.Surgery, context))
				.onDestroy(db);
		(DataFactory.getDataClass(DataFactory.TopTips, context))
				.onDestroy(db);
		(DataFactory.getDataClass(DataFactory.Pushes, context))
				.onDestroy(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping first lets onCreate build tables that no longer exist. Both version numbers are
		// ignored, so every upgrade is a full reset.
		onDestroy(db);
		onCreate(db);

	}

}

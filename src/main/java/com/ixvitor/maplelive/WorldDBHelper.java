/*
 * Opens the SQLite file world.db at schema version 1. Both callbacks are empty, so a newly created
 * file has no tables, and a version change runs no statements.
 */
package com.ixvitor.maplelive;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the save database. Its tables are made on demand by MapleLive.FileSaveDB, one per save.
 */
public class WorldDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "world.db";
	private static final int DB_VERSION = 1;

	public WorldDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

/*
 * Wraps one SQLiteOpenHelper whose create and upgrade callbacks forward to the subclass's abstract
 * hooks. The database is opened lazily, on the first getWritableDatabase or getReadableDatabase
 * call, and that is when onCreateDB or onUpdateDB runs.
 */
package com.mobvista.sdk.framework.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A database named and versioned by the subclass, opened through SQLiteOpenHelper: its tables are
 * made by onCreateDB the first time the database is opened.
 */
public abstract class AbsDBHelper {
	private final SQLiteOpenHelper mOpenHelper;

	public AbsDBHelper(Context context) {
		// getDBName and getDBVersion are called from this constructor, before the subclass's own
		// fields are set, so they should return constants.
		mOpenHelper = new SQLiteOpenHelper(context, getDBName(), null, getDBVersion()) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				onCreateDB(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				onUpdateDB(db, oldVersion, newVersion);
			}
		};
	}

	protected abstract String getDBName();

	protected abstract int getDBVersion();

	protected abstract void onCreateDB(SQLiteDatabase db);

	protected abstract void onUpdateDB(SQLiteDatabase db, int oldVersion, int newVersion);

	public SQLiteDatabase getWritableDatabase() {
		return mOpenHelper.getWritableDatabase();
	}

	public SQLiteDatabase getReadableDatabase() {
		return mOpenHelper.getReadableDatabase();
	}
}

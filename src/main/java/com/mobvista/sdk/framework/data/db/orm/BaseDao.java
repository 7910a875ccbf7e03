/*
 * Base for table access objects: each one keeps the helper it was given and asks it for a database
 * on every call, so all DAOs share that helper's open database.
 */
package com.mobvista.sdk.framework.data.db.orm;

import android.database.sqlite.SQLiteDatabase;

import com.mobvista.sdk.framework.data.db.AbsDBHelper;

/**
 * Reads and writes the rows of type T through the helper's database.
 */
public abstract class BaseDao<T> {
	protected AbsDBHelper mHelper;

	public BaseDao(AbsDBHelper helper) {
		this.mHelper = helper;
	}

	protected SQLiteDatabase getWritableDatabase() {
		return mHelper.getWritableDatabase();
	}

	protected SQLiteDatabase getReadableDatabase() {
		return mHelper.getReadableDatabase();
	}

	public abstract long insert(T item);
}

/*
 * Inserts a row into a named table through a helper that each manager creates for itself; the
 * caller closes it with close(). insertData returns the new row id, or -1 when SQLite rejects the
 * insert.
 */
package com.veldelia.android.database;

import android.content.ContentValues;
import android.content.Context;

import com.veldelia.android.database.dao.VeldeliaDBHelper;

/**
 * 数据库操作：插入一行到指定的表
 */
public class VeldeliaDatabaseManager {
	private final VeldeliaDBHelper helper;

	public VeldeliaDatabaseManager(Context context) {
		helper = new VeldeliaDBHelper(context);
	}

	public long insertData(String table, ContentValues values) {
		return helper.getWritableDatabase().insert(table, null, values);
	}

	public void close() {
		helper.close();
	}
}

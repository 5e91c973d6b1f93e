/*
 * Keeps each user's shared-device records in t_deviceshare: name, id, time, remark, parent and
 * child flags, a portrait blob, a portrait file path and an isReserve marker. Most lookups,
 * updates and deletes pick rows by userId together with sharedName, and callers pass that name in
 * the parameter called sharedPortrait. updateSharedRemark is the exception and keys on sharedId.
 * The isReserve methods can run in sequence: updateAllReserve sets the flag on all of a user's
 * rows, then updateReserve changes it for named rows. After that, getPathReserve0 lists portrait
 * paths of rows still at 0, and deleteAllReserve0 removes those rows.
 */
package com.veldelia.android.database.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veldelia.android.database.bean.DevShareBean;
import com.veldelia.android.database.dao.VeldeliaDBHelper;
import com.veldelia.android.database.dao.interfaces.IDevShareDAO;

import java.util.ArrayList;
import java.util.List;

public class DevShareDaoImpl implements IDevShareDAO {
	/**
	 * Assigned by the helper constructor; every method uses it directly with no check.
	 */
	SQLiteDatabase mDB = null;

	public DevShareDaoImpl() {
	}

	public DevShareDaoImpl(VeldeliaDBHelper db) {
		mDB = db.getWritableDatabase();
	}

	@Override
	public int insert(DevShareBean bean) {
		ContentValues value = new ContentValues();
		value.put("sharedId", bean.getSharedId());
		value.put("sharedName", bean.getSharedName());
		value.put("sharedPortrait", bean.getSharedPortrait());
		value.put("sharedPortraitPath", bean.getSharedPath());
		value.put("sharedTime", bean.getSharedTime());
		value.put("userId", bean.getUserId());
		value.put("sharedRemark", bean.getSharedRemark());
		value.put("isParent", bean.getIsParent());
		value.put("isChild", bean.getIsChild());
		// SQLiteDatabase.insert returns the new row id as a long, or -1 on failure; the cast
		// narrows it to int.
		return (int) mDB.insert("t_deviceshare", null, value);
	}

	@Override
	public int delete(long userId, long id, String sharedPortrait) {
		// The sharedPortrait argument is compared with the sharedName column, and both values are
		// bound as strings.
		String whereArgs = "userId = ? and sharedName = ? ";
		String[] values = { String.valueOf(userId),
				String.valueOf(sharedPortrait) };
		return mDB.delete("t_deviceshare", whereArgs, values);
	}

	@Override
	public List<DevShareBean> query(long userId) {
		List<DevShareBean> list = new ArrayList<DevShareBean>();
		String table = "t_deviceshare";
		// _id is selected but never copied into the bean; indexes 1 to 8 below follow the rest of
		// this array in order.
		String[] columns = { "_id", "sharedName", "sharedTime",
				"sharedPortrait", "sharedPortraitPath", "sharedRemark",
				"sharedId", "isParent", "isChild" };
		String selection = "userId = ?";
		String[] selectionArgs = { String.valueOf(userId) };
		// Sorts by descending _id, so the row with the highest _id comes first in the returned
		// list.
		String orderBy = "_id desc ";
		Cursor cursor = mDB.query(table, columns, selection, selectionArgs,
				null, null, orderBy);
		// An empty cursor skips the loop, so a user with no rows gets an empty list rather than
		// null.
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				DevShareBean bean = new DevShareBean();
				bean.setSharedName(cursor.getString(1));
				bean.setSharedTime(cursor.getString(2));
				bean.setSharedPortrait(cursor.getBlob(3));
				bean.setSharedPath(cursor.getString(4));
				bean.setSharedRemark(cursor.getString(5));
				bean.setSharedId(cursor.getLong(6));
				bean.setIsParent(cursor.getInt(7));
				bean.setIsChild(cursor.getInt(8));
				list.add(bean);
			}
		}
		cursor.close();
		return list;
	}

	@Override
	public int updatePortraitPath(long userId, String sharedPortrait,
			String sharedPath) {
		ContentValues values = new ContentValues();
		String table = "t_deviceshare";
		values.put("sharedPortraitPath", sharedPath);
		String whereArgs = "userId = ? and sharedName = ? ";
		String[] selectionArgs = { String.valueOf(userId),
				String.valueOf(sharedPortrait) };
		return mDB.update(table, values, whereArgs, selectionArgs);
	}

	@Override
	public int isExist(long userId, long id, String sharedPortrait) {
		String table = "t_deviceshare";
		String sql = "select * from " + table
				+ " where userId = ? and sharedName = ? ";
		String[] selectionArgs = { String.valueOf(userId), sharedPortrait };
		Cursor cursor = mDB.rawQuery(sql, selectionArgs);
		// Returns the number of matching rows, not a flag: 0 means absent, and duplicate names
		// give a value above 1.
		int resoult = cursor.getCount();
		cursor.close();
		return resoult;
	}

	@Override
	public int deleteAll(long userId) {
		String whereArgs = "userId = ? ";
		String[] values = { String.valueOf(userId) };
		return mDB.delete("t_deviceshare", whereArgs, values);
	}

	@Override
	public int updatePortrait(long userId, long id, String sharedPortrait,
			byte[] profilePicture) {
		ContentValues values = new ContentValues();
		String table = "t_deviceshare";
		values.put("sharedPortrait", profilePicture);
		String whereArgs = "userId = ? and sharedName = ? ";
		String[] selectionArgs = { String.valueOf(userId),
				String.valueOf(sharedPortrait) };
		return mDB.update(table, values, whereArgs, selectionArgs);
	}

	@Override
	public int updateSharedRemark(long userId, long sharedId, String sharedRemark) {
		ContentValues values = new ContentValues();
		String table = "t_deviceshare";
		values.put("sharedRemark", sharedRemark);
		// Unlike the name-keyed updates, the remark row is found by sharedId; the return value is
		// the number of rows changed.
		String whereArgs = "userId = ? and sharedId = ? ";
		String[] selectionArgs = { String.valueOf(userId),
				String.valueOf(sharedId) };
		return mDB.update(table, values, whereArgs, selectionArgs);
	}

	@Override
	public byte[] queryPortrait(long userId, long id, String sharedPortrait) {
		byte[] result = null;
		String table = "t_deviceshare";
		String[] columns = { "sharedPortrait" };
		String selection = "userId = ? and sharedName = ? ";
		String[] selectionArgs = { String.valueOf(userId), sharedPortrait };
		Cursor cursor = mDB.query(table, columns, selection, selectionArgs,
				null, null, null);
		int resoult = cursor.getCount();
		if (resoult > 0) {
			// When several rows match, each pass overwrites result, so the last row's blob is
			// returned; null when none match.
			while (cursor.moveToNext()) {
				result = cursor.getBlob(0);
			}
		}
		cursor.close();
		return result;
	}

	@Override
	public String queryPortraitPath(long userId, long id, String sharedPortrait) {
		String result = null;
		String table = "t_deviceshare";
		String[] columns = { "sharedPortraitPath" };
		String selection = "userId = ? and sharedName = ? ";
		String[] selectionArgs = { String.valueOf(userId), sharedPortrait };
		Cursor cursor = mDB.query(table, columns, selection, selectionArgs,
				null, null, null);
		int resoult = cursor.getCount();
		if (resoult > 0) {
			while (cursor.moveToNext()) {
				// Same last-row-wins rule as queryPortrait: several matches return the final path,
				// and no match returns null.
				result = cursor.getString(0);
			}
		}
		cursor.close();
		return result;
	}
	
	@Override
	public int updateAllReserve(long userId, int isReserve) {
		ContentValues values = new ContentValues();
		String table = "t_deviceshare";
		// Changes every row of the user at once and returns how many rows were updated.
		values.put("isReserve", isReserve);
		String whereArgs = "userId = ? ";
		String[] selectionArgs = { String.valueOf(userId) };
		return mDB.update(table, values, whereArgs, selectionArgs);
	}
	
	@Override
	public int updateReserve(long userId, Long sharedId, String sharedPortrait, int isReserve) {
		ContentValues values = new ContentValues();
		String table = "t_deviceshare";
		values.put("isReserve", isReserve);
		String whereArgs = "userId = ? and sharedName = ? ";
		String[] selectionArgs = { String.valueOf(userId), sharedPortrait };
		return mDB.update(table, values, whereArgs, selectionArgs);
	}

	@Override
	public int deleteAllReserve0(long userId) {
		// The literal 0 does not match rows whose isReserve is NULL, because in SQL NULL = 0 is
		// not true.
		String whereArgs = "userId = ? and isReserve = 0 ";
		String[] values = { String.valueOf(userId) };
		return mDB.delete("t_deviceshare", whereArgs, values);
	}

	@Override
	public Cursor getPathReserve0(long userId) {
		String table = "t_deviceshare";
		String[] columns = { "sharedPortraitPath" };
		String selection = "userId = ? and isReserve = 0 ";
		String[] selectionArgs = { String.valueOf(userId) };
		String orderBy = "_id desc ";
		return mDB.query(table, columns, selection, selectionArgs,
				null, null, orderBy);
	}

}

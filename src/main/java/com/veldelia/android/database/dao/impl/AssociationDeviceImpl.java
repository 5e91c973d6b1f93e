/*
 * Records which devices (devId) belong to which sId and user, using the t_associationdevice table
 * of the helper's writable database. Rows are added one at a time by insert. They can be listed by
 * sId, reduced to a user's distinct sIds, checked for a devId/userId pair, or deleted by sId or by
 * userId. Each read closes its cursor before returning a newly built list or flag.
 */
package com.veldelia.android.database.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veldelia.android.database.bean.AssociationDeviceBean;
import com.veldelia.android.database.dao.VeldeliaDBHelper;
import com.veldelia.android.database.dao.interfaces.IAssociationDeviceDAO;

import java.util.ArrayList;
import java.util.List;

public class AssociationDeviceImpl implements IAssociationDeviceDAO {

	/**
	 * Opened once in the constructor and shared by every method, so it lives as long as this
	 * object.
	 */
	private SQLiteDatabase db;

	public AssociationDeviceImpl(VeldeliaDBHelper dbHelper) {
		db = dbHelper.getWritableDatabase();
	}

	@Override
	public long insert(AssociationDeviceBean bean) {
		ContentValues values = new ContentValues();
		values.put("sId", bean.getsId());
		values.put("devId", bean.getDevId());
		values.put("userId", bean.getUserId());
		return db.insert("t_associationdevice", null, values);
	}

	@Override
	public List<AssociationDeviceBean> query(String sId) {
		String table = "t_associationdevice";
		String[] columns = {"devId","sId","userId"};
		String selection = "sId = ? ";
		String[] selectionArgs = { sId };
		Cursor cursor = db.query(table, columns, selection, selectionArgs, null,
				null, null);
		List<AssociationDeviceBean> list = new ArrayList<AssociationDeviceBean>();
		while (cursor.moveToNext()) {
			AssociationDeviceBean ad = new AssociationDeviceBean();
			ad.setDevId(cursor.getString(0));
			// Cursor indexes follow the columns array rather than table order: 0 is devId, 1 is
			// sId, 2 is userId.
			ad.setsId(cursor.getInt(1));
			ad.setUserId(cursor.getInt(2));
			list.add(ad);
		}
		cursor.close();
		return list;
	}
	
	@Override
	public List<Integer> querySids(String userId) {
		// With distinct set, repeated sIds collapse, so a user with three rows under sId 5 yields
		// a single entry 5.
		boolean distinct = true;
		String table = "t_associationdevice";
		String[] columns = { "sId"};
		String selection = "userId = ? ";
		String[] selectionArgs = { userId };
		Cursor cursor = db.query(distinct, table, columns, selection,
				selectionArgs, null, null, null, null);
		List<Integer> sids = new ArrayList<Integer>();
		while (cursor.moveToNext()) {
			sids.add(cursor.getInt(0));
		}
		cursor.close();
		return sids;
	}
	

	@Override
	public boolean isDevIdExist(String devId,String userId) {
		String table = "t_associationdevice";
		String[] columns = { "sId"};
		String selection = "devId = ? and userId = ? ";
		String[] selectionArgs = { devId,userId };
		Cursor cursor = db.query(table, columns, selection, selectionArgs, null,
				null, null);
		// Only the number of matching rows matters; sId is selected just so the query names a
		// column.
		boolean exist = cursor.getCount() > 0;
		cursor.close();
		return exist;
	}
	
	@Override
	public int delete(String sId) {
		String[] whereArgs = new String[] {sId};
		try{
			return db.delete("t_associationdevice", "sId = ?", whereArgs);
		}catch(Exception e){
			e.printStackTrace();
			// -1 marks a caught failure; otherwise the result is the count of removed rows, 0 when
			// the sId matched nothing.
			return -1;
		}
	}
	
	@Override
	public int deleteAll(String userId) {
		String[] whereArgs = new String[] {userId};
		try{
			db.delete("t_associationdevice", "userId = ?", whereArgs);
			// Returns 1 whenever the delete finishes, even if no row matched; 0 only when an
			// exception was caught.
			return 1;
		}catch(Exception e){
			e.printStackTrace();
			return 0;
		}
	}
	
}

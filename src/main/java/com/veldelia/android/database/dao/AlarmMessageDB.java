/*
 * Stores and reads alarm messages in the _alarmsg table through a VeldeliaDBHelper built for each
 * instance, and keeps the two AlarmMessage booleans as 0 or 1 integers. Reads order by _id
 * descending, so the newest rows come first, and a message counts as unread while its readed
 * column is 0. getDeviceUnReadMsgs builds per-device totals on getUnreadedMsgsCountByDevId,
 * folding in the second-level devices that DeviceInfoDaoImpl reports for a first-class device. The
 * read, count and delete calls that take a user id and a device id match both columns exactly.
 */
package com.veldelia.android.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veldelia.android.database.bean.AlarmMessage;
import com.veldelia.android.database.dao.impl.DeviceInfoDaoImpl;
import com.veldelia.android.utils.VeldeLiaConstants;
import com.veldelia.android.utils.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmMessageDB {

	/**
	 * Must equal TABLE_MSSAGES in VeldeliaDBHelper, where this table is created.
	 */
	private static final String TABLE_NAME = "_alarmsg";
	private static final String COL_USER_ID = "user_id";
	private static final String COL_DEV_ID = "dev_id";
	private static final String COL_DATA_VALUE = "data_value";
	private static final String COL_DEV_NOTE = "dev_note";
	private static final String COL_IS_COMING = "is_coming";
	private static final String COL_MESSAGE = "message";
	private static final String COL_DATE = "date";
	private static final String COL_READED = "readed";
	private static final String COL_ID = "_id";
	private static final String COL_RECVTIME="recvTime";
	private VeldeliaDBHelper helper;

	/**
	 * Builds its own helper rather than taking the shared one from VeldeliaDBHelper.getInstance.
	 */
	public AlarmMessageDB(Context context) {
		helper = new VeldeliaDBHelper(context);
	}

	public void addMessage(String userId, AlarmMessage message) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int isComingInt = message.isComing() ? 1 : 0;
		int isReaded = message.isReaded() ? 1 : 0;
		// The nine bound values must stay in the same order as the column list; _id is left out so
		// SQLite assigns it.
		db.execSQL("insert into " + TABLE_NAME + " (" + COL_USER_ID + ","
				+ COL_DEV_ID + ","+ COL_DATA_VALUE+"," + COL_DEV_NOTE + "," + COL_IS_COMING
				+ "," + COL_MESSAGE + "," + COL_DATE + ","+COL_READED+", "+COL_RECVTIME+")" + " values(?,?,?,?,?,?,?,?,?)",
				new Object[] { message.getUserid(), message.getDevid(),message.getDataValue(),
						message.getNote(), isComingInt, message.getMessage(),
						message.getTimeSamp() ,isReaded,
						message.getRecvTime()});
	}

	/**分页查询报警信息，结果中的设备Id使用参数 devId
	 * @param devId
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public List<AlarmMessage> find(String devId ,int pageIndex,int pageSize) {
		List<AlarmMessage> alarmmsgList = new ArrayList<AlarmMessage>();
		// pageIndex is 1-based, so the offset is (pageIndex-1)*pageSize; for example, page 2 of
		// size 20 gives limit 20, 20, which is rows 21 to 40 counted from the newest. The query
		// has no WHERE clause, so the page spans all rows, and devId only labels the results.
		String sql = "select * from "+ TABLE_NAME + " order by "+COL_ID+"  desc limit  "+(pageIndex-1)*pageSize+" , "+ pageSize;
		Cursor cursor = helper.getReadableDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			String dateStr = cursor.getString(cursor.getColumnIndex("date"));
			String note = cursor.getString(cursor
					.getColumnIndex("dev_note"));
			int isComingInt = cursor.getInt(cursor
					.getColumnIndex("is_coming"));
			String message = cursor.getString(cursor
					.getColumnIndex("message"));
			int readedInt = cursor.getInt(cursor.getColumnIndex("readed"));
			// user_id is a TEXT column, so Long.valueOf throws NumberFormatException for a null or
			// non-numeric value.
			long userId = Long.valueOf(cursor.getString(cursor.getColumnIndex("user_id")));
			
			boolean isComing = isComingInt == 1 ? true : false;
			boolean readed = readedInt == 1? true:false;		
			alarmmsgList.add(new AlarmMessage(userId,devId,note,dateStr,message, isComing,readed));
		}
		// Turns the newest-first page into oldest-first order; for example, ids 40 down to 21
		// become 21 up to 40.
		Collections.reverse(alarmmsgList);
		cursor.close();
		return alarmmsgList;
	}

	/**
	 * Returns null for a null or empty list, and also returns null for the whole call as soon as
	 * any entry is null or empty, which drops counts already gathered.
	 */
	public Map<String, Integer> getDeviceUnReadMsgs(List<String> devIdList){
		if(devIdList == null || devIdList.isEmpty())
			return null;
		Map<String, Integer> deviceUnReadMsgMap = new HashMap<String, Integer>();
		for (String devId : devIdList) {
			if(devId == null || "".equals(devId))
				return null;
			int unReadedCount = 0;
			//如果是一级设备则去查找这个设备的所有子设备，然后将所有设备的未读消息数求和
			String devType = devId.substring(0, 2);
			// For a first-class device, the total is the sum over its second-level ids; for
			// example, children with 3 and 4 unread give 7, and the parent's own rows are counted
			// only when no children are found.
			if(VeldeLiaConstants.getFirstClassDevices().contains(devType)){
				List<String> secondIdList = new ArrayList<String>();
					VeldeliaDBHelper instance = VeldeliaDBHelper.getInstance(MyApplication.getInstance());
					DeviceInfoDaoImpl devInfoDaoImpl = new DeviceInfoDaoImpl(instance);
					secondIdList = devInfoDaoImpl.getSecondIdByDevId(devId);
					if(secondIdList == null || secondIdList.isEmpty()){
						//如果参数中的设备id为一级设备，却没查到与其关联的二级设备，则将其算作二级设备去查询这条设备信息
						unReadedCount += getUnreadedMsgsCountByDevId(devId);
					}
					for (String secondId : secondIdList) {
						unReadedCount += getUnreadedMsgsCountByDevId(secondId);
					}
			}else{
				unReadedCount = getUnreadedMsgsCountByDevId(devId);
			}
			deviceUnReadMsgMap.put(devId, unReadedCount);
		}	
		return deviceUnReadMsgMap;
	}
	
	/**
	 * Counts rows with an exact dev_id match and readed = 0, and gives 0 when the cursor has no
	 * row.
	 */
	public int getUnreadedMsgsCountByDevId(String devId){
		String sql = "select count(*) as count from "+ TABLE_NAME +" where dev_id = ? and readed = 0";
		Cursor cursor = helper.getReadableDatabase().rawQuery(sql, new String[]{ String.valueOf(devId) });
		int count = 0;
		if(cursor.moveToNext()){
			 count = cursor.getInt(cursor.getColumnIndex("count"));
		}
		cursor.close();
		return count;
	}
	
	public void  updateReaded(String UserId){
		// The statement has no user or device filter, so it marks every unread row in the table as
		// read.
		helper.getReadableDatabase().execSQL("update  "+TABLE_NAME +" set readed = 1 where readed = 0 ");
	}
	
	public int updateReadedByDevId(String DevId){
		SQLiteDatabase db = helper.getReadableDatabase();
		ContentValues values = new ContentValues();
		// The text "1" is stored as integer 1 because the readed column has integer affinity, so
		// the readed = 0 checks keep working.
		values.put(COL_READED, String.valueOf(1));
		// Returns how many rows of that device were changed, which is 0 when the device has none.
		int update = db.update(TABLE_NAME, values, COL_DEV_ID + " = ?", new String[] { DevId });
		return update;
	}

	/**根据 UserId,DevId分页查询 信息
	 * @param UserId
	 * @param DevId
	 * @param fromPage
	 * @return
	 */
	public  List<AlarmMessage>   queryByUserDevPager(String UserId ,String DevId,int fromPage )
	{
		SQLiteDatabase db = helper.getWritableDatabase();  
		// fromPage is a row offset, not a page number: "fromPage,10" skips that many rows and
		// returns up to 10 newest-first rows, so fromPage 10 gives rows 11 to 20.
		Cursor cursor = db.query(TABLE_NAME, new String[]{COL_ID,
				COL_MESSAGE,COL_DEV_NOTE,COL_DATE,COL_RECVTIME},
				COL_USER_ID+" = ? and "+ COL_DEV_ID +" = ? ",
				new String[]{UserId,DevId},
				null,null,
				COL_ID+" desc",
				fromPage+",10");
		if(cursor.getCount()>0)
		{
			List<AlarmMessage> list = new ArrayList<AlarmMessage>();
			while(cursor.moveToNext())
			{
				AlarmMessage msg = new AlarmMessage();
				// The indexes follow the order of the projection passed to query.
				msg.setId(cursor.getInt(0));
				msg.setMessage(cursor.getString(1));
				msg.setNote(cursor.getString(2));
				msg.setTimeSamp(cursor.getString(3));
				msg.setRecvTime(cursor.getString(4));
				list.add(msg);
			}
			cursor.close();
			return list;
		}else{
			// An empty result gives null, not an empty list.
			return null;
		}
		
	}
	
	/**根据 UserId,DevId获取总条数
	 * @param UserId
	 * @param DevId
	 * @return
	 */
	public int getSumRows(String UserId ,String DevId )
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		  
		// The total comes from the cursor's row count over the same user and device filter that
		// queryByUserDevPager pages through.
		Cursor cursor = db.query(TABLE_NAME, new String[]{COL_ID},
				COL_USER_ID+" = ? and "+ COL_DEV_ID +" = ? ",
				new String[]{UserId,DevId},
				null,null,null);
		int rows = cursor.getCount();
		cursor.close();
		
		return rows;
	}
	
	/**根据 UserId,DevId查询
	 * @param UserId
	 * @param DevId
	 * @return
	 */
	public  AlarmMessage   queryByUserDev(String UserId ,String DevId )
	{
		AlarmMessage msg = new AlarmMessage();
		SQLiteDatabase db = helper.getWritableDatabase();  
    	String selection = COL_USER_ID + " = ? and " + COL_DEV_ID+" = ? ";
    	String orderBy = " _id desc ";
		// Sorting by _id descending and taking the first row yields the newest message for the
		// pair, or null when there is none.
		Cursor cursor = db.query(TABLE_NAME,
				new String[]{COL_ID,COL_MESSAGE,COL_DATA_VALUE,COL_DEV_NOTE,COL_DATE},
				selection,
				new String[]{UserId,DevId},
				null,null,
				orderBy
				);
		if(cursor.moveToFirst())
		{
			msg.setId(cursor.getInt(0));
			msg.setMessage(cursor.getString(1));
			msg.setDataValue(cursor.getString(2));
			msg.setNote(cursor.getString(3));
			msg.setTimeSamp(cursor.getString(4));
			cursor.close();
			return msg;
		}else{
			return null; 
		}
		
	}
	
	/**根据 UserId, DevId,AlarmId 删除
	 * @param UserId
	 * @param DevId
	 * @param AlarmId
	 * @return
	 */
	public int deleteByUserDev(String UserId,String DevId,String AlarmId)
	{
		SQLiteDatabase db = helper.getWritableDatabase(); 
		String where = "user_id = ? and dev_id = ? "+" and _id = ? ";
		// Removes at most the one row matching all three values and returns the number of rows
		// deleted, which is 0 when nothing matches.
		int affected =db.delete(TABLE_NAME, where, new String[]{UserId,DevId,AlarmId});
		return affected;
	}
	
	
	/**根据 UserId,DevId删除所有
	 * @param UserId
	 * @param DevId
	 * @return
	 */
	public int deleteAllByUser(String UserId,String DevId)
	{
		SQLiteDatabase db = helper.getWritableDatabase(); 
		String where = "user_id = ? and dev_id = ? "+" ";
		// Removes every message of that user and device pair.
		int affected =db.delete(TABLE_NAME, where, new String[]{UserId,DevId});
		return affected;
	}
	
	
	
	
}

/*
 * Opens eifamily.db at version 24 and defines the seven tables that the DAOs use. onCreate creates
 * all of them and then adds an imei column to the device list. For any version change, onUpgrade
 * drops every table and runs onCreate again, so all stored rows are lost. getInstance hands out
 * one shared helper, while the public constructor lets callers such as AlarmMessageDB open their
 * own.
 */
package com.veldelia.android.database.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VeldeliaDBHelper extends SQLiteOpenHelper {

	private static VeldeliaDBHelper instance;
	/**
	 * Created on the first call only; later calls ignore their context argument and return the
	 * instance built with the first one.
	 */
	public static VeldeliaDBHelper getInstance(Context context) {
		if(instance == null){
			instance = new VeldeliaDBHelper(context);
		}
		return instance;
	}
	/**
	 * These names are shared with the DAOs, and AlarmMessageDB repeats _alarmsg as its own
	 * constant.
	 */
	public static final String TABLE_MSSAGES = "_alarmsg";
	public static final String TABLE_LOCALEQUIPMENT = "localequipment";
	public static final String TABLE_USERINFO = "userinfo";
	public static final String TABLE_DEVICELIST = "t_devicelist";
	public static final String TABLE_DEVICESHARE = "t_deviceshare";
	public static final String TABLE_ASSOCIATION_DEVICE = "t_associationdevice";
	// 表：消息提醒
	private static final String CREATE_TABLE_MSSAGES = 
			 "CREATE TABLE IF NOT EXISTS "
			+ TABLE_MSSAGES+" ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ "user_id TEXT, " 
			+ "dev_id TEXT, " 
			+ "data_value TEXT, " 
			+ "dev_note TEXT, "
			+ "is_coming integer ,"
			+ "message TEXT , " 
			+ "date TEXT , "
			+ "recvTime TEXT , "
			+ "readed integer); ";

	// 表：本地设备
	private static final String CREATE_TABLE_LOCALEQUIPMENT = 
			"CREATE TABLE "
			+ TABLE_LOCALEQUIPMENT
			+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "EquipName TEXT, "
			+ "serialNum TEXT);";

	// 表：userInfo
	private static final String CREATE_TABLE_USERINFO = 
			"CREATE TABLE "
			+ TABLE_USERINFO
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "userId TEXT, "
			+ "userName TEXT, "
			+ "password TEXT, "
			+ "phoneNum TEXT, "
			+ "gender INTEGER default 1, "
			+ "birthday TEXT, "
			+ "token TEXT, "
			+ "portrait blob );";
	// 表：设备列表
	private static final String CREATE_TABLE_DeviceList = 
			"create table "
			+ TABLE_DEVICELIST
			+ "( _id INTEGER PRIMARY KEY AUTOINCREMENT," 
			+ "userId  text,"
			+ "devType text,"
			+ "devId text,"
			+ "online INTEGER,"
			+ "location text,"
			+ "macAddr text,"
			+ "isSound text,"
			+ "rank INTEGER,"
			+ "isShared INTEGER default 0,"
			+"userName text"
			+ ");";

	// 表：设备分享列表
	private static final String CREATE_TABLE_DEVICESHARE = 
			"create table "
					+ TABLE_DEVICESHARE
					+ "("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "userId integer , "
					+ "sharedId integer , "
					+ " sharedName text , "
					+ "sharedTime text , "
					+ "sharedPortrait blob , "
					+ "sharedPortraitPath text , "
					+ "sharedRemark text , "
					+ "isReserve integer default 1,"
					+ "isParent integer , "
					+ " isChild integer " + " );";

	// 表：禀住某一个设备，但未分享 
	private static final String CREATE_TABLE_ASSOCIATION_DEVICE = 
			"create table "
					+ TABLE_ASSOCIATION_DEVICE
					+ "(" 
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT , " 
					+ "sId integer , " 
					+ "userId integer , " 
					+ "devId text" 
					+ " );";

	private static final String DB_NAME = "eifamily.db";
	/**
	 * Raising this number makes existing installs run onUpgrade, which wipes every table.
	 */
	private static final int DB_VERSION = 24;

	public VeldeliaDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only the messages tables use IF NOT EXISTS; the others would fail if they already
		// existed. onCreate runs only for a new file or after onUpgrade drops everything.
		db.execSQL(CREATE_TABLE_MSSAGES);
		db.execSQL(CREATE_TABLE_LOCALEQUIPMENT);
		db.execSQL(CREATE_TABLE_USERINFO);
		db.execSQL(CREATE_TABLE_DeviceList);
		db.execSQL(CREATE_TABLE_DEVICESHARE);
		db.execSQL(CREATE_TABLE_ASSOCIATION_DEVICE);
		// Adds imei after the table is built, so it must run after the device list CREATE, and it
		// becomes the last column of new databases.
		db.execSQL("ALTER TABLE "+TABLE_DEVICELIST+" ADD COLUMN imei text "); 
		db.execSQL("CREATE TABLE IF NOT EXISTS messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, "
				+ "title TEXT, message TEXT, read TEXT, messagedate DATE);");
	}

	/**
	 * Closes only a non-null database that is still open, so a repeated call does nothing.
	 */
	public  void close(SQLiteDatabase db) {
		if (null != db && db.isOpen()) {
			db.close();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// Every table that onCreate makes, messages included, has to be dropped here, because
			// the CREATE TABLE statements without IF NOT EXISTS would fail on a table left behind.
			db.execSQL("drop table if exists " + TABLE_MSSAGES);
			db.execSQL("drop table if exists " + TABLE_LOCALEQUIPMENT);
			db.execSQL("drop table if exists " + TABLE_USERINFO);
			db.execSQL("drop table if exists " + TABLE_DEVICELIST);
			db.execSQL("drop table if exists " + TABLE_DEVICESHARE);
			db.execSQL("drop table if exists " + TABLE_ASSOCIATION_DEVICE);
			db.execSQL("drop table if exists messages");
			onCreate(db);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Opens the local SQLite file "eifamily.db" at schema version 3 and creates three tables on first
 * creation: messages, local equipment and user info. Any version change drops all three tables and
 * recreates them, so existing rows are lost on upgrade. The helper keeps the database handed to
 * onCreate so that close() can close it.
 */
package com.veldelia.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VeldeliaDBHelper extends SQLiteOpenHelper{
	private static final String DB_NAME = "eifamily.db";
	private static final int DB_VERSION = 3;
	public static final String TABLE_MSSAGES="messages";//消息表
	public static final String TABLE_LOCALEQUIPMENT="localequipment";//设备表
	public static final String TABLE_USERINFO="userinfo";//用户表
	private static final String CREATE_TABLE_MSSAGES="CREATE TABLE "+TABLE_MSSAGES
			+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+"userid TEXT, "
			+"title TEXT, "
			+"message TEXT, "
			+"read TEXT, "
			+"messagedate DATE);";
	private static final String CREATE_TABLE_LOCALEQUIPMENT="CREATE TABLE "+TABLE_LOCALEQUIPMENT+" "
			+"(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			 +"EquipName TEXT, serialNum TEXT);";
	/**
	 * userId is declared TEXT, so numeric ids put into it are stored with text affinity.
	 */
	private static final String CREATE_TABLE_USERINFO="CREATE TABLE "+TABLE_USERINFO
			 +" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			 +"userId TEXT, "
			 +"userName TEXT, "
			 +"password TEXT, "
			 +"phoneNum TEXT);";			 
	/**
	 * Set only in onCreate, so it stays null when the database file already existed, and close()
	 * then has nothing to close.
	 */
	private SQLiteDatabase db;

	public VeldeliaDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		 db.execSQL(CREATE_TABLE_MSSAGES);	
		 db.execSQL(CREATE_TABLE_LOCALEQUIPMENT);
		 db.execSQL(CREATE_TABLE_USERINFO);
	}
	
	@Override
	public void close(){
		if (db !=null) {
			db.close();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Uses "if exists" so the upgrade still works when a table is missing; onCreate then
		// rebuilds the current schema.
		db.execSQL("drop table if exists "+TABLE_MSSAGES);
		db.execSQL("drop table if exists "+TABLE_LOCALEQUIPMENT);
		db.execSQL("drop table if exists "+TABLE_USERINFO);
		onCreate(db);
	}
}

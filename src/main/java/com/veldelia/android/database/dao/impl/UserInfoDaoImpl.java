/*
 * Reads and writes one user's profile in the userinfo table, keyed by the userId column. Every
 * method binds the long userId as text in a userId = ? clause and works through the handle that
 * the helper constructor opens. The column-name constants keep the keys the same between writes
 * and reads. insertUserInfo creates the row with id, password, name and token; the update methods
 * then fill or change the portrait, birthday, gender, phone and other fields, and query reads back
 * birthday, gender and phone.
 */
package com.veldelia.android.database.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veldelia.android.database.bean.UserInfo;
import com.veldelia.android.database.dao.VeldeliaDBHelper;
import com.veldelia.android.database.dao.interfaces.IUserInfoDao;

public class UserInfoDaoImpl implements IUserInfoDao {

    /**
     * Set only by the helper constructor; the no-argument constructor leaves it null, so the
     * methods need an instance built with a helper.
     */
    SQLiteDatabase mDB = null;

    /** userId */
    static final String USER_Id = "userId";
    /** portrait */
    static final String USER_PORT = "portrait";
    /** password */
    static final String USER_PWD = "password";
    /** userName */
    static final String USER_NAME = "userName";
    /** 生日 */
    static final String USER_BIRTH = "birthday";
    /** 性别 */
    static final String USER_GEN = "gender";
    /** 手机号 */
    static final String PHONE_NUM = "phoneNum";
    /** token */
    static final String PWD_TOKEN = "token";

    public UserInfoDaoImpl(){

    }
    public UserInfoDaoImpl(VeldeliaDBHelper veldeliaDBHelper){

        mDB = veldeliaDBHelper.getWritableDatabase();
    }

    /*
     * 更新用户头像，返回受影响的行数
     */
    @Override
    public int insertPortrait(long userId, byte[] bImageByte) {
        int flag;
        ContentValues values = new ContentValues();
        values.put(USER_PORT, bImageByte);
        String whereClause = USER_Id + " = ?" + " ";
        String[] whereArgs = {String.valueOf(userId)};
        // This is an update, not an insert: it returns the number of rows changed, which is 0 when
        // the user has no row yet, so insertUserInfo must create the row first.
        flag = mDB.update("userinfo", values, whereClause, whereArgs);
        return flag;
    }

    /**
     * 从DB里面获取头像,没有则返回null
     *
     * @param userId
     * @return
     */
    @Override
    public byte[] getPortrait(long userId) {
        byte[] bImageByte = null;
        String[] columns = {USER_Id, USER_PORT};
        String whereClause = USER_Id + " = ?" + " ";
        String[] whereArgs = {String.valueOf(userId)};
        Cursor cursor = mDB.query("userinfo", columns, whereClause, whereArgs,
                null, null, null);
        // The last matching row wins; the result stays null when the user has no row.
        while (cursor.moveToNext()) {
            bImageByte = cursor.getBlob(1);
        }
        cursor.close();
        return bImageByte;
    }

    /**
     * 插入用户信息，把userId，password，userName，token存入数据库
     *
     * @return 成功时返回insert行的id
     */
    @Override
    public int insertUserInfo(UserInfo userInfo) {
        int flag;
        ContentValues initialValues = new ContentValues();
        initialValues.put(USER_Id, userInfo.getUserId());
        initialValues.put(USER_PWD, userInfo.getPassword());
        initialValues.put(USER_NAME, userInfo.getUserName());
        initialValues.put(PWD_TOKEN, userInfo.getToken());
        // The long row id is cast to int; -1 signals failure, and ids beyond the int range would
        // wrap.
        flag = (int) mDB.insert("userinfo", null, initialValues);
        return flag;
    }

    /**
     * 判断用户是否存在
     */
    @Override
    public int isUserExist(long userId) {

        String[] whereArgs = {String.valueOf(userId)};
        String sql = "select * from " + "userinfo" + " where " + USER_Id
                + " = ? ";
        Cursor cursor = mDB.rawQuery(sql, whereArgs);
        // A row count, not a flag: 0 means absent, and a value above 1 means several rows share
        // the id.
        int isUserExist = cursor.getCount();
        cursor.close();
        return isUserExist;
    }

    @Override
    public int updateSingle(long userId, String key, String value, String type) {
        String whereClause = USER_Id + " = ?" + " ";
        String[] whereArgs = {String.valueOf(userId)};
        ContentValues values = new ContentValues();
        // type is compared case-insensitively. For integer, value must parse as an int, or
        // Integer.valueOf throws NumberFormatException. key is used directly as the column name.
        if ("String".equalsIgnoreCase(type)) {
            values.put(key, value);
        } else if ("integer".equalsIgnoreCase(type)) {
            values.put(key, Integer.valueOf(value));
        }
        mDB.update("userinfo", values, whereClause, whereArgs);
        // Always 0, whatever the update changed.
        return 0;
    }

    @Override
    public UserInfo query(long userId) {
        UserInfo userInfo = null;
        String whereClause = USER_Id + " = ?" + " ";
        String[] whereArgs = {String.valueOf(userId)};
        // Only these three columns are read, so the other UserInfo fields stay unset.
        String[] columns = {USER_BIRTH, USER_GEN, PHONE_NUM};
        Cursor cursor = mDB.query("userinfo", columns, whereClause, whereArgs,
                null, null, null);
        int isUserExist = cursor.getCount();
        if (isUserExist > 0) {
            // Each row creates a fresh object, so with several rows the last one is returned; the
            // result is null when there are none.
            while (cursor.moveToNext()) {
                userInfo = new UserInfo();
                userInfo.setBirthday(cursor.getString(0));
                userInfo.setGender(cursor.getInt(1));
                userInfo.setPhoneNum(cursor.getString(2));
            }
        }
        cursor.close();
        return userInfo;
    }

    @Override
    public int updateFromWeb(UserInfo userInfo) {
        int flag = 0;
        String whereClause = USER_Id + " = ?" + " ";
        String[] whereArgs = {String.valueOf(userInfo.getUserId())};
        ContentValues values = new ContentValues();
        values.put(USER_BIRTH, userInfo.getBirthday());
        values.put(USER_GEN, userInfo.getGender());
        values.put(USER_PWD, userInfo.getPassword());
        values.put(PHONE_NUM, userInfo.getPhoneNum());
        values.put(USER_NAME, userInfo.getUserName());
        // The update count is discarded, and flag stays 0.
        mDB.update("userinfo", values, whereClause, whereArgs);
        return flag;
    }

    @Override
    public int deletePortrait(long userId) {
        // 未实现，始终返回0
        return 0;
    }

}

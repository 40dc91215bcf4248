/*
 * Stores each user's profile as a fastjson string in the "content" column of the "userinfo" table,
 * keyed by the "id" column. saveUserInfo serializes the whole object. saveUserInfoList first loads
 * the stored record through getUserInfo, copies the incoming non-empty fields onto it, and writes
 * the merged JSON back. All methods are synchronized on the shared instance, so the nested
 * getUserInfo call re-enters a lock the thread already holds.
 */
package com.renratix.yiliao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renratix.yiliao.YiLiaoApplication;
import com.renratix.yiliao.domain.UserInfo;

import java.util.List;

public class UserInfoDao {
	private static UserInfoDao dbUserInfoMgr = new UserInfoDao();
	private DbOpenHelper dbHelper;
	public UserInfoDao(Context context) {
	}

	private UserInfoDao() {
		dbHelper = DbOpenHelper.getInstance(YiLiaoApplication.getInstance()
				.getApplicationContext());
	}

	public static synchronized UserInfoDao getInstance() {
		if (dbUserInfoMgr == null) {
			dbUserInfoMgr = new UserInfoDao();
		}
		dbUserInfoMgr.dbHelper = DbOpenHelper.getInstance(YiLiaoApplication.getInstance().getApplicationContext());
		return dbUserInfoMgr;
	}

	/**
	 * 保存用户的信息，只保存一个
	 * 
	 * @param userInfo
	 */
	public synchronized void saveUserInfo(UserInfo userInfo) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// A blank uid leaves the id column out of the row, but the JSON in content is still
		// written.
		if (!TextUtils.isEmpty(userInfo.getUid()))
			values.put(COLUMN_NAME_ID, userInfo.getUid());
		values.put(COLUMN_USERINFO, JSON.toJSONString(userInfo));

		if (db.isOpen()) {
			db.replace(TABLE_NAME, null, values);
		}

	}
	/**
	 * 保存多个用户的信息，与本地已有的信息合并后替换
	 * @param userInfos
	 */
	public synchronized void saveUserInfoList(List<UserInfo> userInfos) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			for (UserInfo userInfo : userInfos) {
				// Loads the stored record first so that fields missing from the incoming object
				// keep their saved values; an unknown uid yields a new empty UserInfo.
				UserInfo user = getUserInfo(userInfo.getUid());
				ContentValues values = new ContentValues();
				if (!TextUtils.isEmpty(userInfo.getUid()))
				{
					user.setUid(userInfo.getUid());
					values.put(COLUMN_NAME_ID, userInfo.getUid());
				}
				// Only a non-empty remark or nickname and a non-null head image overwrite the
				// stored ones; an incoming nickname of "" keeps the saved nickname.
				if (!TextUtils.isEmpty(userInfo.getRemark()))
					user.setRemark(userInfo.getRemark());
				if (!TextUtils.isEmpty(userInfo.getNickname()))
					user.setNickname(userInfo.getNickname());
				if (userInfo.getHeadImg() != null)
				{
					user.setHeadImg(userInfo.getHeadImg());
				}
				
				values.put(COLUMN_USERINFO, JSON.toJSONString(user));

				// Each user is written by its own replace call, with no transaction around the
				// loop.
				db.replace(TABLE_NAME, null, values);
			}
		}
	}

	public synchronized UserInfo getUserInfo(String u_id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		UserInfo user = new UserInfo();
		if (db.isOpen()) {
			// The literal "id" in the query is the same column as COLUMN_NAME_ID.
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
					+ " where id = ?", new String[] { String.valueOf(u_id) });
			while (cursor.moveToNext()) {
				String content = cursor.getString(cursor
						.getColumnIndex(COLUMN_USERINFO));

				// If several rows match, the last one parsed wins; with no match, the empty
				// UserInfo created above is returned.
				user = JSON.parseObject(content, UserInfo.class);

			}
			cursor.close();
		}
		return user;
	}

	/**
	 * Removes every row in the table.
	 */
	public synchronized void clearUsers() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, null, null);
		}
	}

	/**
	 * Despite the parameter name, the value is matched against the id column.
	 */
	public synchronized void deleteContact(String username) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?",
					new String[] { username });
		}
	}

	static final String TABLE_NAME = "userinfo";
	static final String COLUMN_NAME_ID = "id";
	static final String COLUMN_USERINFO = "content";

}

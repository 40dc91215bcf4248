/*
 * Stores unsent message drafts in the "draft" table: the username column holds a topic id or user
 * name, and the message column holds the text. A single shared instance is reached through
 * getInstance. Each method gets its database from helper() before it runs, so callers need no
 * setup step. All public methods are synchronized on that instance, and reads return "" or an
 * empty list when the database is not open.
 */
package com.renratix.yiliao.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.renratix.yiliao.YiLiaoApplication;

import java.util.ArrayList;
import java.util.List;

public class DraftDao {
	static final String TABLE_NAME = "draft";
    public static final String COLUMN_Draft_ID = "id";
    public static final String COLUMN_Draft_USERNAME = "username";
    public static final String COLUMN_Draft_CONTENT = "message";
    /**
     * Built when the class loads, so the first getInstance call finds it ready.
     */
    private static DraftDao dbDynaMgr = new DraftDao();
    private DbOpenHelper dbHelper;
    private String TAG = DraftDao.class.getSimpleName();
    
    private DraftDao(){
    	dbHelper = DbOpenHelper.getInstance(YiLiaoApplication
                .getInstance().getApplicationContext());
    }
    public static synchronized DraftDao getInstance() {
        if (dbDynaMgr == null) {
        	dbDynaMgr = new DraftDao();
        }
        return dbDynaMgr;
    }
    /**
     * Re-reads the helper from DbOpenHelper.getInstance on each call and caches it in dbHelper
     * before returning it.
     */
    private DbOpenHelper helper() {
        dbHelper = DbOpenHelper.getInstance(YiLiaoApplication
                .getInstance().getApplicationContext());
        return dbHelper;
    }
    /**
     * 保存未发出的草稿
     * @param usernameStr
     * @param messageStr
     */
    public synchronized void saveDyna(String usernameStr,String messageStr){
    	SQLiteDatabase db = helper().getWritableDatabase();
    	ContentValues values = new ContentValues();
    	// An empty username or message is left out of the row rather than stored as an empty
    	// string.
    	if(!TextUtils.isEmpty(usernameStr)){
			//话题id或者用户名称
			values.put(COLUMN_Draft_USERNAME, usernameStr);
    	}
    	if(!TextUtils.isEmpty(messageStr)){
			//内容
			values.put(COLUMN_Draft_CONTENT, messageStr);
    	}
		if(db.isOpen()){
    		db.replace(TABLE_NAME, null, values);
    	}
    }
    /**
     * 根据話题id 或者用户名获取草稿的内容
     * @param idStr
     * @return
     */
    public synchronized String getDraFtMessage(String idStr){
    	// Stays "" when idStr is null, the database is closed or no row matches.
    	String strContent = "";
    	SQLiteDatabase db = helper().getReadableDatabase();
    	if(db.isOpen() && idStr != null){
    		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME+" where "+COLUMN_Draft_USERNAME+" = ?", new String[] { idStr });
    		// If several rows share the key, the loop keeps the message of the last row read.
    		while (cursor.moveToNext()) {
    			strContent = cursor.getString(cursor.getColumnIndex(COLUMN_Draft_CONTENT));
			}
    		cursor.close();
    	}
    	return strContent;
    }
    /**
     * 草稿的删除
     * @param idStr
     */
    public synchronized void delMessage(String idStr){
    	SQLiteDatabase db = helper().getWritableDatabase();
    	if(db.isOpen()&&!TextUtils.isEmpty(idStr)){
    		String DELETE_DATA ="DELETE FROM " + TABLE_NAME + " where "+COLUMN_Draft_USERNAME+" = ?";
    		db.execSQL(DELETE_DATA, new Object[] { idStr });
    	}
    }
    // 草稿集合
    public synchronized List<String> getDraFtMessageList(){
    	SQLiteDatabase db = helper().getReadableDatabase();
    	List<String> list = new ArrayList<String>();
    	if(db.isOpen()){
    		// Rows come newest id first and each is inserted at index 0, so the result ends up in
    		// ascending id order: ids read as 3, 2, 1 yield [1, 2, 3]. Rows with an empty key are
    		// skipped.
    		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME +" order by " + COLUMN_Draft_ID + " desc", null);
    		while (cursor.moveToNext()) {
    			String id = cursor.getString(cursor.getColumnIndex(COLUMN_Draft_USERNAME));
    			if(!TextUtils.isEmpty(id)){
    				list.add(0, id);
    			}
			}
    		cursor.close();
    	}
    	return list;
    }
}

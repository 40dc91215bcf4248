/*
 * Caches the user's own posts as fastjson text in the mydyna_msg table, keyed by id, with the JSON
 * in the content column. The list-save and single-save methods write with replace, and readers
 * parse the JSON back into DynamicObj. getDynaList also puts pending posts from DynaUpDao in
 * front. All access goes through the synchronized shared instance from getInstance, which
 * refreshes its helper on every call.
 */
package com.renratix.yiliao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renratix.yiliao.YiLiaoApplication;
import com.renratix.yiliao.domain.DynamicObj;
import com.renratix.yiliao.utils.log.YLog;

import java.util.ArrayList;
import java.util.List;

public class MyDynaDao {

	static final String TABLE_NAME = "mydyna_msg";
    public static final String COLUMN_DYNA_ID = "id";
    public static final String COLUMN_DYNA_CONTENT = "content";

    private static MyDynaDao dbDynaMgr = new MyDynaDao();

    private DbOpenHelper dbHelper;
    private String TAG = "MyDynaDao";

    private MyDynaDao() {
        dbHelper = DbOpenHelper.getInstance(YiLiaoApplication
                .getInstance().getApplicationContext());
    }

    /**
     * Ignores its argument and leaves dbHelper unset.
     */
    MyDynaDao(Context context) {
    	
    }
    
    public static synchronized MyDynaDao getInstance() {
        if (dbDynaMgr == null) {
        	dbDynaMgr = new MyDynaDao();
        }
        dbDynaMgr.dbHelper = DbOpenHelper.getInstance(YiLiaoApplication.getInstance().getApplicationContext());
        return dbDynaMgr;
    }

    public synchronized void saveMyDynaList(List<DynamicObj> dyList,boolean isLoadMore) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(db.isOpen()){
        	// A refresh (isLoadMore false) logs and deletes every cached row before writing, so
        	// earlier posts do not linger. A load-more call merges into the existing rows.
        	if(!isLoadMore)
        	{
        		YLog.e(TAG,"删除本地以前加载的我的动态数据");
        		db.delete(TABLE_NAME,null,null);
        	}
        	for (DynamicObj dObj : dyList) {
        		ContentValues values = new ContentValues();
        		values.put(COLUMN_DYNA_ID, dObj.getId());
        		//内容
            	if(dObj!=null){
                    values.put(COLUMN_DYNA_CONTENT,  JSON.toJSONString(dObj));
            	}
            	// replace keys the row by the object's id.
            	db.replace(TABLE_NAME, null, values);
            }
        }
    }
    /**
     * 保存新发表的动态数据
     * @param dyObj
     */
    public synchronized void saveMySiglDynaList(DynamicObj dyObj){
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	if(db.isOpen()){
    		ContentValues values = new ContentValues();
    		// Stores one newly published post under its id; writing it again with the same id goes
    		// through replace.
    		values.put(COLUMN_DYNA_ID, dyObj.getId());
        	if(dyObj!=null){
                values.put(COLUMN_DYNA_CONTENT,  JSON.toJSONString(dyObj));
        	}
        	db.replace(TABLE_NAME, null, values);
    	}
    }
    /**
     * 清除缓存的动态
     */
    public synchronized void clearDynaList(){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			db.delete(TABLE_NAME,null,null);
		}
	}
    public synchronized List<DynamicObj> getDynaList() {
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<DynamicObj> dynamicObjs = new ArrayList<DynamicObj>();
        if (db.isOpen()) {
        	// There is no ORDER BY here, so cached rows come in the order SQLite returns, unlike
        	// getDynaListByPage, which sorts by id descending.
        	Cursor cursor = db.rawQuery("select * from " + TABLE_NAME , null);
            while (cursor.moveToNext()) {
            	String id = cursor.getString(cursor.getColumnIndex(COLUMN_DYNA_ID));
            	String dynastr = cursor.getString(cursor.getColumnIndex(COLUMN_DYNA_CONTENT));
                if (id != null && !id.equals("")) {
                	DynamicObj dynaObj = JSON.parseObject(dynastr, DynamicObj.class);
                	dynamicObjs.add(dynaObj);
                } 
            }
            cursor.close();
        }
        
        // Pending posts come from DynaUpDao in ascending order and each is inserted at index 0, so
        // they lead the list in reverse: pending 4 and 7 become [7, 4, then the cached rows].
        List<DynamicObj> fdlist = new ArrayList<DynamicObj>();
        // 正在发表的动态放在最前面
        for (DynamicObj dynamicObj : DynaUpDao.getInstance().getDynaList()) {
        	dynamicObjs.add(0, dynamicObj);
		}
        return dynamicObjs;
    }
    /**
     * 获取单条动态信息
     * @param sid
     */
    public synchronized String getSinglDyna(String sid){
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
    	String dynastr = "";
    	if (db.isOpen() && sid != null) {
    		Cursor cursor1 = db.rawQuery("select * from " + TABLE_NAME
    				+ " where  "+COLUMN_DYNA_ID+" = ?", new String[] { sid });
    		// Only the first matching row is read, and the cursor is closed in both branches. The
    		// result is "" when sid is null or nothing matches.
    		if (cursor1.moveToNext()) {
    			String commentStr = cursor1.getString(cursor1.getColumnIndex(COLUMN_DYNA_ID));
    			dynastr = cursor1.getString(cursor1.getColumnIndex(COLUMN_DYNA_CONTENT));
    			cursor1.close();
    		}else{
    			cursor1.close();
    		}
    	}
    	return dynastr;
    }
    /**
     * 分页获取本地缓存的我的动态数据
     * @param page
     * @param pagesize
     * @return
     */
    public synchronized List<DynamicObj> getDynaListByPage(int page, int pagesize) {
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<DynamicObj> dynamicObjs = new ArrayList<DynamicObj>();
        if (db.isOpen()) {
        	// page starts at 1: with pagesize 20, page 1 gives offset 0 and page 4 gives offset
        	// 60.
        	Cursor cursor = db.rawQuery("select * from " + TABLE_NAME +" order by " + COLUMN_DYNA_ID + " desc limit " + pagesize + " offset " + ((page - 1) * pagesize), null);
        	while (cursor.moveToNext()) {
        		String id = cursor.getString(cursor.getColumnIndex(COLUMN_DYNA_ID));
            	String dynastr = cursor.getString(cursor.getColumnIndex(COLUMN_DYNA_CONTENT));
            	if (id != null && !id.equals("")) {
               	DynamicObj dynaObj = JSON.parseObject(dynastr, DynamicObj.class);
               	dynamicObjs.add(dynaObj);
            	} 
        	}
        	cursor.close();
        }
        return dynamicObjs;
    }
    
    /**
     * 更新单条动态数据
     * @param dyid
     * @param dynamicObj
     */
 	public synchronized void updateDyna(String dyid, DynamicObj dynamicObj) {
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	if(db.isOpen()){
    		Cursor cursor = db.rawQuery("Select * from "
    				+ TABLE_NAME + " where "+COLUMN_DYNA_ID+"=?", new String[] { dyid });
    		// Rewrites the content of each row matching dyid with the new object's JSON. The
    		// method never inserts, so a missing row stays missing.
    		while(cursor.moveToNext()){
    			String idStr = cursor.getString(cursor
    					.getColumnIndex(COLUMN_DYNA_ID));
    			String contentStr = cursor.getString(cursor
    					.getColumnIndex(COLUMN_DYNA_CONTENT));
    			ContentValues values = new ContentValues();
    			if(!TextUtils.isEmpty(idStr)){
    				if(dynamicObj!=null){
    					values.put(COLUMN_DYNA_ID, idStr);
    				}
    				values.put(COLUMN_DYNA_CONTENT, JSON.toJSONString(dynamicObj));
    				db.update(TABLE_NAME, values, COLUMN_DYNA_ID
    						+ " = " + "?", new String[] { dyid });
    			}
    		}
    		cursor.close();
    	}
    }
    /**
     * 删除单条动态
     * @param dyid
     */
    public synchronized void delSiglRev(String dyid){
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	if(db.isOpen()){
    		// Removes the row whose id equals dyid exactly; unlike DynaUpDao.delSiglRev, any "#"
    		// is kept.
    		String DELETE_DATA ="DELETE FROM " + TABLE_NAME + " where "+COLUMN_DYNA_ID+"= ?";
    		db.execSQL(DELETE_DATA, new Object[] { dyid });
    	}
    }
}

/*
 * Caches uploaded items in the SQLite table amoy_up_msg, keyed by an integer id, with each item
 * stored as fastjson JSON in content. The singleton shares DbOpenHelper's per-user database with
 * the other DAOs. Items saved one at a time get the local id form "#" plus the row id, and getAmoy
 * and delSiglRev strip the "#" before they look up the row. saveAmoy depends on getMaxId returning
 * the row it has just written. The list readers hand back parsed objects, ascending by id for the
 * full list and descending for paged results.
 */
package com.renratix.yiliao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renratix.yiliao.YiLiaoApplication;
import com.renratix.yiliao.domain.AmoyNewObj;

import java.util.ArrayList;
import java.util.List;

public class AmoyUpDao {
	private String TAG = "AmoyUpDao";
	static final String TABLE_NAME = "amoy_up_msg";
	public static final String COLUMN_DYNA_ID  = "id";
	public static final String COLUMN_DYNA_CONTENT  = "content";
	/**
	 * Created when the class loads; getInstance replaces it only if it has become null, and
	 * refreshes its helper on each call.
	 */
	private static AmoyUpDao dbAmoyMgr = new AmoyUpDao();
	AmoyUpDao(Context ctx) {

	}
	/**
	 * 数据库操作
	 */
	private DbOpenHelper dbHelper;
	private AmoyUpDao() {
		dbHelper = DbOpenHelper.getInstance(YiLiaoApplication.getInstance().getApplicationContext());
	}

	public static synchronized AmoyUpDao getInstance() {
		 
		if(dbAmoyMgr == null) {
			dbAmoyMgr = new AmoyUpDao();
		}
		dbAmoyMgr.dbHelper = DbOpenHelper.getInstance(YiLiaoApplication.getInstance().getApplicationContext());
		return dbAmoyMgr;
	}
	
	/**
	 * 保存列表
	 * 
	 * @param dyList
	 */
	public synchronized void saveAmoyList(List<AmoyNewObj> dyList ,boolean isLoadMore) { 
		SQLiteDatabase db = dbHelper.getWritableDatabase();
    	 if (db.isOpen()) {
    		 // A first-page load (isLoadMore false) clears the table first, so only the new list
    		 // remains. Load-more appends, and replaces rows whose id is already stored.
    		 if(isLoadMore == false){
    			 db.delete(TABLE_NAME, null, null);
    		 }
    		 for (AmoyNewObj dObj : dyList) {
         		ContentValues values = new ContentValues();
         		values.put(COLUMN_DYNA_ID, dObj.getId());
         		if (dObj != null) 
         			values.put(COLUMN_DYNA_CONTENT, JSON.toJSONString(dObj));
                
                 // 插入数据库中
                db.replace(TABLE_NAME, null, values); 
             }  
		 }
	}
	/**
	 * 保存单条
	 * 
	 * @param dynamicObj
	 */
	public synchronized void saveAmoy(AmoyNewObj dynamicObj) { 
		SQLiteDatabase db = dbHelper.getWritableDatabase();
    	if (db.isOpen()) {
    		 ContentValues values = new ContentValues();
    		 values.put(COLUMN_DYNA_ID, dynamicObj.getId());
    		 if(dynamicObj!=null)
    		 values.put(COLUMN_DYNA_CONTENT, JSON.toJSONString(dynamicObj));
    		 db.replace(TABLE_NAME, null, values); 
    		 //更改dyId
    		 String id = "#" + getMaxId();
    		 dynamicObj.setId(id);
    		 try    
    		 {     
    		    db.execSQL("update amoy_up_msg set content=? where id=?", new Object[]{JSON.toJSON(dynamicObj),getMaxId()}); 
    		 } 
    		 catch (Exception e) {
			} 
    	}
	}
	/**
	 * Accepts ids with or without the leading "#". It returns "" when no row matches, and the last
	 * match if there are several.
	 */
	public synchronized String getAmoy(String dyoid) {
		String strContent = "";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
    	 if (db.isOpen()) {
    		String id =dyoid.replace("#", "");
 			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where id = ?", new String[]{id}); 
 			while (cursor.moveToNext()) {
				
				strContent = cursor.getString(cursor.getColumnIndex(COLUMN_DYNA_CONTENT));
			}
 			cursor.close();
 
		} 
    	 return strContent;
	}
	
	/**
	 * Scans in descending id order and returns the first non-empty id as text, which is the
	 * largest. It returns "" for an empty table.
	 */
	public synchronized String getMaxId() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<String> amoyNewIds = new ArrayList<String>();  
		String id;
		 if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME+" order by id desc", null);
			while (cursor.moveToNext()) {
				id = cursor.getString(cursor.getColumnIndex(COLUMN_DYNA_ID));
				if(!TextUtils.isEmpty(id))
				{
					int i = (Integer.valueOf(id))+1;
					cursor.close();
					return id;
				}
				
			}
			cursor.close();
		 }
		return "";
	}
	public synchronized void clearAmoyList() { 
		SQLiteDatabase db = dbHelper.getWritableDatabase();
    	 if (db.isOpen()) {
    		db.delete(TABLE_NAME, null, null);
		 }
	}
	
	/**
	 * The select has no ORDER BY, so SQLite decides which row counts as first. Only one row with a
	 * non-empty id is deleted.
	 */
	public synchronized void DeleteFirst() { 
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<String> amoyNewIds = new ArrayList<String>();  
		String id;
		 if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			while (cursor.moveToNext()) {
				id = cursor.getString(cursor.getColumnIndex(COLUMN_DYNA_ID));
				if(!TextUtils.isEmpty(id))
				{
					db.delete(TABLE_NAME, COLUMN_DYNA_ID + " = ?", new String[] { id });
					break;
				}
				
			}
			cursor.close();
		 }
	}
	/**
	 * Ascending by id, the reverse of the paged query. Rows with an empty id are skipped.
	 */
	public synchronized List<AmoyNewObj> getAmoyList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<AmoyNewObj> dynamicObjs = new ArrayList<AmoyNewObj>();  
		 String id;
    	 String dynastr;
		 if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME+" order by id", null);
			while (cursor.moveToNext()) {
				 id = cursor.getString(cursor.getColumnIndex(COLUMN_DYNA_ID));
		     	 dynastr = cursor.getString(cursor.getColumnIndex(COLUMN_DYNA_CONTENT)); 
		     	 if (id != null && !id.equals("")) {
		     		AmoyNewObj dynaObj = JSON.parseObject(dynastr,AmoyNewObj.class);
		     		dynamicObjs.add(dynaObj);
		     	}
			}
			cursor.close();
		 }
		 return dynamicObjs;
	}
	
	
	/**
	 * Newest first, so page 1 holds the highest ids.
	 */
	public synchronized List<AmoyNewObj> getAmoyListByPage(int page,int pagesize) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<AmoyNewObj> dynamicObjs = new ArrayList<AmoyNewObj>();  
		 String id;
    	 String dynastr;
		 if (db.isOpen()) {
			// Pages start at 1: page=2 with pagesize=20 gives offset 20.
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " order by +id desc limit " + pagesize + " offset " +( (page-1) * pagesize) , null);
			while (cursor.moveToNext()) {
				 id = cursor.getString(cursor.getColumnIndex(COLUMN_DYNA_ID));
		     	 dynastr = cursor.getString(cursor.getColumnIndex(COLUMN_DYNA_CONTENT)); 
		     	 if (id != null && !id.equals("")) {
		     		AmoyNewObj dynaObj = JSON.parseObject(dynastr,AmoyNewObj.class);
		     		dynamicObjs.add(dynaObj);
		     	}
			}
			cursor.close();
		 }
		 return dynamicObjs;
	}
	

	/**
	 * The leading "#" of local ids is stripped so the value matches the integer key.
	 */
	public synchronized void delSiglRev(String dyid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			String  DELETE_DATA = "DELETE FROM "+TABLE_NAME+" where id= ?";
			db.execSQL(DELETE_DATA, new Object[]{dyid.replace("#", "")});
		}
	}
    
}

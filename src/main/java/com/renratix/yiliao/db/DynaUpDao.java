/*
 * Keeps posts that are still being published in the dyna_up_msg table, one JSON-serialized
 * DynamicObj per row keyed by id. A post saved through saveDyna gets a local id made of "#" plus
 * the table's largest id, which keeps it apart from server ids. getDyna and delSiglRev strip the
 * "#" so these local ids still find their rows. DynaDao and MyDynaDao call getDynaList to put
 * these pending posts ahead of their cached lists. All methods share one synchronized instance
 * from getInstance.
 */
package com.renratix.yiliao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renratix.yiliao.YiLiaoApplication;
import com.renratix.yiliao.domain.DynaComment;
import com.renratix.yiliao.domain.DynamicObj;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在发表的动态
 */
public class DynaUpDao {

	static final String TABLE_NAME = "dyna_up_msg";
    public static final String COLUMN_DYNA_ID = "id";
    public static final String COLUMN_DYNA_CONTENT = "headname";

    private static DynaUpDao dbDynaMgr = new DynaUpDao();

    private DbOpenHelper dbHelper;
    private String TAG = "DynaUpDao";

    private DynaUpDao() {
        dbHelper = DbOpenHelper.getInstance(YiLiaoApplication
                .getInstance().getApplicationContext());
    }
    /**
     * Ignores its argument and leaves dbHelper unset.
     */
    DynaUpDao(Context context) {
    	
    }
    
    public static synchronized DynaUpDao getInstance() {
        if (dbDynaMgr == null) {
        	dbDynaMgr = new DynaUpDao();
        }
        // Reassigns the helper on every call, so the shared instance uses whatever
        // DbOpenHelper.getInstance returns at that moment.
        dbDynaMgr.dbHelper = DbOpenHelper.getInstance(YiLiaoApplication.getInstance().getApplicationContext());
        return dbDynaMgr;
    }

    public synchronized void saveDynaList(List<DynamicObj> dyList,boolean isLoadMore) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(db.isOpen()){
        	// When isLoadMore is false, every pending row is deleted before the list is written;
        	// when it is true, the new rows are merged in by id.
        	if(!isLoadMore)
        	{
        		db.delete(TABLE_NAME,null,null);
        	}
        	for (DynamicObj dObj : dyList) {
        		ContentValues values = new ContentValues();
        		values.put(COLUMN_DYNA_ID, dObj.getId());
        		//内容
            	if(dObj!=null){
                    values.put(COLUMN_DYNA_CONTENT,  JSON.toJSONString(dObj));
            	}
            	db.replace(TABLE_NAME, null, values);
            }
        }
    }
    /**
     * 保存动态
     * @param dynamicObj
     */
    public synchronized void saveDyna(DynamicObj dynamicObj){
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	if(db.isOpen()){
    		ContentValues values = new ContentValues();
    		values.put(COLUMN_DYNA_ID, dynamicObj.getId());
			if(dynamicObj!=null){
				values.put(COLUMN_DYNA_CONTENT,  JSON.toJSONString(dynamicObj));
			}
			// This first write stores the object under its current id, so the row exists before
			// the local id is derived from the table.
			db.replace(TABLE_NAME, null, values);
			
			// 本地id以#开头，与服务器返回的id区分
			String id = "#"+getMaxId();
			// The local id comes from getMaxId, the first non-empty id in descending order: with
			// rows 3 and 5 the object becomes "#5".
			dynamicObj.setId(id);
			
			// Rewrites that row's JSON so the stored object carries its "#" id. Any SQL failure is
			// printed and swallowed, leaving the first write in place.
			try {
				db.execSQL("update dyna_up_msg set headname=? where id=?",
						new Object[] { JSON.toJSON(dynamicObj),getMaxId() });
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }
    /**
     * 根据动态id 得到动态
     * @param dyoid
     * @return
     */
    public synchronized String getDyna(String dyoid){
    	String contentStr = "";
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
    	if(db.isOpen()){
    		// Every "#" is removed, so "#5" and "5" select the same row.
    		String id = dyoid.replace("#", "");
    		Cursor cursor1 = db.rawQuery("select * from "
					+ TABLE_NAME + " where "+COLUMN_DYNA_ID+" = ?", new String[] { id });
    		// If several rows match, the content of the last row read is returned; if none match,
    		// "" is returned.
    		while(cursor1.moveToNext()){
    		contentStr = cursor1.getString(cursor1.getColumnIndex(COLUMN_DYNA_CONTENT));
    		}
    		cursor1.close();
    	}
    	return contentStr;
    }
    /**
     * Returns the id string of the first row with a non-empty id, ordered by id descending, or ""
     * if there is none. Integer.valueOf throws NumberFormatException if that id is not numeric.
     */
    public synchronized String getMaxId() {
		String maxId = "";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<String> diList = new ArrayList<String>();
		if (db.isOpen()) {
			
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
					+ " order by " + COLUMN_DYNA_ID + " desc", null);
			while (cursor.moveToNext()) {
				String idstr = cursor.getString(cursor
						.getColumnIndex(COLUMN_DYNA_ID));
				if (!TextUtils.isEmpty(idstr)) {
					int id = Integer.valueOf(idstr) + 1;
					maxId = idstr;
					break;
				}
			}
			cursor.close();
		}

		
		return maxId;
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
    /**
     * 删除第一个
     */
    public synchronized void DeleteFirst(){
    	// The query has no ORDER BY, so the row removed is the first non-empty id in whatever
    	// order SQLite returns. At most one row is deleted.
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<String> diList = new ArrayList<String>();
        if (db.isOpen()) {
        	Cursor cursor = db.rawQuery("select * from " + TABLE_NAME ,null);
        	while(cursor.moveToNext()){
        		String idstr = cursor.getString(cursor
						.getColumnIndex(COLUMN_DYNA_ID));
        		if (!TextUtils.isEmpty(idstr)) {
        			db.delete(TABLE_NAME,COLUMN_DYNA_ID +" = ?",new String[]{idstr});
        			break;
        		}
        	}
        	cursor.close();
        }
    }
    public synchronized List<DynamicObj> getDynaList() {
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<DynamicObj> dynamicObjs = new ArrayList<DynamicObj>();
        if (db.isOpen()) {
        	// Ascending id order; callers that insert each item at index 0 reverse it.
        	Cursor cursor = db.rawQuery("select * from " + TABLE_NAME +" order by " + COLUMN_DYNA_ID,null);
        	while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor
                            .getColumnIndex(COLUMN_DYNA_ID));
                    String dynastr = cursor.getString(cursor
                            .getColumnIndex(COLUMN_DYNA_CONTENT));
                    if (id != null && !id.equals("")) {
                    	DynamicObj dynaObj = JSON.parseObject(dynastr,
                    			DynamicObj.class);
                    	dynamicObjs.add(dynaObj);
                    }
            }
            cursor.close();
        }
        return dynamicObjs;
    }
    /**
     * 分页获取本地保存的动态数据
     * @param page
     * @param pagesize
     * @return
     */
    public synchronized List<DynamicObj> getDynaListByPage(int page, int pagesize) {
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<DynamicObj> dynamicObjs = new ArrayList<DynamicObj>();
        if (db.isOpen()) {
        	// page is 1-based: page 2 with pagesize 5 gives limit 5 offset 5, newest id first.
        	Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
					+ " order by +" + COLUMN_DYNA_ID + " desc limit "
					+ pagesize + " offset " + ((page - 1) * pagesize), null);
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
     * 保存单条动态评论数据
     * @param dyid
     * @param dList
     */
 	public synchronized void updateRev(String dyid, List<DynaComment> dList) {
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	if(db.isOpen()){
    		// For each row with id dyid, parses its JSON, swaps in the new comment list and writes
    		// it back under the same id, so the post's other stored fields are kept.
    		Cursor cursor = db.rawQuery("Select * from "
    				+ TABLE_NAME + " where "+COLUMN_DYNA_ID+"=?", new String[] { dyid });
    		while(cursor.moveToNext()){
    			String idStr = cursor.getString(cursor
    					.getColumnIndex(COLUMN_DYNA_ID));
    			String contentStr = cursor.getString(cursor
    					.getColumnIndex(COLUMN_DYNA_CONTENT));
    			
    			ContentValues values = new ContentValues();
    			if(!TextUtils.isEmpty(idStr)){
    				DynamicObj dynaObj = JSON.parseObject(contentStr,
					    DynamicObj.class);
    				dynaObj.setComment(dList);
    				values.put(COLUMN_DYNA_ID, idStr);
    				values.put(COLUMN_DYNA_CONTENT, JSON.toJSONString(dynaObj));
    			}
    			db.update(TABLE_NAME, values, COLUMN_DYNA_ID
    					+ " = " + "?", new String[] { dyid });
    		}
    		cursor.close();
    	}
    }
    /**
     * 删除单条正在发表的动态
     * @param dyid
     */
    public synchronized void delSiglRev(String dyid){
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	if(db.isOpen()){
    		String DELETE_DATA ="DELETE FROM " + TABLE_NAME + " where "+COLUMN_DYNA_ID+"= ?";
    		// Strips "#" before matching, as getDyna does, so a local id removes its row.
    		db.execSQL(DELETE_DATA, new Object[] { dyid.replace("#", "") });
    	}
    }
}

/*
 * Keeps a per-user local copy of reward items in the SQLite table amoy_offreward, one row per item
 * id, with the item serialized to JSON by fastjson in the content column and a separate read
 * column. All methods run on the shared DbOpenHelper and are synchronized on the single instance,
 * so calls that reach each other, like saveAmoyNewObjList calling getAmoyOffrIdList and
 * getDocInfo, take the lock again on the same thread. Writers keep each item's read state across a
 * refresh. Readers take the flag from the read column, not from the JSON.
 */
package com.renratix.yiliao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.renratix.yiliao.YiLiaoApplication;
import com.renratix.yiliao.domain.AmoyNewObj;
import com.renratix.yiliao.domain.AmoyOffRObj;
import com.renratix.yiliao.utils.Validator;

import java.util.ArrayList;
import java.util.List;

public class AmoyOffRewardDao {
	String TAG = "AmoyOffRewardDao";
	static final String TABLE_NAME = "amoy_offreward";
	public static final String AMOY_DOCUMENT_ID  = "id";
	public static final String AMOY_DOCUMENT_READ = "read";
	public static final String AMOY_DOCUMENT_CONTENT  = "content";
	/**
	 * Built once when the class loads. The private constructor asks the application for its
	 * context, so the application instance must already exist when this class is first touched.
	 */
	private static AmoyOffRewardDao dbAmoyDoc = new AmoyOffRewardDao();
	
	public AmoyOffRewardDao(Context ctx) {
	}
	/**
	 * 数据库操作
	 */
	private DbOpenHelper dbHelper;

	private AmoyOffRewardDao() {
		dbHelper = DbOpenHelper.getInstance(YiLiaoApplication.getInstance().getApplicationContext());
	}

	/**
	 * The helper is fetched again on every call, not only when the instance is created. After
	 * DbOpenHelper.closeDB drops its cached helper, the next call here picks up a newly built one,
	 * which opens the database file named for whoever is the current user at that moment.
	 */
	public static synchronized AmoyOffRewardDao getInstance() {
		if(dbAmoyDoc == null) {
			dbAmoyDoc = new AmoyOffRewardDao();
		}
		dbAmoyDoc.dbHelper = DbOpenHelper.getInstance(YiLiaoApplication.getInstance().getApplicationContext());
		return dbAmoyDoc;
	}
	
	/**
	 * Returns every non-empty id, highest first. The ids come from an INTEGER primary key, so the
	 * order is numeric. An unopened database gives an empty list.
	 */
	public synchronized List<String> getAmoyOffrIdList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<String> amoyNewIds = new ArrayList<String>();  
		String id;
		 if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME+" order by id desc", null); 
			while (cursor.moveToNext()) {
				id = cursor.getString(cursor.getColumnIndex(AMOY_DOCUMENT_ID));
				if(id!=null&&!id.equals("")){
					amoyNewIds.add(id);
				}
			}
			cursor.close();
		 }
		 return amoyNewIds;
	}
	
	/**
	 * Parses the content of the matching row. With no row, or with content fastjson can't parse,
	 * it returns null. "1" or "true" in read marks the item read. A null read throws after parsing
	 * and the catch swallows it, so the object keeps whatever read flag its JSON carried.
	 */
	public synchronized AmoyNewObj getDocInfo(String id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		AmoyNewObj amoyNewObj = null; 
		String sccontent = "";
		String scread = "";
		 if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME+ " where id = ?", new String[]{id});
			while (cursor.moveToNext()) {
				sccontent = cursor.getString(cursor.getColumnIndex(AMOY_DOCUMENT_CONTENT));
				scread = cursor.getString(cursor.getColumnIndex(AMOY_DOCUMENT_READ));
				try {
					amoyNewObj = JSON.parseObject(sccontent,AmoyNewObj.class);
					amoyNewObj.setIsReaded(scread.equals("1")||scread.equals("true"));
				} catch (Exception e) {

				}
			}
			cursor.close();
		 }
		 return amoyNewObj;
	}
	
	/**
	 * Merges the incoming list into the table, keyed by id. An id that already has a parsable row
	 * keeps its stored read state; anything else starts unread. For example, if row 5 is marked
	 * read, an incoming item 5 stays read and a new item 7 is saved unread. The incoming objects
	 * themselves are changed, because setIsReaded runs on each one before it is serialized.
	 * Replace overwrites the row with the same id.
	 */
	public synchronized void saveAmoyNewObjList(List<AmoyNewObj> dyList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
    	 if (db.isOpen()) {
    		 List<String> localAmoyIdList = getAmoyOffrIdList();
    		 for (int i = 0; i < dyList.size(); i++) {
         		ContentValues values = new ContentValues();
         		AmoyNewObj dObj = dyList.get(i);
         		AmoyNewObj dlocalObj = getDocInfo(dObj.getId());
         		values.put(AMOY_DOCUMENT_ID, dyList.get(i).getId());
         		if(dlocalObj != null && localAmoyIdList.contains(dObj.getId())){
         			dObj.setIsReaded(dlocalObj.isReaded());
         			// A boolean put here comes back from getString as "1" or "0", so the readers
         			// accept "1" as well as the "true" written by setOffrReaded.
         			values.put(AMOY_DOCUMENT_READ, dlocalObj.isReaded());
         		}
         		else{
         			dObj.setIsReaded(false);
         			values.put(AMOY_DOCUMENT_READ, false);
         		}
         		if (dObj != null) 
         			values.put(AMOY_DOCUMENT_CONTENT, JSON.toJSONString(dObj));
                
                 // 插入数据库中
                db.replace(TABLE_NAME, null, values);	
             } 
			
		 }
	}
	
	/**
	 * Marks a row read by setting its read column to "true" when the row's content parses. The
	 * content JSON is left as it is, which is enough because every reader takes the flag from the
	 * column. Empty ids are ignored, and any exception raised while a row is handled is swallowed.
	 */
	public synchronized void setOffrReaded(String id){
		if(!Validator.isEmpty(id)){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
	    	String ccontent = "";
	    	String[] args = null;
	    	if (db.isOpen()) {
	    		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME+ " where id = ?", new String[]{id});
	    		while (cursor.moveToNext()) {
	    			try {
	    				ccontent = cursor.getString(cursor.getColumnIndex(AMOY_DOCUMENT_CONTENT));
	    				ContentValues values = new ContentValues();
		    			if(JSON.parseObject(ccontent, AmoyNewObj.class)!=null){
		    				values.put(AMOY_DOCUMENT_READ, "true");
		    			}
		    			args = new String[] {id};
		    			db.update(TABLE_NAME, values, AMOY_DOCUMENT_ID+"=?", args);
					} catch (Exception e) {

					}
	           }
	    		cursor.close();
	    	}
		}
	}

	public synchronized void clearAmoyOffRObjList() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
    	
    	if (db.isOpen()) {
    		db.delete(TABLE_NAME, null, null);
    	}
	}
	
	/**
	 * Newest id first. A null or unknown read value counts as unread. A row with an empty id is
	 * skipped. So is a row whose content fails to parse or parses to null, because the exception
	 * is caught before the add.
	 */
	public synchronized List<AmoyNewObj> getAmoyOffRObjList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<AmoyNewObj> amoyNewObjs = new ArrayList<AmoyNewObj>();  
		String id;
    	String dynastr;
    	String read;
		 if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " order by id desc", null); 
			while (cursor.moveToNext()) {
				id = cursor.getString(cursor.getColumnIndex(AMOY_DOCUMENT_ID));
				dynastr = cursor.getString(cursor.getColumnIndex(AMOY_DOCUMENT_CONTENT)); 
				read = cursor.getString(cursor.getColumnIndex(AMOY_DOCUMENT_READ));
				if (id != null && !id.equals("")) {
            		try {
            			AmoyNewObj dynaObj = JSON.parseObject(dynastr,AmoyNewObj.class);
            			if(read != null && ( read.equals("1") || read.equals("true") )){
            				dynaObj.setIsReaded(true);
            			}
            			else{
            				dynaObj.setIsReaded(false);
            			}
            			amoyNewObjs.add(dynaObj);
					} catch (Exception e) {
						
					}
                }
			}
			cursor.close();
		 }
		 return amoyNewObjs;
	}


	/**
	 * Returns the raw JSON text of the matching row. It returns "" when nothing matches or the
	 * database is not open.
	 */
	public synchronized String getSinglAmoyOffRObj(String sid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String id;
		String dynastr = "";
		 if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME +  " where  id = ?", new String[]{sid}); 
			if (cursor.moveToNext()) {
				id = cursor.getString(cursor.getColumnIndex(AMOY_DOCUMENT_ID));
				dynastr = cursor.getString(cursor.getColumnIndex(AMOY_DOCUMENT_CONTENT));
				cursor.close();
			}
			else {
				cursor.close();
			}
		 }
		 return dynastr;
	}
	
	/**
	 * Unlike the full list, these rows are parsed as AmoyOffRObj and no read flag is applied. A
	 * parse error here is not caught.
	 */
	public synchronized List<AmoyOffRObj> getAmoyOffRObjListByPage(int page,int pagesize) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<AmoyOffRObj> dynamicObjs = new ArrayList<AmoyOffRObj>();  
		 String id;
    	 String dynastr;
		 if (db.isOpen()) {
			// Pages start at 1: page=3 with pagesize=10 gives limit 10 offset 20, so rows 21 to 30
			// newest first.
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " order by +id desc limit " + pagesize + " offset " +( (page-1) * pagesize) , null);
			while (cursor.moveToNext()) {
				 id = cursor.getString(cursor.getColumnIndex(AMOY_DOCUMENT_ID));
		     	 dynastr = cursor.getString(cursor.getColumnIndex(AMOY_DOCUMENT_CONTENT)); 
		     	 if (id != null && !id.equals("")) {
		     		 AmoyOffRObj dynaObj = JSON.parseObject(dynastr,AmoyOffRObj.class);
		     		dynamicObjs.add(dynaObj);
		     	}
			}
			cursor.close();
		 }
		 return dynamicObjs;
	}
	 /**
	  * Deletes by id through a bound argument. A missing id changes nothing.
	  */
	 public synchronized void delSiglAmoyOffRObj(String anid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			String  DELETE_DATA = "DELETE FROM "+TABLE_NAME+" where id = ?";
			db.execSQL(DELETE_DATA, new Object[]{anid});
		}
	 }
}

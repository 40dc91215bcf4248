/*
 * Stores AmoyNewObj objects as fastjson text in the amoy_mine table, with rows keyed by id. All
 * access goes through one shared instance from getInstance, which refreshes its DbOpenHelper on
 * each call. Saving replaces rows by id, and reads rebuild objects from the content column. The
 * full list read also pulls rows from the amoy_up_msg table and places them ahead of the amoy_mine
 * rows, so callers get both sources in one list.
 */
package com.renratix.yiliao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.renratix.yiliao.YiLiaoApplication;
import com.renratix.yiliao.domain.AmoyNewObj;

import java.util.ArrayList;
import java.util.List;

public class AmoyMineDao {
	static final String TABLE_NAME = "amoy_mine";
	public static final String AMOY_DOCUMENT_ID = "id";
	public static final String AMOY_DOCUMENT_CONTENT = "content";
	private DbOpenHelper dbHelper;
	public AmoyMineDao(Context ctx){
	}
	private AmoyMineDao(){
		dbHelper = DbOpenHelper.getInstance(YiLiaoApplication.getInstance()
                .getApplicationContext());
  	}
	/**
	 * Built during class initialization, so YiLiaoApplication.getInstance() must already return
	 * the application when the class loads.
	 */
	private static AmoyMineDao dbAmoyDoc = new AmoyMineDao();
	
	public static synchronized AmoyMineDao getInstance(){
		if(dbAmoyDoc==null){
			dbAmoyDoc = new AmoyMineDao();
		}
		// Refetches the helper on every call, so the shared instance uses the helper
		// DbOpenHelper.getInstance returns for the current application context.
		dbAmoyDoc.dbHelper = DbOpenHelper.getInstance(YiLiaoApplication.getInstance().getApplicationContext());
		return dbAmoyDoc;
	}
	/**
	 * Writes one row per object with its id as the key. replace overwrites a row that conflicts on
	 * a unique constraint, so saving the same id twice keeps the later content.
	 */
	public synchronized void saveAmoyMineObjList(List<AmoyNewObj> dyList,
			String did) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			 
			for (AmoyNewObj dObj : dyList) {
				ContentValues values = new ContentValues();
				values.put(AMOY_DOCUMENT_ID, dObj.getId());
				if (dObj != null) {
					values.put(AMOY_DOCUMENT_CONTENT, JSON.toJSONString(dObj));
				}
				db.replace(TABLE_NAME, null, values);
			}
		}
	}
 
	public synchronized void clearAmoyNewObjList() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, null, null);
		}
	}

	/**
	 * Returns amoy_up_msg rows first, then amoy_mine rows, each pass in descending id order. An id
	 * present in both tables appears twice. In both passes, rows with empty ids, or whose content
	 * throws while parsing, are skipped.
	 */
	public synchronized List<AmoyNewObj> getAmoyMineObjList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<AmoyNewObj> amoyNewObjs = new ArrayList<AmoyNewObj>();
		if (db.isOpen()) {
			 
			Cursor cursorlo = db.rawQuery(
					"select * from amoy_up_msg order by id desc", null); 
			while (cursorlo.moveToNext()) {
				String idlo = cursorlo.getString(cursorlo.getColumnIndex(AMOY_DOCUMENT_ID));
				String dynastrlo = cursorlo.getString(cursorlo
						.getColumnIndex(AMOY_DOCUMENT_CONTENT));

				if (idlo == null || idlo.equals("")) {
					continue;
				} else {
					try {
						AmoyNewObj dynaObj = JSON.parseObject(dynastrlo,AmoyNewObj.class);
						amoyNewObjs.add(dynaObj);
					}catch (Exception e){

					}
				}
			}
			cursorlo.close();
			Cursor cursor = db.rawQuery(
					"select * from " + TABLE_NAME + " order by id desc", null);

			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex(AMOY_DOCUMENT_ID));
				String dynastr = cursor.getString(cursor
						.getColumnIndex(AMOY_DOCUMENT_CONTENT));

				if (id == null || id.equals("")) {
					continue;
				} else {
					try {
						AmoyNewObj dynaObj = JSON.parseObject(dynastr,AmoyNewObj.class);
						amoyNewObjs.add(dynaObj);
					}catch (Exception e){

					}
				}
			}
			cursor.close();
		}
		return amoyNewObjs;
	}

	/**
	 * Returns the stored JSON text for sid, or an empty string when no row matches; the cursor is
	 * closed on both branches.
	 */
	public synchronized String getSinglAmoyNewObj(String sid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String dynastr = "";
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(
					"select * from " + TABLE_NAME + " where  id = ?", new String[]{sid});
			if (cursor.moveToNext()) {
				cursor.getString(cursor.getColumnIndex(AMOY_DOCUMENT_ID));
				dynastr = cursor.getString(cursor
						.getColumnIndex(AMOY_DOCUMENT_CONTENT));
				cursor.close();
			} else {
				cursor.close();
			}
		}
		return dynastr;
	}
	/**
	 * page is 1-based: page 2 with pagesize 20 reads up to 20 rows from offset 20. Parse errors
	 * are not caught here, unlike in getAmoyMineObjList.
	 */
	public synchronized List<AmoyNewObj> getAmoyNewObjListByPage(int page,
                                                                 int pagesize) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<AmoyNewObj> dynamicObjs = new ArrayList<AmoyNewObj>();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
                    + " order by +id desc limit " + pagesize + " offset "
                    + ((page - 1) * pagesize), null);
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex(AMOY_DOCUMENT_ID));
				String dynastr = cursor.getString(cursor
						.getColumnIndex(AMOY_DOCUMENT_CONTENT));
				if ((id == null) || (id.equals(""))) {
					continue;
				}
				AmoyNewObj dynaObj = JSON.parseObject(dynastr,AmoyNewObj.class);
				dynamicObjs.add(dynaObj);
			}
			cursor.close();
		}
		return dynamicObjs;
	}

	/**
	 * Deletes the amoy_mine row with this id using a bound parameter; an id with no row deletes
	 * nothing.
	 */
	public synchronized void delSiglAmoyNewObj(String anid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			String DELETE_DATA = "DELETE FROM " + TABLE_NAME + " where id = ?";
			db.execSQL(DELETE_DATA, new Object[]{anid});
		}
	}
	
}

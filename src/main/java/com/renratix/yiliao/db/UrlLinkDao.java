/*
 * Caches a link's title, icon and url in the "urllink" table of the database opened by
 * DbOpenHelper. getInstance hands out one shared instance and refreshes its helper on every call.
 * saveUrl writes a row with replace, and getUrlParse reads it back by an exact match on url. Both
 * methods are synchronized on that shared instance, so a save and a lookup never interleave.
 */
package com.renratix.yiliao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.renratix.yiliao.YiLiaoApplication;
import com.renratix.yiliao.domain.UrlParse;

public class UrlLinkDao {
	private static UrlLinkDao dbRulMgr = new UrlLinkDao();;
	private DbOpenHelper dbHelper;
	public UrlLinkDao(Context context) {
	}
	private UrlLinkDao(){
		dbHelper = DbOpenHelper.getInstance(YiLiaoApplication.getInstance().getApplicationContext());
	}
	public static synchronized UrlLinkDao getInstance(){
		if(dbRulMgr == null){
			dbRulMgr = new UrlLinkDao();
		}
		// Re-fetches the helper on every call, so the returned instance always holds whatever
		// DbOpenHelper.getInstance currently returns.
		dbRulMgr.dbHelper = DbOpenHelper.getInstance(YiLiaoApplication.getInstance().getApplicationContext());
		return dbRulMgr;
	}
    /**
     * 保存链接信息
     * @param url
     */
	public synchronized void  saveUrl(UrlParse url) {
   	    SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Empty or null title, icon and url are left out of the row instead of being stored as
        // empty strings.
        if(!TextUtils.isEmpty(url.getTitle()))
		    values.put(COLUMN_NAME_TITLE,url.getTitle());
        if(!TextUtils.isEmpty(url.getIcon()))
        	values.put(COLUMN_NAME_ICON,url.getIcon());
        if(!TextUtils.isEmpty(url.getUrl()))
        	values.put(COLUMN_NAME_URL,url.getUrl());
        if (db.isOpen()) {
            // replace inserts the row, or first deletes any row it clashes with on a unique
            // constraint; which column clashes depends on the table schema.
            db.replace(TABLE_NAME, null, values);
        }	
        
	}
	public synchronized UrlParse getUrlParse(String urlstr) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// With no matching row, this empty UrlParse is returned, so the result is never null.
		UrlParse urlParse = new UrlParse();
        if (db.isOpen()) {
            // String.valueOf turns a null argument into the text "null", so getUrlParse(null)
            // searches for a url equal to "null".
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "+COLUMN_NAME_URL+" = ?", new String[]{String.valueOf(urlstr)});
            // If several rows share the url, each overwrites the fields in turn and the last row
            // read wins.
            while (cursor.moveToNext()) {
            	 String url = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_URL));
            	 String title = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TITLE));
            	 String icon = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ICON));
            	 urlParse.setUrl(url);
            	 urlParse.setIcon(icon);
            	 urlParse.setTitle(title);
            }
            cursor.close();
        }
		return urlParse;
	}
	static final String TABLE_NAME = "urllink";
	/**
	 * url
	 */
	static final String COLUMN_NAME_URL = "url";
	static final String COLUMN_NAME_ICON = "icon";
    static final String COLUMN_NAME_TITLE = "title";
	static final String COLUMN_NAME_ID = "id";

}

/*
 * Stores JSON documents in one SQLite table as id/content rows, keyed by the document's own "id"
 * field. Every public method is synchronized, opens the shared db field through
 * getReadorWritDatabase, works inside a transaction, and in its finally block closes the database
 * and sets db back to null. saveOrUpdate uses query to choose between insert and update. Because
 * query closes the database, the row count is taken first and the writable handle is opened only
 * afterwards. If opening fails, the database file is deleted and opening is tried again.
 */
package com.renratix.yiliao.commbasepro.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renratix.yiliao.YiLiaoApplication;

import java.io.File;

public class BaseDao {

    /**
     * These are static and not final, so every query in every instance uses whatever table and
     * column names were last assigned here.
     */
    public static String TABLE_NAME = "table_name";
    public static String COLUMN_CONTENT = "content";
    public static String COLUMN_ID = "id";

    protected SQLiteOpenHelper sqlHelper;
    /**
     * Open only for the length of one public call; each call closes it and resets it to null.
     */
    protected SQLiteDatabase db;


    protected BaseDao(SQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }


    /**
     * Returns false if json can't be parsed. An empty or missing id is not an error: it leads to
     * an insert with that empty or null id, never an update.
     */
    public synchronized boolean saveOrUpdate(String json) {

        JSONObject jSONObjectic = null;
        String uuid = null;
        try {
        	jSONObjectic = JSONObject.parseObject(json);
            uuid = jSONObjectic.getString(COLUMN_ID);
        } catch (Exception e) {
            return false;
        }

        try {
            // query() closes the database, so it runs before the write transaction is opened
            int count = TextUtils.isEmpty(uuid) ? 0 : query(uuid).size();
            getReadorWritDatabase(true);
            db.beginTransaction();
            try {
                // Example: saving {"id":"a1",...} when no row has id a1 gives count 0 and an
                // insert; saving the same id again finds one row and replaces its content.
                if (count == 0) {
                    db.execSQL("insert into " + TABLE_NAME + " (" + COLUMN_ID
                            + "," + COLUMN_CONTENT + ") values(?,?)", new Object[]{uuid, json});
                } else {
                    db.execSQL("update " + TABLE_NAME + " set content = ? where "
                            + COLUMN_ID + " = ?", new Object[]{json, uuid});
                }
                // Without this call, endTransaction rolls the insert or update back.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                db.endTransaction();
                if (db != null && db.isOpen()) {
                    db.close();
                    db = null;
                }
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }


    /**
     * A null or empty uuid selects every row. Each row becomes {"id": id or "", "content":
     * content}, and content is left out when it is empty. Any error clears the array, so the
     * caller gets an empty result instead of partial rows.
     */
    public synchronized JSONArray query(String uuid) {

        getReadorWritDatabase(false);
        JSONArray jsonArray = new JSONArray();
        String content = null;
        String id = null;
        db.beginTransaction();
        JSONObject jsonObject = new JSONObject();
        Cursor cursor = null;
        try {
            String queryStr = "select * from " + TABLE_NAME;
            String[] args = null;
            if (!TextUtils.isEmpty(uuid)) {
                queryStr = ("select * from " + TABLE_NAME + " where " + COLUMN_ID + " = ?");
                args = new String[]{uuid};
            }
            cursor = db.rawQuery(queryStr, args);
            while (cursor.moveToNext()) {
                content = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT));
                id = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
                jsonObject = new JSONObject();
                jsonObject.put(COLUMN_ID, TextUtils.isEmpty(id) ? "" : id);
                if (!TextUtils.isEmpty(content)) {
                    jsonObject.put(COLUMN_CONTENT, content);
                }
                jsonArray.add(jsonObject);
                jsonObject = new JSONObject();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            jsonArray.clear();
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
            if (db != null && db.isOpen()) {
                db.close();
                db = null;
            }
        }
        return jsonArray;

    }


    /**
     * key is appended straight after the table name, so it must start with a space and a clause.
     * For example, " where id = 'x'" gives "select * from table_name where id = 'x'". An empty key
     * lists every row. Rows are shaped, and errors handled, the same way as in query.
     */
    public synchronized JSONArray search(String key) {

        getReadorWritDatabase(false);
        JSONArray jsonArray = new JSONArray();
        String content = null;
        String id = null;
        db.beginTransaction();
        JSONObject jsonObject = new JSONObject();
        Cursor cursor = null;
        try {
            String queryStr = "select * from " + TABLE_NAME;
            if (!TextUtils.isEmpty(key)) {
                queryStr = ("select * from " + TABLE_NAME + key);
            }
            cursor = db.rawQuery(queryStr, null);
            while (cursor.moveToNext()) {
                content = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT));
                id = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
                jsonObject = new JSONObject();
                jsonObject.put(COLUMN_ID, TextUtils.isEmpty(id) ? "" : id);
                if (!TextUtils.isEmpty(content)) {
                    jsonObject.put(COLUMN_CONTENT, content);
                }
                jsonArray.add(jsonObject);
                jsonObject = new JSONObject();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        	jsonArray.clear();
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
            if (db != null && db.isOpen()) {
                db.close();
                db = null;
            }
        }
        return jsonArray;

    }

    /**
     * A null or empty uuid removes every row; otherwise only rows with that id are removed.
     * Returns false only if the delete throws.
     */
    public synchronized boolean delete(String uuid) {

        getReadorWritDatabase(false);
        db.beginTransaction();
        try {
            if (TextUtils.isEmpty(uuid)) {
                db.delete(TABLE_NAME, "", new String[]{});
            } else {
                db.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[]{uuid});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
            if (db != null && db.isOpen()) {
                db.close();
                db = null;
            }
        }
        return true;

    }

    /**
     * Keeps db if it is already open; otherwise opens it readable or writable as asked. On failure
     * it deletes the database file found through the application context and retries as writable.
     * If the file is absent or can't be deleted, db stays unopened.
     */
    protected void getReadorWritDatabase(boolean iswrite) {

        try {
            if (db == null || !db.isOpen()) {
                if (iswrite) {
                    db = sqlHelper.getWritableDatabase();
                } else {
                    db = sqlHelper.getReadableDatabase();
                }
            }
        } catch (Exception e) {
            // the database file is unusable: delete it and open a fresh one
            if (sqlHelper != null) {
                File f = YiLiaoApplication.applicationContext.getDatabasePath(sqlHelper.getDatabaseName());
                if (f.exists() && f.delete()) {
                    getReadorWritDatabase(true);
                }
            }
        }

    }

    /**
     * Serialises a one-key object and strips its braces, so uuid ab gives the fragment "uid":"ab".
     */
    protected String changeId2IdStar(String uuid) {
    	JSONObject jsonObject = new JSONObject();
    	jsonObject.put("uid", uuid);
    	String string = jsonObject.toJSONString().replace("{", "").replace("}", "");
        return string;
    }

}

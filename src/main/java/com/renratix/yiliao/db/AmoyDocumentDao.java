/*
 * Stores documents in the amoy_document SQLite table, with rows keyed by id. Each row holds the
 * object serialized as fastjson text in content, a read flag in read, and a category string in
 * type. Callers go through getInstance, which hands out one shared instance and refreshes its
 * helper from the application context on each call. Saving keeps the stored read flag and merges
 * the stored type for an id, so writing a fresh list does not clear read state already kept.
 * Readers rebuild each object from content, then overwrite its read flag and type from the
 * columns. A boolean put in ContentValues is bound as 1 or 0, while setDocReadedId writes the text
 * "true", which is why readers accept either "1" or "true".
 */
package com.renratix.yiliao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.renratix.yiliao.YiLiaoApplication;
import com.renratix.yiliao.domain.AmoyNewObj;
import com.renratix.yiliao.utils.Validator;

import java.util.ArrayList;
import java.util.List;

public class AmoyDocumentDao {
        public String TAG ="AmoyDocumentDao";
	static final String TABLE_NAME = "amoy_document";
	public static final String AMOY_DOCUMENT_ID = "id";
	public static final String AMOY_DOCUMENT_READ = "read";
	public static final String AMOY_DOCUMENT_TYPE = "type";
	public static final String AMOY_DOCUMENT_CONTENT = "content";
	private DbOpenHelper dbHelper;
	private AmoyDocumentDao(){
 		dbHelper = DbOpenHelper
				.getInstance(YiLiaoApplication.getInstance()
						.getApplicationContext()); 
	}
	public AmoyDocumentDao(Context ctx){
	}
	/**
	 * Created during class initialization, so YiLiaoApplication.getInstance() must already return
	 * the application when this class loads.
	 */
	private static AmoyDocumentDao dbAmoyDoc = new AmoyDocumentDao();
	public static synchronized AmoyDocumentDao getInstance() {
		if (dbAmoyDoc == null) {
			dbAmoyDoc = new AmoyDocumentDao();
		}
		// Refetches the helper on every call, so the shared instance uses whatever
		// DbOpenHelper.getInstance returns for the application context at that moment.
		dbAmoyDoc.dbHelper = DbOpenHelper.getInstance(YiLiaoApplication.getInstance().getApplicationContext());
		return dbAmoyDoc;
	} 
	/**
	 * Takes one snapshot of stored ids before the loop. An id repeated within dyList is therefore
	 * missing from the snapshot on its second occurrence, and that row is rewritten with read
	 * false and only the given type.
	 */
	public synchronized void saveAmoyNewObjList(List<AmoyNewObj> dyList,String type) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		  AmoyNewObj dlocalObj;
		if (db.isOpen()) {
			List<String> localAmoyIdList = getAmoyNewIdList();
			for (int i = 0; i < dyList.size(); i++) {
				ContentValues values = new ContentValues();
				AmoyNewObj dObj = dyList.get(i);
				dlocalObj = getDocInfo(dObj.getId());
				values.put(AMOY_DOCUMENT_ID, dyList.get(i).getId());
				// A row counts as existing only when getDocInfo parsed it and its id is in the
				// snapshot. In that case its read flag is copied into both the object and the
				// column.
				if(dlocalObj!=null&&localAmoyIdList.contains(dObj.getId())){
                    dObj.setIsReaded(dlocalObj.isReaded());
                    values.put(AMOY_DOCUMENT_READ, dlocalObj.isReaded());
                }else{
                    dObj.setIsReaded(false);
                    values.put(AMOY_DOCUMENT_READ, false);
                }
				// The flag is set on the object before serialization, so the stored JSON carries
				// the same read state as the column at save time.
				if (dObj != null) {
					values.put(AMOY_DOCUMENT_CONTENT,
							JSON.toJSONString(dObj));
				}
				// Types accumulate as a concatenated string tested by substring: a stored "12"
				// with type "3" becomes "123", while type "2" or "1" leaves "12" unchanged.
				if (localAmoyIdList.contains(dObj.getId())) { 
                    if(Validator.isEmpty(dlocalObj.getType())){
                        values.put(AMOY_DOCUMENT_TYPE, type);
                    }else{
                        if(!dlocalObj.getType().contains(type)){
                            values.put(AMOY_DOCUMENT_TYPE,
									dlocalObj.getType() + type);
                        }else{
                            values.put(AMOY_DOCUMENT_TYPE, dlocalObj.getType());
                        }
                    }
				} else {
					values.put(AMOY_DOCUMENT_TYPE, type);
				}
				// replace inserts the row, or replaces an existing row that conflicts with it on a
				// unique constraint.
				db.replace(TABLE_NAME, null, values);
			}
		}
	}
    /**
     * Ids containing '#' are ignored. For each row with this id whose content parses to an object,
     * read is set to the text "true". If the content parses to null, the values stay empty; update
     * then throws on empty values and the catch leaves the row unchanged.
     */
    public synchronized void setDocReadedId(String id){
        if(!id.contains("#")){
           SQLiteDatabase db=dbHelper.getWritableDatabase();
           if(db.isOpen()){
                String sql="select * from "+ TABLE_NAME+" where "+ AMOY_DOCUMENT_ID+" = ?";
                Cursor cursor = db.rawQuery(sql, new String[]{id});
                while(cursor.moveToNext()){
                    try {
                         String ccontent=cursor.getString(cursor.getColumnIndex(AMOY_DOCUMENT_CONTENT));
                         ContentValues values=new ContentValues();
                         if(JSON.parseObject(ccontent,AmoyNewObj.class)!=null){
                              values.put(AMOY_DOCUMENT_READ,"true");
                         }
                        String sql2 ="id=?";
                         String [] strs={id};
                        db.update(TABLE_NAME,values,sql2,strs);
                    }catch (Exception e){
 
                    }
                } 
                cursor.close();
              
           }
           
        }
    }
    /**
     * Appends type to each matching row's stored type unless it already contains it as a
     * substring, the same merge rule saveAmoyNewObjList uses. An id with no row changes nothing.
     */
    public synchronized void setDocType(String id,String type){
        SQLiteDatabase  db=dbHelper.getWritableDatabase();
        if(db.isOpen()){
            String sql="select * from "+TABLE_NAME+" where "+AMOY_DOCUMENT_ID+" = ?";
            Cursor cursor=db.rawQuery(sql,new String[]{id});
            while(cursor.moveToNext()){
                String ctype=cursor.getString(cursor.getColumnIndex(AMOY_DOCUMENT_TYPE));
                ContentValues values=new ContentValues(); 
                if(!ctype.contains(type)){
                    values.put(AMOY_DOCUMENT_TYPE,ctype+type);
                }else{
                    values.put(AMOY_DOCUMENT_TYPE,ctype);
                }
                String sql2="id=?";
                String[] strs={id};
                db.update(TABLE_NAME,values,sql2,strs);
            } 
            cursor.close();
            
        }
    }
    /**
     * Returns the object from the last row matching id, or null when none matches. If parsing
     * yields null, the setter throws and null is returned. If the read column is null, the
     * exception comes after assignment, so the object keeps the read flag and type from its JSON.
     */
    public synchronized AmoyNewObj getDocInfo(String id){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        AmoyNewObj amoyNewObj = null;
        String sccontent="";
        String scread="";
        String sctype="";
        if (db.isOpen()) {
            String sql = "select * from "+TABLE_NAME+" where "+AMOY_DOCUMENT_ID+" = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{id});
            while(cursor.moveToNext()){
                sccontent = cursor.getString(cursor
                        .getColumnIndex(AMOY_DOCUMENT_CONTENT));
                scread =  cursor.getString(cursor.getColumnIndex(AMOY_DOCUMENT_READ));
                sctype = cursor.getString(cursor.getColumnIndex(AMOY_DOCUMENT_TYPE));
                try {
                     amoyNewObj = JSON.parseObject(sccontent, AmoyNewObj.class);
                     amoyNewObj.setIsReaded(scread.equals("1") || scread.equals("true"));
                     amoyNewObj.setType(sctype);
                 }catch (Exception e){

                 }
            }
            cursor.close();
        }
        return amoyNewObj;
        
    }
	/**
	 * Removes every row of amoy_document.
	 */
	public synchronized void clearAmoyNewObjList() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, null, null);
		}
	}

	// 加入判断类型的查询
	public synchronized List<AmoyNewObj> getAmoyNewObjList(String ty) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<AmoyNewObj> amoyNewObjs = new ArrayList<AmoyNewObj>();
		if (db.isOpen()) {
			// type is matched with LIKE '%ty%', a substring match, so ty "2" returns rows typed
			// "12" and "23". Any % or _ inside ty acts as a wildcard, and SQLite LIKE ignores
			// ASCII case.
			String sql = "select * from "+TABLE_NAME+" where "+AMOY_DOCUMENT_TYPE+" like ? order by "+AMOY_DOCUMENT_ID+" desc";
			Cursor cursor = db.rawQuery(sql, new String[] { "%" + ty + "%" });
            String id="";
            String dynastr="";
            String read="";
            String type="";
			while (cursor.moveToNext()) {
                 id = cursor.getString(cursor.getColumnIndex(AMOY_DOCUMENT_ID));
                 dynastr = cursor.getString(cursor
                        .getColumnIndex(AMOY_DOCUMENT_CONTENT));
                 read = cursor.getString(cursor
                        .getColumnIndex(AMOY_DOCUMENT_READ));
                 type = cursor.getString(cursor
                        .getColumnIndex(AMOY_DOCUMENT_TYPE));
				// Rows with a null or empty id are skipped. So is any row whose content fails to
				// parse or parses to null, since the setter then throws into the empty catch.
				if (id == null || id.equals("")) {
					continue;
				}
                try {
                    AmoyNewObj dynaObj = JSON.parseObject(dynastr, AmoyNewObj.class);
                    if (read == null || (!read.equals("1") && !read.equals("true"))) {
                        dynaObj.setIsReaded(false);
                    } else {
                        dynaObj.setIsReaded(true);
                    }
                    dynaObj.setType(type);
                    amoyNewObjs.add(dynaObj);
                }catch (Exception e){
 
                }
			}
			cursor.close();
		}
		return amoyNewObjs;
	}

	/**
	 * Returns every non-empty id in descending id order. saveAmoyNewObjList uses this list to tell
	 * stored documents from new ones.
	 */
	public synchronized List<String> getAmoyNewIdList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<String> amoyNewIds = new ArrayList<String>();
		if (db.isOpen()) {
            String sql = "select * from "+TABLE_NAME+" order by "+AMOY_DOCUMENT_ID+" desc";
			Cursor cursor = db.rawQuery(
					sql, null);
			while (cursor.moveToNext()) {

				String id = cursor.getString(cursor.getColumnIndex(AMOY_DOCUMENT_ID));

				if (id == null || id.equals("")) {
					continue;
				} else {
					amoyNewIds.add(id);
				}
			}
			cursor.close();
		}
		return amoyNewIds;
	}

	/**
	 * Behaves like getAmoyNewObjList without the type filter.
	 */
	public synchronized List<AmoyNewObj> getAllAmoyNewObjList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<AmoyNewObj> amoyNewObjs = new ArrayList<AmoyNewObj>();
		if (db.isOpen()) {
            String sql="select * from "+TABLE_NAME+" order by "+AMOY_DOCUMENT_ID+" desc";
			Cursor cursor = db.rawQuery(sql, null);
            String id;
            String dynastr;
            String read;
            String type;
			while (cursor.moveToNext()) {
				id = cursor.getString(cursor
						.getColumnIndex(AMOY_DOCUMENT_ID));
				dynastr = cursor.getString(cursor
                        .getColumnIndex(AMOY_DOCUMENT_CONTENT));
                 read = cursor.getString(cursor
                        .getColumnIndex(AMOY_DOCUMENT_READ));
                 type = cursor.getString(cursor
						.getColumnIndex(AMOY_DOCUMENT_TYPE));

				if (id == null || id.equals("")) {
					continue;
				}
                try {
                    AmoyNewObj dynaObj = JSON.parseObject(dynastr,AmoyNewObj.class);
                    // && binds tighter than ||, so this reads as read == null or (not "1" and not
                    // "true"), the same test as in getAmoyNewObjList.
                    if(read==null||(!read.equals("1")) && !(read.equals("true"))){
                        dynaObj.setIsReaded(false);
                    }else{
                        dynaObj.setIsReaded(true);
                    }
                    dynaObj.setType(type);
                    amoyNewObjs.add(dynaObj);
                }catch (Exception e){

                }
			}
			cursor.close();
		}
		return amoyNewObjs;
	}

	/**
	 * Returns the raw JSON content of the row with this id, or an empty string when none exists;
	 * the read and type columns are not applied.
	 */
	public synchronized String getSinglAmoyNewObj(String sid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String dynastr = "";
		if (db.isOpen()) {
            String sql="select * from "+TABLE_NAME+" where  "+AMOY_DOCUMENT_ID+" = ?";
			Cursor cursor = db.rawQuery(
					sql, new String[]{sid});
			if (cursor.moveToNext()) {
				cursor.getString(cursor
						.getColumnIndex(AMOY_DOCUMENT_ID));
				dynastr = cursor.getString(cursor
						.getColumnIndex(AMOY_DOCUMENT_CONTENT));
			}
			cursor.close();
		}
		return dynastr;
	} 
	public synchronized List<AmoyNewObj> getAmoyNewObjListByPage(int page,
			int pagesize) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<AmoyNewObj> dynamicObjs = new ArrayList<AmoyNewObj>();
		if (db.isOpen()) {
            // page counts from 1: page 3 with pagesize 10 gives limit 10 offset 20, and page 1
            // gives offset 0.
            String sql="select * from "+TABLE_NAME+" order by +"+AMOY_DOCUMENT_ID+" desc limit "
                    +pagesize+" offset "+(page-1)*pagesize;
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor
						.getColumnIndex(AMOY_DOCUMENT_ID));
				String dynastr = cursor.getString(cursor
						.getColumnIndex(AMOY_DOCUMENT_CONTENT));
				if ((id == null) || (id.equals(""))) {
					continue;
				}
				// The read and type columns are not applied here, so each object keeps the values
				// in its JSON, and a parse error is not caught, unlike in the other list readers.
				AmoyNewObj dynaObj =  JSON.parseObject(dynastr,AmoyNewObj.class);
				dynamicObjs.add(dynaObj);
			}											
			cursor.close();
		}
		return dynamicObjs;
	} 
	/**
	 * Deletes by id with a bound parameter; an id with no row deletes nothing.
	 */
	public synchronized void delSiglAmoyNewObj(String anid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) { 
			 String DELETE_DATA = "DELETE FROM amoy_document where id = ?";
             db.execSQL(DELETE_DATA, new Object[]{anid});
		}
	}
}

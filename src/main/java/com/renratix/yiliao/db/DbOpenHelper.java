/*
 * Opens the per-user SQLite database that the DAOs share, through one cached SQLiteOpenHelper. The
 * file name is built from the current user name when the helper is created. getInstance keeps
 * returning that helper until closeDB clears it, and the next getInstance then builds a new one
 * that may point to another user's file. onCreate builds all fourteen tables. On any version
 * change, onUpgrade drops those same fourteen tables and rebuilds them, so stored data does not
 * survive a schema bump.
 */
package com.renratix.yiliao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renratix.yiliao.YiLiaoHelper;

public class DbOpenHelper extends SQLiteOpenHelper {
	/**
	 * Raising this value makes SQLiteOpenHelper run onUpgrade, which wipes and recreates every
	 * table listed below.
	 */
	private static final int DATABASE_VERSION = 4;
    private static DbOpenHelper instance; 
    private static final String SQL_CREATE_TABLE_UPDATE = "CREATE TABLE IF NOT EXISTS tb_surpupdate"
			+ "(id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength LONG)";// 下载文件缓存表 
	private static final String INIVTE_MESSAGE_TABLE_CREATE = "CREATE TABLE new_friends_msgs (id INTEGER PRIMARY KEY AUTOINCREMENT, "
								+ "uid TEXT, username TEXT, nickname TEXT, headimg TEXT, reason TEXT, status INTEGER, time TEXT); ";
	private static final String USERNAME_TABLE_CREATE = "CREATE TABLE users (headname TEXT, nick TEXT, remark TEXT, bigavatar TEXT, "
			+ "middleavatar TEXT, smallavatar TEXT, lastsay TEXT, usercontent TEXT, systemid TEXT, uid TEXT PRIMARY KEY);"; 
	private static final String GROUP_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS groups (imid TEXT, groupname TEXT, "
			+ "lastsay TEXT, lastsaytime TEXT, groupcontent TEXT, gid TEXT PRIMARY KEY);";
	private static final String DYNA_MSG= "CREATE TABLE dyna_msg (id INTEGER PRIMARY KEY AUTOINCREMENT, headname TEXT); "; 
	private static final String SQL_DROP_TABLE_UPDATE = "DROP TABLE IF EXISTS tb_surpupdate";// 下载文件缓存表
	private static final String URL_LINK= "CREATE TABLE urllink (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, title TEXT, icon TEXT); ";
	private static final String DROP_TABLE_USERS = "DROP TABLE IF EXISTS users";
	private static final String DROP_TABLE_INIVTE_MESSAGE = "DROP TABLE IF EXISTS new_friends_msgs";
	private static final String DROP_TABLE_URL_LINK = "DROP TABLE IF EXISTS urllink";
	private static final String DROP_TABLE_USERINFO = "DROP TABLE IF EXISTS userinfo";
	private static final String DROP_TABLE_GROUP = "DROP TABLE IF EXISTS groups";
	
	
	private static final String DYNA_UP_MSG= "CREATE TABLE dyna_up_msg (id INTEGER PRIMARY KEY AUTOINCREMENT, headname TEXT); "; 
	private static final String DYNA_CUSER= "CREATE TABLE mydyna_msg (id TEXT PRIMARY KEY, content TEXT); "; 
	private static final String USERINFO= "CREATE TABLE userinfo (id TEXT PRIMARY KEY, content TEXT); "; 
	private static final String Draft= "CREATE TABLE draft (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, message TEXT); ";
	
	private static final String DROP_TABLE_DYNA_MSG = "DROP TABLE IF EXISTS dyna_msg";
	private static final String DROP_TABLE_DYNA_UP_MSG = "DROP TABLE IF EXISTS dyna_up_msg";
	private static final String DROP_TABLE_MYDYNA = "DROP TABLE IF EXISTS mydyna_msg";
	private static final String DROP_Draft = "DROP TABLE IF EXISTS draft";
	
	private static final String Amoy_Documents= "CREATE TABLE amoy_document (id INTEGER PRIMARY KEY AUTOINCREMENT, read TEXT, content TEXT, type TEXT ); ";
	private static final String Amoy_Mine= "CREATE TABLE amoy_mine (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT); ";
	private static final String Amoy_OffReward= "CREATE TABLE amoy_offreward (id INTEGER PRIMARY KEY AUTOINCREMENT, read TEXT, content TEXT); ";
	private static final String Amoy_Up= "CREATE TABLE amoy_up_msg (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT); ";
	private static final String DROP_AmoyDocuments = "DROP TABLE IF EXISTS amoy_document";
	private static final String DROP_AmoyMine = "DROP TABLE IF EXISTS amoy_mine";
	private static final String DROP_AmoyUp = "DROP TABLE IF EXISTS amoy_up_msg";
	private static final String DROP_AmoyOffreward = "DROP TABLE IF EXISTS amoy_offreward";
	
	

	private DbOpenHelper(Context context) {
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
	}

	/**
	 * Lazily builds the helper from the application context, so no Activity is held. Later calls
	 * ignore the context they are given and return the cached helper until closeDB resets it.
	 */
	public static DbOpenHelper getInstance(Context context) {
		if (instance == null) {
            instance = new DbOpenHelper(context.getApplicationContext()); 
        }
        return instance;
	}

	/**
	 * For example, a current user name "alice" gives "alice_yiliao.db". The name is read only when
	 * the helper is built, so switching users needs closeDB and then getInstance.
	 */
	private static String getUserDatabaseName() {
		return YiLiaoHelper.getInstance().getCurrentUsernName() + "_yiliao.db"; 
	}

	/**
	 * Runs only when the file has no database yet. Most statements lack IF NOT EXISTS, so this
	 * method may only be run after those tables have been dropped.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建user表
		db.execSQL(USERNAME_TABLE_CREATE);
		db.execSQL(GROUP_TABLE_CREATE);
		db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
		db.execSQL(DYNA_MSG);
		db.execSQL(SQL_CREATE_TABLE_UPDATE);
		db.execSQL(URL_LINK);
		db.execSQL(USERINFO);
		db.execSQL(DYNA_UP_MSG);
		db.execSQL(DYNA_CUSER);
		db.execSQL(Draft);
		db.execSQL(Amoy_Documents);
		db.execSQL(Amoy_Mine);
		db.execSQL(Amoy_OffReward);
		db.execSQL(Amoy_Up);	
	}

	/**
	 * Drops each table that onCreate makes and then calls it. Without the drops, the CREATE
	 * statements that lack IF NOT EXISTS would fail on tables that already exist.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//更新user表
		db.execSQL(DROP_TABLE_USERS);
		db.execSQL(DROP_TABLE_GROUP);
		db.execSQL(DROP_TABLE_INIVTE_MESSAGE);
		db.execSQL(DROP_TABLE_DYNA_MSG);
		db.execSQL(SQL_DROP_TABLE_UPDATE);
		db.execSQL(DROP_TABLE_URL_LINK);
		db.execSQL(DROP_TABLE_USERINFO);
		db.execSQL(DROP_TABLE_DYNA_UP_MSG);
		db.execSQL(DROP_TABLE_MYDYNA);
		db.execSQL(DROP_Draft);
		
		
		db.execSQL(DROP_AmoyDocuments);
		db.execSQL(DROP_AmoyMine);
		db.execSQL(DROP_AmoyOffreward);
		db.execSQL(DROP_AmoyUp);
		
		onCreate(db);
	}
	
	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		// Closes the cached database, opening it first if it was not open yet. An error while
		// closing is only printed. The static instance is cleared either way, so the next
		// getInstance builds a fresh helper for the current user.
		if (instance != null) {
			try {
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			instance = null;
		}
	}

}

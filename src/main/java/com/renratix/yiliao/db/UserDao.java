/*
 * Contact access that keeps no state of its own. Each method forwards at once to
 * YiLiaoDBManager.getInstance(), which does the actual storage. The class also publishes the table
 * and column names of the "users" table.
 */
package com.renratix.yiliao.db;

import android.content.Context;

import com.renratix.yiliao.domain.Group;
import com.renratix.yiliao.domain.User;

import java.util.List;

public class UserDao {
	/**
	 * The Context is ignored; every instance behaves the same because all work goes through
	 * YiLiaoDBManager.
	 */
	public UserDao(Context context) {
    }
	
	public void saveContactList(List<User> contactList) {
        YiLiaoDBManager.getInstance().saveContactList(contactList);
	}
	
	public List<User> getContactList(){
        return YiLiaoDBManager.getInstance().getContactList();
	}
	public List<User> searchContactList(String filter){
        return YiLiaoDBManager.getInstance().searchContactList(filter);
	}
	
	public void deleteContacts(){
		YiLiaoDBManager.getInstance().deleteContacts();
    }
	
	public void deleteContact(String username){
		YiLiaoDBManager.getInstance().deleteContact(username);
	}
	
	public void saveContact(User user){
		YiLiaoDBManager.getInstance().saveContact(user);
	}
	/**
	 * Passes the id and group straight to YiLiaoDBManager.updateGroup.
	 */
	public void updateContact(String id,Group group){
		YiLiaoDBManager.getInstance().updateGroup(id, group);
	}

	public User getContact(String uid){
		return YiLiaoDBManager.getInstance().getContact(uid);
	}
	
	public void saveContactLastSay(User user) {
		
		YiLiaoDBManager.getInstance().saveContactLastSay(user);
	}

	public static final String TABLE_NAME = "users";

	public static final String COLUMN_NAME_ID = "uid";// contact id
	public static final String COLUMN_NAME_HEADNAME = "headname";// 头像地址
	public static final String COLUMN_NAME_NICK = "nick";// 昵称
	public static final String COLUMN_NAME_REMARK = "remark";// 备注
	public static final String COLUMN_NAME_BIGAVATAR = "bigavatar";//大头像
	public static final String COLUMN_NAME_MIDDLEAVATAR = "middleavatar";//中头像
	public static final String COLUMN_NAME_SMALLAVATAR = "smallavatar";//小头像
	public static final String COLUMN_NAME_SYSTEMID = "systemid";
	public static final String COLUMN_NAME_LASTSAY = "lastsay";
	public static final String COLUMN_NAME_USERCONTENT = "usercontent";
	
}

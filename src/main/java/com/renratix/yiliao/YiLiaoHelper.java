/*
 * Process-wide singleton that ties the stored sign-in to the chat service: init prepares both
 * preference stores, registers the incoming-call receiver and signs a remembered user back into
 * chat, and logout clears that state once the chat service confirms. The signed-in user is simply
 * the username kept in PreferenceManager. Contact, group and invite-message calls pass straight to
 * the YiLiaoDBManager singleton, and a synchronized in-memory list collects pushed JSON notices
 * for dynamics, its size serving as the unread count.
 */
package com.renratix.yiliao;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.renratix.yiliao.db.YiLiaoDBManager;
import com.renratix.yiliao.domain.Group;
import com.renratix.yiliao.domain.InviteMessage;
import com.renratix.yiliao.domain.User;
import com.renratix.yiliao.receiver.CallReceiver;
import com.renratix.yiliao.utils.PreferenceAmoyManager;
import com.renratix.yiliao.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user, the chat sign-in, and the contacts and groups kept in the user's database.
 */
public class YiLiaoHelper {

	private static YiLiaoHelper instance;
	private CallReceiver callReceiver;
	/** 动态的新点赞、评论提醒（推送的JSON） */
	private final List<String> dynamicToastList = new ArrayList<String>();

	public static synchronized YiLiaoHelper getInstance() {
		if (instance == null) {
			instance = new YiLiaoHelper();
		}
		return instance;
	}

	public synchronized void init(Context context) {
		// PreferenceManager is set up first because isLoggedIn, a few lines on, reads the current
		// username from it.
		PreferenceManager.init(context);
		PreferenceAmoyManager.init(context);
		// Checked so repeated init calls register the call receiver only once for this helper.
		if (callReceiver == null) {
			callReceiver = new CallReceiver();
			context.registerReceiver(callReceiver,
					new IntentFilter(EMChatManager.getInstance().getIncomingCallBroadcastAction()));
		}
		// 已登录的用户重新登录聊天服务
		if (isLoggedIn()) {
			// The stored username goes in as both name and password, with no callback, so the
			// result of this sign-in is not reported.
			EMChatManager.getInstance().login(getCurrentUsernName(), getCurrentUsernName(), null);
		}
	}

	public boolean isLoggedIn() {
		// TextUtils.isEmpty covers both null and "", so the null written by logout reads as signed
		// out.
		return !TextUtils.isEmpty(getCurrentUsernName());
	}

	public String getCurrentUsernName() {
		return PreferenceManager.getInstance().getCurrentUsername();
	}

	public void setCurrentUserName(String username) {
		PreferenceManager.getInstance().setCurrentUserName(username);
	}

	public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
		EMChatManager.getInstance().logout(new EMCallBack() {
			@Override
			public void onSuccess() {
				// Local state is cleared only after the chat service confirms logout: database
				// closed, username reset, notice list emptied, in that order; on error none of it
				// happens.
				YiLiaoDBManager.getInstance().closeDB();
				setCurrentUserName(null);
				clearDynamicToastList();
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	public List<User> getContactList() {
		return YiLiaoDBManager.getInstance().getContactList();
	}

	public User getContact(String uid) {
		return YiLiaoDBManager.getInstance().getContact(uid);
	}

	public void saveContact(User user) {
		YiLiaoDBManager.getInstance().saveContact(user);
	}

	public void saveContactList(List<User> contactList) {
		YiLiaoDBManager.getInstance().saveContactList(contactList);
	}

	public void deleteContact(String uid) {
		YiLiaoDBManager.getInstance().deleteContact(uid);
	}

	public List<User> searchContactList(String keywords) {
		return YiLiaoDBManager.getInstance().searchContactList(keywords);
	}

	public List<Group> getGroupList() {
		return YiLiaoDBManager.getInstance().getGroupList();
	}

	public Group getGroup(String gid) {
		return YiLiaoDBManager.getInstance().getGroup(gid);
	}

	public Group getGroupFromImid(String imid) {
		return YiLiaoDBManager.getInstance().getFromImid(imid);
	}

	public void saveGroup(Group group) {
		YiLiaoDBManager.getInstance().saveGroup(group);
	}

	public void saveGrouptList(List<Group> groupList) {
		YiLiaoDBManager.getInstance().saveGroupList(groupList);
	}

	public List<Group> searchGroupList(String keyword) {
		return YiLiaoDBManager.getInstance().SearchGroupList(keyword);
	}

	/**
	 * 保存收到的好友申请
	 */
	public void notifyNewIviteMessage(InviteMessage msg) {
		// Only stores the message in the database; nothing else is triggered here.
		YiLiaoDBManager.getInstance().saveMessage(msg);
	}

	public synchronized void addDynamicToastList(String json) {
		dynamicToastList.add(json);
	}

	public synchronized List<String> getDynamicToastList() {
		// Returns a copy, so callers can iterate it while new pushes keep arriving.
		return new ArrayList<String>(dynamicToastList);
	}

	public synchronized void clearDynamicToastList() {
		dynamicToastList.clear();
	}

	public synchronized int getUnreadDynamicCount() {
		return dynamicToastList.size();
	}
}

/*
 * Base class for the app's screens, giving them shared setup and helpers. onCreate caches the
 * connectivity and input services, display metrics, a preferences helper and a request helper.
 * onResume passes the activity to the application's tracking list, reports to the analytics agent
 * and draws a new uuid for statistics. The static fields are shared by every subclass instance, so
 * the most recently created activity's values are the ones left in them. One toast, one progress
 * dialog and one confirm dialog are kept per activity. Several send methods build chat messages
 * with a numeric "type" attribute and pass them to sendMessage, which adds the sender's avatar and
 * nickname and then sends.
 */
package com.renratix.yiliao.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.renratix.yiliao.Constant;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoApplication;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.commbasepro.utils.ConstUtils;
import com.renratix.yiliao.domain.Group;
import com.renratix.yiliao.domain.UserInfo;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.PreferencesHelper;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.utils.statistics.Statistics;
import com.renratix.yiliao.volley.RequestHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.ui.EaseBaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.UUID;

public class BaseActivity extends EaseBaseActivity {

	protected static InputMethodManager imm;
	/**
	 * Pattern "##0.00" keeps exactly two decimals: 3.14159 formats as "3.14" and 0.5 as "0.50".
	 */
	protected static DecimalFormat df = new DecimalFormat("##0.00");
	protected static ConnectivityManager cm = null;
	protected static DisplayMetrics dm;
	/**
	 * Static, so the double-click window spans all screens, not just the current one.
	 */
	protected static long lastClickTime;
	// 与服务器交互的请求器
	protected RequestHelper requestHelper;
	protected PreferencesHelper helper;
	protected static YiLiaoApplication appInfo;
	protected InputMethodManager inputMethodManager;
	/**
	 * Regenerated on every onResume, so statistics reported during one visible period share an id.
	 */
	protected String uuid = "";
	
	/**
	 * 关闭除首页之外的其他所有页面
	 */
	public static void finishOther() {
		// Matches by simple class name, so any tracked activity whose class is named MainActivity
		// is kept open and every other one that isn't already finishing is finished.
		if (YiLiaoApplication.acm.size() != 0) {
			for (int i = 0; i < YiLiaoApplication.acm.size(); i++) {
				if (!YiLiaoApplication.acm.get(i).isFinishing()
						&& !YiLiaoApplication.acm.get(i).getClass()
								.getSimpleName()
								.equals(MainActivity.class.getSimpleName())) {
					YiLiaoApplication.acm.get(i).finish();
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YLog.e("onCreate", "========================================>onCreate");
		cm = (ConnectivityManager) 
				this.getSystemService(Context.CONNECTIVITY_SERVICE);
		imm = getInputMethodManager();
		dm = getDisplayMetrics();
		helper = PreferencesHelper.getInstance(this, Constant.PRE_NAME);
		requestHelper = new RequestHelper();
		inputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onResume() {
		YLog.e("onResume", "========================================>onResume");
		// Runs on every resume, so the activity is handed to addActivityManager each time it comes
		// to the front.
		appInfo = getAppInfo(this);
		super.onResume();
		MobclickAgent.onResume(this);
		uuid = "" + UUID.randomUUID();
	}

	@Override
	protected void onPause() {
		YLog.e("onPause", "========================================>onPause");
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		YLog.e("onDestroy","========================================>onDestroy");
		super.onDestroy();
		// Closes any confirm or progress dialog still showing as the activity is destroyed.
		dismissCommDialog();
		dismissProgress();
	}

	private YiLiaoApplication getAppInfo(Context ctx) {
		if (appInfo == null) {
			appInfo = (YiLiaoApplication) getApplicationContext();
		}
		appInfo.addActivityManager((Activity) ctx);
		return appInfo;
	}

	public DisplayMetrics getDisplayMetrics() {
		if (dm == null) {
			dm = new DisplayMetrics();
		}
		// The cached object is reused but its values are read again from the current display on
		// each call.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	private InputMethodManager getInputMethodManager() {
		if (imm == null) {
			imm = (InputMethodManager) 
					getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		return imm;
	}

	/**
	 * Example: with lastClickTime at 1000 ms, a click at 1500 gives 500 < 800 and returns true
	 * without moving lastClickTime; a click at 1900 gives 900, returns false and sets
	 * lastClickTime to 1900. A gap of zero or less also counts as a normal click.
	 */
	public boolean isFastDoubleClick() {
		boolean flag = false;
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 800) {
			flag = true;
		} else {
			lastClickTime = time;
		}
		return flag;
	}

	protected void showMyToast(Context ctx, String msg) {
		// The toast and its TextView are built once per activity, so ctx only matters on the first
		// call; later calls just swap the text and show it again.
		if (toast == null) {

			toast = new Toast(ctx);
			TextView tv = new TextView(ctx);
			tv.setTextColor(getResources().getColor(R.color.white));
			tv.setTextSize(14);
			tv.setBackgroundResource(R.drawable.comm_toast_bg_nor);
			tv.setPadding(30, 30, 30, 30);
			tv.setGravity(Gravity.CENTER);
			toast.setView(tv);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		((TextView) toast.getView()).setText(msg);
		toast.show();
	}

	protected void showProgress() {
		if (proDialog == null) {
			// The dialog is reused, but a new loading layout is inflated on every call and set as
			// content after show().
			proDialog = new ProgressDialog(this, R.style.classdialog);
		}
		View v = getLayoutInflater().inflate(R.layout.loading_window, null);
		proDialog.show();
		proDialog.setContentView(v);
		proDialog.setCanceledOnTouchOutside(false);
	}

	protected void dismissProgress() {
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
	}

	/**
	 * Unlike finishOther, this finishes the caller too, so any next screen must be started before
	 * calling it.
	 */
	protected void finishAll() {
		if (YiLiaoApplication.acm.size() != 0) {
			for (int i = 0; i < YiLiaoApplication.acm.size(); i++) {
				if (!YiLiaoApplication.acm.get(i).isFinishing()) {
					YiLiaoApplication.acm.get(i).finish();
				}
			}
		}
	}

	protected void hideSoftKeyboard() {
		// Does nothing when the window's soft input mode is already set to hidden or when no view
		// has focus.
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) // 如果不为空，则尝试隐藏键盘
				inputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 上报统计
	 * @param type 操作类型
	 * @param source 来源
	 */
	protected void statistics(String type , String source) {
		Statistics.getInstance(this).statistics(type, source, uuid);
	}
	private ProgressDialog proDialog;
	private Toast toast;
	private Dialog dialog;

	/**
	 * 清除缓存用的对话框
	 * @param titleStr 标题
	 * @param listener   sure的处理事件
	 * @param cancelOutSid 点击外部是否关闭
	 */
	public void commDialog(String titleStr, final View.OnClickListener listener ,boolean cancelOutSid) {
		 // Each call makes a new Dialog and overwrites the field, so dismissCommDialog can only
		 // close the most recent one.
		 this.dialog = new Dialog(this, R.style.classdialog);
		View view = getLayoutInflater().inflate(
				R.layout.alert_clear_cache, null);
		TextView butnCancel = (TextView) view
				.findViewById(R.id.set_dialog_clearcache_cancel);
		TextView butnSure = (TextView) view
				.findViewById(R.id.set_dialog_clearcache_sure);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(TextUtils.isEmpty(titleStr) ? "" : titleStr);
		butnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The confirm listener is the caller's own; the dialog stays open unless that listener
		// closes it.
		butnSure.setOnClickListener(listener);
		dialog.setContentView(view);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// A fixed 250 by 140 dp window, turned into pixels for the current screen density.
		lp.width = ConstUtils.dp2px(this, 250); // 设置宽度
		lp.height = ConstUtils.dp2px(this, 140);
		dialog.getWindow().setAttributes(lp);
		dialog.setCanceledOnTouchOutside(cancelOutSid);
		dialog.show();
	}

	protected void dismissCommDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public boolean isConnectNet() {
		boolean is_connect_net = false;
		// Returns false if cm was never set, and otherwise only when the active network is both
		// available and connected.
		if (cm != null) {
			NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
			if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()
					&& activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
				is_connect_net = true;
			} else {
				is_connect_net = false;
			}
		}
		return is_connect_net;
	}
	
	/** 获取屏幕宽度 */
	@SuppressWarnings("deprecation")
	public int getWidth() {
		int screenWidth = this.getWindowManager().getDefaultDisplay()
				.getWidth();
		return screenWidth;
	}

	/** 获取屏幕高度 */
	@SuppressWarnings("deprecation")
	public int getHeight() {
		int screenHeight = this.getWindowManager().getDefaultDisplay()
				.getHeight();
		return screenHeight;
	}

	/**
	 * 发送分享
	 * @param chatType
	 * @param toChatUsername
	 * @param id
	 * @param dtype
	 * @param photo
	 * @param intro
	 */
	public void sendShareMessage(int chatType , String toChatUsername ,String id , String dtype,
			String photo, String intro) {
		// The text body is the intro with a prefix, and the id, dtype, photo and intro go in as
		// attributes under type 8.
		String content = "[分享]"+ intro;
		EMMessage message = EMMessage.createTxtSendMessage(content,
				toChatUsername);
		message.setAttribute("type", 8);
		message.setAttribute("id",id);
		message.setAttribute("dtype",dtype);
		message.setAttribute("photo",photo);
		message.setAttribute("intro", intro);
		sendMessage(chatType, message);
	}
	
	//发送活动分享
	public void sendShareActivityMessage(int chatType , String toChatUsername ,String id , String dtype,
			String photo, String intro) {
		String content = "[分享]"+ intro;
		EMMessage message = EMMessage.createTxtSendMessage(content,
				toChatUsername);
		// Same attributes as sendShareMessage but with type 10.
		message.setAttribute("type", 10);
		message.setAttribute("id",id);
		message.setAttribute("dtype",dtype);
		message.setAttribute("photo",photo);
		message.setAttribute("intro", intro);
		sendMessage(chatType, message);
	}
	
	protected void sendTextMessage(int chatType,
			String toChatUsername,String content) {
		EMMessage message = EMMessage.createTxtSendMessage(content,
				toChatUsername);
		// Plain text is marked type 0 and carries no share attributes.
		message.setAttribute("type", 0);
		sendMessage(chatType, message);
	}
	
	public void sendShareLineMessage(int chatType, String toChatUsername ,String id , String dtype,
			String photo, String intro) {
		String content = "[分享]"+ intro;
		EMMessage message = EMMessage.createTxtSendMessage(content,
				toChatUsername);
		// Sets the same attributes and type 8 as sendShareMessage.
		message.setAttribute("type", 8);
		message.setAttribute("id",id);
		message.setAttribute("dtype",dtype);
		message.setAttribute("photo",photo);
		message.setAttribute("intro", intro);
		sendMessage(chatType, message);
	}
	
	public void sendMessage(int chatType, EMMessage message){
		// Reads the profile saved in preferences, so a profile must have been stored before any
		// message is sent.
		UserInfo selfInfo = PreferenceManager.getInstance().getSharedKeyUinfo();
		message.setAttribute("avatar", selfInfo.getHeadImg().getSmall());
		// In a group chat (chatType 2), the nickname comes from the group found by the recipient's
		// id when that group has user info; otherwise the stored profile's nickname is used.
		if (chatType == 2) {
			String nick = selfInfo.getNickname();
			Group group = YiLiaoHelper.getInstance()
					.getGroupFromImid(message.getTo());
			if (group != null) {
				UserInfo userInfo = group.getUserInfo();
				if (userInfo != null) {
					nick = userInfo.getNickname();
				}
			}
			message.setAttribute("nickName", nick);
		}else {
			message.setAttribute("nickName", selfInfo.getNickname());
		}
		
		// chatType 2 makes a group chat and 3 a chat room; any other value keeps the default type
		// the message was created with.
		if (chatType == 2) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		} else if (chatType == 3) {
			message.setChatType(EMMessage.ChatType.ChatRoom);
		}
		
		// The callback is null, so this method never hears whether the send succeeded or failed.
		EMChatManager.getInstance().sendMessage(message, null);
		
		
	}
	
	
	/* 背景变暗
	 * 
	 * ******************************************/
	public void darkenBackgroud(Float bgcolor) {  
	    // Sets the whole window's alpha and adds the dim-behind flag; a value of 1.0f leaves the
	    // window fully opaque.
	    if (getWindow() != null) {
		    WindowManager.LayoutParams lp = getWindow().getAttributes();   
		    lp.alpha = bgcolor;   
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  
		    getWindow().setAttributes(lp);
	    }
	} 
}

/*
 * Checks that the phone field holds an 11-digit number and then either asks the server to send a
 * verification code or posts the phone and code to log in. Both buttons go through onClick, which
 * checks the phone format and the network before building the shared params map. Only the login
 * button adds the code. After a successful login the user's JSON becomes the current user and the
 * chat service is logged in with the uid. The screen then moves to disease selection or the splash
 * screen and finishes.
 */
package com.renratix.yiliao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.domain.UserInfo;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机号+验证码登录。首次登录的用户先选择关注的疾病，老用户经启动页加载资料后进入主页面。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_phone;
	private EditText et_code;
	private Button btn_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		btn_code = (Button) findViewById(R.id.btn_code);
		btn_code.setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String phone = et_phone.getText().toString().trim();
		// Requires exactly 11 digits with a leading 1, so a 10-digit entry or one containing a
		// dash is rejected before any request is sent. This check runs for both buttons.
		if (!phone.matches("1\\d{10}")) {
			showMyToast(this, "请输入正确的手机号");
			return;
		}
		if (!EaseCommonUtils.isNetWorkConnected(this)) {
			showMyToast(this, "请检查网络");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		switch (v.getId()) {
		case R.id.btn_code:
			getCode(params);
			break;
		case R.id.btn_login:
			String code = et_code.getText().toString().trim();
			if (Validator.isEmpty(code)) {
				showMyToast(this, "请输入验证码");
				return;
			}
			params.put("code", code);
			login(params);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode(Map<String, String> params) {
		// Re-enabled in both the success and the error listener, so this button has at most one
		// code request pending at a time.
		btn_code.setEnabled(false);
		VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.PostRequest(
				InterfaceUrl.CODE_URL, params, new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						btn_code.setEnabled(true);
						// The server's msg is shown as it is, whatever the outcome; no result code
						// is checked here.
						showMyToast(LoginActivity.this, JSONObject.parseObject(s).getString("msg"));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						btn_code.setEnabled(true);
						showMyToast(LoginActivity.this, getResources().getString(R.string.no_net));
					}
				}));
	}

	/**
	 * 登录：保存当前用户和资料，登录聊天服务
	 */
	private void login(Map<String, String> params) {
		showProgress();
		VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.PostRequest(
				InterfaceUrl.LOGIN_URL, params, new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						dismissProgress();
						JSONObject job = JSON.parseObject(s);
						// 10000 is the success code; any other value shows the server's msg and
						// leaves the user on this screen.
						if (job.getIntValue("code") != 10000) {
							showMyToast(LoginActivity.this, job.getString("msg"));
							return;
						}
						String data = job.getString("data");
						UserInfo userInfo = JSON.parseObject(data, UserInfo.class);
						YiLiaoHelper.getInstance().setCurrentUserName(userInfo.getUid());
						// Stores the raw data JSON rather than the parsed object, so later readers
						// get every field the server sent.
						PreferenceManager.getInstance().setSharedKeyUinfo(data);
						// Uses the uid as both the chat user name and the password, with no
						// callback, so navigation goes ahead without waiting for the chat login
						// result.
						EMChatManager.getInstance().login(userInfo.getUid(), userInfo.getUid(), null);
						// An empty ill field marks a user who has not yet chosen a disease, and
						// the uid is passed on to that screen.
						if (Validator.isEmpty(userInfo.getIll())) {
							startActivity(new Intent(LoginActivity.this, AttentionIllActivity.class)
									.putExtra("uid", userInfo.getUid()));
						} else {
							// SplashActivity loads the signed-in user's info, contacts, groups and feed, then opens MainActivity
							startActivity(new Intent(LoginActivity.this, SplashActivity.class));
						}
						// Removes the login screen from the back stack on either path.
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissProgress();
						showMyToast(LoginActivity.this, getResources().getString(R.string.no_net));
					}
				}));
	}
}

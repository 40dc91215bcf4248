/*
 * Shows two notification switches, each kept in step with where its setting is stored. The friend
 * switch reads and writes a local preference only. The system switch is loaded from, and saved to,
 * the server's system endpoint for the current user. onCreate must run initWidget before initData,
 * because initData sets the friend switch that initWidget looks up. initWidget also starts the
 * asynchronous fetch that later sets the system switch.
 */
package com.renratix.yiliao.ui.userinfo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.renratix.yiliao.widget.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MsgNotifyActivity extends BaseActivity implements View.OnClickListener {

	private String TAG = "MsgNotifyActivity";

	private Context mContext;

	/**
	 * togbFri is backed by PreferenceManager, togbSys by the server.
	 */
	private ToggleButton togbFri, togbSys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_notify);
		initWidget();
		initData();
	}

	private void initData() {

		// Copies the stored preference onto the switch each time the screen is created.
		if (PreferenceManager.getInstance().getSettingMsgNotification()) {
			togbFri.setToggleOn(true);
		} else {
			togbFri.setToggleOn(false);
		}
	}

	private void initWidget() {
		mContext = this;
		togbFri = (ToggleButton) findViewById(R.id.msgnoty_tgbutn_fri);
		togbSys = (ToggleButton) findViewById(R.id.msgnoty_tgbutn_sys);
		togbFri.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean turnOn) {

				YLog.e(TAG, "on=" + turnOn);
				// Saved locally only; toggling this switch sends no request.
				PreferenceManager.getInstance().setSettingMsgNotification(turnOn);
			}
		});

		togbSys.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean turnOn) {

				YLog.e(TAG, "togbSys on=" + turnOn);
				// Type 2 selects the system-message setting in the PUT request.
				setMsgNotify(2, turnOn);
			}
		});
		// Called after both listeners are attached. Until the response arrives, the system switch
		// keeps its initial state.
		getMsgNotify();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	private void getMsgNotify() {

		// The GET takes a name-value list, while the PUT in setMsgNotify takes a map.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance()
				.getCurrentUsernName()));
		VolleyQueueController.getInstance(this).getRuquestQueue()
				.add(requestHelper.GetRequest(InterfaceUrl.SYSTEM_URL, params, new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {

						dismissProgress();
						YLog.e(TAG, "系统返回信息=" + arg0);
						JSONObject jsonObject = JSONObject.parseObject(arg0);
						int code = jsonObject.getInteger("code");
						String msg = jsonObject.getString("msg");
						JSONObject data = jsonObject.getJSONObject("data");
						// Null when the response has no data object.
						String sysmessage = data == null ? null : data.getString("system_message");

						YLog.e(TAG, "return code =" + code);

						if (code != 10000) {

							showMyToast(mContext, msg);
						} else {
							// "2" means system messages are switched off
							if (sysmessage.equals("2")) {
								togbSys.setToggleOn(false);
							} else {

								// Any value other than "2", such as "1", turns the switch on.
								togbSys.setToggleOn(true);
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

						dismissProgress();
						// Every request failure is reported with the same no-network message.
						showMyToast(mContext, getResources().getString(R.string.no_net));
					}
				}));
	}

	private void setMsgNotify(final int what, boolean state) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
		params.put("type", what + "");
		// Encodes the switch as 1 for on and 2 for off, which matches the "2" that getMsgNotify
		// reads as off.
		params.put("state", (state ? 1 : 2) + "");

		VolleyQueueController.getInstance(this).getRuquestQueue()
				.add(requestHelper.PutRequest(InterfaceUrl.SYSTEM_URL, params, new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						dismissProgress();
						YLog.e(TAG, "系统返回信息=" + arg0);
						JSONObject jsonObject = JSONObject.parseObject(arg0);
						int code = jsonObject.getInteger("code");
						String msg = jsonObject.getString("msg");
						YLog.e(TAG, "return code =" + code);

						// Both branches show the server's msg, so the user sees success and
						// failure reported the same way.
						if (code != 10000) {

							showMyToast(mContext, msg);
						} else {

							showMyToast(mContext, msg);

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

						dismissProgress();
						showMyToast(mContext, getResources().getString(R.string.no_net));
					}

				}));
	}

}

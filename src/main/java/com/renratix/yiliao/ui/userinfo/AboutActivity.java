/*
 * Shows the app version at once and loads the about text from the server, sending the version as
 * parameter "v". The text fills in when the reply arrives. A server error shows its msg, and a
 * network failure shows the no-network message.
 */
package com.renratix.yiliao.ui.userinfo;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoApplication;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于：当前版本号，以及服务器给出的介绍（ABOUT_URL）。
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.about_version)).setText("版本 " + YiLiaoApplication.APP_VERSION);
		final TextView texvContent = (TextView) findViewById(R.id.about_content);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("v", YiLiaoApplication.APP_VERSION));
		// No progress dialog is shown. The content view keeps the layout's text until the reply
		// arrives.
		VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.ABOUT_URL, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				JSONObject resJson = JSONObject.parseObject(result);
				// 10000 means success, and data.content is then the text shown.
				if (resJson.getInteger("code") == 10000) {
					texvContent.setText(resJson.getJSONObject("data").getString("content"));
				} else {
					showMyToast(AboutActivity.this, resJson.getString("msg"));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				showMyToast(AboutActivity.this, getResources().getString(R.string.no_net));
			}
		}));
	}
}

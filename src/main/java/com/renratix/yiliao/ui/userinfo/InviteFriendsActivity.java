/*
 * Loads the current user's invite data with one GET request when the screen opens. It fills in the
 * code, the link, and a count line built from the number invited and the coins earned. The copy
 * button puts the link on the clipboard, reading inviteUrl, which is set only by a successful
 * reply.
 */
package com.renratix.yiliao.ui.userinfo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请好友：我的邀请码、邀请链接、已邀请人数与获得的金币（INVITE_URL），可复制链接发给好友。
 */
public class InviteFriendsActivity extends BaseActivity {

	private TextView texvCode, texvUrl, texvCount;
	/**
	 * Null until the invite request succeeds. The copy handler checks it.
	 */
	private String inviteUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friends);
		texvCode = (TextView) findViewById(R.id.invite_code);
		texvUrl = (TextView) findViewById(R.id.invite_url);
		texvCount = (TextView) findViewById(R.id.invite_count);
		findViewById(R.id.invite_copy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the reply arrives, or after a failed one, there is nothing to copy, so
				// the tap is ignored without a toast.
				if (inviteUrl == null) {
					return;
				}
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// "invite" is the clip's label. The clip text is the link itself.
				cm.setPrimaryClip(ClipData.newPlainText("invite", inviteUrl));
				showMyToast(InviteFriendsActivity.this, "邀请链接已复制");
			}
		});
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
		VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.INVITE_URL, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				JSONObject resJson = JSONObject.parseObject(result);
				if (resJson.getInteger("code") == 10000) {
					JSONObject data = resJson.getJSONObject("data");
					inviteUrl = data.getString("url");
					texvCode.setText(data.getString("code"));
					texvUrl.setText(inviteUrl);
					// With number 3 and money 30 this reads "已邀请3人，获得30金币". A missing field prints
					// as "null", because string concatenation renders a null String that way.
					texvCount.setText("已邀请" + data.getString("number") + "人，获得" + data.getString("money") + "金币");
				} else {
					showMyToast(InviteFriendsActivity.this, resJson.getString("msg"));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				showMyToast(InviteFriendsActivity.this, getResources().getString(R.string.no_net));
			}
		}));
	}
}

/*
 * Edits the user's nickname. The field starts with the old nickname from the intent, a clear
 * button shows only while the field has content, and saving sends the new nickname to the server.
 * On success the stored UserInfo gets the new nickname, and the activity returns it to the caller
 * under the "name" extra. Failures leave the screen open with a toast.
 */
package com.renratix.yiliao.ui.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.domain.UserInfo;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.utils.ConstUtils;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.RequestHelper;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.util.HashMap;
import java.util.Map;

public class EditNameActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = "EditNameActivity";
	private RelativeLayout		butnSave;
	private EditText			editNewNick;
	private ImageButton			imgButnclear;
	private Context				mContext;
	/**
	 * Nickname passed in as "string_old_nickname"; it is used only to fill the field.
	 */
	private String				oldNick;
	/**
	 * Snapshot of the stored profile taken in initWidget. The save callback writes this copy back
	 * with only the nickname changed.
	 */
	private UserInfo			userInfo;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editname);
		initWidget();
	}

	private void initWidget() {
		mContext = this;
		oldNick = this.getIntent().getStringExtra("string_old_nickname");
		userInfo = PreferenceManager.getInstance().getSharedKeyUinfo();

		butnSave = (RelativeLayout) findViewById(R.id.editname_save);
		editNewNick = (EditText) findViewById(R.id.editname_newnick);
		imgButnclear = (ImageButton) findViewById(R.id.editname_clear);

		// Filled before the watcher is attached, so this initial text does not change the clear
		// button's visibility.
		ConstUtils.setEdtLast(editNewNick, oldNick);
		butnSave.setOnClickListener(this);
		imgButnclear.setOnClickListener(this);
		editNewNick.addTextChangedListener(textWatcher);

	}

	/**
	 * This field initializer runs before initWidget. The views are only touched on text changes,
	 * which happen after initWidget attaches the watcher.
	 */
	private TextWatcher	textWatcher	= new TextWatcher() {
										

										@Override
										public void onTextChanged(CharSequence s, int start, int before, int count) {
										}
										
										@Override
										public void beforeTextChanged(CharSequence s, int start, int count, int after) {
										}
										
										@Override
										public void afterTextChanged(Editable s) {
											if (Validator.isEmpty(editNewNick.getText().toString())) {
												imgButnclear.setVisibility(View.GONE);
											}else{
												imgButnclear.setVisibility(View.VISIBLE);
											}
										}
									};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.editname_save:
			// Two checks with separate messages: an empty field first, then whatever
			// Validator.isEmpty rejects.
			if (TextUtils.isEmpty(editNewNick.getText().toString())) {
				showMyToast(mContext, "请输入昵称");
				return;
			} else {
				if (Validator.isEmpty(editNewNick.getText().toString())) {
					showMyToast(mContext, "昵称不能为空白");
					return;
				}
			}
			editUInfo(mContext, editNewNick.getText().toString());
			break;
		case R.id.editname_clear:
			editNewNick.setText("");
			break;
		}
	}

	/**
	 * Creates its own RequestHelper and skips the request entirely when EaseCommonUtils reports no
	 * connection.
	 */
	public void editUInfo(Context ctx, String val) {
		requestHelper = new RequestHelper();
		if (!EaseCommonUtils.isNetWorkConnected(ctx)) {
			showMyToast(ctx, "请检查网络");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
			params.put("nickname", val);
			VolleyQueueController.getInstance(ctx).getRuquestQueue()
					.add(requestHelper.PutRequest(InterfaceUrl.USER_EDIT_INFO_URL, params, new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
							JSONObject jsonObject = JSONObject.parseObject(result);
							int code = jsonObject.getInteger("code");
							String msg = jsonObject.getString("msg");
							if (code == 10000) {
								// The nickname is read from the field again here rather than taken
								// from val.
								userInfo.setNickname(editNewNick.getText().toString());
								PreferenceManager.getInstance().setSharedKeyUinfo(JSON.toJSONString(userInfo));
								Intent mIntent = new Intent();
								mIntent.putExtra("name", editNewNick.getText().toString());
								setResult(RESULT_OK, mIntent);
								finish();
							}else{
								showMyToast(mContext,msg);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// Network and server errors show a fixed retry message and keep the
							// screen open.
							showMyToast(mContext, "保存失败，请稍后重试");
						}
					}));
		}
	}

}

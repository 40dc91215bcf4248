/*
 * Lets the user edit a signature of at most 30 characters and save it to the server. initWidget
 * puts the previous signature from the launching intent into the text field. As the user types, a
 * text watcher updates a remaining-character counter and trims input past the limit. Pressing save
 * Base64-encodes the text and sends it with the current user's id in a PUT request. On a success
 * code the plain text goes back to the caller as the "name" extra and the screen closes.
 */
package com.renratix.yiliao.ui.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.utils.ConstUtils;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.utils.base64.BASE64;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;

import java.util.HashMap;
import java.util.Map;

public class EditSignatureActivity extends BaseActivity implements View.OnClickListener {

	private String TAG = "EditSignatureActivity";

	private Context mContext;
	private String oldSign;
	private String baseString;

	private RelativeLayout butnSave;
	private EditText editNewSign;
	private TextView numText;
	/**
	 * Maximum signature length. The counter subtracts the text length from it, and the text
	 * watcher compares against it to decide when to trim.
	 */
	private int num = 30;
	private BASE64 base64;
	/**
	 * Holds the value last sent as the signature parameter: the Base64 form of the text, or the
	 * raw text if encoding threw.
	 */
	String strContent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_signature);
		initWidget();
	}

	private void initWidget() {
		mContext = this;
		// The caller must supply extras with a "string_old_sign" value; it fills the field and is
		// passed on for cursor placement below.
		oldSign = getIntent().getExtras().getString("string_old_sign");

		butnSave = (RelativeLayout) findViewById(R.id.editsign_save);
		editNewSign = (EditText) findViewById(R.id.editsign_newsign);
		numText = (TextView) findViewById(R.id.editsign_numtips);

		showSign(oldSign);

		ConstUtils.setEdtLast(editNewSign, oldSign);
		butnSave.setOnClickListener(this);

		// Runs after the old signature is in the field, so the counter starts at the room left.
		// For example, a 12-character signature shows 18.
		int number = num - editNewSign.length();
		numText.setText(number + "");

		base64 = new BASE64();

		editNewSign.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				// Keeps the text seen before each change so afterTextChanged can test its length
				// against the limit.
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

				// Computed before any trimming, so for a moment it can show a negative number such
				// as -1.
				int number = num - editable.length();
				numText.setText(number + "");
				selectionStart = editNewSign.getSelectionStart();
				selectionEnd = editNewSign.getSelectionEnd();
				// Drop the last typed character once the limit is exceeded
				if (temp.length() > num) {
					// Removes the character just before the cursor rather than the last one in the
					// text, so an insertion in the middle is undone where it was made.
					editable.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					// Putting the trimmed text back fires this watcher again, which recomputes the
					// counter from the shorter text.
					editNewSign.setText(editable);
					editNewSign.setSelection(tempSelection);
				}

			}
		});
	}

	private void showSign(String sign) {

		editNewSign.setText(sign);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editsign_save:
			// An empty field shows a prompt instead of sending a request.
			if (Validator.isEmpty(editNewSign.getText().toString())) {

				showMyToast(mContext, "请输入个性签名");
			} else {

				try {
					// Encodes the text's bytes in the platform default charset. If that throws,
					// the raw text is sent instead so the save still goes out.
					strContent = BASE64.encode(editNewSign.getText().toString().getBytes());
				} catch (Exception e) {
					strContent = editNewSign.getText().toString();
				}

				Map<String, String> params = new HashMap();
				params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
				params.put("signature",strContent);

				YLog.e(TAG, "Params QueryEdituinfo params=: " +
						params.toString());
				VolleyQueueController.getInstance(mContext).getRuquestQueue()
						.add(requestHelper.PutRequest(
								InterfaceUrl.USER_EDIT_INFO_URL, params,
								new Response.Listener<String>() {

									@Override
									public void onResponse(String arg0) {
										YLog.e(TAG, "修改个人信息=" + arg0);
										JSONObject jsonObject = JSONObject.parseObject(arg0);
										// Only code 10000 counts as success; any other code shows
										// the server's msg and keeps the screen open.
										int code = jsonObject.getInteger("code");
										String msg = jsonObject.getString("msg");
										YLog.e(TAG, "code=" + code + ",msg=" + msg);
										if (code == 10000) {
											showMyToast(mContext, "个性签名修改成功");
											Intent mIntent = new Intent();
											// The extra carries the unencoded field text, not the
											// Base64 value that was sent.
											mIntent.putExtra("name",editNewSign.getText().toString());
											setResult(RESULT_OK, mIntent);
											finish();

										} else {
											showMyToast(mContext,msg);
										}
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError arg0) {
										YLog.e(TAG, "修改个人信息失败=" + arg0);
										// Request failures leave the screen open so the user can
										// press save again.
										showMyToast(mContext, "个性签名修改失败，请重试");
									}
								}));
			}
			break;

		default:
			break;
		}
	}

}

/*
 * Screen showing the current user's red-packet totals. On creation it fills the nickname and
 * avatar from stored user info, then sends a GET request for the user's wallet record. On a 10000
 * response it writes the coins and packets sent and received into four text views, using "0"
 * wherever a value is missing. Other codes show the server message, while Volley errors only
 * dismiss the progress dialog.
 */
package com.renratix.yiliao.ui.chat.redpackets;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.domain.UserInfo;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.renratix.yiliao.widget.circleImageView.CircleImageView;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 红包记录
 * 
 */
public class RedPacRecordActivity extends BaseActivity {

	/**
	 * Held for the toasts shown from inside the anonymous Volley callbacks.
	 */
	private Context mContext;

	/**
	 * 已领取金币数量
	 */
	private TextView tv_receive_gold;

	/**
	 * 已领取红包个数
	 */
	private TextView tv_receive_redpac;

	/**
	 * 已发送金币数量
	 */
	private TextView tv_send_gold;

	/**
	 * 已发送红包个数
	 */
	private TextView tv_send_redpac;

	/**
	 * 当前用户昵称
	 */
	private TextView tv_nickname;
	/**
	 * 当前用户头像
	 */
	private CircleImageView img_avator;
	private String TAG = RedPacRecordActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_pac_record);

		// initView must run first, because initData writes to the views it looks up.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mContext = this;
		img_avator = (CircleImageView) findViewById(R.id.img_avator);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_receive_gold = (TextView) findViewById(R.id.tv_receive_gold);
		tv_receive_redpac = (TextView) findViewById(R.id.tv_receive_redpac);
		tv_send_gold = (TextView) findViewById(R.id.tv_send_gold);
		tv_send_redpac = (TextView) findViewById(R.id.tv_send_redpac);

	}

	private void initData() {
		// 设置头像
		UserInfo userInfo = PreferenceManager.getInstance()
				.getSharedKeyUinfo(); // 获取当前登录用户信息
		// If no stored user exists or it is empty, the nickname and avatar keep their layout
		// defaults.
		if (null != userInfo && !userInfo.isEmpty()) {
			tv_nickname.setText(TextUtils.isEmpty(userInfo.getNickname()) ? ""
					: userInfo.getNickname());
			// The default avatar shows while the image loads and whenever loading fails.
			Picasso.with(this).load(userInfo.getHeadImg().getMiddle())
					.placeholder(R.drawable.avator_default)
					.error(R.drawable.avator_default).into(img_avator);
		}

		// The wallet request is sent only after the local profile is displayed.
		this.getWalletRecord();

	}

	private void initListener() {
	}

	/**
	 * 查看钱包历史（用户）
	 */
	private void getWalletRecord() {
		// When offline, a toast is shown and the method returns before any progress dialog is
		// started.
		if (!EaseCommonUtils.isNetWorkConnected(this)) {// 检查网络
			this.showMyToast(mContext, getResources()
					.getString(R.string.no_net));
			return;

		} else {
			showProgress();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance()
					.getCurrentUsernName()));

			VolleyQueueController
					.getInstance(this)
					.getRuquestQueue()
					.add(requestHelper.GetRequest(InterfaceUrl.WALLETRECORD_URL,
							params, new Response.Listener<String>() {

								@Override
								public void onResponse(String result) {
									YLog.e(TAG, "result=" + result);
									dismissProgress();
									// Any exception while reading the JSON, such as a missing code
									// or data object, is swallowed. The views then keep their
									// layout text.
									try {
										JSONObject jsonObject = JSONObject
												.parseObject(result);
										int code = jsonObject
												.getInteger("code");
										String msg = jsonObject
												.getString("msg");

										if (code != 10000) {
											showMyToast(mContext, msg);
										} else {
											jsonObject = jsonObject
													.getJSONObject("data");
											String issueMoney = jsonObject
													.getString("IssueMoney");
											String issueCount = jsonObject
													.getString("IssueCount");
											String drawMoney = jsonObject
													.getString("DrawMoney");
											String drawMCount = jsonObject
													.getString("DrawMCount");
											// Empty counts become "0", so the label reads 共发出0个红包
											// rather than leaving a gap.
											if (TextUtils.isEmpty(issueCount)) {
												issueCount = "0";
											}
											if (TextUtils.isEmpty(drawMCount)) {
												drawMCount = "0";
											}
											// Coin totals fall back to "0" inline, in the same way
											// as the counts above.
											tv_send_gold
													.setText(TextUtils
															.isEmpty(issueMoney) ? "0"
															: issueMoney);
											tv_send_redpac
													.setText("共发出"
															+ issueCount
															+ "个红包");
											tv_receive_gold
													.setText(TextUtils
															.isEmpty(drawMoney) ? "0"
															: drawMoney);
											tv_receive_redpac
													.setText("共收到"
															+ drawMCount
															+ "个红包");
										}

									} catch (Exception e) {
									}

								}

							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError volleyError) {
									// Unlike the offline check, a request error shows no toast and
									// only closes the progress dialog.
									dismissProgress();
								}
							}));
		}
	}
}

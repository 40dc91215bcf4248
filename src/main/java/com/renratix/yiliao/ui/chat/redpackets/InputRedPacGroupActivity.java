/*
 * Screen where the user enters a total coin amount, a packet count and an optional message for a
 * group red packet, then posts it to the server. Two text watchers recheck both fields after every
 * edit against the same rules: total from 1 to 6000, count from 1 to 30, and total not below
 * count. They toggle the send button and the tv_statement hint. Pressing send passes the raw field
 * text to ssueWallet, which posts it with type "2". On success it hands the new packet id and the
 * message back to the calling screen through setResult, then finishes.
 */
package com.renratix.yiliao.ui.chat.redpackets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 发红包界面
 * 
 */
public class InputRedPacGroupActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 总金额Tip
	 */
	private TextView tv_statement;

	/**
	 * 发红包Tip
	 */
	private TextView tv_notice;

	/**
	 * 总金额
	 */
	private EditText edt_count;

	/**
	 * 留言
	 */
	private EditText edt_message;

	/**
	 * 发送按钮
	 */
	private Button btn_send;

	/**
	 * 发红包帮助按钮
	 */
	private RelativeLayout rl_help;

	/**
	 * 底层
	 */
	private LinearLayout ll_main;

	/**
	 * 总金额数字
	 */
	private TextView tv_amount;

	/**
	 * 本页面上下文环境
	 */
	private Context mContext;

	/**
	 * 红包个数
	 */
	private EditText edt_packet_count;

	/**
	 * Tag for logging the raw server response in ssueWallet.
	 */
	private String TAG = InputRedPacGroupActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because every findViewById in initView depends on it.
		setContentView(R.layout.activity_input_red_pac_group);

		// Order matters: initListener attaches listeners to btn_send, rl_help, both EditTexts and
		// ll_main, which are all looked up in initView.
		initView();
		initData();
		initListener();

	}

	private void initView() {
		mContext = this;
		tv_statement = (TextView) findViewById(R.id.tv_statement);
		tv_notice = (TextView) findViewById(R.id.tv_notice);
		edt_count = (EditText) findViewById(R.id.edt_count);
		edt_message = (EditText) findViewById(R.id.edt_message);
		btn_send = (Button) findViewById(R.id.btn_send);
		rl_help = (RelativeLayout) findViewById(R.id.rl_help);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		edt_packet_count = (EditText) findViewById(R.id.edt_packet_count);

		// Places the cursor after any text the amount and message fields already hold.
		setLastSelect();

		// Fills tv_notice once per creation, so a screen recreation may show the other tip.
		showNotice();

		// ll_main only gets a touch listener in initListener, which hides the keyboard.
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
	}

	private void initData() {
	}

	private void initListener() {
		btn_send.setOnClickListener(this);
		rl_help.setOnClickListener(this);
		// 总金额
		edt_count.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					try {
						// The label is set before parsing, so it shows the raw text even when
						// parsing fails. A value beyond int range throws; the catch leaves the
						// hint hidden and turns send off.
						tv_amount.setText("共" + s.toString() + "金币");
						tv_statement.setVisibility(View.INVISIBLE);
						// Text such as "12a" or a value above Integer.MAX_VALUE throws
						// NumberFormatException and lands in the catch below.
						int num = Integer.valueOf(s.toString());
						// Example: total 100 with count 5 passes every check and enables send.
						// Total 3 with count 5 shows the "total below count" hint and disables
						// send.
						if (num > 0 && num <= 6000) {
							edt_count.setTextColor(getResources().getColor(R.color.black));
							String countStr = edt_packet_count.getText().toString();
							// With no packet count yet, send stays off even for a valid total.
							if (!TextUtils.isEmpty(countStr)) {
								int count = Integer.valueOf(countStr);
								if (count > 30) {
									tv_statement.setVisibility(View.VISIBLE);
									tv_statement.setText("一次最多可发30个红包");
									edt_packet_count.setTextColor(getResources().getColor(R.color.red_packet_titlebar_color));
								} else if (count == 0) {
									tv_statement.setVisibility(View.VISIBLE);
									tv_statement.setText("至少需要设置1个红包");
									edt_packet_count.setTextColor(getResources().getColor(R.color.red_packet_titlebar_color));
								} else {
									edt_packet_count.setTextColor(getResources().getColor(R.color.black));
									if (num >= count) {
										edt_count.setTextColor(getResources().getColor(R.color.black));
										btn_send.setEnabled(true);
										btn_send.setBackgroundResource(R.drawable.red_btn_bg);
									} else {
										tv_statement.setVisibility(View.VISIBLE);
										tv_statement.setText("总金额不可低于红包数量个数");
										edt_count.setTextColor(getResources().getColor(R.color.red_packet_titlebar_color));
										btn_send.setEnabled(false);
										btn_send.setBackgroundResource(R.drawable.red_btn_bg_sel);
									}
								}

							} else {
								btn_send.setEnabled(false);
								btn_send.setBackgroundResource(R.drawable.red_btn_bg_sel);
							}
						} else {
							String countStr = edt_packet_count.getText().toString();
							if (!TextUtils.isEmpty(countStr)) {
								int count = Integer.valueOf(countStr);
								edt_packet_count.setTextColor(getResources().getColor(R.color.black));
								if (count > 30) {
									edt_packet_count.setTextColor(getResources().getColor(R.color.red_packet_titlebar_color));
									tv_statement.setVisibility(View.VISIBLE);
									tv_statement.setText("一次最多可发30个红包");
								} else if (count == 0) {
									edt_packet_count.setTextColor(getResources().getColor(R.color.red_packet_titlebar_color));
									tv_statement.setVisibility(View.VISIBLE);
									tv_statement.setText("至少需要设置1个红包");
								} else {
									// A total of 0 with a valid count shows no hint text; only the
									// red colour and the disabled button signal the problem.
									if (num > 6000) {
										tv_statement.setVisibility(View.VISIBLE);
										tv_statement.setText("单次支付总额不能超过6000金币");
									}
								}
							} else {
								if (num > 6000) {
									tv_statement.setVisibility(View.VISIBLE);
									tv_statement.setText("单次支付总额不能超过6000金币");
								}
							}

							edt_count.setTextColor(getResources().getColor(R.color.red_packet_titlebar_color));
							btn_send.setEnabled(false);
							btn_send.setBackgroundResource(R.drawable.red_btn_bg_sel);
						}
					} catch (Exception e) {

						btn_send.setEnabled(false);
						btn_send.setBackgroundResource(R.drawable.red_btn_bg_sel);
					}
				} else {
					// Clearing the total hides the hint, resets the label to 0 coins and disables
					// send.
					tv_statement.setVisibility(View.INVISIBLE);
					tv_amount.setText("共0金币");
					btn_send.setEnabled(false);
					btn_send.setBackgroundResource(R.drawable.red_btn_bg_sel);
				}
			}
		});
		// 红包个数
		edt_packet_count.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					try {
						tv_statement.setVisibility(View.INVISIBLE);
						// Parsed as a float, unlike the total, so "2.5" parses and passes the 0–30
						// range test. Comparing it with the integer total at num <= count widens
						// count to float.
						float num = Float.valueOf(s.toString());
						if (num > 0 && num <= 30) {
							String countStr = edt_count.getText().toString();
							edt_count.setTextColor(getResources().getColor(R.color.black));
							edt_packet_count.setTextColor(getResources().getColor(R.color.black));
							if (!TextUtils.isEmpty(countStr)) {
								int count = Integer.valueOf(countStr);
								// The 6000 check runs before the count comparison, so an oversized
								// total is reported even when the count is fine.
								if (count > 6000) {//如果输入红包个数时，金额已经超过6000
									tv_statement.setVisibility(View.VISIBLE);
									tv_statement.setText("单次支付总额不能超过6000金币");
									edt_count.setTextColor(getResources().getColor(R.color.red_packet_titlebar_color));
								} else if (num <= count) {
									edt_packet_count.setTextColor(getResources().getColor(R.color.black));
									edt_count.setTextColor(getResources().getColor(R.color.black));
									btn_send.setEnabled(true);
									btn_send.setBackgroundResource(R.drawable.red_btn_bg);
								} else {
									tv_statement.setVisibility(View.VISIBLE);
									tv_statement.setText("总金额不可低于红包数量个数");
									edt_packet_count.setTextColor(getResources().getColor(R.color.red_packet_titlebar_color));
									btn_send.setEnabled(false);
									btn_send.setBackgroundResource(R.drawable.red_btn_bg_sel);
								}

							} else {
								edt_packet_count.setTextColor(getResources().getColor(R.color.black));
								btn_send.setEnabled(false);
								btn_send.setBackgroundResource(R.drawable.red_btn_bg_sel);
							}
						} else {
							// Reached when the count is 0 or outside 1–30. The hint names the
							// specific limit, and send is always disabled.
							if (num > 30) {
								tv_statement.setVisibility(View.VISIBLE);
								tv_statement.setText("一次最多可发30个红包");
							} else if (num == 0) {
								tv_statement.setVisibility(View.VISIBLE);
								tv_statement.setText("至少需要设置1个红包");
							}

							edt_packet_count.setTextColor(getResources().getColor(R.color.red_packet_titlebar_color));
							btn_send.setEnabled(false);
							btn_send.setBackgroundResource(R.drawable.red_btn_bg_sel);
						}

					} catch (Exception e) {

					}
				} else {
					// An empty count disables send, whatever the total holds.
					tv_statement.setVisibility(View.INVISIBLE);
					tv_statement.setVisibility(View.INVISIBLE);
					btn_send.setEnabled(false);
					btn_send.setBackgroundResource(R.drawable.red_btn_bg_sel);
				}
			}
		});
		ll_main.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				hideSoftKeyboard();
				// Returning false leaves the touch unconsumed, so normal touch handling still runs
				// after the keyboard is hidden.
				return false;
			}
		});
	}

	/**
	 * 将光标移到最后一个字符
	 */
	private void setLastSelect() {
		// setSelection with the text length puts the cursor after the last character. An empty
		// field gives position 0.
		edt_count.setSelection(edt_count.getText().toString().length());
		edt_message.setSelection(edt_message.getText().toString().length());
	}

	/**
	 * 发红包TIp提示
	 */
	private void showNotice() {
		// A fresh Random on each call picks one of the two notice strings with equal odds.
		Random random = new Random();
		boolean bl = random.nextBoolean();
		if (bl) {
			tv_notice.setText("未领取的红包，将于24小时后发起退款");
		} else {
			tv_notice.setText("对方可领取的红包金额为1~600个金币");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_help:
			// Opens the static help screen. Nothing is returned from it.
			Intent intent = new Intent(mContext, RedPacHelpActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_send:
			String amount = edt_count.getText().toString();
			String count = edt_packet_count.getText().toString();
			String message = edt_message.getText().toString();
			// A blank message is replaced by the default string resource, so the request always
			// carries a non-empty remark.
			if (TextUtils.isEmpty(message)) {
				message = getResources().getString(R.string.red_pac_message);
			}
			// Only emptiness is checked here. Range checks rely on the watchers having disabled
			// btn_send.
			if (TextUtils.isEmpty(amount) || TextUtils.isEmpty(count)) {
				return;
			}
			this.ssueWallet(amount, count, message);
			break;
		default:
			break;
		}
	}

	/**
	 * 发行钱包
	 * 
	 */
	private void ssueWallet(final String money, final String number, final String remark) {
		// When offline, a toast is shown and no request or progress dialog is started.
		if (!EaseCommonUtils.isNetWorkConnected(this)) {// 检查网络
			this.showMyToast(this, "请检查网络");
		} else {
			// The progress dialog is dismissed in both the success and the error listener.
			showProgress();
			Map<String, String> params = new HashMap<String, String>();
			// Sender is the current user's name from YiLiaoHelper. The amount and count go as the
			// unparsed field text.
			params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
			params.put("money", money);// 发送金额
			params.put("number", number);// 红包个数
			params.put("type", "2");// 红包类型
			params.put("remark", remark);// 留言

			// The request is queued on the shared Volley queue. Volley delivers both callbacks on
			// the main thread, so they can touch views directly.
			VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.PostRequest(InterfaceUrl.ISSUEWALLET_URL, params, new Response.Listener<String>() {
				@Override
				public void onResponse(String result) {
					dismissProgress();
					YLog.e(TAG, result);

					JSONObject jsonObject = JSONObject.parseObject(result);
					int code = jsonObject.getInteger("code");
					String msg = jsonObject.getString("msg");

					// Any code other than 10000 shows the server's msg, and the screen stays open
					// for another try.
					if (code != 10000) {
						showMyToast(mContext, msg);
					} else {
						jsonObject = jsonObject.getJSONObject("data");
						String id = jsonObject.getString("id");

						Intent intent = new Intent();
						// A missing id becomes an empty string, so the caller always receives a
						// non-null redId extra.
						if (TextUtils.isEmpty(id)) {
							id = "";
						}

						intent.putExtra("redId", id);
						intent.putExtra("message", TextUtils.isEmpty(remark) ? getResources().getString(R.string.red_pac_message) : remark);
						// setResult must come before finish for the result to reach the calling
						// activity.
						setResult(RESULT_OK, intent);
						finish();
						showMyToast(mContext, "已发送");

					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError volleyError) {
					dismissProgress();
					// Any Volley error, whether network or server, shows the same no-network
					// string.
					showMyToast(mContext, getResources().getString(R.string.no_net));
					
				}
			}));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause, where the first argument is "2" instead of "1".
		statistics("1", "5");
	}

	@Override
	protected void onPause() {
		super.onPause();
		statistics("2", "5");
	}
}

/*
 * Shows the outcome of a scan passed in through Intent extras and, for a card, lets the user type
 * a code to activate it. onCreate runs initView, initData and initListener in that order, because
 * initData writes into the views initView looks up and initListener attaches handlers to them. The
 * extras copied into fields by initData decide what is displayed and are read again later by
 * onClick and invalid. invalid posts uid, card_number and the typed code through Volley and
 * rewrites btn_invalid with the server's reply.
 */
package com.zbar.lib.result;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.domain.UserInfo;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.ui.WebViewActivity;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnClickListener so that the single onClick below handles back, open-URL, confirm and
 * the clear icon.
 */
public class ScanResultActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = ScanResultActivity.class.getSimpleName();
	private TextView tv_result, tv_unknown;
	private Button btn_goWebView,btn_invalid,btn_sure;
	private RelativeLayout rl_back;
	/**
	 * result is the scanned text or URL, or a message for a card; card_number is only read when
	 * posting the activation request.
	 */
	private String result,card_number;
	private LinearLayout ll_url,ll_invalid;
	private ImageButton search_clear;
	private EditText edt_code;
	private boolean isUrl=false;
	private boolean service_card=false;
	/**
	 * Defaults to 1 when the "invalid" extra is absent; any other value makes initData put result
	 * on btn_invalid.
	 */
	private int invalidResult=1;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_result);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		this.mContext=this;
		tv_result = (TextView) findViewById(R.id.tv_result);
		btn_goWebView = (Button) findViewById(R.id.btn_goWebView);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		tv_unknown = (TextView) findViewById(R.id.tv_unknown);
		ll_url=(LinearLayout) findViewById(R.id.ll_url);
		btn_invalid=(Button) findViewById(R.id.btn_invalid);
		ll_invalid=(LinearLayout) findViewById(R.id.ll_invalid);
		search_clear = (ImageButton)findViewById(R.id.search_clear);
		edt_code=(EditText) findViewById(R.id.edt_code);
		btn_sure=(Button) findViewById(R.id.btn_sure);
	}

	private void initData() {
		result=getIntent().getStringExtra("result");
		isUrl=getIntent().getBooleanExtra("isUrl", false);
		service_card=getIntent().getBooleanExtra("service_card", false);
		invalidResult=getIntent().getIntExtra("invalid", 1);
		card_number=getIntent().getStringExtra("card_number");
		// Two flags give four cases. With service_card false, only ll_url and one text view are
		// touched, depending on isUrl. With service_card true, isUrl is ignored: for example,
		// isUrl=true, service_card=true and invalid=2 falls through to the last branch.
		if (isUrl&&!service_card) {
			tv_result.setText(result);
			ll_url.setVisibility(View.VISIBLE);
		} else if(!isUrl&&!service_card){
			tv_unknown.setText(result);
			ll_url.setVisibility(View.GONE);
		}else if(service_card&&invalidResult==1){
			ll_invalid.setVisibility(View.VISIBLE);
		}else if(service_card&&invalidResult!=1){
			ll_invalid.setVisibility(View.VISIBLE);
			btn_invalid.setText(result);
		}

	}

	private void initListener() {
		rl_back.setOnClickListener(this);
		btn_goWebView.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		//edt文字变化
		edt_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while the field holds text; INVISIBLE rather than
				// GONE keeps its space in the layout.
				if (s.length() > 0) {
					search_clear.setVisibility(View.VISIBLE);
				} else {
					search_clear.setVisibility(View.INVISIBLE);
				}
			}
		});
		search_clear.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_clear:
			edt_code.setText("");
			break;
		case R.id.rl_back:
			finish();
			break;
		// The URL goes to WebViewActivity under "url", and this screen finishes so Back does not
		// return to it.
		case R.id.btn_goWebView:
			Intent intent = new Intent(mContext,WebViewActivity.class);
			intent.putExtra("url", result);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_sure:
			hideSoftKeyboard();//隐藏软件盘
			// Rejecting an empty code here means invalid() never posts a blank value.
			if (TextUtils.isEmpty(edt_code.getText().toString())) {
				showMyToast(mContext,"激活码不能为空");
			} else {
				invalid();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 激活卡券
	 */
	private void invalid(){
		// Prefers the helper's current user and falls back to the stored UserInfo. If both are
		// empty, uid stays empty or null and is still sent.
		String uid=YiLiaoHelper.getInstance().getCurrentUsernName();
		if(TextUtils.isEmpty(uid)){
			UserInfo userInfo=PreferenceManager.getInstance().getSharedKeyUinfo();
			if (userInfo!=null&&!userInfo.isEmpty()) {
				uid=userInfo.getUid();
			}
		}
		String passowrd = edt_code.getText().toString();
		// The network check comes first, so the progress dialog is only shown when a request is
		// actually queued.
		if(!EaseCommonUtils.isNetWorkConnected(this)){
			showMyToast(this, "请检查网络");
		}else{
			showProgress();//显示 加载框
			Map<String,String> params=new HashMap<String, String>();
			params.put("uid", uid);
			params.put("card_number", card_number);
			params.put("passowrd", passowrd);
			VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.PostRequest(InterfaceUrl.CARDACTIVATION_URL, params, new Response.Listener<String>()
			{
				@Override
				public void onResponse(String response) {
					dismissProgress();//关闭加载框
					try {
						JSONObject jsonObject = JSONObject.parseObject(response);
						int code = jsonObject.getInteger("code");
						String msg = jsonObject.getString("msg");
						// Only code 10000 counts as activated. Either way the input row is hidden
						// and btn_invalid becomes the result label, showing the server msg on
						// failure.
						if(code!=10000){
							ll_invalid.setVisibility(View.GONE);
							btn_invalid.setText(msg);
							btn_invalid.setVisibility(View.VISIBLE);
						}else{
							ll_invalid.setVisibility(View.GONE);
							btn_invalid.setText("本卡已激活");
							btn_invalid.setVisibility(View.VISIBLE);
						}

					} catch (Exception e) {
						showMyToast(mContext, "激活失败");
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// The dialog is dismissed before the toast, so a network failure does not
					// leave it open.
					dismissProgress();//关闭加载框
					showMyToast(mContext, getResources().getString(R.string.no_net));
				}
			}));
		}
	}
}

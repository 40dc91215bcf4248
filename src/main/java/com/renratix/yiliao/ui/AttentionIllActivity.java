/*
 * Lets a newly registered user pick the illnesses they want to follow, then posts that choice and
 * enters the main screen. onCreate binds the grid and button, reads "uid" from the launching
 * intent and requests the illness list; the grid gets its adapter only when that request answers
 * with code 10000. The next button reads the checked ids from the adapter, trims the last
 * character and posts them with the uid. On success it sets the chat user name to the uid, queues
 * a profile request whose result is saved to preferences, opens MainActivity and finishes every
 * tracked activity.
 */
package com.renratix.yiliao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.adapter.IllTypeAdapter;
import com.renratix.yiliao.domain.IllType;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.RequestHelper;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AttentionIllActivity extends BaseActivity implements View.OnClickListener{
	private final static String TAG = AttentionIllActivity.class.getSimpleName();
	// 共用控件
	private GridView gv_illType;
	private Button btn_next;
	
	private IllTypeAdapter adapter;
	
	/**
	 * Built by onClick just before upAttentionIll runs, which reads it as the "iid" parameter, so
	 * the two must stay in that order.
	 */
	private String attention = "";
	/**
	 * Stays null if the launching intent carries no "uid" extra, and is then sent as-is in every
	 * request below.
	 */
	private String uid = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention_ill);
		
		initView();
		initListener();
		initData();
	}
	
	private void initView(){
		gv_illType = (GridView) findViewById(R.id.gv_illType);
		btn_next = (Button) findViewById(R.id.btn_next);
	}

	
	private void initListener(){
		btn_next.setOnClickListener(this);
	}
	
	private void initData(){
		uid = getIntent().getStringExtra("uid");
		getIllType();
	}
	
	/**
	 * 获取病种类型列表
	 */
	private void getIllType(){
		// When offline only a toast is shown and no adapter is ever set, so a later click on next
		// finds an empty selection.
		if (!EaseCommonUtils.isNetWorkConnected(this)) {
			showMyToast(this, "请检查网络");
		}else{
			// The progress dialog opened here is closed in both the success and the error
			// listener.
			showProgress();
			RequestQueue mRequestQueue = 
					VolleyQueueController.getInstance(this).getRuquestQueue();
			StringRequest mStringRequest = requestHelper.GetRequest(
					InterfaceUrl.ILL_URL, 
					null,
					new Response.Listener<String>() {
	
						@Override
						public void onResponse(String response) {
							dismissProgress();
							JSONObject job = JSONObject.parseObject(response);
							int code = job.getInteger("code");
							String msg = job.getString("msg");
							// Only code 10000 fills the grid; any other code shows the server's
							// msg and leaves the grid as it was.
							if (code == 10000) {
								List<IllType> illTypes = new ArrayList<IllType>();
								illTypes = JSON.parseArray(job.getString("data"), IllType.class);
								// Each successful load builds a new adapter, so earlier checked
								// items are not carried over.
								adapter = new IllTypeAdapter(AttentionIllActivity.this , illTypes ,	0);
				        		gv_illType.setAdapter(adapter);
								YLog.e(TAG + "   get:", response);
							} else {
								showMyToast(AttentionIllActivity.this, msg);
							}
						}
					},
					new Response.ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError volleyerror) {
							dismissProgress();
							showMyToast(AttentionIllActivity.this,
									getResources().getString(R.string.no_net));
						}
					});
			mRequestQueue.add(mStringRequest);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// adapter is null until the list has loaded, which makes attention empty and leads to
			// the toast below.
			attention = adapter == null ? "" : adapter.getCheckedIllType();
			// Drops the final character when there are at least two, e.g. a 5-character value
			// keeps its first 4; a single character is kept unchanged.
			if (!TextUtils.isEmpty(attention) && attention.length() > 1) {
				attention = attention.substring(0, attention.length()-1);
			}
			if (TextUtils.isEmpty(attention)) {
				showMyToast(this, "请至少选择一种关注疾病");
			}else{
				YLog.e("选择的疾病", attention);
				upAttentionIll();
			}
			
			break;

		default:
			break;
		}
	}
	/**
	 * 上传关注的病种 
	 */
	private void upAttentionIll() {
		if (!EaseCommonUtils.isNetWorkConnected(this)) {
			showMyToast(this, "请检查网络");
		} else {

			showProgress();
			RequestQueue queue = VolleyQueueController.getInstance(this)
					.getRuquestQueue();
			Map<String, String> params = new HashMap<String, String>();
			// The user id and the trimmed selection are the only two fields posted.
			params.put("uid", uid);
			params.put("iid", attention);
			YLog.e("param:", "uid: " + uid +",iid: " + attention);
			StringRequest postReuqest = this.requestHelper.PostRequest(
				InterfaceUrl.ATTENTIONILL_URL, 
				params, new Response.Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						dismissProgress();
						JSONObject job = JSONObject.parseObject(response);
						int code = job.getInteger("code");
						String msg = job.getString("msg");
						if (code == 10000) {
							YLog.e(TAG + "   post:", response);
							//环信id 设置为用户uid
							YiLiaoHelper.getInstance().setCurrentUserName(uid);
							// getContact only queues a request, so MainActivity may start before
							// the profile has been saved.
							getContact();
							//直接进入主页面
							startActivity(new Intent(AttentionIllActivity.this , MainActivity.class));
							// finishAll also finishes this activity, which is why MainActivity is
							// started first.
							finishAll();
						} else {
							showMyToast(AttentionIllActivity.this, msg);
						}

					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError volleyerror) {
						dismissProgress();
						showMyToast(AttentionIllActivity.this,
								getResources().getString(R.string.no_net));
					}
				});
			queue.add(postReuqest);
		}

	}
	
	/**
	 * 获取登录用户信息
	 */
	private void getContact(){
		// Asks for the user's own profile by passing the same uid as both "uid" and "fid".
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid",uid));
		params.add(new BasicNameValuePair("fid",uid));
		params.add(new BasicNameValuePair("ill","1"));
		
		RequestQueue mRequestQueue = 
				VolleyQueueController.getInstance(this).getRuquestQueue();
		StringRequest mStringRequest = new RequestHelper().GetRequest(
				InterfaceUrl.USER_URL, 
				params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						YLog.e(TAG, response);
						JSONObject job = JSONObject.parseObject(response);
						int code = job.getInteger("code");
						String msg = job.getString("msg");
						// The profile JSON in "data" is stored only on code 10000; other codes and
						// network errors are ignored.
						if (code == 10000) {
							PreferenceManager.getInstance()
									.setSharedKeyUinfo(job.getString("data"));
						}

					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		mRequestQueue.add(mStringRequest);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means a held back key clears the stored user only once; the method
		// returns false for every key and never calls the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 清空当前用户信息
			PreferenceManager.getInstance().setCurrentUserName("");

			PreferenceManager.getInstance().setSharedKeyUinfo("");
			finish();
		}
		return false;
	}
}

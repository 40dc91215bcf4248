/*
 * Edits one delivery address and saves it to the server. An Address passed in the intent prefills
 * the form. Without one, a blank Address is created the first time the form is read. The address
 * field is the state the handlers share: setAddress copies the form into it before each click
 * action, so the checks, the save request and the area picker all see what the user last typed.
 * Saving checks the input, then sends a PUT with the form values plus the stored province, city
 * and area, and closes the screen when the server answers with code 10000.
 */
package com.renratix.yiliao.ui.exchange;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.domain.Address;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.ui.userinfo.ProvinceActivity;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.util.HashMap;
import java.util.Map;

public class NewAddressActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_area;
	private EditText edt_post, edt_phone, edt_name, edt_add;
	private String TAG = NewAddressActivity.class.getSimpleName();
	private Context mContext;
	private LinearLayout ll_area;
	/**
	 * Null until an address arrives in the intent or setAddress creates one. Both click branches
	 * call setAddress first, so saveAddress can use it without a null check.
	 */
	Address address;
	private RelativeLayout rl_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_address);
		// Views must be looked up before initData, because setData2View writes straight into the
		// EditTexts. Listeners are attached last, once the form holds its starting values.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		edt_name = (EditText) findViewById(R.id.edt_name);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		tv_area = (TextView) findViewById(R.id.tv_area);
		edt_add = (EditText) findViewById(R.id.edt_address);
		edt_post = (EditText) findViewById(R.id.edt_post);
		ll_area = (LinearLayout) findViewById(R.id.ll_area);
		rl_save = (RelativeLayout) findViewById(R.id.rl_save);
	}

	private void initData() {
		mContext = this;
		// Null when the screen is opened for a new address, and setData2View then leaves every
		// field blank.
		address = (Address) getIntent().getSerializableExtra("address");
		setData2View();
	}

	private void initListener() {
		ll_area.setOnClickListener(this);
		rl_save.setOnClickListener(this);
	}

	private void setData2View() {
		if (address != null) {
			String province = address.getProvince();
			if (TextUtils.isEmpty(province))
				province = "";
			String city = address.getCity();
			if (TextUtils.isEmpty(city))
				city = "";
			String area = address.getArea();
			if (TextUtils.isEmpty(area))
				area = "";
			String name = address.getName();
			if (TextUtils.isEmpty(name))
				name = "";
			String phone = address.getPhone();
			if (TextUtils.isEmpty(phone))
				phone = "";
			String add = address.getAddress();
			if (TextUtils.isEmpty(add))
				add = "";
			String post = address.getZip_code();
			if (TextUtils.isEmpty(post))
				post = "";
			// A stored zip code of "0" is shown as an empty field, the same as having no zip code.
			if(post.equals("0"))
				post = "";
			edt_name.setText(name);
			edt_phone.setText(phone);
			// The parts are joined with no separator. For example, province "A", city "B" and area
			// "C" display as "ABC".
			tv_area.setText(province + city + area);
			edt_add.setText(add);
			edt_post.setText(post);
		}
	}

	/**
	 * Needs address to be non-null and already filled by setAddress. Name, phone, detail address
	 * and zip code go as typed. Province, city, area and id become "" when they are empty or null.
	 */
	private void saveAddress() {
		if (!EaseCommonUtils.isNetWorkConnected(this)) {
			showMyToast(this, "请检查网络");
		} else {
			showProgress();
			String id = address.getId();
			if (TextUtils.isEmpty(address.getId()))
				id = "";
			String province;
			if (TextUtils.isEmpty(address.getProvince()))
				province = "";
			else
				province = address.getProvince();
			String city;
			if (TextUtils.isEmpty(address.getCity()))
				city = "";
			else
				city = address.getCity();
			String tv_area;
			if (TextUtils.isEmpty(address.getArea()))
				tv_area = "";
			else
				tv_area = address.getArea();

			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
			params.put("id", id);
			params.put("name", address.getName());
			params.put("phone", address.getPhone());
			params.put("province", province);
			params.put("city", city);
			params.put("area", tv_area);
			params.put("zip_code", address.getZip_code());
			params.put("address", address.getAddress());
			VolleyQueueController
					.getInstance(this)
					.getRuquestQueue()
					.add(requestHelper.PutRequest(InterfaceUrl.ADDRESS, params, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							YLog.e(TAG + "   post:", response);
							dismissProgress();
							JSONObject jsonObject = JSONObject.parseObject(response);
							int code = jsonObject.getInteger("code");
							String msg = jsonObject.getString("msg");
							// Code 10000 means success and closes the screen. Any other code shows
							// the server's msg and keeps the form open for correction.
							if (code != 10000) {
								showMyToast(mContext, msg);
							} else {
								finish();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							dismissProgress();
							// Transport failures show the generic no-network string and leave the
							// form as it is.
							showMyToast(mContext, getResources().getString(R.string.no_net));
						}
					}));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_save:
			setAddress();
			// The checks run in order and the first failure stops the save. The phone check counts
			// characters only: "1380013800" (10 characters) is rejected, and any 11-character text
			// passes.
			if (TextUtils.isEmpty(address.getName())) {
				showMyToast(mContext, "请录入收货人姓名");
			} else if (TextUtils.isEmpty(address.getPhone()) || address.getPhone().length() != 11) {
				showMyToast(mContext, "请录入11位手机号");
			} else if (TextUtils.isEmpty(address.getAddress())) {
				showMyToast(mContext, "请录入详细地址");
			} else {
				saveAddress();
			}

			break;
		case R.id.ll_area:
			setAddress();
			Intent intent = new Intent(mContext, ProvinceActivity.class);
			// setAddress just ran, so the text typed so far travels in the extra along with the
			// stored province, city and area.
			intent.putExtra("address", address);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Copies only name, phone, detail address and zip code from the form. Province, city and area
	 * keep whatever the Address object already holds, and the area text view is never written
	 * back.
	 */
	private void setAddress() {
		if (address == null) {
			address = new Address();
		}
		String name = edt_name.getText().toString();
		String phone = edt_phone.getText().toString();
		String area = tv_area.getText().toString();
		String add = edt_add.getText().toString();
		String post = edt_post.getText().toString();

		address.setName(name);
		address.setPhone(phone);
		address.setAddress(add);
		address.setZip_code(post);
	}
}

/*
 * Second step of a province, city and district picker, used both for an Address object and for the
 * user's own profile. It reads the chosen province from the intent and lists that province's
 * cities from AreaSelectUtils. A tap forwards province, city and any Address to QuActivity. When
 * the province has no cities, the flow ends here. An Address goes on to NewAddressActivity with
 * only the province set. Otherwise the profile gets the province with empty city and area, saved
 * locally and then on the server through commit.
 */
package com.renratix.yiliao.ui.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.adapter.ProvinceAdapter;
import com.renratix.yiliao.domain.Address;
import com.renratix.yiliao.domain.UserInfo;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.ui.exchange.NewAddressActivity;
import com.renratix.yiliao.utils.AreaSelectUtils;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地址管理 城市选择Activity 编辑
 */
public class CityActivity extends BaseActivity{
	private String TAG = "CityActivity";
	private TextView			texvSelected;
	private ListView				lisvCity;
	private ProvinceAdapter		cityAdapter;
	private Context				mContext;
	/**
	 * Province id and name from the "pro_id" and "pro_name" extras; both are passed on to the next
	 * step.
	 */
	private String				proId;
	private String				proName;
	private UserInfo			userInfo;
	private List<Map<String, String>>	mapList;
	/**
	 * Present only in the address flow; null means the picker is editing the user profile.
	 */
	private Address				address;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		initWidget();
	}

	private void initWidget() {
		mContext = this;
		address = (Address) this.getIntent().getSerializableExtra("address");
		proId = getIntent().getExtras().getString("pro_id");
		proName = getIntent().getExtras().getString("pro_name");
		lisvCity = (ListView) findViewById(R.id.city_list);
		texvSelected = (TextView) findViewById(R.id.city_province);
		texvSelected.setText(proName);
		userInfo = PreferenceManager.getInstance().getSharedKeyUinfo();

		// A null or empty result means the province has no city level.
		mapList = AreaSelectUtils.showCity(mContext, proId);//查询出所有的城市
		if (mapList == null || mapList.size() == 0) {
			if (address != null) {
				address.setProvince(proName);
				Intent intent = new Intent(mContext, NewAddressActivity.class);
				intent.putExtra("address", address);
				startActivity(intent);
				// finish removes this screen from the back stack before NewAddressActivity is
				// shown.
				finish();
			}else {
				// The stored profile is updated before the request is sent, so it holds the new
				// province whatever the server answers.
				userInfo.setProvince(proName);
				userInfo.setCity("");
				userInfo.setArea("");
				PreferenceManager.getInstance().setSharedKeyUinfo(JSON.toJSONString(userInfo));
				commit();
			}
		} else {
			cityAdapter = new ProvinceAdapter(mContext, mapList);
			lisvCity.setAdapter(cityAdapter);
			lisvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// City rows are read with the same "pro_id" and "pro_name" keys as province
					// rows, because the same ProvinceAdapter is used.
					String cityId = cityAdapter.getItem(position).get("pro_id");
					String cityName = cityAdapter.getItem(position).get("pro_name");
					// The address is read from the intent again here. In the profile flow the
					// extra is absent, so this is null and nothing is set.
					Address address = (Address)getIntent().getSerializableExtra("address");
					if (address != null) {
						address.setCity(cityName);
					}
					Intent intent = new Intent(CityActivity.this, QuActivity.class);
					intent.putExtra("pro_id", proId).putExtra("pro_name", proName);
					intent.putExtra("city_id", cityId).putExtra("city_name", cityName);
					intent.putExtra("address", address);
					startActivity(intent);
					finish();
				}
			});
		}
	}

	/**
	 * Sends the province with empty city and area. On code 10000 it opens UInfoActivity and
	 * finishes; otherwise it shows the server message or the no_net string, and the screen stays
	 * open.
	 */
	private void commit() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
		params.put("province", proName);
		params.put("city", "");
		params.put("area", "");
		YLog.e(TAG, "Params QueryEdituinfo params=: " + params.toString());
		VolleyQueueController.getInstance(mContext).getRuquestQueue().add(requestHelper.PutRequest(InterfaceUrl.USER_EDIT_INFO_URL, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				YLog.e(TAG, "修改个人信息=" + result);
				JSONObject jsonObject = JSONObject.parseObject(result);
				int code = jsonObject.getInteger("code");
				String msg = jsonObject.getString("msg");
				YLog.e(TAG, "code=" + code + ",msg=" + msg);
				if (code == 10000) {
					startActivity(new Intent(CityActivity.this,UInfoActivity.class));
					finish();
				}else{
					showMyToast(mContext,msg);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				showMyToast(CityActivity.this, getResources().getString(R.string.no_net));
			}
		}));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back just finishes and returns to the screen below without saving anything.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

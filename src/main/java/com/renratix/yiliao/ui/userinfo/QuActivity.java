/*
 * Last step of the area pick: lists the districts for the given province and city ids. With an
 * address, a pick writes province, city and district into it and opens NewAddressActivity. Without
 * one, the three names are sent to the server as profile edits and then cached. A city with no
 * districts skips the list and completes at once with an empty district.
 */
package com.renratix.yiliao.ui.userinfo;

import android.content.Intent;
import android.os.Bundle;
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
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地区选择：区县，地区选择的最后一步。收货地址回到 NewAddressActivity；个人资料保存省市区后回到资料页。
 */
public class QuActivity extends BaseActivity {

	private ProvinceAdapter quAdapter;
	private String proName, cityName;
	/**
	 * Non-null only when the flow came from address editing. Whether it is set decides the branch
	 * in choose.
	 */
	private Address address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qu);
		address = (Address) getIntent().getSerializableExtra("address");
		proName = getIntent().getStringExtra("pro_name");
		cityName = getIntent().getStringExtra("city_name");
		((TextView) findViewById(R.id.qu_city)).setText(proName + " " + cityName);
		ListView lisvQu = (ListView) findViewById(R.id.qu_list);
		// Districts are looked up by id. The names from the intent are used only for display and
		// saving.
		List<Map<String, String>> quList = AreaSelectUtils.showQu(this, getIntent().getStringExtra("pro_id"),
				getIntent().getStringExtra("city_id"));
		// 没有区县的城市到此为止
		if (quList.size() == 0) {
			// The choice then stores an empty area, e.g. the profile save sends area as "".
			choose("");
			return;
		}
		quAdapter = new ProvinceAdapter(this, quList);
		lisvQu.setAdapter(quAdapter);
		lisvQu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// District rows reuse ProvinceAdapter, so the district name sits under the
				// "pro_name" key.
				choose(quAdapter.getItem(position).get("pro_name"));
			}
		});
	}

	private void choose(String quName) {
		if (address != null) {
			// Province and city are set here from this screen's names. The address goes on as a
			// new extra and this screen closes.
			address.setProvince(proName);
			address.setCity(cityName);
			address.setArea(quName);
			startActivity(new Intent(this, NewAddressActivity.class).putExtra("address", address));
			finish();
		} else {
			commit(quName);
		}
	}

	private void commit(final String quName) {
		// Without a network the pick is dropped and the screen stays open.
		if (!isConnectNet()) {
			showMyToast(this, "请检查网络");
			return;
		}
		showProgress();
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
		params.put("province", proName);
		params.put("city", cityName);
		params.put("area", quName);
		VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.PutRequest(InterfaceUrl.USER_EDIT_INFO_URL, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				dismissProgress();
				JSONObject jsonObject = JSONObject.parseObject(result);
				if (jsonObject.getInteger("code") == 10000) {
					// The cache is updated only after the server accepts the edit, so a failed
					// request leaves the stored profile unchanged.
					UserInfo userInfo = PreferenceManager.getInstance().getSharedKeyUinfo();
					userInfo.setProvince(proName);
					userInfo.setCity(cityName);
					userInfo.setArea(quName);
					PreferenceManager.getInstance().setSharedKeyUinfo(JSON.toJSONString(userInfo));
					finish();
				} else {
					showMyToast(QuActivity.this, jsonObject.getString("msg"));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dismissProgress();
				showMyToast(QuActivity.this, getResources().getString(R.string.no_net));
			}
		}));
	}
}

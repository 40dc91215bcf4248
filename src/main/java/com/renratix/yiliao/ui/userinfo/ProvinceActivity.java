/*
 * Lists the provinces from AreaSelectUtils. A tap passes the province's id and name, plus the
 * "address" extra, to CityActivity and closes this screen, so back from the city list does not
 * return here.
 */
package com.renratix.yiliao.ui.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renratix.yiliao.R;
import com.renratix.yiliao.adapter.ProvinceAdapter;
import com.renratix.yiliao.domain.Address;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.utils.AreaSelectUtils;

/**
 * 地区选择：省份。选中后交给 CityActivity；"address" 不为空时属于收货地址的编辑，否则属于个人资料。
 */
public class ProvinceActivity extends BaseActivity {

	private ProvinceAdapter proAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province);
		ListView lisvPro = (ListView) findViewById(R.id.province_list);
		proAdapter = new ProvinceAdapter(this, AreaSelectUtils.showProvince(this));
		lisvPro.setAdapter(proAdapter);
		lisvPro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String proName = proAdapter.getItem(position).get("pro_name");
				// The address extra is read on each tap. When present, the province is written
				// into it before it is passed on. When absent, null is forwarded, and QuActivity
				// treats that as the profile case.
				Address address = (Address) getIntent().getSerializableExtra("address");
				if (address != null) {
					address.setProvince(proName);
				}
				Intent intent = new Intent(ProvinceActivity.this, CityActivity.class);
				intent.putExtra("pro_id", proAdapter.getItem(position).get("pro_id")).putExtra("pro_name", proName);
				intent.putExtra("address", address);
				startActivity(intent);
				finish();
			}
		});
	}
}

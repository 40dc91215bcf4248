/*
 * Lists the current user's service cards. One GET request, started from onCreate, fills an adapter
 * that begins empty. A tap on a row opens ServiceCardDetailsActivity with that card's id as
 * "ser_id". The no-data view is switched only after a successful reply.
 */
package com.renratix.yiliao.ui.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.adapter.ServiceCardAdapter;
import com.renratix.yiliao.domain.ServiceCardSiglObj;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的服务卡：列表（SERVICE_ServiceCards_URL），点一张卡看详情。
 */
public class MyServicesCardsActivity extends BaseActivity {

	/**
	 * Starts with an empty list so the rows and clicks have a backing list before the reply
	 * arrives.
	 */
	private ServiceCardAdapter adapter;
	/**
	 * Empty-state view, shown when a successful reply holds zero cards.
	 */
	private View rlNodata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_services_cards);
		rlNodata = findViewById(R.id.rl_nodata);
		ListView lvCards = (ListView) findViewById(R.id.lv_servicecards);
		adapter = new ServiceCardAdapter(this, new ArrayList<ServiceCardSiglObj>());
		lvCards.setAdapter(adapter);
		lvCards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The row position indexes the adapter's current list, so the id belongs to the
				// tapped card.
				bundle.putString("ser_id", adapter.getItem(position).getServer_card_id());
				startActivity(new Intent(MyServicesCardsActivity.this, ServiceCardDetailsActivity.class).putExtras(bundle));
			}
		});
		getCards();
	}

	private void getCards() {
		// Dismissed first in both the success callback and the error callback below.
		showProgress();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
		VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.SERVICE_ServiceCards_URL, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				dismissProgress();
				JSONObject resJson = JSONObject.parseObject(result);
				if (resJson.getInteger("code") == 10000) {
					// Parses the data array into cards. A missing data field gives null, which is
					// replaced by an empty list before refresh.
					List<ServiceCardSiglObj> cards = JSON.parseArray(resJson.getString("data"), ServiceCardSiglObj.class);
					adapter.refresh(cards == null ? new ArrayList<ServiceCardSiglObj>() : cards);
					rlNodata.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				} else {
					// On a server error the list and the no-data view keep their current state,
					// and only msg is shown.
					showMyToast(MyServicesCardsActivity.this, resJson.getString("msg"));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dismissProgress();
				showMyToast(MyServicesCardsActivity.this, getResources().getString(R.string.no_net));
			}
		}));
	}
}

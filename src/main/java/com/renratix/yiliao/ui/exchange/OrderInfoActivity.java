/*
 * Shows the details of one order and lets the user delete it. The Order in the intent is drawn at
 * once. A GET on the order endpoint then fetches the server's copy, which replaces it and is drawn
 * again. The "productId" extra is the id sent as "id" in both that GET and the DELETE. Tapping the
 * listed order opens the detail screen of its first product. Deleting asks for confirmation first
 * and closes the screen when the server answers with code 10000.
 */
package com.renratix.yiliao.ui.exchange;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.adapter.OrderAdapter;
import com.renratix.yiliao.domain.Order;
import com.renratix.yiliao.domain.Product;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 订单详情
 */
public class OrderInfoActivity extends BaseActivity implements View.OnClickListener {

	private String TAG = OrderInfoActivity.class.getSimpleName();
	private ListView lv_myorders;
	private Button btn_orderdel;
	private Context mContext;
	private OrderAdapter adapter;
	private TextView tv_order_number, tv_name, tv_phone, tv_address, tv_money, time;
	/**
	 * Starts as the intent's copy and is replaced when getOrderInfo succeeds. setData always
	 * redraws from this field.
	 */
	private Order order;
	/**
	 * initData overwrites the "" with the "productId" extra, which is null when that extra is
	 * absent.
	 */
	private String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordery_info);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		// Set here rather than in initData, because setData runs inside initData and passes
		// mContext to OrderAdapter.
		mContext = this;
		lv_myorders = (ListView) findViewById(R.id.lv_myorders);
		btn_orderdel = (Button) findViewById(R.id.btn_orderdel);
		tv_order_number = (TextView) findViewById(R.id.tv_order_number);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_money = (TextView) findViewById(R.id.tv_money);
		time = (TextView) findViewById(R.id.time);
	}

	private void initListener() {
		btn_orderdel.setOnClickListener(this);

		lv_myorders.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter holds the single order, so position is 0. This opens the first
				// product of that order and flags the detail screen as reached from an order.
				String proid = adapter.getItem(position).getProduct().get(0).getId();
				Intent intent = new Intent(OrderInfoActivity.this, ProInfoActivity.class);
				intent.putExtra("productId", proid);
				intent.putExtra("fromOrder", true);
				startActivity(intent);
			}
		});
	}

	private void initData() {
		order = (Order) getIntent().getSerializableExtra("order");
		id = getIntent().getStringExtra("productId");

		// Draws the intent's copy right away, so the screen is filled while the refresh request is
		// in flight.
		setData();

		getOrderInfo();
	}

	/**
	 * Does nothing when order is null. Each call builds a new one-element list and adapter, so a
	 * refresh replaces the row instead of adding another. Empty or null receiver, phone, address
	 * and total are shown as blank.
	 */
	private void setData() {
		if (order != null) {
			List<Order> orders = new ArrayList<Order>();
			orders.add(order);
			if (orders.size() > 0) {
				adapter = new OrderAdapter(mContext, orders);
				lv_myorders.setAdapter(adapter);
			}
			tv_order_number.setText(order.getOrder_num());
			tv_name.setText(TextUtils.isEmpty(order.getReceiver()) ? "" : order.getReceiver());
			tv_phone.setText(TextUtils.isEmpty(order.getPhone()) ? "" : order.getPhone());
			tv_address.setText(TextUtils.isEmpty(order.getAddress()) ? "" : order.getAddress());
			tv_money.setText(TextUtils.isEmpty(order.getTotal_money()) ? "" : order.getTotal_money());
			time.setText(order.getAddtime());
		}
	}

	private void getOrderInfo() {
		if (!EaseCommonUtils.isNetWorkConnected(this)) {
			showMyToast(this, "请检查网络");
		} else {
			showProgress();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
			params.add(new BasicNameValuePair("id", id));

			VolleyQueueController
					.getInstance(this)
					.getRuquestQueue()
					.add(requestHelper.GetRequest(InterfaceUrl.ORDER, params, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							YLog.e(TAG, "result=" + response);
							dismissProgress();
							try {
								JSONObject jsonObject = JSONObject.parseObject(response);
								int code = jsonObject.getInteger("code");
								String msg = jsonObject.getString("msg");
								// Code 10000 means success, and the "data" object is parsed into a
								// new Order. Any other code shows the server's msg and keeps the
								// current display.
								if (code != 10000) {
									showMyToast(mContext, msg);
								} else {
									String data = jsonObject.getString("data");
									order = JSON.parseObject(data, Order.class);
									setData();
								}
							} catch (Exception e) {
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// A transport failure only hides the progress indicator and shows no
							// message.
							dismissProgress();
						}
					}));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_orderdel:
			// Nothing is deleted unless the user confirms in this dialog.
			commDialog("确定删除该订单吗？", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissCommDialog();
					// The dialog is dismissed first. isEmpty covers both a null and an empty id,
					// so no DELETE is sent without an order id.
					if (!TextUtils.isEmpty(id)) {
						delOrder();
					}
				}
			}, false);

			break;

		default:
			break;
		}
	}

	/**
	 * Sends a DELETE with the same uid and id as the GET. Success closes the screen, and an error
	 * code shows the server's msg. A body that cannot be parsed is logged and shown with the
	 * generic no-network string, like a transport failure.
	 */
	private void delOrder() {
		if (!EaseCommonUtils.isNetWorkConnected(this)) {
			showMyToast(this, "请检查网络");
		} else {
			showProgress();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
			params.add(new BasicNameValuePair("id", id));

			VolleyQueueController
					.getInstance(this)
					.getRuquestQueue()
					.add(requestHelper.DeleteRequest(InterfaceUrl.ORDER, params, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							dismissProgress();
							YLog.e(TAG, response);
							try {
								JSONObject jsonObject = JSONObject.parseObject(response);
								int code = jsonObject.getInteger("code");
								String msg = jsonObject.getString("msg");
								if (code != 10000) {
									showMyToast(mContext, msg);
								} else {
									finish();
								}
							} catch (Exception e) {
								YLog.e(TAG, "delOrder parse error: " + e);
								showMyToast(mContext, getResources().getString(R.string.no_net));
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							dismissProgress();
							showMyToast(mContext, getResources().getString(R.string.no_net));
						}
					}));
		}
	}
}

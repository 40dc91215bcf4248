/*
 * Lists the current user's orders from the server and opens OrderInfoActivity for a tapped order.
 * The request runs on every resume, and tapping the no-connection view sends it again. The first
 * non-empty response creates the orders list and the OrderAdapter. Later responses change that
 * list in place and refresh the same adapter, rather than replacing either one.
 */
package com.renratix.yiliao.ui.exchange;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.adapter.OrderAdapter;
import com.renratix.yiliao.domain.Order;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyOrderActivity extends BaseActivity{
    private String TAG = MyOrderActivity.class.getSimpleName();
    private ListView lv_myorders;
    private RelativeLayout rl_nodata;
    private OrderAdapter adapter;
    private List<Order> orders;
    private Context mContext;
    /**
     * Sent as the "id" request parameter. Nothing in this class changes it, so each successful
     * reload takes the branch that clears the list before appending.
     */
    private String id = "0";
    private LinearLayout ll_nonect;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        initView();
        initListener();
    }
    private void initView() {
        mContext = this;
        lv_myorders = (ListView)findViewById(R.id.lv_myorders);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
        ll_nonect = (LinearLayout) findViewById(R.id.ll_nonect);
    }

    private void initListener() {
        lv_myorders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The "productId" extra carries the order's own id, sent alongside the whole Order
                // object.
                String proid = adapter.getItem(position).getId();
                Intent intent = new Intent(MyOrderActivity.this, OrderInfoActivity.class);
                intent.putExtra("productId", proid);
                intent.putExtra("order", adapter.getItem(position));
                startActivity(intent);
            }
        });
        ll_nonect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOrderList();
            }
        });

    }
    private void initData() {
        getOrderList();
    }

    private void getOrderList() {
       // Being offline only toggles the views; the request below is still sent.
       if(!EaseCommonUtils.isNetWorkConnected(this)){
            rl_nodata.setVisibility(View.VISIBLE);
            ll_nonect.setVisibility(View.VISIBLE);
        }else{
            rl_nodata.setVisibility(View.GONE);
           ll_nonect.setVisibility(View.GONE);
        }
        showProgress();
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
        valuePairs.add(new BasicNameValuePair("id", id));
        valuePairs.add(new BasicNameValuePair("pagesize", "10000"));
        valuePairs.add(new BasicNameValuePair("sort", "1"));
        VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.ORDERS, valuePairs, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                YLog.e(TAG,"result="+response);
                dismissProgress();
                try {
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    int code = jsonObject.getInteger("code");
                    String msg = jsonObject.getString("msg");
                    // A code other than 10000 shows the server's msg and keeps the current rows.
                    if(code!= 10000){
                        showMyToast(mContext, msg);
                    }else{
                        List<Order> data = JSON.parseArray(jsonObject.getString("data"), Order.class);
                        // An empty result shows the empty view and clears any previously shown
                        // orders from the adapter.
                        if(data==null||data.size()<=0){
                            rl_nodata.setVisibility(View.VISIBLE);
                            if(adapter!=null){
                                // orders is set in the same step that creates the adapter, so it
                                // is not null once the adapter exists.
                                orders.clear();
                                adapter.refresh(orders);
                            }
                        }else{
                            rl_nodata.setVisibility(View.GONE);
                            if(adapter==null){
                                // On the first load the adapter takes the parsed list itself.
                                // Later loads copy into that same list.
                                orders = data;
                                adapter = new OrderAdapter(mContext,orders);
                                lv_myorders.setAdapter(adapter);
                            }else{
                                // Example: with 3 orders shown, a reload returning 4 clears the
                                // list and then adds 4, giving 4 rows rather than 7.
                                if(id.equals("0")){
                                    orders.clear();
                                }
                                orders.addAll(data);
                                adapter.refresh(orders);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A missing "code" or malformed JSON ends up here and shows the no-network
                    // toast.
                    YLog.e(TAG, "order list parse error: " + e);
                    showMyToast(mContext, getResources().getString(R.string.no_net));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the progress is dismissed, so the views stay as the connectivity check set
                // them.
                dismissProgress();
            }
        }));
    }
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }
}

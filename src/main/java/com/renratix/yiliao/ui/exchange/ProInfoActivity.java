/*
 * Shows a product's details fetched from the server and lets the user go on to order it. The
 * product id and a fromOrder flag come from the intent, and fromOrder hides the exchange button. A
 * pull-to-refresh listener calls getProductInfo, which also runs once at startup. Its response
 * fills the product, user and address fields, which the exchange button then passes as extras to
 * PlaceOrderActivity.
 */
package com.renratix.yiliao.ui.exchange;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.domain.Address;
import com.renratix.yiliao.domain.Product;
import com.renratix.yiliao.domain.ProductUser;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ProInfoActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = ProInfoActivity.class.getSimpleName();
    private SwipeRefreshLayout swipeRefreshLayout;
    private Button btn_change;
    private ImageView img_product;
    private TextView tv_proName,tv_gold,tv_price,tv_stock,tv_profile;
    /**
     * The product id sent with each fetch, taken from the productId extra; it is null if that
     * extra is absent.
     */
    private String id = "";
    /**
     * When true, the exchange button is hidden.
     */
    private boolean fromOrder = false;
    private Context mContext;
    /**
     * These three hold the latest successful response and stay null until one arrives.
     */
    private Product product;
    private ProductUser user;
    private Address address;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_info);
        initView();
        initData();
        initListener();
    }

    private void initView() {

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.contact_swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.holo_blue_bright,
                R.color.holo_green_light,
                R.color.holo_orange_light,
                R.color.holo_red_light);
        btn_change = (Button) findViewById(R.id.btn_change);
        img_product = (ImageView) findViewById(R.id.img_product);
        tv_proName = (TextView) findViewById(R.id.tv_proName);
        tv_gold = (TextView) findViewById(R.id.tv_gold);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_stock = (TextView) findViewById(R.id.tv_stock);
        tv_profile = (TextView) findViewById(R.id.tv_profile);

    }

    private void initData() {
        id = getIntent().getStringExtra("productId");
        fromOrder = getIntent().getBooleanExtra("fromOrder",false);
        // mContext must be set before initListener, because the posted runnable and the first
        // fetch both use it.
        mContext = this;
        if(fromOrder){
            btn_change.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        btn_change.setOnClickListener(this);
        SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getProductInfo();
            }
        };
        swipeRefreshLayout.setOnRefreshListener(listener);
        // 调用SwipeRefreshLayout.setRefreshing(true);
        // 而不触发OnRefreshListener.onRefresh()；
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // The spinner is shown only when a network is available, which matches the check
                // in getProductInfo, so it is not left spinning when no request is sent.
                if (EaseCommonUtils.isNetWorkConnected(mContext)) {
                    swipeRefreshLayout.setRefreshing(true);
                }
            }
        });

        // Runs the first load by hand. This happens before the posted runnable, so the request is
        // queued before the spinner appears.
        listener.onRefresh();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_change:
                try{
                    Intent intent = new Intent(this,PlaceOrderActivity.class);
                    // If no fetch has succeeded, these may still be null; PlaceOrderActivity then
                    // shows empty product fields and the no-address hint.
                    intent.putExtra("product",product);
                    intent.putExtra("user",user);
                    intent.putExtra("address",address);
                    startActivity(intent);
                }catch (Exception e){

                }

                break;
            default:
                break;
        }
    }

    private void getProductInfo() {
        // Without a network it only shows a toast and sends no request.
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            showMyToast(this, "请检查网络");
            return;
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
        params.add(new BasicNameValuePair("id", id));
        VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.COMMONDITY, params,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        YLog.e(TAG, "result=" + response);
                        // The spinner stops on every response, before any parsing.
                        swipeRefreshLayout.setRefreshing(false);
                        try {
                            JSONObject obj = JSONObject.parseObject(response);
                            int code = obj.getInteger("code");
                            String msg = obj.getString("msg");
                            // A code other than 10000 shows the server's msg and keeps the data
                            // already shown.
                            if (code != 10000) {
                                showMyToast(mContext,msg);
                            } else {
                                obj = obj.getJSONObject("data");
                                // Each of product, user and address is parsed from its own entry
                                // inside data, replacing any earlier values.
                                product = JSON.parseObject(obj.getString("product"),Product.class);
                                user = JSON.parseObject(obj.getString("user"),ProductUser.class);
                                address = JSON.parseObject(obj.getString("address"),Address.class);
                                if(product != null){
                                    String img = product.getImages();
                                    String proName = product.getTitle();
                                    String gold = product.getPrice();
                                    String price = product.getReference_price();
                                    String stock = product.getStock();
                                    String profile = product.getProfile();
                                    if(!TextUtils.isEmpty(img)){
                                        Picasso.with(mContext).load(img).placeholder(R.color.dyna_loading_color).into(img_product);
                                    }
                                    tv_proName.setText(TextUtils.isEmpty(proName) ? "" : proName);
                                    tv_gold.setText(TextUtils.isEmpty(gold) ? "" : gold);
                                    tv_price.setText(TextUtils.isEmpty(price) ? "" : price);
                                    tv_stock.setText(TextUtils.isEmpty(stock) ? "" : stock);
                                    tv_profile.setText(TextUtils.isEmpty(profile) ? "" : profile);
                                    // The button is styled and enabled only after a product has
                                    // loaded.
                                    btn_change.setBackgroundResource(R.drawable.common_btn_bg);

                                    btn_change.setEnabled(true);
                                }


                            }
                        } catch (Exception e) {

                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only stops the spinner and leaves any earlier data on screen.
                swipeRefreshLayout.setRefreshing(false);

            }
        }

        ));
    }
}

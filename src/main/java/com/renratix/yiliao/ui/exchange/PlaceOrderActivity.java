/*
 * Shows an order form for exchanging a product for coins and submits the order to the server. The
 * product, the user's balance and a default address arrive as intent extras and fill the views
 * once in onCreate. The plus and minus buttons keep num between 1 and the stock, and each change
 * recomputes the total through getCount, which also stores it in count. Tapping the address row
 * opens MyAddressActivity for a result that replaces the address. Confirming checks the balance
 * and the address and asks for confirmation, then posts the order; on success it opens the order
 * list and closes this screen and any open ProInfoActivity.
 */
package com.renratix.yiliao.ui.exchange;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoApplication;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.domain.Address;
import com.renratix.yiliao.domain.Product;
import com.renratix.yiliao.domain.ProductUser;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.util.HashMap;
import java.util.Map;

public class PlaceOrderActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = PlaceOrderActivity.class.getSimpleName();
    private Button btn_sure_exchange;
    private LinearLayout img_add,img_minus;
    private Context mContext;
    private RelativeLayout rl_address,rl_addre;
    private TextView tv_num,tv_product_info,tv_stock,tv_count,tv_name,tv_phone,tv_address,tv_noadd;
    private EditText ebt_remark;
    /**
     * num is the chosen quantity and starts at 1. count is the total from the last getCount call,
     * in coins. store is the stock parsed in setOrderInfo; it stays 0 when the product or its
     * stock is missing, so the plus button never raises num.
     */
    private int num = 1,count = 0,store = 0;
    private Product product;
    private ProductUser user;
    private Address address;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_order);
        // Views must be bound before initData, because setOrderInfo writes into them straight
        // away.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mContext = this;
        btn_sure_exchange = (Button) findViewById(R.id.btn_sure_exchange);
        tv_num = (TextView) findViewById(R.id.tv_num);
        img_add = (LinearLayout) findViewById(R.id.img_add);
        img_minus = (LinearLayout) findViewById(R.id.img_minus);
        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        tv_product_info = (TextView) findViewById(R.id.tv_product_info);
        tv_stock = (TextView) findViewById(R.id.tv_stock);
        ebt_remark = (EditText) findViewById(R.id.ebt_remark);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_noadd = (TextView) findViewById(R.id.tv_noadd);
        rl_addre = (RelativeLayout) findViewById(R.id.rl_addre);
    }

    private void initData() {
        // These extras are put by ProInfoActivity, and any of them may be null; a null address
        // shows the no-address hint instead of the address block.
        product = (Product) getIntent().getSerializableExtra("product");
         user = (ProductUser) getIntent().getSerializableExtra("user");
        address = (Address) getIntent().getSerializableExtra("address");
        setOrderInfo();

    }

    private void initListener() {
        btn_sure_exchange.setOnClickListener(this);
        img_add.setOnClickListener(this);
        img_minus.setOnClickListener(this);
        rl_address.setOnClickListener(this);
    }

    /**
     * Fills the product and address views from the fields set by initData. The total is shown for
     * the starting num of 1, so a price of 50 shows 合计：1x50=50金币 and sets count to 50.
     */
    private void setOrderInfo(){
        if(product != null){
            String name = product.getTitle();
            String stock = product.getStock();
            tv_product_info.setText(TextUtils.isEmpty(name) ? "" : name);
            tv_stock.setText(TextUtils.isEmpty(stock) ? "" : stock);
            tv_count.setText(getCount());
            if(!TextUtils.isEmpty(stock)){
                // The parsed stock becomes the upper bound that onClick enforces on num.
                store = Integer.parseInt(stock);
            }
        }
        if(address != null){
            String add = "";
            String province = TextUtils.isEmpty(address.getProvince()) ? "" : address.getProvince();
            String city = TextUtils.isEmpty(address.getCity()) ? "" : address.getCity();
            String area = TextUtils.isEmpty(address.getArea()) ? "" : address.getArea();
            String address_ = TextUtils.isEmpty(address.getAddress()) ? "" : address.getAddress();
            // Parts are joined with no separator, and a missing part adds an empty string; for
            // example, province A, city B, no area and street C give ABC.
            add = province+city+area+address_;
            tv_name.setText(TextUtils.isEmpty(address.getName())?"":address.getName());
            tv_phone.setText(TextUtils.isEmpty(address.getPhone())?"":address.getPhone());
            tv_address.setText(add);
            rl_addre.setVisibility(View.VISIBLE);
            tv_noadd.setVisibility(View.GONE);
        }else{
            rl_addre.setVisibility(View.GONE);
            tv_noadd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_add:
                // The quantity grows only while it is below store, so with a stock of 3 it stops
                // at 3.
                if(num < store){
                    num++;
                    tv_num.setText(num+"");
                    tv_count.setText(getCount());
                }
                break;
            case R.id.img_minus:
                // The quantity never drops below 1.
                if(num > 1){
                    num--;
                    tv_num.setText(num+"");
                    tv_count.setText(getCount());
                }
                break;
            case R.id.rl_address:
                Intent  intent = new Intent(this,MyAddressActivity.class);
                intent.putExtra("frompro",true);
                // Request code 1 is the case that onActivityResult handles to take the chosen
                // address.
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_sure_exchange:
                int currentmoney = 0;
                // With no user data the button does nothing, not even the balance or address
                // checks.
                if(user != null){
                    if(!TextUtils.isEmpty(user.getMoney())){
                        // An empty balance counts as 0. count holds the total from the latest
                        // getCount call, so 2 items at 50 give 100, and a balance of 80 is
                        // refused.
                        currentmoney = Integer.parseInt(user.getMoney());
                    }
                    if(currentmoney < count){
                        showMyToast(mContext,"您的金币余额已不够支付本次订单交易，赶紧做任务获取金币吧");
                        return;
                    }
                    if(address == null){
                        showMyToast(mContext,"请选择收货地址");
                        return;
                    }
                    // The order is sent only from the dialog's confirm action, which reads the
                    // remark at that moment.
                    commDialog("确定兑换该商品吗？", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissCommDialog();
                            String remark = ebt_remark.getText().toString();
                            saveOrder(remark);
                        }
                    },false);
                }
                break;
        }
    }

    /**
     * Posts the user id, quantity, product id, total and address id. It relies on product and
     * address being set; onClick reaches here only after its address check.
     */
    private void saveOrder(String remark) {
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            showMyToast(this, "请检查网络");
            return;
        }
        // The progress indicator is dismissed in both the response and the error callback.
        showProgress();
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());

        params.put("num", num+"");
        params.put("commodity_id", product.getId());
        params.put("pay_money", count+"");
        params.put("address_id", address.getId());
        params.put("remark",remark);
        VolleyQueueController.getInstance(PlaceOrderActivity.this).getRuquestQueue().add(requestHelper.PostRequest(InterfaceUrl.EXCHANGE, params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        YLog.e(TAG + "   post:", response);
                        dismissProgress();
                        JSONObject obj = JSONObject.parseObject(response);

                        int code = obj.getInteger("code");
                        String msg = obj.getString("msg");
                        // Any code other than 10000 shows the server's msg and leaves the form
                        // unchanged.
                        if (code != 10000) {
                            showMyToast(mContext,msg);
                        } else {
                            // On success the quantity resets to 1 and the button is disabled, so
                            // no second order can be sent before the screen closes.
                            num = 1;
                            tv_num.setText("1");
                            getCount();
                            btn_sure_exchange.setBackgroundResource(R.color.common_btn_sel);
                            btn_sure_exchange.setEnabled(false);

                            go2orders();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgress();
                        showMyToast(mContext,PlaceOrderActivity.this.getResources().getString(R.string.no_net));

                    }
                }

        ));
    }


    /**
     * Multiplies num by the parsed price, stores the result in count and returns the label text.
     * An empty price counts as 0, so the total becomes 0. Any code that changes num must call this
     * again to keep count current.
     */
    private String getCount(){
        String countstr = "";
        int pri = 0;
        if(!TextUtils.isEmpty(product.getPrice())){
            pri = Integer.parseInt(product.getPrice());
        }
        count = num * pri;
        countstr = "合计："+num+"x"+product.getPrice()+"="+count +"金币";
        return TextUtils.isEmpty(countstr)?"":countstr;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result is used; a cancelled pick keeps the current address.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The returned address replaces the one held; if the extra is absent, address
                    // becomes null and the no-address hint shows again.
                    address = (Address) data.getSerializableExtra("address");
                    setAddInfo();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Repeats the address half of setOrderInfo after a new address is picked.
     */
    private void setAddInfo(){
        if(address != null){
            String add = "";
            tv_name.setText(TextUtils.isEmpty(address.getName())?"":address.getName());
            tv_phone.setText(TextUtils.isEmpty(address.getPhone())?"":address.getPhone());
            String province = TextUtils.isEmpty(address.getProvince()) ? "" : address.getProvince();
            String city = TextUtils.isEmpty(address.getCity()) ? "" : address.getCity();
            String area = TextUtils.isEmpty(address.getArea()) ? "" : address.getArea();
            String address_ = TextUtils.isEmpty(address.getAddress()) ? "" : address.getAddress();
           add = province+city+area+address_;
            tv_address.setText(add);
            rl_addre.setVisibility(View.VISIBLE);
            tv_noadd.setVisibility(View.GONE);
        }else{
            rl_addre.setVisibility(View.GONE);
            tv_noadd.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Opens the order list, then walks the application's activity list and finishes each
     * ProInfoActivity that is not already finishing, so going back skips the product page. Finally
     * it closes this screen.
     */
    private void go2orders(){
        startActivity(new Intent(mContext,MyOrderActivity.class));
        if(YiLiaoApplication.acm.size() != 0){
            for(int i = 0;i<YiLiaoApplication.acm.size();i++){
                if(!YiLiaoApplication.acm.get(i).isFinishing()){
                    String activityname = YiLiaoApplication.acm.get(i).getClass().getSimpleName();
                    if(activityname.equals(ProInfoActivity.class.getSimpleName())){
                        YiLiaoApplication.acm.get(i).finish();
                    }
                }
            }
        }
        finish();
    }
}

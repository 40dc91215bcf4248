/*
 * Shows the details of one service card. onCreate reads the card id from the launching Intent,
 * binds the views, and then sends one GET request with the current user and that id. The response
 * callback fills the text views, loads images with Picasso, and saves two values that later clicks
 * use: scrid, which goes to ServiceRecordActivity when the record view is tapped, and qr_url,
 * which is shown large in a popup when the QR image is tapped. Both keep their initial values
 * until a successful response arrives, so a tap before then passes an empty id or loads a URL that
 * falls back to the error image.
 */
package com.renratix.yiliao.ui.userinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.adapter.ServiceOrderAdapter;
import com.renratix.yiliao.domain.ServiceOrderObj;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.renratix.yiliao.widget.noScrollListView.NoScorllListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 服务卡详情
 */
public class ServiceCardDetailsActivity extends BaseActivity implements View.OnClickListener {

    String TAG = "ServiceCardDetailsActivity";
    /**
     * Card id taken from the Intent extra "ser_id" and sent as the id parameter of the details
     * request.
     */
    String scardid = "";
    /**
     * Filled from server_card_id in the response and handed to the record screen as the "scrid"
     * extra, so it is empty until a successful response.
     */
    String scrid = "";
    Context mContext;
    TextView sName, sCardType, sCardPrice, sNumber, sCardTypeName, sTips, sDdate, sDpro, serviceRecord;
    ImageView sQRCode;
    NoScorllListView lvItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_card_details);
        mContext = this;
        // getExtras() must not be null, so the launching Intent needs at least one extra; a
        // missing ser_id key gives an empty id rather than null.
        scardid = getIntent().getExtras().getString("ser_id", "");
        YLog.e(TAG, "scardid=" + scardid);
        // Views must be bound before the request is queued, because the response callback writes
        // into them.
        initWidget();
        preViewData(scardid);
    }

    private void initWidget() {
        sName = (TextView) findViewById(R.id.servicecarddetails_name);
        sCardType = (TextView) findViewById(R.id.servicecarddetails_type);
        sCardPrice = (TextView) findViewById(R.id.servicecarddetails_price);
        sQRCode = (ImageView) findViewById(R.id.servicecarddetails_qrcode);
        sNumber = (TextView) findViewById(R.id.servicecarddetails_number);
        sCardTypeName = (TextView) findViewById(R.id.servicecarddetails_typename);
        sTips = (TextView) findViewById(R.id.servicecarddetails_tips);
        sDdate = (TextView) findViewById(R.id.servicecarddetails_date);
        sDpro = (TextView) findViewById(R.id.servicecarddetails_pro);
        lvItems = (NoScorllListView) findViewById(R.id.servicecarddetails_lv);
        // Both clickable views go through onClick, which picks the action by view id.
        sQRCode.setOnClickListener(this);
        serviceRecord = (TextView) findViewById(R.id.servicecarddetails_record);
        serviceRecord.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.servicecarddetails_record://服务记录
                startActivity(new Intent(ServiceCardDetailsActivity.this, ServiceRecordActivity.class).putExtra("scrid", scrid));
                break;
            case R.id.servicecarddetails_qrcode://二维码
                initPopWindow();
                break;
        }
    }

    private void preViewData(String sdid) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
        params.add(new BasicNameValuePair("id", sdid));
        // The request runs asynchronously; the listener below fills the views later, and the error
        // listener leaves the screen as it is.
        VolleyQueueController.getInstance(mContext).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.SERVICE_CARDSDETAILS_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    YLog.e(TAG, "result=" + result);
                    JSONObject resJson = JSON.parseObject(result);
                    // getInteger returns a boxed value, so a response without code unboxes null
                    // and throws; the catch below logs it and every view keeps its layout default.
                    int code = resJson.getInteger("code");
                    String msg = resJson.getString("msg");
                    String dataString = resJson.getString("data");
                    // Only code 10000 with non-empty data updates the screen; any other response
                    // is dropped with no feedback.
                    if (10000 == code && !TextUtils.isEmpty(dataString)) {
                        JSONObject dJson = JSON.parseObject(dataString);
                        // The mechanism object is read back as a string and parsed again before
                        // its name and logo are used.
                        JSONObject mechanismJson = JSON.parseObject(dJson.getString("mechanism"));
                        sName.setText(mechanismJson.getString("name"));
                        if (!TextUtils.isEmpty(mechanismJson.getString("logo"))) {
                            // The logo loads into the same ImageView as the QR code. When QR_code
                            // is non-empty, that later load replaces the logo, so the logo stays
                            // only when the response has no QR code.
                            Picasso.with(mContext).load(mechanismJson.getString("logo") + "?imageView/1/w/250/h/250").placeholder(R.mipmap.qr_code).error(R.mipmap.qr_code).into(sQRCode);
                        }
                        sCardPrice.setText(dJson.getString("price"));
                        scrid = dJson.getString("server_card_id");
                        // Values outside 1 to 4 leave the type text unchanged; a missing time_type
                        // throws here, and the catch then skips every field set after this point.
                        if (dJson.getString("time_type").equals("1")) {//1 年卡 2 月卡 3 周卡 4 日卡
                            sCardType.setText("年卡");
                        } else if (dJson.getString("time_type").equals("2")) {
                            sCardType.setText("月卡");
                        } else if (dJson.getString("time_type").equals("3")) {
                            sCardType.setText("周卡");
                        } else if (dJson.getString("time_type").equals("4")) {
                            sCardType.setText("日卡");
                        }
                        // Replaces the plain price set earlier with the price followed by the yuan
                        // unit.
                        sCardPrice.setText(dJson.getString("price") + "元");
                        if (!TextUtils.isEmpty(dJson.getString("QR_code"))) {
                            // The current time in the query makes each URL unique, so Picasso's
                            // URL-keyed cache cannot serve an older image.
                            Picasso.with(mContext).load(dJson.getString("QR_code") + "?t=" + System.currentTimeMillis()).placeholder(R.mipmap.qr_code).error(R.mipmap.qr_code).into(sQRCode);
                        }
                        // Saved even when empty; initPopWindow loads whatever value is stored
                        // here.
                        qr_url = dJson.getString("QR_code");
                        sNumber.setText("NO " + dJson.getString("server_card_id"));
                        sCardTypeName.setText(dJson.getString("title"));
                        sTips.setText("*此卡最终解释权归" + mechanismJson.getString("name") + "所有");
                        sDdate.setText(dJson.getString("time_number"));
                        sDpro.setText(dJson.getString("content"));
                        // A missing or empty service_order, or one that parses to no entries,
                        // leaves the list without an adapter.
                        if (dJson.getString("service_order") != null && !dJson.getString("service_order").equals("")) {
                            List<ServiceOrderObj> slist = JSON.parseArray(dJson.getString("service_order"), ServiceOrderObj.class);
                            if (slist != null && slist.size() > 0) {
                                ServiceOrderAdapter adapter = new ServiceOrderAdapter(mContext, slist);
                                lvItems.setAdapter(adapter);
                            }
                        }
                    }
                } catch (Exception ex) {
                    YLog.e(TAG, ex.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }));
    }

    private PopupWindow popupWindow;
    private String qr_url = "non";

    /**
     * Builds and shows a centred popup with a large copy of the QR image, or does nothing if one
     * is already showing, so repeated taps do not stack popups.
     */
    public void initPopWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.min_qr_code_pop, null, false);
        ImageView qrcode = (ImageView) view.findViewById(R.id.qrcode);
        LinearLayout ll_info = (LinearLayout) view.findViewById(R.id.ll_info);
        TextView tv_mess = (TextView) view.findViewById(R.id.tv_mess);
        // Only the QR image and a fixed message are shown; the info section of the shared popup
        // layout is hidden.
        ll_info.setVisibility(View.GONE); //隐藏信息布局
        tv_mess.setText("扫描二维码查看服务卡详情");
        // The timestamp makes Picasso fetch the image again instead of reusing a cached copy.
        String url = qr_url + "?t=" + System.currentTimeMillis();
        Picasso.with(mContext).load(url).placeholder(R.mipmap.qr_code).error(R.mipmap.qr_code).into(qrcode);
        if (null == dm) {
            dm = getDisplayMetrics();
        }
        // The last argument makes the popup focusable, so it takes input focus while shown.
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        darkenBackgroud(0.4f);
        // A non-null background lets the popup react to outside touches and the back key on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // darkenBackgroud is called with 0.4 while the popup shows and restored to 1 on any
        // dismissal, including outside touches.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackgroud(1f);
            }
        });
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        // Any touch on the popup content closes it. Returning false leaves the event unconsumed,
        // and clearing the field lets the next tap build a new popup.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    dismissPop();
                    popupWindow = null;
                }
                return false;
            }
        });

    }

    /**
     * 关闭窗口
     */
    private void dismissPop() {
        // Acts only while the popup is showing; the dismiss listener set in initPopWindow also
        // restores the value 1.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            darkenBackgroud(1f);
        }
    }

}

/*
 * Shows the signed-in user's profile page: nickname, id, avatar and QR code come first from the
 * copy cached in PreferenceManager, then preViewData refreshes them from the server and rewrites
 * that cache. Rows on the page open settings, feedback, invitation, collection, exchange,
 * service-card and profile screens, while the QR row opens a centered popup with a larger code.
 * The popup dims the host window through darkenBackgroud, and closing it restores full alpha.
 * onCreateView must inflate view before initWidget looks up widgets through it in
 * onActivityCreated.
 */
package com.renratix.yiliao.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.domain.UserInfo;
import com.renratix.yiliao.ui.exchange.GoldExchangeActivity;
import com.renratix.yiliao.ui.userinfo.InviteFriendsActivity;
import com.renratix.yiliao.ui.userinfo.MyCollectionActivity;
import com.renratix.yiliao.ui.userinfo.MyServicesCardsActivity;
import com.renratix.yiliao.ui.userinfo.SetActivity;
import com.renratix.yiliao.ui.userinfo.SuggestActivity;
import com.renratix.yiliao.ui.userinfo.UInfoActivity;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.RequestHelper;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我 页面
 */
public class MInfoFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout rlaySet;
    private RelativeLayout rlaySuggest;
    private RelativeLayout rlayYqpy;
    private RelativeLayout minfo_services_cards;
    private RelativeLayout rlayName;

    private RelativeLayout minfo_rlay_collection;// 我的收藏
    private RelativeLayout minfo_rlay_exchange;// 兑换中心
    private LinearLayout ll_qrcode;// 二维码
    private TextView texvNickName;
    private TextView texvYLID;
    private ImageView imgHead;
    /**
     * Profile shown on the page and in the QR popup; replaced by the re-read cache after each
     * successful refresh.
     */
    private UserInfo userInfo;
    private Context mContext;
    private ProgressBar pb;
    private RequestHelper requestHelper;
    private String TAG = "MInfoFragment";
    /**
     * Root inflated in onCreateView; initWidget finds every widget through it.
     */
    private View view;
    /**
     * Current QR popup, or null after a touch inside it closed it.
     */
    private PopupWindow popupWindow;
    /**
     * Static, so one cached metrics object is shared by every instance of this fragment.
     */
    protected static DisplayMetrics dm;
    private ImageView img_qrcode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_minfo, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Widgets are bound here rather than in onCreateView because initWidget takes its context
        // from getActivity.
        initWidget();
    }

    // view 初始化
    private void initWidget() {
        mContext = getActivity();
        requestHelper = new RequestHelper();
        pb = (ProgressBar) view.findViewById(R.id.minfo_pb);
        rlaySet = (RelativeLayout) view.findViewById(R.id.minfo_rlay_set);
        rlaySuggest = (RelativeLayout) view.findViewById(R.id.minfo_rlay_suggest);
        rlayYqpy = (RelativeLayout) view.findViewById(R.id.minfo_rlay_yqpy);
        rlayName = (RelativeLayout) view.findViewById(R.id.rlay_minfo_simple);
        minfo_rlay_collection = (RelativeLayout) view.findViewById(R.id.minfo_rlay_collection);
        minfo_rlay_exchange = (RelativeLayout) view.findViewById(R.id.minfo_rlay_exchange);
        ll_qrcode = (LinearLayout) view.findViewById(R.id.ll_qrcode);
        minfo_services_cards = (RelativeLayout) view.findViewById(R.id.minfo_services_cards);
        texvNickName = (TextView) view.findViewById(R.id.minfo_nickname);
        texvYLID = (TextView) view.findViewById(R.id.minfo_ylid);
        imgHead = (ImageView) view.findViewById(R.id.minfo_head);
        img_qrcode = (ImageView) view.findViewById(R.id.img_qrcode);
        rlaySet.setOnClickListener(this);
        rlaySuggest.setOnClickListener(this);
        rlayYqpy.setOnClickListener(this);
        rlayName.setOnClickListener(this);
        minfo_rlay_collection.setOnClickListener(this);
        minfo_rlay_exchange.setOnClickListener(this);
        ll_qrcode.setOnClickListener(this);
        minfo_services_cards.setOnClickListener(this);

        // 从文件里获取到数据
        userInfo = PreferenceManager.getInstance().getSharedKeyUinfo();
        texvNickName.setText(userInfo.getNickname());
        texvYLID.setText(getString(R.string.minfo_pro) + userInfo.getSystemid());
        // An empty avatar url leaves the layout's default image in place.
        if (!TextUtils.isEmpty(userInfo.getHeadImg().getSmall())) {
            Picasso.with(mContext).load(userInfo.getHeadImg().getSmall()).placeholder(R.drawable.avator_default).error(R.drawable.avator_default).into(imgHead);
        }
        // 二维码
        Picasso.with(mContext).load(InterfaceUrl.getQrcodeUrl(userInfo.getUid(), "user")).placeholder(R.mipmap.qr_code).error(R.mipmap.qr_code).into(img_qrcode);

        // onResume calls this too, so on first display two refresh requests are queued.
        preViewData();
    }

    /**
     * Requests the user's own record, with uid and fid both set to the user's uid. On code 10000
     * with non-empty data it updates the avatar and nickname, stores the raw data string as the
     * new cache and reloads userInfo from it. Other codes are ignored without a message, a network
     * error shows the no_net toast, and the id line is not refreshed here.
     */
    private void preViewData() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", userInfo.getUid()));
        params.add(new BasicNameValuePair("fid", userInfo.getUid()));
        params.add(new BasicNameValuePair("ill", "1"));

        VolleyQueueController.getInstance(getActivity()).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.USER_URL, params, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The progress bar is hidden on both the success and the error path.
                pb.setVisibility(View.GONE);
                JSONObject resJson = JSON.parseObject(response);
                int code = resJson.getInteger("code");
                String msg = resJson.getString("msg");
                String dataString = resJson.getString("data");

                if (code == 10000) {// 成功
                    if (!TextUtils.isEmpty(dataString)) {// data 不为空
                        UserInfo user_fromServer = JSON.parseObject(dataString, UserInfo.class);
                        // The avatar is reloaded only when the server url is non-empty and differs
                        // from the cached one; an unchanged url skips the Picasso request.
                        if (!TextUtils.isEmpty(user_fromServer.getHeadImg().getSmall())) {
                            if (!user_fromServer.getHeadImg().getSmall().equals(userInfo.getHeadImg().getSmall())) {

                                Picasso.with(mContext).load(user_fromServer.getHeadImg().getSmall()).placeholder(R.drawable.avator_default).error(R.drawable.avator_default).into(imgHead);
                            }
                        }
                        texvNickName.setText(user_fromServer.getNickname());
                        // The raw json is stored and then read back, so userInfo is the parsed
                        // form of exactly what was cached.
                        PreferenceManager.getInstance().setSharedKeyUinfo(dataString);
                        userInfo = PreferenceManager.getInstance().getSharedKeyUinfo();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pb.setVisibility(View.GONE);
                Toast.makeText(mContext, R.string.no_net, Toast.LENGTH_SHORT).show();
            }
        }));

    }

    @Override
    public void onResume() {
        super.onResume();
        preViewData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.minfo_rlay_collection:// 我的收藏

                startActivity(new Intent(getActivity().getApplicationContext(), MyCollectionActivity.class));
                break;
            case R.id.rlay_minfo_simple:// 个人详情

                startActivity(new Intent(getActivity().getApplicationContext(), UInfoActivity.class));

                break;
            case R.id.ll_qrcode:// 二维码
                initPopWindow();
                break;
            case R.id.minfo_rlay_exchange:

                startActivity(new Intent(getActivity().getApplicationContext(), GoldExchangeActivity.class));
                break;

            case R.id.minfo_services_cards:
                startActivity(new Intent(getActivity().getApplicationContext(), MyServicesCardsActivity.class));

                break;
            case R.id.minfo_rlay_set:

                startActivity(new Intent(getActivity().getApplicationContext(), SetActivity.class));
                break;

            case R.id.minfo_rlay_suggest:

                startActivity(new Intent(getActivity().getApplicationContext(), SuggestActivity.class));
                break;

            case R.id.minfo_rlay_yqpy:

                startActivity(new Intent(getActivity().getApplicationContext(), InviteFriendsActivity.class));
                break;

            default:
                break;
        }

    }

    // 初始化popwindow
    public void initPopWindow() {
        // Builds a new popup only when none is showing, so repeated taps while it is open do
        // nothing.
        if (popupWindow == null || !popupWindow.isShowing()) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 加载布局文件
            View view = inflater.inflate(R.layout.min_qr_code_pop, null, false);

            ImageView qrcode = (ImageView) view.findViewById(R.id.qrcode);
            ImageView img_avator = (ImageView) view.findViewById(R.id.img_avator);
            TextView tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
            TextView tv_sysid = (TextView) view.findViewById(R.id.tv_sysid);

            // Filled from userInfo, so the popup reflects the latest successful refresh.
            tv_nickname.setText(userInfo.getNickname());
            tv_sysid.setText(userInfo.getSystemid());
            if (!TextUtils.isEmpty(userInfo.getHeadImg().getSmall())) {
                Picasso.with(mContext).load(userInfo.getHeadImg().getSmall()).placeholder(R.drawable.avator_default).error(R.drawable.avator_default).into(img_avator);
            }

            // 二维码
            String qr_url = InterfaceUrl.getQrcodeUrl(userInfo.getUid(), "user");
            String s = qr_url + "?t=" + System.currentTimeMillis();
            Picasso.with(mContext).load(InterfaceUrl.getQrcodeUrl(userInfo.getUid(), "user")).placeholder(R.mipmap.qr_code).error(R.mipmap.qr_code).into(qrcode);
            /*
             * 获取设备的分辨率的宽高
             */
            if (dm == null) {
                // Computed once per process and then reused, since dm is static.
                dm = getDisplayMetrics();
            }
            // 创建一个PopuWidow对象
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            // Dims the host window to 0.4 alpha before showing; the dismiss listener below
            // restores it to 1.
            darkenBackgroud(0.4f);

            // A non-null background lets the popup close on outside touches and Back on older
            // Android versions.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            // pop取消时恢复明亮
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    darkenBackgroud(1f);
                }
            });

            // The QR row only supplies the window token; Gravity.CENTER with zero offsets centers
            // the popup on screen.
            popupWindow.showAtLocation(ll_qrcode, Gravity.CENTER, 0, 0);

            /*
             * 点击弹窗内容时关闭弹窗
             */
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch inside the popup closes it and clears the field, so the next tap
                    // builds a fresh one; returning false leaves the event unconsumed.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        dismissPop();
                        popupWindow = null;
                    }

                    return false;
                }
            });

        }

    }

    /**
     * Dismissing also fires the dismiss listener, which restores alpha as well; the explicit call
     * here repeats it.
     */
    private void dismissPop() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            // 成功消除后，恢复屏幕亮度
            darkenBackgroud(1f);
        }
    }

    /*
     * 获取设备的分辨率的宽高
     */
    public DisplayMetrics getDisplayMetrics() {
        // Reuses the shared static object and refills it from the default display on every call.
        if (dm == null) {
            dm = new DisplayMetrics();
        }
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * 设置屏幕背景透明效果 View 设置屏幕透明度 0.0f-1.0f 不透明--->半透明
     */
    public void darkenBackgroud(Float bgcolor) {

        // Sets the alpha of the activity's own window: 0.4 dims the whole page behind the popup
        // and 1 restores it. FLAG_DIM_BEHIND is added on each call and is not cleared anywhere in
        // this class.
        if (getActivity().getWindow() != null) {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = bgcolor;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getActivity().getWindow().setAttributes(lp);
        }
    }

    @Override
    /**
     * 保存 fragment 的状态
     */
    public void onSaveInstanceState(Bundle outState) {

        // Only delegates to the superclass; nothing fragment-specific is saved, so on recreation
        // the page is rebuilt from the cached profile.
        super.onSaveInstanceState(outState);
    }

}

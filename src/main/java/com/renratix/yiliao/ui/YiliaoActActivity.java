/*
 * Shows a web page and lets the user share it. initView reads url, title and image from the
 * intent, restores a QQ session from the savemsg preferences, preloads the image into firstPng and
 * registers a receiver. init then sets up the WebView and loads the page with the current user as
 * uid. The rl_more menu leads to a bottom share sheet that posts the page as a dynamic, shares to
 * QQ, Qzone or WeChat, or opens ShareIMActivity. A CHOOSE_CONTACT broadcast that carries contacts
 * then opens a dialog that sends the page, plus any typed note, to each contact.
 */
package com.renratix.yiliao.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.Constant;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.commbasepro.net.VolleyQueueController;
import com.renratix.yiliao.commbasepro.utils.ConstUtils;
import com.renratix.yiliao.ui.share.ShareIMActivity;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.utils.share.BaseUiListener;
import com.renratix.yiliao.utils.share.WxShare;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.widget.webview.ProgressWebView;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YiliaoActActivity extends BaseActivity implements View.OnClickListener,DownloadListener{
    private final String TAG = YiliaoActActivity.class.getSimpleName();
    private View mainLayout;
    private ProgressWebView webView;
    private Context mContext;
    /**
     * 发布好友相关
     */
    private String url;
    /**
     * Page title from the intent, turned into an empty string when absent. It is used as the
     * header text, the share title and the QQ summary.
     */
    private String title;
    /**
     * Image URL from the intent. It is preloaded into firstPng, passed to QQ as the image URL,
     * shown in the contact dialog and posted with a 100x100 resize suffix.
     */
    private String image;
    private RelativeLayout rl_more;
    private LayoutInflater inflater;

    private View viewPopuView;
    /**
     * Menu popup. It is rebuilt on every rl_more tap and set to null when its content view
     * receives a touch.
     */
    public PopupWindow mPopupWindow;
    /*分享相关*/
    public PopupWindow mSharePopupWindow;
    //Share
    private View viewsharePopuView;
    Tencent mTencent;
    /**
     * These four sizes are recorded by measure(0, 0) in showShare and showPopupWindow, before the
     * popups are shown.
     */
    int mSharePopupWindowWidth;
    int mSharePopupWindowHeight;
    int mShowMorePopupWindowWidth;
    int mShowMorePopupWindowHeight;
    /**
     * Seconds left until the stored QQ token expiry, kept as a string. It is set only when an
     * expiry value was saved.
     */
    String expire;

    private TextView tv_title;

    /**
     * Filled asynchronously by the image loader and null until loading completes. A WeChat share
     * tapped before then passes a null bitmap.
     */
    private Bitmap firstPng;//第一张图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yiliao_act);
        initView();
        init();
    }

    private void initView() {
        mContext = this;
        mainLayout = findViewById(R.id.mainLayout);
        rl_more= (RelativeLayout) findViewById(R.id.rl_more);
        webView= (ProgressWebView) findViewById(R.id.webView);
        tv_title= (TextView) findViewById(R.id.tv_title);
        url=getIntent().getStringExtra("url");
        title=getIntent().getStringExtra("title");
        image=getIntent().getStringExtra("image");
        // A null title becomes "" so the header and the share calls receive a non-null string.
        title=!TextUtils.isEmpty(title)?title:"";
        tv_title.setText(title);

        rl_more.setOnClickListener(this);

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //qq分享初始化
        if(mTencent==null){
            // mTencent is null on each new instance, so this block runs once per activity. It
            // restores the token, expiry and openid saved under savemsg.
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
            SharedPreferences savemsg = this.getSharedPreferences("savemsg",MODE_PRIVATE);
            // "-1" is the default that marks no saved expiry.
            String expires = savemsg.getString("expires","-1");
            if(!expires.equals("-1")){
                // The stored value is an epoch time in milliseconds. For example, a stored 90000
                // with a current time of 30000 gives (90000 - 30000) / 1000 = "60" seconds.
                expire = ((Long.parseLong(expires) - System.currentTimeMillis()) / 1000+"");
            }
            // setAccessToken receives the raw millisecond string rather than expire. A missing
            // token defaults to a single space.
            mTencent.setAccessToken(savemsg.getString("token", " "), expires);
            mTencent.setOpenId(savemsg.getString("openid", ""));
        }
        //图片异步加载

        ImageSize mImageSize = new ImageSize(100, 100); //*设置图片要显示的大小
        DisplayImageOptions options = new DisplayImageOptions.Builder() //*创建显示图片的参设
                .cacheInMemory(true) //*缓存至内存
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565) //*使用RGB_565解码
                .build();

        // The load runs asynchronously, and the callback only stores the bitmap for the two WeChat
        // buttons.
        ImageLoader.getInstance().loadImage(image, mImageSize, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                YLog.e(TAG,"图片加载完成 tpngurl ="+image);
                firstPng=loadedImage;
            }
        });

        // Registered in initView so the receiver exists before the user can reach ShareIMActivity.
        // onDestroy unregisters it.
        initBroadcast();
    }

    @Override
    public void onClick(View view) {
        // Only rl_more is handled; other ids fall through and do nothing.
        switch (view.getId()){
            case R.id.rl_more:
                showPopupWindow(view);
                break;
        }
    }

    //扩展图层
    private void showPopupWindow(View spview) {
        // Each call builds a new focusable popup, so it receives key events, and
        // setOutsideTouchable lets an outside tap close it.
        hideSoftKeyboard();
        viewPopuView = inflater.inflate(R.layout.popupwindow_amoysign_more, null, false);
        viewPopuView.setFocusable(true); // 这个很重要
        viewPopuView.setFocusableInTouchMode(true);
        mPopupWindow = new PopupWindow(viewPopuView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Any key, not just back, closes the menu, and the event is consumed.
        viewPopuView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                disPop();
                return true;
            }
        });
        // A touch that reaches the content view dismisses the popup and clears the field.
        // Returning false leaves the event unconsumed.
        viewPopuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }

                return false;
            }
        });
        // measure(0, 0) passes UNSPECIFIED specs, so the measured size is the content's natural
        // size before the popup is shown.
        viewPopuView.measure(0, 0);
        mShowMorePopupWindowWidth = viewPopuView.getMeasuredWidth();
        mShowMorePopupWindowHeight = viewPopuView.getMeasuredHeight();

        // On this screen the menu keeps only the share entry. The collect, report and copy-url
        // entries and the listed divider lines are hidden.
        viewPopuView.findViewById(R.id.amoy_sigl_more_collect).setVisibility(View.GONE);
        viewPopuView.findViewById(R.id.amoy_sigl_more_jubao).setVisibility(View.GONE);
        viewPopuView.findViewById(R.id.amoy_sigl_more_collect_line).setVisibility(View.GONE);
        viewPopuView.findViewById(R.id.amoy_sigl_more_share_line).setVisibility(View.GONE);
        viewPopuView.findViewById(R.id.amoy_sigl_more_copyurl).setVisibility(View.GONE);
        viewPopuView.findViewById(R.id.amoy_sigl_more_copyurl_line).setVisibility(View.GONE);
        // Share opens the share sheet first and then closes the menu.
        viewPopuView.findViewById(R.id.amoy_sigl_more_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();
                disPop();
            }
        });

        // The popup was created just above, so isShowing is false and it is anchored directly
        // below the tapped view.
        if (mPopupWindow != null){
            if (mPopupWindow.isShowing()) {
                disPop();
            } else {
                mPopupWindow.showAsDropDown(spview, 0, 0);
            }
        }

    }

    /**
     * Does nothing when the popup is null or already hidden. It is called from the listeners and
     * from onDestroy.
     */
    public void disPop() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private void showShare() {
        // Builds a full-width share sheet on each call, with the same any-key and touch dismissal
        // as the menu popup.
        viewsharePopuView = inflater.inflate(R.layout.dialog_amoysign_share,
                null, false);
        viewsharePopuView.setFocusable(true); // 这个很重要
        viewsharePopuView.setFocusableInTouchMode(true);
        mSharePopupWindow = new PopupWindow(viewsharePopuView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mSharePopupWindow.setFocusable(true);
        viewsharePopuView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                disSharePop();
                return true;
            }
        });
        viewsharePopuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mSharePopupWindow != null && mSharePopupWindow.isShowing()) {
                    mSharePopupWindow.dismiss();
                    mSharePopupWindow = null;
                }
                return false;
            }
        });
        viewsharePopuView.measure(0, 0);
        mSharePopupWindowWidth = viewsharePopuView.getMeasuredWidth();
        mSharePopupWindowHeight = viewsharePopuView.getMeasuredHeight();

        viewsharePopuView.findViewById(R.id.amoy_sigl_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disSharePop();
            }
        });
        viewsharePopuView.findViewById(R.id.amoy_sigl_share_yiliao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dynamic body is a JSON string holding url, title, a resized icon URL and
                // empty content. For example, image "a.jpg" gives ico
                // "a.jpg?imageView/1/w/100/h/100".
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("url",url);
                jsonObject.put("title",title);
                jsonObject.put("ico",image+"?imageView/1/w/100/h/100");
                jsonObject.put("content","");
                upDyna(jsonObject.toJSONString());
                disSharePop();

            }
        });

        viewsharePopuView.findViewById(R.id.amoy_sigl_share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareQQ();
                disSharePop();
            }
        });
        viewsharePopuView.findViewById(R.id.amoy_sigl_share_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The static shareGetMoney flag is cleared before sharing. Empty url and title
                    // are sent as "". Any exception from the WeChat call is caught, so the sheet
                    // still closes.
                    WxShare.shareGetMoney = false;
                    WxShare.getInstanceWxShare(mContext).shareWxFri(Validator.isEmpty(url)?"":url, Validator.isEmpty(title)?"":title, firstPng);
                } catch (Exception e) {
                }
                disSharePop();
            }
        });

        viewsharePopuView.findViewById(R.id.amoy_sigl_share_yiliao_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both popups are closed before ShareIMActivity starts. The contacts chosen there
                // come back through MyBroadcastReceiver.
                if (mPopupWindow != null && mPopupWindow.isShowing())
                    mPopupWindow.dismiss();
                disSharePop();
                Intent intent=new Intent(mContext, ShareIMActivity.class);
                startActivity(intent);
            }
        });
        viewsharePopuView.findViewById(R.id.amoy_sigl_share_qqzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareQQZone();
                disSharePop();
            }
        });
        viewsharePopuView.findViewById(R.id.amoy_sigl_share_wxr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    WxShare.shareGetMoney = false;
                    // Same as the other WeChat button, except that it calls shareWxFris.
                    WxShare.getInstanceWxShare(mContext).shareWxFris(Validator.isEmpty(url) ? "" : url, Validator.isEmpty(title) ? "" : title, firstPng);
                } catch (Exception e) {
                }
                disSharePop();
            }
        });
        // The new sheet is not showing yet, so it slides in at the bottom of mainLayout with the
        // popup animation style.
        if (mSharePopupWindow != null){
            if (mSharePopupWindow.isShowing()) {
                disSharePop();
            }else {
                mSharePopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
                mSharePopupWindow.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
            }
        }

    }

    public void disSharePop(){
        if (mSharePopupWindow != null && mSharePopupWindow.isShowing())
            mSharePopupWindow.dismiss();
    }

    /**
     * Builds a default-type QQ share. The title serves as both title and summary, url is the
     * target and image is the picture URL. Results go to a new BaseUiListener.
     */
    public void shareQQ(){
        Bundle bundle = new Bundle();
        bundle.clear();
        bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 2);
        bundle.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, title);
        bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, image);
        mTencent.shareToQQ(this, bundle, new BaseUiListener());
    }

    /**
     * Uses the same bundle as shareQQ, except that the ext flag asks QQ to open the Qzone share
     * automatically.
     */
    public void shareQQZone(){
        Bundle bundle = new Bundle();
        bundle.clear();
        bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
        bundle.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, title);
        bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, image);
        mTencent.shareToQQ(this, bundle, new BaseUiListener());
    }
    //初始化数据
    private void init(){
        //低版本先不加载图片，页面加载完成后再开启
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            webView.getSettings().setLoadsImagesAutomatically(true);
        }else{
            webView.getSettings().setLoadsImagesAutomatically(false);
        }

        // JavaScript and DOM storage are enabled so the loaded page's scripts and web storage can
        // run.
        webView.getSettings().setJavaScriptEnabled(true);//开启JS支持
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 设置启用缓存
        webView.getSettings().setDomStorageEnabled(true);
        WebChromeClient wvcc=new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The view is made visible only once progress reaches 100.
                if(newProgress >= 100) {
                    webView.setVisibility(View.VISIBLE);
                }
            }
        };
        webView.setWebChromeClient(wvcc);

        WebViewClient wvc=new WebViewClient(){
            //点击网页上的链接，还是在当前的webview里跳转，不跳到浏览器那边
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here skips the default handling.
                webView.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // On pre-KitKat devices init starts with image loading off. The first finished
                // page turns it back on.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }

            }
        };
        webView.setWebViewClient(wvc);
        // Download links go to onDownloadStart instead of being handled inside the WebView.
        webView.setDownloadListener(this);
        // The query is appended as "?uid=" plus the current user. For example, url "page" with
        // user "u1" loads "page?uid=u1".
        webView.loadUrl(url+"?uid="+YiLiaoHelper.getInstance().getCurrentUsernName());
    }
    /**
     * 收到消息时的广播
     */
    public void setMyReceiver(MyBroadcastReceiver myReceiver) {
        this.myReceiver = myReceiver;
    }
    /**
     * Kept so that onDestroy can unregister it. It is non-null once initBroadcast has run.
     */
    private MyBroadcastReceiver myReceiver;
    private void initBroadcast () {

        myReceiver = new MyBroadcastReceiver();
        //动态注册消息接收的广播接收器
        IntentFilter intentFilter = new IntentFilter();
        // Only the contact-choice action is delivered to this receiver.
        intentFilter.addAction(Constant.CHOOSE_CONTACT);
        registerReceiver(myReceiver, intentFilter);
        setMyReceiver(myReceiver);
    }
    @Override
    protected void onDestroy() {
        // The menu popup is dismissed before teardown. The receiver registered in initBroadcast is
        // unregistered after super.onDestroy.
        disPop();
        super.onDestroy();
        if (myReceiver != null)
            unregisterReceiver(myReceiver);
    }
    /**
     * Reads chatType, defaulting to 1 when absent, and ignores a null or empty contacts list.
     * Otherwise it closes the share sheet and opens the confirm dialog for those contacts.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int chatType = intent.getIntExtra("chatType", 1);
            List<String> contacts = intent.getStringArrayListExtra("contacts");
            if (contacts != null && contacts.size() > 0) {
                disSharePop();
                shareImDia(chatType, contacts);
            }
        }
    }
    private Dialog shareImDialog;
    /**
     * 弹出分享给所选联系人的确认框
     */
    public void shareImDia(int chatType,List<String> contacts){
        // Each call creates a new dialog, so a second broadcast builds another one. An outside tap
        // does not close it; the two buttons do.
        shareImDialog= new Dialog(this, R.style.classdialog);
        View view=getLayoutInflater().inflate(R.layout.share_dialog, null);
        TextView butnCancel=(TextView)view.findViewById(R.id.set_dialog_clearcache_cancel);
        TextView butnSure=(TextView)view.findViewById(R.id.set_dialog_clearcache_sure);
        ImageView item_image_urls=(ImageView)view.findViewById(R.id.img_photo);
        TextView tv_intro=(TextView) view.findViewById(R.id.tv_intro);//title
        EditText edt_speak=(EditText)view.findViewById(R.id.edt_speak);
        // ph stays "" when there is no image. In that case the image view is hidden instead of
        // loaded by Picasso.
        String ph="";
        if(!TextUtils.isEmpty(image)){
            ph=image;
            Picasso.with(mContext).load(ph).placeholder(R.color.dyna_loading_color).error(
                    R.color.dyna_loading_color).into(item_image_urls);
        }else {
            item_image_urls.setVisibility(View.GONE);
        }

        String intro=title;
        tv_intro.setText(intro);
        final String photo=ph;
        butnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareImDialog.dismiss();
            }
        });

        butnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For each contact, one share message is sent with chatType, the contact, url, an
                // empty string, the image and the title. The typed note follows only when it is
                // non-empty. For example, two contacts and a note send four messages.
                if (contacts != null && contacts.size() > 0) {
                    String sayOther = edt_speak.getText().toString();
                    for (String contact : contacts) {
                        sendShareActivityMessage(chatType, contact, url, "", photo, intro);
                        if (!TextUtils.isEmpty(sayOther)) {
                            sendTextMessage(chatType, contact, sayOther);
                        }
                    }
                }
                // The toast and the dismissal happen right away, without waiting for any send
                // result.
                showMyToast(mContext,"已分享");
                shareImDialog.dismiss();

            }
        });
        shareImDialog.setContentView(view);//将自定义的布局文件设置给dialog
        WindowManager.LayoutParams lp = shareImDialog.getWindow().getAttributes();
        // The dialog size is fixed at 280 by 180 through ConstUtils.dp2px.
        lp.width = ConstUtils.dp2px(this, 280);
        lp.height = ConstUtils.dp2px(this, 180);
        shareImDialog.getWindow().setAttributes(lp);
        shareImDialog.setCanceledOnTouchOutside(false);


        shareImDialog.show();
    }

    /*分享一条医信*/

    private void upDyna(String content){
        // Without a network, only a toast is shown and no request is sent.
        if (!EaseCommonUtils.isNetWorkConnected(this)){
            showMyToast(this, "当前网络不稳定，请稍后再试");
            dismissProgress();
        }else {
            showProgress();
            Map<String, String> params = new HashMap<String, String>();
            // Posts type "3" with the current uid and the JSON content to DYNAMIC_URL. The
            // progress indicator is dismissed in both the success and the error callback.
            params.put("type", "3");
            params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
            params.put("content",content);
            VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.PostRequest(InterfaceUrl.DYNAMIC_URL, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    dismissProgress();
                    com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(result);
                    int code = jsonObject.getInteger("code");
                    String msg = jsonObject.getString("msg");


                    // Any code other than 10000 shows the server's msg. 10000 shows a fixed
                    // success text.
                    if (code != 10000) {
                        dismissProgress();
                        showMyToast(mContext, msg);
                    } else if (code == 10000) {
                        dismissProgress();
                        showMyToast(mContext, "分享成功");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dismissProgress();
                    showMyToast(mContext, getResources().getString(R.string.no_net));
                }
            }));
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Only the URL is used: it is opened with ACTION_VIEW in whatever app handles it. The user
        // agent, mime type and length are ignored.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);

    }
}

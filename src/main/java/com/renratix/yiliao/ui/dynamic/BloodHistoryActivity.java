/*
 * Shows the blood glucose history page in a web view and offers a centred popup that lists ten
 * measurement periods. onCreate wires the more button to initPopWindow, and init then configures
 * the web view and loads the page for the current user. Each popup entry routes its click back to
 * this activity's onClick, which closes the popup and shows a toast naming the chosen period.
 * onResume and onPause each call statistics with the same second argument and a different first
 * one.
 */
package com.renratix.yiliao.ui.dynamic;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.widget.webview.ProgressWebView;

/**
 * 血糖历史
 */

public class BloodHistoryActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_more;
    /**
     * Rebuilt on every initPopWindow call and set to null when its content view is touched.
     */
    private PopupWindow popupWindow;
    private ProgressWebView webView;
    private String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_history);
        rl_more = (RelativeLayout) findViewById(R.id.rl_more);
        rl_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPopWindow();
            }
        });

        webView = (ProgressWebView) findViewById(R.id.webView);
        url = getIntent().getStringExtra("url");
        init();
    }

    @Override
    public void onClick(View v) {
        // Every case first closes the popup and then toasts the period label. Ids other than l1 to
        // l10 do nothing.
        switch (v.getId()) {
            case R.id.l1:
                disPop();
                showMyToast(this, "时间段选择");
                break;
            case R.id.l2:
                disPop();
                showMyToast(this, "早餐前血糖");
                break;
            case R.id.l3:
                disPop();
                showMyToast(this, "早餐后2小时血糖");
                break;
            case R.id.l4:
                disPop();
                showMyToast(this, "午餐前血糖");
                break;
            case R.id.l5:
                disPop();
                showMyToast(this, "午餐后2小时血糖");
                break;
            case R.id.l6:
                disPop();
                showMyToast(this, "晚餐前血糖");
                break;
            case R.id.l7:
                disPop();
                showMyToast(this, "晚餐后2小时血糖");
                break;
            case R.id.l8:
                disPop();
                showMyToast(this, "睡前血糖");
                break;
            case R.id.l9:
                disPop();
                showMyToast(this, "凌晨血糖");
                break;
            case R.id.l10:
                disPop();
                showMyToast(this, "随机血糖");
                break;
            default:
                break;
        }
    }
    private void disPop()
    {
        // Does nothing when no popup exists, when the touch listener has already cleared it, or
        // when it is already hidden.
        if(popupWindow!=null&&popupWindow.isShowing())
        {
            popupWindow.dismiss();
        }
    }
    public void initPopWindow() {

        // Inflated with no parent, so the popup's wrap-content size sets its bounds. The true flag
        // makes the popup focusable.
        View view = getLayoutInflater().inflate(R.layout.blood_time_pop, null, false);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // All ten entries send their clicks to this activity's onClick, which tells them apart by
        // id.
        LinearLayout l1=(LinearLayout) view.findViewById(R.id.l1);
        l1.setOnClickListener(this);


        LinearLayout l2=(LinearLayout) view.findViewById(R.id.l2);
        l2.setOnClickListener(this);

        LinearLayout l3=(LinearLayout) view.findViewById(R.id.l3);
        l3.setOnClickListener(this);

        LinearLayout l4=(LinearLayout) view.findViewById(R.id.l4);
        l4.setOnClickListener(this);

        LinearLayout l5=(LinearLayout) view.findViewById(R.id.l5);
        l5.setOnClickListener(this);

        LinearLayout l6=(LinearLayout) view.findViewById(R.id.l6);
        l6.setOnClickListener(this);

        LinearLayout l7=(LinearLayout) view.findViewById(R.id.l7);
        l7.setOnClickListener(this);

        LinearLayout l8=(LinearLayout) view.findViewById(R.id.l8);
        l8.setOnClickListener(this);

        LinearLayout l9=(LinearLayout) view.findViewById(R.id.l9);
        l9.setOnClickListener(this);

        LinearLayout l10=(LinearLayout) view.findViewById(R.id.l10);
        l10.setOnClickListener(this);



        // Shown in the centre of the view found as mainLayout, with no offset.
        popupWindow.showAtLocation((View) findViewById(R.id.mainLayout), Gravity.CENTER, 0, 0);


        // Attached after showing. A touch on the content view closes the popup and clears the
        // field, and returning false leaves the event to the view's own handling.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow=null;
                }

                return false;
            }
        });


    }
    private void init(){
        // On KitKat (API 19) and later, images load right away. On earlier versions they are held
        // back until the first page finishes, when onPageFinished turns image loading on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are turned on for the page. LOAD_DEFAULT uses the cache
        // according to the normal HTTP cache rules.
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The web view becomes visible once progress reaches 100. Lower values change
                // nothing.
                if (newProgress >= 100) {
                    webView.setVisibility(View.VISIBLE);
                }
            }
        };
        webView.setWebChromeClient(wvcc);
        WebViewClient wvc = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each page, but image loading is switched on only the first time, when
                // it is still off.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }
        };
        webView.setWebViewClient(wvc);
        // Loads the page with the helper's current user name as the uid parameter.
        webView.loadUrl(InterfaceUrl.BloodDomainName + "?uid="+ YiLiaoHelper.getInstance().getCurrentUsernName());
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Passes "1" here and "2" in onPause, both with "4", so statistics is called once each
        // time the screen comes to the front and once each time it leaves.
        statistics("1", "4");

    }
    @Override
    protected void onPause() {
        super.onPause();
        statistics("2", "4");
    }
}

/*
 * Shows a web page in a WebView with JavaScript enabled and a bridge object named "yiliao".
 * Through the bridge, the page can set the title, toggle a waiting animation, read the user id,
 * read and write custom preferences, and open a chat. Links on the same host over http or https
 * load in place and show the waiting animation; other links go to an external app. The Back key
 * walks the WebView history before the screen closes.
 */
package com.renratix.yiliao.ui.discover;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.ui.ChatActivity;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.log.YLog;
import com.bumptech.glide.Glide;

public class GifViewActivity extends BaseActivity implements View.OnClickListener {
    public WebView gifWebView;
    public ImageView img;
    public Context mContext;
    Handler mHandler;
    public TextView tvTitle;
    WebAppInterface waInterface;
    public WebSettings webSettings;
    /**
     * Used both as the first page loaded and as the host reference in isOwnPage.
     */
    String url = "http://enterprise.example/";
    public String TAG = "GifWebViewActivity";

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_view);
        this.mContext = this;
        this.mHandler = new Handler();
        this.tvTitle = (TextView) findViewById(R.id.gifweb_title);
        this.gifWebView = (WebView) findViewById(R.id.zc_gif_webview);
        this.img = (ImageView) findViewById(R.id.zc_gif_webview_wait);
        // Glide plays the animated waiting resource; it stays visible until the page calls
        // hideWait.
        Glide.with(this.mContext).load(Integer.valueOf(R.mipmap.wait)).into(this.img);
        this.webSettings = this.gifWebView.getSettings();
        this.waInterface = new WebAppInterface(this.mContext);
        this.webSettings.setJavaScriptEnabled(true);
        // Used for pages that declare no character set.
        this.webSettings.setDefaultTextEncodingName("GBK");
        this.gifWebView.setWebChromeClient(new WebChromeClient() {
            // Alerts fall through to the default WebView handling.
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        this.gifWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Same-host pages show the waiting animation again while they load inside this
                // view.
                if (isOwnPage(url)) {
                    GifViewActivity.this.img.setVisibility(View.VISIBLE);
                    view.loadUrl(url);
                    return false;
                }
                // Any other target is offered to the system as a view intent. When no app handles
                // it, the failure is only logged, and returning true stops the WebView from
                // loading it.
                try {
                    GifViewActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    YLog.e(GifViewActivity.this.TAG, "no activity for " + url);
                }
                return true;
            }
        });
        this.webSettings.setLoadWithOverviewMode(true);
        this.webSettings.setLoadsImagesAutomatically(true);
        // The page reaches the @JavascriptInterface methods of WebAppInterface as window.yiliao.
        this.gifWebView.addJavascriptInterface(this.waInterface, "yiliao");
        this.gifWebView.loadUrl(this.url);
    }

    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * True only for http or https targets whose host equals the base URL's host, compared
     * case-insensitively. A null target, a scheme such as mailto, or another host gives false, and
     * so does a base URL with no host.
     */
    private boolean isOwnPage(String target) {
        if (target == null) {
            return false;
        }
        Uri targetUri = Uri.parse(target);
        String scheme = targetUri.getScheme();
        String baseHost = Uri.parse(this.url).getHost();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && baseHost != null && baseHost.equalsIgnoreCase(targetUri.getHost());
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is the value of KeyEvent.KEYCODE_BACK; history pages are popped first, and the event
        // is consumed.
        if (keyCode == 4 && this.gifWebView.canGoBack()) {
            YLog.e(this.TAG, "返回 gifWebView.canGoBack()= " + this.gifWebView.canGoBack());
            this.gifWebView.goBack();
            return true;
        } else if (keyCode == 4 && !this.gifWebView.canGoBack()) {
            YLog.e(this.TAG, "返回 没有可以返回的页面了= " + this.gifWebView.canGoBack());
            // When no history remains, the activity finishes, and the default handling still runs.
            finish();
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Bridge methods are invoked on the WebView's JavaBridge thread, not the UI thread, which is
     * why the view changes are posted with runOnUiThread.
     */
    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            this.mContext = c;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            YLog.e(GifViewActivity.this.TAG, "showToast");
            Toast.makeText(this.mContext, toast, Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public void setTitle(final String title) {
            YLog.e(GifViewActivity.this.TAG, "setTitle=" + title);
            GifViewActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    GifViewActivity.this.tvTitle.setText(title);
                }
            });
        }

        @JavascriptInterface
        public void getfidType(String fid, String type) {
            YLog.e(GifViewActivity.this.TAG, "getfidType");
            Toast.makeText(this.mContext, "fid=" + fid + ",   type=" + type, Toast.LENGTH_LONG).show();
            // Shows the values in a toast, then opens ChatActivity with fid as "userId" and type
            // as "chatType".
            GifViewActivity.this.startActivity(new Intent(GifViewActivity.this, ChatActivity.class).putExtra("userId", fid).putExtra("chatType", type));
        }

        @JavascriptInterface
        public String getUid() {
            YLog.e(GifViewActivity.this.TAG, "getUid=" + YiLiaoHelper.getInstance().getCurrentUsernName());
            // Returns the current login name, the same value the publish screen stores as uid.
            return YiLiaoHelper.getInstance().getCurrentUsernName();
        }

        @JavascriptInterface
        public void set(String key, String value) {
            YLog.e(GifViewActivity.this.TAG, "set key=" + key + ",value=" + value);
            // Stores a page-chosen key and value through PreferenceManager's custom entries; get
            // reads the value back by the same key.
            PreferenceManager.getInstance().setCustom(key, value);
        }

        @JavascriptInterface
        public String get(String key) {
            YLog.e(GifViewActivity.this.TAG, "get key=" + key + ",return=" + PreferenceManager.getInstance().getCustom(key));
            return PreferenceManager.getInstance().getCustom(key);
        }

        @JavascriptInterface
        public void hideWait() {
            // Hides the waiting animation that navigation or showWait made visible.
            YLog.e(GifViewActivity.this.TAG, "hideWait");
            GifViewActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    GifViewActivity.this.img.setVisibility(View.GONE);
                }
            });
        }

        @JavascriptInterface
        public void showWait() {
            YLog.e(GifViewActivity.this.TAG, "showWait");
            GifViewActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    GifViewActivity.this.img.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}

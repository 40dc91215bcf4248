/*
 * Adds a thin horizontal ProgressBar as a child of the WebView and installs a private
 * WebChromeClient once, in the constructor; setWebChromeClient then only records the caller's
 * client. The private client updates or hides the bar and forwards progress, title and icon
 * callbacks to the recorded client. onScrollChanged keeps the bar's position equal to the scroll
 * offset.
 */
package com.renratix.yiliao.widget.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 顶部带细进度条的 WebView。进度来自 WebChromeClient；调用方设置的 WebChromeClient
 * 照样收到进度与标题。
 */
public class ProgressWebView extends WebView {

    /** 进度条高度，dp */
    private static final int BAR_HEIGHT_DP = 3;

    private ProgressBar progressbar;
    private WebChromeClient outerClient;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        int height = (int) (BAR_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        // WebView's layout params take width, height, x and y: the bar is full width, 3 dp tall
        // and placed at (0, 0).
        progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        progressbar.setMax(100);
        addView(progressbar);
        // The call has to go through super, because this class's own override only stores the
        // client and would never install the progress client.
        super.setWebChromeClient(new ProgressChromeClient());
    }

    /**
     * 调用方的 WebChromeClient 收到 onProgressChanged 与 onReceivedTitle；进度条仍由本类更新
     */
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Only onProgressChanged, onReceivedTitle and onReceivedIcon reach this client; anything
        // else it overrides is never called.
        outerClient = client;
    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress >= 100) {
                progressbar.setVisibility(View.GONE);
            } else {
                // A new load that reports progress below 100 after a finished one shows the bar
                // again.
                if (progressbar.getVisibility() == View.GONE) {
                    progressbar.setVisibility(View.VISIBLE);
                }
                progressbar.setProgress(newProgress);
            }
            if (outerClient != null) {
                outerClient.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (outerClient != null) {
                outerClient.onReceivedTitle(view, title);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            if (outerClient != null) {
                outerClient.onReceivedIcon(view, icon);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The bar stays at the top of the visible page.
        LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();
        // Example: after scrolling to (0, 400) the bar sits at y 400, the top of the visible area.
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}

/*
 * Shows the page from the "url" extra in a WebView with JavaScript on. The title bar starts as the
 * url and is replaced by the page title when loading finishes, and back steps through the page
 * history before leaving the screen.
 */
package com.renratix.yiliao.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renratix.yiliao.R;

/**
 * 网页：打开动态里分享的链接（extra url）
 */
public class WebViewActivity extends BaseActivity {
	private WebView webView;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		tvTitle = (TextView) findViewById(R.id.web_title);
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				tvTitle.setText(view.getTitle());
			}
		});
		String url = getIntent().getStringExtra("url");
		// Placeholder title until onPageFinished sets the real one.
		tvTitle.setText(url);
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}

/*
 * Shows the privacy layout and nothing else, with no state and no requests.
 */
package com.renratix.yiliao.ui.userinfo;

import android.os.Bundle;

import com.renratix.yiliao.R;
import com.renratix.yiliao.ui.BaseActivity;

/**
 * 隐私说明：只显示布局里的文字。
 */
public class PrivacyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);
	}
}

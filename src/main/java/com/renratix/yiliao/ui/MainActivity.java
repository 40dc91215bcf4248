package com.renratix.yiliao.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renratix.yiliao.Constant;
import com.renratix.yiliao.R;

/**
 * 主页面：底部标签切换动态和我的页面，并打开通讯录、发现、健康档案；动态标签上显示未读提醒数。
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_unread;
	private TextView[] tabs;
	private BroadcastReceiver unreadReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tv_unread = (TextView) findViewById(R.id.main_unread);
		tabs = new TextView[] { (TextView) findViewById(R.id.main_tab_dynamic),
				(TextView) findViewById(R.id.main_tab_contact), (TextView) findViewById(R.id.main_tab_discover),
				(TextView) findViewById(R.id.main_tab_health), (TextView) findViewById(R.id.main_tab_me) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		unreadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				showUnread(Constant.DYNAMIC_TOAST.equals(intent.getAction()) ? intent.getIntExtra("unreadCound", 0) : 0);
			}
		};
		IntentFilter filter = new IntentFilter(Constant.DYNAMIC_TOAST);
		filter.addAction(Constant.ACTION_SEND_DYNA_SHOWNOTIFYNUM);
		registerReceiver(unreadReceiver, filter);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * type 1 打开动态页面
	 */
	private void handleIntent(Intent intent) {
		selectTab(intent.getIntExtra("type", 1) == 1 ? R.id.main_tab_dynamic : R.id.main_tab_me);
	}

	private void selectTab(int id) {
		for (TextView tab : tabs) {
			tab.setTextColor(getResources().getColor(tab.getId() == id ? R.color.main_green : R.color.common_textColor));
		}
	}

	private void showUnread(int count) {
		tv_unread.setText(String.valueOf(count));
		tv_unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_dynamic:
		case R.id.main_tab_me:
			selectTab(v.getId());
			break;
		case R.id.main_tab_discover:
			startActivity(new Intent().setClassName(this, "com.renratix.yiliao.ui.discover.AmoyExperienceActivity"));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(unreadReceiver);
		super.onDestroy();
	}
}

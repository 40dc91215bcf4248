/*
 * Hosts two lazily created fragments in one container and switches between them from the tab row;
 * the other tabs launch separate screens. A broadcast receiver registered in onCreate and
 * unregistered in onDestroy updates the unread badge. The launching intent, and any later one
 * delivered through onNewIntent, picks the starting fragment and may open a chat straight away.
 * Each onResume rebuilds the activity list from JSON saved in preferences.
 */
package com.renratix.yiliao.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renratix.yiliao.Constant;
import com.renratix.yiliao.R;
import com.renratix.yiliao.ui.discover.AmoyExperienceActivity;
import com.renratix.yiliao.ui.discover.GifViewActivity;
import com.renratix.yiliao.ui.discover.HealthRecordActivity;
import com.renratix.yiliao.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面：底部标签切换动态和我的页面，并打开通讯录、发现、健康档案；动态标签上显示未读提醒数。
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_unread;
	/**
	 * Holds the five tab views in a fixed order; selectTab walks this array to colour the selected
	 * tab.
	 */
	private TextView[] tabs;
	private BroadcastReceiver unreadReceiver;
	private MInfoFragment mInfoFragment;
	private DynamicFragment dynamicFragment;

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
		findViewById(R.id.main_enterprise).setOnClickListener(this);
		unreadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only DYNAMIC_TOAST carries a count, in unreadCound. The other registered action
				// passes 0, which hides the badge.
				showUnread(Constant.DYNAMIC_TOAST.equals(intent.getAction()) ? intent.getIntExtra("unreadCound", 0) : 0);
			}
		};
		IntentFilter filter = new IntentFilter(Constant.DYNAMIC_TOAST);
		filter.addAction(Constant.ACTION_SEND_DYNA_SHOWNOTIFYNUM);
		registerReceiver(unreadReceiver, filter);
		handleIntent(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		showActivitys();
	}

	/**
	 * 活动入口：启动页保存的活动列表，点击打开活动页面
	 */
	private void showActivitys() {
		String json = PreferenceManager.getInstance().getActivitys();
		// A stored value that does not start with [ is treated as having no activities, so the
		// list is hidden.
		final JSONArray acts = json.startsWith("[") ? JSON.parseArray(json) : new JSONArray();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < acts.size(); i++) {
			titles.add("活动：" + acts.getJSONObject(i).getString("title"));
		}
		ListView lv = (ListView) findViewById(R.id.main_activitys);
		lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
		lv.setVisibility(titles.isEmpty() ? View.GONE : View.VISIBLE);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from the same acts array the titles were built from, so the clicked
				// position maps to the same entry.
				JSONObject act = acts.getJSONObject(position);
				startActivity(new Intent(MainActivity.this, YiliaoActActivity.class)
						.putExtra("url", act.getString("url")).putExtra("title", act.getString("title"))
						.putExtra("image", act.getString("image")));
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see this intent rather than the one
		// that first launched the activity.
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * type 1 打开动态页面；带 userId/chatType（如点击消息通知）时打开那个聊天
	 */
	private void handleIntent(Intent intent) {
		// A missing type defaults to 1 and shows the dynamic tab; any other value shows the me
		// tab.
		selectTab(intent.getIntExtra("type", 1) == 1 ? R.id.main_tab_dynamic : R.id.main_tab_me);
		String userId = intent.getStringExtra("userId");
		if (!TextUtils.isEmpty(userId)) {
			// 启动页没有聊天类型时传来 -1，按单聊打开
			int chatType = intent.getIntExtra("chatType", 1);
			Intent chat = new Intent(this, ChatActivity.class);
			chat.putExtra("userId", userId);
			chat.putExtra("chatType", chatType == -1 ? 1 : chatType);
			startActivity(chat);
		}
	}

	private void selectTab(int id) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Each fragment is created and added only the first time its tab is selected, so the other
		// slot may still be null below.
		if (id == R.id.main_tab_dynamic && dynamicFragment == null) {
			dynamicFragment = new DynamicFragment();
			ft.add(R.id.main_content, dynamicFragment);
		}
		if (id == R.id.main_tab_me && mInfoFragment == null) {
			mInfoFragment = new MInfoFragment();
			ft.add(R.id.main_content, mInfoFragment);
		}
		for (Fragment page : new Fragment[] { dynamicFragment, mInfoFragment }) {
			if (page != null) {
				// Shows the fragment for the requested tab and hides the other, keeping both alive
				// so their state survives tab switches.
				if (page == (id == R.id.main_tab_me ? mInfoFragment : dynamicFragment)) {
					ft.show(page);
				} else {
					ft.hide(page);
				}
			}
		}
		// Allows the commit after state has been saved, since this can run from onNewIntent; the
		// change may then be lost if the activity is restored.
		ft.commitAllowingStateLoss();
		for (TextView tab : tabs) {
			// Only the tab whose id matches turns green. Contact, discover and health never reach
			// selectTab, so only dynamic or me is ever highlighted.
			tab.setTextColor(getResources().getColor(tab.getId() == id ? R.color.main_green : R.color.common_textColor));
		}
	}

	private void showUnread(int count) {
		tv_unread.setText(String.valueOf(count));
		// A count of 0 or less hides the badge instead of showing 0.
		tv_unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_dynamic:
		case R.id.main_tab_me:
			selectTab(v.getId());
			break;
		case R.id.main_tab_contact:
			startActivity(new Intent(this, ContactListActivity.class));
			break;
		case R.id.main_tab_discover:
			startActivity(new Intent(this, AmoyExperienceActivity.class));
			break;
		case R.id.main_tab_health:
			startActivity(new Intent(this, HealthRecordActivity.class));
			break;
		case R.id.main_enterprise:
			startActivity(new Intent(this, GifViewActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Balances the registerReceiver call made in onCreate.
		unregisterReceiver(unreadReceiver);
		super.onDestroy();
	}
}

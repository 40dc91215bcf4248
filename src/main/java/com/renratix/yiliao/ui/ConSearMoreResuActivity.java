/*
 * Shows the full result list of a contact or group search, which arrives as JSON in the intent
 * extras. A "type" of 0 parses "contacts" into users, and tapping a row opens UserInfoActivity
 * with that user's uid as "fid". Any other type parses "groupList" into groups, and tapping a row
 * opens ChatActivity as a group chat and then refreshes that group's local copy from the server in
 * the background.
 */
package com.renratix.yiliao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renratix.yiliao.R;
import com.renratix.yiliao.adapter.ContactListAdapter;
import com.renratix.yiliao.adapter.GroupListAdapter;
import com.renratix.yiliao.domain.Group;
import com.renratix.yiliao.domain.User;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import java.util.List;

/**
 * 联系人或群组搜索的更多结果
 */
public class ConSearMoreResuActivity extends BaseActivity {
	private TextView title;
	private ListView listview;
	private ContactListAdapter adapter;
	private GroupListAdapter gadapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_con_sear_more_resu);
		title = (TextView) findViewById(R.id.title);
		listview = (ListView) findViewById(R.id.sear_more_listview);
		initData();

	}

	private void initData() {
		// A missing "type" extra defaults to 0, so the contact list is shown.
		int type = getIntent().getIntExtra("type", 0); // 0是联系人，其他是群结果集
		if (type == 0) {
			title.setText("更多联系人");
			String jsonContact = getIntent().getStringExtra("contacts");
			List<User> users = JSON.parseArray(jsonContact, User.class);
			adapter = new ContactListAdapter(this, users, 4);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String fid = adapter.getItem(position).getUid();
					Intent intent = new Intent(ConSearMoreResuActivity.this,
							UserInfoActivity.class);
					intent.putExtra("fid", fid);
					startActivity(intent);
				}
			});

		} else {
			title.setText("更多群组");
			String jsonContact = getIntent().getStringExtra("groupList");
			List<Group> groups = JSON.parseArray(jsonContact, Group.class);
			gadapter = new GroupListAdapter(this, groups);
			listview.setAdapter(gadapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Rows without a chat id only show a toast and open no chat.
					if (!TextUtils.isEmpty(gadapter.getItem(position).getImid())) {
						final String imid = gadapter.getItem(position).getImid();
						Intent intent = new Intent(
								ConSearMoreResuActivity.this, ChatActivity.class);
						intent.putExtra("chatType", 2);  // 将类型设置为群聊
						intent.putExtra("userId",imid);
						startActivity(intent);
						
						// The chat screen is started before this fetch ends; the group is read
						// from the server and written locally on a separate thread, and any
						// exception is swallowed, leaving the local group unchanged.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									EMGroup returnGroup = EMGroupManager
											.getInstance().getGroupFromServer(imid);
									EMGroupManager.getInstance()
											.createOrUpdateLocalGroup(returnGroup);
								} catch (Exception e) {}
							}
						}).start();

					} else {
						showMyToast(ConSearMoreResuActivity.this, "聊天id不能为空");
					}

				}
			});
		}
	}
}

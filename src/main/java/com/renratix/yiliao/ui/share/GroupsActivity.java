/*
 * Lists the groups returned by YiLiaoHelper. Tapping a group with a non-empty imid broadcasts
 * CHOOSE_CONTACT with chatType 2 and a one-element contact list. It then finishes any open
 * ShareIMActivity and ChooseContactActivity along with itself, closing the share flow.
 */
package com.renratix.yiliao.ui.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renratix.yiliao.Constant;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoApplication;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.adapter.GroupListAdapter;
import com.renratix.yiliao.domain.Group;
import com.renratix.yiliao.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊列表
 * 
 */
public class GroupsActivity extends BaseActivity {
	private Context mContext;
	private ListView listview;
	private GroupListAdapter gadapter;
    private String TAG = GroupsActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groups);
		initView();
		initData();
		initListener();

	}

	private void initView() {
		mContext = this;
		listview = (ListView) findViewById(R.id.lv_groups);
	}

	private void initData() {
		List<Group> groups = YiLiaoHelper
				.getInstance().getGroupList();
		// When the helper returns null, no adapter is set and gadapter stays null. The list then
		// has no rows to tap.
		if (groups != null) {
			gadapter = new GroupListAdapter(mContext, groups);
			listview.setAdapter(gadapter);
		}
	}

	private void initListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Groups without an imid are ignored, so the tap does nothing.
				if (!TextUtils.isEmpty(gadapter.getItem(position).getImid())) {
					ArrayList<String> contacts = new ArrayList<String>();
					contacts.add(gadapter.getItem(position).getImid());

					// 通过广播发给聊天界面imid
					Intent intent = new Intent(Constant.CHOOSE_CONTACT);
					intent.putExtra("chatType", 2);
					intent.putStringArrayListExtra("contacts", contacts);
					sendBroadcast(intent);
                    finishChooseActivity();
				}
			}
		});
	}
    private void finishChooseActivity(){
        if(YiLiaoApplication.acm.size()!=0){
            for(int i=0;i<YiLiaoApplication.acm.size();i++){
                // Matching both class names by simple name closes the share screen and the contact
                // picker that opened this one.
                if(!YiLiaoApplication.acm.get(i).isFinishing()&&(YiLiaoApplication.acm.get(i).getClass().getSimpleName().equals(ShareIMActivity.class.getSimpleName())||YiLiaoApplication.acm.get(i).getClass().getSimpleName().equals(ChooseContactActivity.class.getSimpleName()))){
                    YiLiaoApplication.acm.get(i).finish();
                }
            }
        }
        finish();
    }
}

/*
 * Runs a multi-select contact picker. The full list lives in a ContactList view, and a separate
 * search list appears while the query text is non-empty. Checked uids are tracked by the main
 * list's ContactAdapter. exitingMembers keeps the latest checked list and is passed back whenever
 * the list or the search adapter is rebuilt, so checks survive searching and reloading. Confirming
 * broadcasts CHOOSE_CONTACT with chatType 1 and the checked ids, then closes any open
 * ShareIMActivity and this screen. The group button opens GroupsActivity, which sends its own
 * chatType 2 broadcast.
 */
package com.renratix.yiliao.ui.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renratix.yiliao.Constant;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoApplication;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.adapter.chat.ContactAdapter;
import com.renratix.yiliao.domain.User;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.widget.contactList.ContactList;

import java.util.ArrayList;
import java.util.List;

public class ChooseContactActivity extends BaseActivity implements
		View.OnClickListener {
	private List<User> contactList;
	private Context mContext;
	private ContactList list_contacts;
	/**
	 * Holds the ids sent on confirm. It is replaced only when the selection is non-empty, and an
	 * empty selection disables rl_sure instead.
	 */
	private ArrayList<String> checkedContacts;
    private String TAG = ChooseContactActivity.class.getSimpleName();
	private ListView listView;
	private RelativeLayout rl_sure;
	private RelativeLayout rl_choose_group;
	private TextView tv_sure;
	/**
	 * The checked uids fed into list_contacts.init and each search adapter, so rebuilt lists show
	 * earlier checks.
	 */
	ArrayList<String> exitingMembers;
	private EditText query;
	private ImageButton clearSearch;
	private ListView list_contacts_search;
	private TextView tv_nodata;
	private LinearLayout ll_contact_search;
	private ContactAdapter searchAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_contact);
		// initView must run before initData, because loadContacts in initData already uses the
		// views and the list.
		initView();
		initData();
		initListener();

	}

	private void initView() {
		mContext = this;
		list_contacts = (ContactList) findViewById(R.id.list_contacts);
		// The inner ListView's adapter is cast to ContactAdapter in the click handlers, so it is
		// where selections are kept.
		listView = list_contacts.getListView();
		rl_sure = (RelativeLayout) findViewById(R.id.rl_sure);
		rl_choose_group = (RelativeLayout) findViewById(R.id.rl_choose_group);

		tv_sure = (TextView) findViewById(R.id.tv_sure);
		query = (EditText) findViewById(R.id.query);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		ll_contact_search = (LinearLayout) findViewById(R.id.ll_contact_search);
		list_contacts_search = (ListView) findViewById(R.id.list_contacts_search);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
	}

	private void initData() {
		checkedContacts = new ArrayList<String>();
		// Both lists are created before loadContacts reads exitingMembers, so the first init never
		// gets null.
		exitingMembers = new ArrayList<String>();
		loadContacts();
	}

	private void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
									long arg3) {
				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.checkbox);
				// The only selection change made here is toggling the row's checkbox. The handler
				// then reads the checked ids back from the adapter.
				checkBox.toggle();
				// 获取选中项的contact

				ContactAdapter adapter = (ContactAdapter) listView.getAdapter();

				ArrayList<String> checkedUsers = adapter.getCheckedContacts();
				if (checkedUsers != null) {
					// After this assignment, exitingMembers refers to the same list object the
					// adapter returned.
					exitingMembers = checkedUsers;
				}
				if (checkedUsers != null && checkedUsers.size() > 0) {
					// The label shows the count. For example, three checked contacts produce
					// "确定(3)", and the button is enabled.
					tv_sure.setText("确定(" + checkedUsers.size() + ")");
					tv_sure.setTextColor(getResources()
							.getColor(R.color.white));
					rl_sure.setEnabled(true);
					checkedContacts = checkedUsers;
				} else {
					tv_sure.setText("确定");
					tv_sure.setTextColor(getResources().getColor(R.color.common_textColor));
					rl_sure.setEnabled(false);
				}

			}
		});
		rl_sure.setOnClickListener(this);
		rl_choose_group.setOnClickListener(this);

		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text runs a search. Clearing the text rebuilds the full list with
				// the current checks.
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
					searchContactFromDB(s.toString());
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
					loadContacts();
				}

			}
		});
		clearSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text below fires afterTextChanged with an empty string, which calls
				// loadContacts a second time.
				loadContacts();
				query.getText().clear();
				hideSoftKeyboard();

			}
		});
		list_contacts_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
									long arg3) {
				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.checkbox);
				checkBox.toggle();

				// 获取选中项的contact
				ContactAdapter searchAdapter = (ContactAdapter) list_contacts_search
						.getAdapter();
				ContactAdapter adapter = (ContactAdapter) listView.getAdapter();

				// Records the searched contact's uid in the main adapter, so the selection lives
				// in the full list, not only in the throwaway search adapter.
				adapter.addCheckedContacts(searchAdapter.getItem(arg2).getUid());

				ArrayList<String> checkedUsers = adapter.getCheckedContacts();
				if (checkedUsers != null) {
					exitingMembers = checkedUsers;
				}
				// 延时50ms再刷新，不然感觉不好
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// Emptying the query fires afterTextChanged, which runs loadContacts. That
						// hides the search panel, rebuilds the main list with exitingMembers and
						// refreshes the confirm label.
						query.setText("");

					}
				}, 50);
			}
		});
	}

	/**
	 * 获取联系人列表
	 * 
	 */
	private void loadContacts() {
		// Hides the search results and the no-data text before the full list is shown again.
		ll_contact_search.setVisibility(View.GONE);
		tv_nodata.setVisibility(View.GONE);
		contactList = YiLiaoHelper.getInstance()
				.getContactList();
		list_contacts.init(contactList, true, exitingMembers, false);
		// Matches the label logic in the main list's item click, so reloading reflects the
		// surviving selection count.
		if (exitingMembers != null && exitingMembers.size() > 0) {
			tv_sure.setText("确定(" + exitingMembers.size() + ")");
			tv_sure.setTextColor(getResources().getColor(R.color.white));
			rl_sure.setEnabled(true);
			checkedContacts = exitingMembers;
		} else {
			tv_sure.setText("确定");
			tv_sure.setTextColor(getResources().getColor(R.color.common_textColor));
			rl_sure.setEnabled(false);
		}

	}

	/**
	 * 在数据库中搜索联系人获取联系人列表
	 * 
	 */
	private void searchContactFromDB(String querystr) {
		if (!TextUtils.isEmpty(querystr)) {
			// For example, "O'Neil" is searched as "ONeil".
			querystr = querystr.replace("'", "");// 过滤sql查询
			List<User> searchList = YiLiaoHelper
					.getInstance().searchContactList(querystr);
			// A null result is treated like an empty one, which shows the no-data text.
			if (searchList == null) {
				searchList = new ArrayList<User>();
			}
			if (searchList.size() > 0) {
				ll_contact_search.setVisibility(View.VISIBLE);
				// A fresh adapter is built on each search and given exitingMembers, so contacts
				// already chosen appear checked.
				searchAdapter = new ContactAdapter(mContext,
						0, searchList, true, false,
						exitingMembers);
				list_contacts_search.setAdapter(searchAdapter);
			} else {
				tv_nodata.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rl_sure:

				// 通过广播发给聊天界面imid
				Intent intent = new Intent(Constant.CHOOSE_CONTACT);
				// chatType 1 marks individual contacts. GroupsActivity sends 2 for a group.
				intent.putExtra("chatType", 1);
				intent.putStringArrayListExtra("contacts", checkedContacts);
				sendBroadcast(intent);

				finishChooseActivity();
				break;
			case R.id.rl_choose_group:
				Intent intent1 = new Intent(mContext, GroupsActivity.class);
				startActivity(intent1);
				break;
			default:
				break;
		}
	}

	/**
	 * Walks YiLiaoApplication.acm and finishes every ShareIMActivity that is not already
	 * finishing, matched by simple class name, then finishes itself.
	 */
	private void finishChooseActivity(){
		if(YiLiaoApplication.acm.size()!=0){
			for(int i=0;i<YiLiaoApplication.acm.size();i++){
				if(!YiLiaoApplication.acm.get(i).isFinishing()&&YiLiaoApplication.acm.get(i).getClass().getSimpleName().equals(ShareIMActivity.class.getSimpleName())){
					YiLiaoApplication.acm.get(i).finish();
				}
			}
		}
		finish();
	}
}

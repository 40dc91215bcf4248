/*
 * Lets the user pick friends from the cached contact list for one of three purposes, chosen by the
 * "type" extra: picking members to create or grow a group, returning one friend as a contact card,
 * or opening a chat to send the card of the friend named by "fid". onCreate runs initView,
 * initData and initListener in that order, because data loading and listeners both use the views
 * found first. The full list and the search overlay share the groupembers and exitingMembers
 * lists. loadContacts rebuilds the list and the confirm button from them, and the friend-list and
 * group-info replies call it again when they arrive. In member mode the confirm button sends the
 * new members to the create or invite endpoint.
 */
package com.renratix.yiliao.ui;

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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.adapter.chat.ContactAdapter;
import com.renratix.yiliao.domain.Group;
import com.renratix.yiliao.domain.GroupMember;
import com.renratix.yiliao.domain.User;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.RequestHelper;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.renratix.yiliao.widget.contactList.ContactList;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 选择联系人
 */
public class PickContactsActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = PickContactsActivity.class.getSimpleName();
    private TextView tv_title;
    private Context mContext;

    /** 选择好友列表 **/
    private ContactList list_contacts;
    /**
     * The inner list of list_contacts. The click handlers cast its adapter to ContactAdapter, so
     * they rely on list_contacts.init having set one.
     */
    private ListView listView;
    private RelativeLayout rl_sure;
    private TextView tv_sure;

    /** 搜索 **/
    private EditText query;
    private ImageButton clearSearch;
    private LinearLayout ll_contact_search;
    private ListView list_contacts_search;
    /**
     * A new adapter replaces this one on every search that finds results.
     */
    private ContactAdapter searchAdapter;
    private TextView tv_nodata;

    /** 选中的成员 **/
    private List<String> groupembers;
    /** 原来的群成员 **/
    private List<String> exitingMembers;
    /** 新群 or 老群 **/
    protected boolean isCreatingNewGroup;
    /** 新加入的群成员，逗号分隔 **/
    private String newMembers = "";
    /** 好友列表 **/
    private List<User> contactList;
    /** 群ID **/
    private String groupId = "";
    /** 发送名片时名片对应的好友ID **/
    private String fid = "";
    /** 0-选择群成员 1-选择名片 2-发送名片选择好友列表 **/
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_contacts);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mContext = this;
        list_contacts = (ContactList) findViewById(R.id.list_contacts);
        listView = list_contacts.getListView();
        rl_sure = (RelativeLayout) findViewById(R.id.rl_sure);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        query = (EditText) findViewById(R.id.query);
        clearSearch = (ImageButton) findViewById(R.id.search_clear);
        ll_contact_search = (LinearLayout) findViewById(R.id.ll_contact_search);
        list_contacts_search = (ListView) findViewById(R.id.list_contacts_search);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        tv_title = (TextView) findViewById(R.id.tv_title);
    }

    private void initData() {
        // A missing "type" extra defaults to 0, member picking. Any value other than 0, 1 or 2
        // leaves the title unset, skips list_contacts.init in loadContacts and makes list taps do
        // nothing.
        type = getIntent().getIntExtra("type", 0);
        fid = getIntent().getStringExtra("fid");
        switch (type) {
            case 0:
                tv_title.setText("选择群组成员");
                break;
            case 1:
                tv_title.setText("选择名片");
                break;
            case 2:
                tv_title.setText("选择发送给");
                break;
        }
        exitingMembers = new ArrayList<>();
        groupembers = new ArrayList<>();

        // Only member picking has a confirm button; the card modes finish on a single tap.
        if (0 == type) {
            rl_sure.setVisibility(View.VISIBLE);
        } else {
            rl_sure.setVisibility(View.GONE);
        }

        // Without a "groupId" extra the confirm button creates a new group. With one it invites
        // into that group, so the current members are loaded first and kept out of the new ones.
        groupId = getIntent().getStringExtra("groupId");
        if (groupId == null) {
            // 创建群
            isCreatingNewGroup = true;
        } else {
            // 本群联系人
            getGroupDetInfo(groupId);
        }

        if (exitingMembers == null) {
            exitingMembers = new ArrayList<>();
        }
        if (groupembers == null) {
            groupembers = new ArrayList<>();
        }
        // The cached contacts are shown at once; getContactList then fetches the friend list from
        // the server and reloads when the reply comes.
        loadContacts();
        getContactList(this);
    }

    private void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (type) {
                    case 0:
                        // Toggling the row's checkbox is what the adapter records. groupembers is
                        // then taken from the adapter's checked list instead of being edited here,
                        // and a null list keeps the previous selection.
                        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                        checkBox.toggle();
                        ContactAdapter adapter = (ContactAdapter) listView.getAdapter();
                        List<String> checkedUsers = adapter.getCheckedContacts();
                        if (checkedUsers != null) {
                            groupembers = checkedUsers;
                        }
                        // The count covers only new members. With groupembers [a, b, c] and
                        // exitingMembers [b], the button reads 确定(2) in white and is enabled; with
                        // none new it is grey and disabled.
                        if (null != getNewMembers() && 0 < getNewMembers().size()) {
                            tv_sure.setText("确定(" + getNewMembers().size() + ")");
                            tv_sure.setTextColor(getResources().getColor(R.color.white));
                            rl_sure.setEnabled(true);
                        } else {
                            tv_sure.setText("确定");
                            tv_sure.setTextColor(getResources().getColor(R.color.common_textColor));
                            rl_sure.setEnabled(false);
                        }
                        break;
                    case 1:
                        ContactAdapter adapter1 = (ContactAdapter) listView.getAdapter();
                        // The tapped friend is serialised to JSON and returned to the caller under
                        // "userInfo".
                        String userInfo1 = JSONObject.toJSONString(adapter1.getItem(position));
                        Intent intent1 = new Intent();
                        intent1.putExtra("userInfo", userInfo1);
                        setResult(RESULT_OK, intent1);
                        finish();
                        break;
                    case 2:
                        // The chat opens with the tapped friend, while "userInfo" carries the card
                        // of the friend named by fid. With an empty fid the tap is ignored and the
                        // screen stays open.
                        if (!TextUtils.isEmpty(fid)) {
                            ContactAdapter adapter2 = (ContactAdapter) listView.getAdapter();
                            User user = YiLiaoHelper.getInstance().getContact(fid);
                            String userInfo2 = JSONObject.toJSONString(user);
                            Intent intent2 = new Intent(mContext, ChatActivity.class);
                            intent2.putExtra("userId", adapter2.getItem(position).getUid());
                            intent2.putExtra("userInfo", userInfo2);
                            startActivity(intent2);
                            finish();
                        }
                        break;
                }
            }
        });

        rl_sure.setOnClickListener(this);

        query.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text searches the local contacts and shows the overlay. Empty text, whether
                // cleared by hand or by code, goes back to the full list through loadContacts.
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
                // Clearing the text also fires afterTextChanged with an empty string, so
                // loadContacts runs a second time.
                loadContacts();
                query.getText().clear();
                hideSoftKeyboard();
            }
        });
        list_contacts_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (type) {
                    case 0:
                        // 保存选中的成员
                        ContactAdapter searchAdapter = (ContactAdapter) list_contacts_search.getAdapter();
                        // Friends already in the group can't be toggled from search results. Any
                        // other uid is added to the main adapter's checked set, so the pick
                        // survives when the overlay closes.
                        if (!exitingMembers.contains(searchAdapter.getItem(position).getUid())) {
                            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                            checkBox.toggle();
                            ContactAdapter adapter = (ContactAdapter) listView.getAdapter();
                            adapter.addCheckedContacts(searchAdapter.getItem(position).getUid());
                            List<String> checkedUsers = adapter.getCheckedContacts();
                            if (checkedUsers != null) {
                                groupembers = checkedUsers;
                            }
                        }
                        // 延迟50毫秒清空搜索框
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // Empty text triggers afterTextChanged, which calls loadContacts.
                                // That closes the overlay and rebuilds the full list and the
                                // confirm count with the new pick.
                                query.setText("");
                            }
                        }, 50);
                        break;
                    case 1:
                        ContactAdapter searchAdapter1 = (ContactAdapter) list_contacts_search.getAdapter();
                        String userInfo1 = JSONObject.toJSONString(searchAdapter1.getItem(position));
                        Intent intent1 = new Intent();
                        intent1.putExtra("userInfo", userInfo1);
                        setResult(RESULT_OK, intent1);
                        finish();
                        break;
                    case 2:
                        if (!TextUtils.isEmpty(fid)) {
                            ContactAdapter searchAdapter2 = (ContactAdapter) list_contacts_search.getAdapter();
                            User user = YiLiaoHelper.getInstance().getContact(fid);
                            String userInfo2 = JSONObject.toJSONString(user);
                            Intent intent2 = new Intent(mContext, ChatActivity.class);
                            intent2.putExtra("userId", searchAdapter2.getItem(position).getUid());
                            intent2.putExtra("userInfo", userInfo2);
                            startActivity(intent2);
                            finish();
                        }
                        break;
                }

            }
        });
    }

    private void loadContacts() {
        ll_contact_search.setVisibility(View.GONE);
        tv_nodata.setVisibility(View.GONE);
        // The contact cache is read on every call, so a list saved by getContactList shows up
        // here.
        contactList = YiLiaoHelper.getInstance().getContactList();
        switch (type) {
            case 0:
                // 选择群成员
                list_contacts.init(contactList, true, groupembers, true, getNewMembers());
                break;
            case 1:
            case 2:
                // 选择名片&发送名片
                list_contacts.init(contactList, false, groupembers, true, getNewMembers());
                break;
        }
        // Same button rule as in the member tap handler, so the count is right after any rebuild,
        // including one after a search pick.
        if (null != getNewMembers() && 0 < getNewMembers().size()) {
            tv_sure.setText("确定(" + getNewMembers().size() + ")");
            tv_sure.setTextColor(getResources().getColor(R.color.white));
            rl_sure.setEnabled(true);
        } else {
            tv_sure.setText("确定");
            tv_sure.setTextColor(getResources().getColor(R.color.common_textColor));
            rl_sure.setEnabled(false);
        }
    }

    /**
     * 请求联系人属性列表
     *
     * @param context
     */
    private void getContactList(final Context context) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
        // GET request carrying the current user's uid; the reply holds the friend list as a JSON
        // array under "data".
        VolleyQueueController.getInstance(context).getRuquestQueue().add(new RequestHelper().GetRequest(InterfaceUrl.FRIEND_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                try {
                    JSONObject jsonObject = JSONObject.parseObject(data);
                    // Only code 10000 is handled. Other codes, and any exception while parsing,
                    // leave the cached list as it was; a missing code throws on unboxing and ends
                    // in the catch.
                    int code = jsonObject.getInteger("code");
                    jsonObject.getString("msg");
                    if (code == 10000) {
                        final List<User> list = JSON.parseArray(jsonObject.getString("data"), User.class);
                        // Saving and reloading are posted to a Handler made on the thread running
                        // this callback, so they run after the callback returns.
                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {
                                // A null parse result skips the save, so the cached contacts are
                                // kept.
                                if (list != null) {
                                    YiLiaoHelper.getInstance().saveContactList(list);
                                    loadContacts();
                                }
                            }
                        });

                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {

            // Network errors are ignored and the cached list stays on screen.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
    }

    /**
     * 所选联系人中除去原群成员后的联系人
     *
     * @return
     */
    private List<String> getNewMembers() {
        // Keeps the order of groupembers. For example, groupembers [a, b, c] with exitingMembers
        // [b] gives [a, c]; an empty selection gives an empty list, never null.
        List<String> checkMembers = new ArrayList<>();
        for (String str : groupembers) {
            if (!exitingMembers.contains(str)) {
                checkMembers.add(str);
            }
        }
        return checkMembers;
    }

    /**
     * 将新成员拼接为逗号分隔的字符串
     */
    private void setNewMembers() {
        // Example: new members [a, c] build "a,c,", and the trailing comma is cut to give "a,c".
        // With no new members the string stays empty and the trim is skipped.
        newMembers = "";
        for (String str : getNewMembers()) {
            newMembers += str + ",";
        }
        if (!TextUtils.isEmpty(newMembers) && newMembers.length() > 1) {
            newMembers = newMembers.substring(0, newMembers.length() - 1);
        }
    }

    /**
     * Marks every cached friend who is already in the group as selected by adding their uid to
     * groupembers. These uids never count in getNewMembers, because they are also in
     * exitingMembers. Group members who aren't friends are left out.
     */
    private void getContainsUid2GroupMembers() {
        List<String> contactUid = new ArrayList<>();
        contactList = YiLiaoHelper.getInstance().getContactList();
        for (int i = 0; i < contactList.size(); i++) {
            contactUid.add(contactList.get(i).getUid());
        }
        for (String str : contactUid) {
            if (exitingMembers.contains(str)) {
                groupembers.add(str);
            }
        }
    }

    /**
     * 本地数据库查询联系人信息
     *
     * @param querystr 查询字段
     */
    private void searchContactFromDB(String querystr) {
        // Empty input does nothing here, since afterTextChanged already sends empty text to
        // loadContacts.
        if (!TextUtils.isEmpty(querystr)) {
            // Single quotes are removed before the lookup, so O'Neil is searched as ONeil.
            querystr = querystr.replace("'", "");
            List<User> list = YiLiaoHelper.getInstance().searchContactList(querystr);
            if (null == list) {
                list = new ArrayList<>();
            }
            if (list.size() > 0) {
                ll_contact_search.setVisibility(View.VISIBLE);
                switch (type) {
                    case 0:
                        // 选择群成员
                        searchAdapter = new ContactAdapter(mContext, 0, list, true, false, groupembers);
                        break;
                    case 1:
                    case 2:
                        // 选择名片&发送名片
                        searchAdapter = new ContactAdapter(mContext, 0, list, false, false, groupembers);
                        break;
                }
                list_contacts_search.setAdapter(searchAdapter);
            } else {
                // An empty result clears the earlier hits and shows the no-data text. The overlay
                // visibility is left as it was, and the text stays until loadContacts hides it.
                list_contacts_search.setAdapter(null);
                tv_nodata.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 群成员
     *
     * @param groupId
     */
    private void getGroupDetInfo(String groupId) {
        Group group = YiLiaoHelper.getInstance().getGroup(groupId);
        // A locally stored group with content is used at once. Otherwise the group is fetched from
        // the server and the same steps run in the reply.
        if(!group.isEmpty()){// 本地存在群信息
            List<GroupMember> list = group.getMember();
            if (exitingMembers == null) {
                exitingMembers = new ArrayList<>();
            }
            for (GroupMember member : list) {
                exitingMembers.add(member.getUid());
            }
            // 已在群中的好友加入选中列表
            getContainsUid2GroupMembers();
            // Redraws the list with existing members now in groupembers; initData's own
            // loadContacts call follows right after this one.
            loadContacts();
        }else{
            showProgress();
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("gid", groupId));
            params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
            // GET request with the group id and the current uid; the reply's "data" is parsed as a
            // Group with its member list.
            VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.GroupInfo, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String data) {
                    dismissProgress();
                    YLog.e(TAG, data);
                    JSONObject jsonObject = JSONObject.parseObject(data);
                    int code = jsonObject.getInteger("code");
                    String msg = jsonObject.getString("msg");
                    // A code other than 10000 shows the server's message and leaves exitingMembers
                    // empty, so every checked friend would then count as new.
                    if (code == 10000) {
                        Group group = JSON.parseObject(jsonObject.getString("data"), Group.class);
                        List<GroupMember> list = group.getMember();
                        if (exitingMembers == null) {
                            exitingMembers = new ArrayList<>();
                        }
                        for (GroupMember member : list) {
                            exitingMembers.add(member.getUid());
                        }
                        // 已在群中的好友加入选中列表
                        getContainsUid2GroupMembers();
                        loadContacts();
                    } else {
                        showMyToast(mContext, msg);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On network failure only the progress dialog is closed, and exitingMembers
                    // stays empty.
                    dismissProgress();
                }
            }));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_sure:
                // setNewMembers has to run first, because groupadd and groupInvite both send the
                // newMembers string built from the current selection.
                setNewMembers();
                if (isCreatingNewGroup) {
                    groupadd();
                } else {
                    groupInvite();
                }
                break;
        }
    }

    /**
     * 创建群
     */
    private void groupadd() {
        // Without a connection only a toast is shown and nothing is sent.
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            showMyToast(this, "请检查网络");
        } else {
            showProgress();
            Map<String, String> params = new HashMap<>();
            params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
            // fid carries the comma-separated uids of the new members, and the current user goes
            // as uid.
            params.put("fid", newMembers);
            YLog.e("param:", "uid: " + YiLiaoHelper.getInstance().getCurrentUsernName() + ",fid: " + newMembers);
            VolleyQueueController.getInstance(this).getRuquestQueue().add(
                    requestHelper.PostRequest(InterfaceUrl.GROUPADD_URL, params, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String data) {
                            dismissProgress();
                            YLog.e(TAG, data);
                            JSONObject jsonObject = JSONObject.parseObject(data);
                            int code = jsonObject.getInteger("code");
                            String msg = jsonObject.getString("msg");
                            // On success the returned group is saved locally before the chat
                            // opens, so the chat screen can find it.
                            if (code == 10000) {
                                Group group = JSON.parseObject(jsonObject.getString("data"), Group.class);
                                // 保存群
                                YiLiaoHelper.getInstance().saveGroup(group);
                                // The IM group copy is refreshed on a background thread while the
                                // chat opens, so finishing isn't delayed.
                                updateGroup(group.getImid());
                                Intent intent = new Intent(mContext, ChatActivity.class);
                                intent.putExtra("chatType", 2);
                                intent.putExtra("userId", group.getImid());
                                startActivity(intent);
                                // The caller gets RESULT_OK with an empty Intent after the chat
                                // has been started.
                                setResult(RESULT_OK, new Intent());
                                finish();
                            } else {
                                showMyToast(mContext, msg);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dismissProgress();
                            showMyToast(mContext, getResources().getString(R.string.no_net));
                        }
                    }
                    ));
        }
    }

    /**
     * 从服务器获取群信息并保存本地
     *
     * @param groupId
     */
    protected void updateGroup(final String groupId) {

        // The server fetch runs on its own thread. Any failure is swallowed and the local IM group
        // stays as it was; the thread doesn't depend on this activity and may outlive it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    EMGroup returnGroup = EMGroupManager.getInstance().getGroupFromServer(groupId);
                    // 更新本地群组
                    EMGroupManager.getInstance().createOrUpdateLocalGroup(returnGroup);
                } catch (Exception e) {
                }

            }
        }).start();
    }

    /**
     * 邀请成员
     */
    private void groupInvite() {
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            showMyToast(this, "请检查网络");
        } else {
            showProgress();
            Map<String, String> params = new HashMap<>();
            // Only the invitee uids and the group id are sent; the current user isn't part of this
            // request.
            params.put("fid", newMembers);
            params.put("gid", groupId);
            YLog.e("param:", "fid: " + newMembers + ",gid: " + groupId);
            VolleyQueueController.getInstance(PickContactsActivity.this).getRuquestQueue().add(
                    requestHelper.PostRequest(InterfaceUrl.GROUPINVITE_URL, params, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String data) {
                            dismissProgress();
                            YLog.e(TAG, data);
                            JSONObject res = JSONObject.parseObject(data);
                            int resultCode = res.getInteger("code");
                            String resultText = res.getString("msg");
                            if (resultCode == 10000) {
                                // The caller receives the same comma-separated uid string under
                                // "newmembers".
                                setResult(RESULT_OK, new Intent().putExtra("newmembers", newMembers));
                                finish();
                            } else {
                                showMyToast(mContext, resultText);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dismissProgress();
                            // Any Volley error shows the no-network message and leaves the
                            // selection as it was, so the user can press confirm again.
                            showMyToast(mContext, getResources().getString(R.string.no_net));
                        }
                    }
                    ));
        }
    }
}

/*
 * Lets the user pick contacts from the local contact list in one of three modes set by the "type"
 * extra. In mode 0 the user checks several contacts and the confirm button either creates a group
 * or invites them to the group named by "groupId". Mode 1 returns one contact as JSON to the
 * caller, and mode 2 opens a chat with the picked contact carrying the card of contact "fid".
 * onCreate must run initView, initData and initListener in that order, because initData writes to
 * the views and initListener builds the adapter from the lists initData prepares. Server replies
 * count as success only with code 10000; otherwise the server's "msg" is shown.
 */
package com.renratix.yiliao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.adapter.PickContactAdapter;
import com.renratix.yiliao.domain.Group;
import com.renratix.yiliao.domain.GroupMember;
import com.renratix.yiliao.domain.User;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GroupPickContactsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = GroupPickContactsActivity.class.getSimpleName();
    private ListView listView;
    private RelativeLayout rl_sure;// 确定按钮
    private PickContactAdapter contactAdapter;
    private String groupId;
    /**
     * Uids of members already in the group, handed to the adapter; stays empty when creating a
     * group and is filled from the server when adding to an existing group.
     */
    private List<String> exitingMembers;
    /**
     * True when no "groupId" extra was passed, which makes the confirm button create a group
     * instead of inviting members.
     */
    protected boolean isCreatingNewGroup;
    /**
     * Checked members as returned by the adapter when confirm is pressed; groupadd sends this
     * value as the fid parameter.
     */
    private String newmembers = "";
    private String uinfo = "";
    private String fid = "";
    private int type;// type: 0选多个成员，1：选单个成员 2：选群或好友分享名片,选择发送给谁
    /**
     * Passed to every adapter built here; nothing in this class sets it to anything but false.
     */
    private boolean isSignleChecked;
    private TextView tv_title;
    /**
     * Contacts offered for picking, built once in initData and shared by every adapter this screen
     * creates.
     */
    private List<User> alluserList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_pick_contacts);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        rl_sure = (RelativeLayout) findViewById(R.id.rl_sure);
        listView = (ListView) findViewById(R.id.list_contacts);
        tv_title = (TextView) findViewById(R.id.tv_title);
    }

    private void initData() {
        isSignleChecked = false;
        // A missing extra defaults to 0, the multi-select mode.
        type = getIntent().getIntExtra("type", 0);
        fid = getIntent().getStringExtra("fid");
        // 判断显示内容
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

            default:
                break;
        }
        alluserList = new ArrayList<User>();
        // Only the multi-select mode needs the confirm button; modes 1 and 2 finish on a single
        // row tap.
        if (type != 0) {
            rl_sure.setVisibility(View.GONE);
        } else {
            rl_sure.setVisibility(View.VISIBLE);
        }
        groupId = getIntent().getStringExtra("groupId");
        // Without a groupId a new group is being created; with one, the member request runs
        // asynchronously and its reply replaces the adapter set up later in initListener.
        if (groupId == null) {// 创建群组
            isCreatingNewGroup = true;
        } else {// 添加群组成员
            // 异步
            getGroupDetInfo(groupId);

        }
        // Guarantees a non-null list before initListener hands it to the adapter, even while the
        // member request is still pending.
        if (exitingMembers == null) {
            exitingMembers = new ArrayList<String>();
        }
        // 获取好友列表，并过滤掉新朋友、群组、聊天室条目

        if (YiLiaoHelper.getInstance().getContactList() != null) {
            for (User user : YiLiaoHelper.getInstance().getContactList()) {
                // Rows with an empty uid are skipped, and so are the three placeholder entries for
                // new friends, groups and chat rooms, so only real contacts are offered.
                if (!TextUtils.isEmpty((user.getUid()))) {

                    boolean b = !user.getUid().equals("item_new_friends");
                    b &= !user.getUid().equals("item_groups");
                    b &= !user.getUid().equals("item_chatroom");
                    if (b) {
                        alluserList.add(user);
                    }
                }

            }

        }

    }

    /**
     * Fetches group details for the current user and this group, appends every member uid to
     * exitingMembers and rebuilds the adapter with them. On a network error or a code other than
     * 10000 only a toast is shown, and the list keeps the first adapter, whose member list stays
     * empty.
     */
    private void getGroupDetInfo(String groupId) {
        showProgress();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("gid", groupId));
        params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));

        VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.GroupInfo, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgress();
                YLog.e(TAG, response);
                JSONObject jsonObject = JSONObject.parseObject(response);
                int code = jsonObject.getInteger("code");
                String msg = jsonObject.getString("msg");
                if (code != 10000) {
                    showMyToast(GroupPickContactsActivity.this, msg);
                } else {
                    Group group = JSON.parseObject(jsonObject.getString("data"), Group.class);
                    List<GroupMember> member = group.getMember();
                    // 把已经成员都添加到exitingMembers
                    if (exitingMembers == null) {
                        exitingMembers = new ArrayList<String>();
                    }
                    // Appends to the same list object the first adapter already holds, then builds
                    // a fresh adapter so the list view picks up the members.
                    for (GroupMember groupMember : member) {
                        exitingMembers.add(groupMember.getUid());
                    }
                    contactAdapter = new PickContactAdapter(GroupPickContactsActivity.this, alluserList, exitingMembers, isSignleChecked, type);
                    listView.setAdapter(contactAdapter);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                showMyToast(GroupPickContactsActivity.this, getResources().getString(R.string.no_net));
            }
        }));
    }

    private void initListener() {
        rl_sure.setOnClickListener(this);
        // Initial adapter; in the add-members case it is replaced when the group details arrive.
        contactAdapter = new PickContactAdapter(this, alluserList, exitingMembers, isSignleChecked, type);
        listView.setAdapter(contactAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (type == 0) {
                    // Mode 0 only flips the row's checkbox; the chosen set is read from the
                    // adapter later through getCheckedMembers.
                    CheckBox checkBox = ((CheckBox) view.findViewById(R.id.checkbox));
                    checkBox.toggle();
                } else if (type == 1) {
                    // Mode 1 returns the tapped contact serialized by fastjson under "userInfo"
                    // and closes with RESULT_OK.
                    String userInfoJsonString = JSONObject.toJSONString(contactAdapter.getItem(position));
                    Intent intent = new Intent();
                    intent.putExtra("userInfo", userInfoJsonString);
                    setResult(RESULT_OK, intent);
                    finish();

                } else if (type == 2) {
                    // Mode 2 sends the card of contact fid to the tapped contact: it opens
                    // ChatActivity with the tapped uid as "userId" and fid's serialized User as
                    // "userInfo". With an empty fid the tap does nothing.
                    if (!TextUtils.isEmpty(fid)) {
                        User user = YiLiaoHelper.getInstance().getContact(fid);
                        String userInfoJsonString = JSONObject.toJSONString(user);
                        Intent intent = new Intent(GroupPickContactsActivity.this, ChatActivity.class);
                        intent.putExtra("userId", contactAdapter.getItem(position).getUid());
                        intent.putExtra("userInfo", userInfoJsonString);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_sure:
                // Captured before branching; groupadd sends this value, while groupInvite asks the
                // adapter again.
                newmembers = contactAdapter.getCheckedMembers();
                if (isCreatingNewGroup) { // 创建群组
                    groupadd();
                } else {// 群组添加成员
                    groupInvite();
                }

                break;

            default:
                break;
        }
    }

    /**
     * 群组添加群成员（邀请）
     */
    private void groupInvite() {
        // Posts the checked uids as fid together with the group id; on success they are returned
        // to the caller under "newmembers" and the screen closes.
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            showMyToast(this, "请检查网络");
        } else {
            showProgress();
            Map<String, String> params = new HashMap<String, String>();
            params.put("fid", contactAdapter.getCheckedMembers());
            params.put("gid", groupId);
            YLog.e("param:", "fid: " + contactAdapter.getCheckedMembers() + ",gid: " + groupId);

            VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.PostRequest(InterfaceUrl.GROUPINVITE_URL, params, new Response.Listener<String>() {
                public void onResponse(String response) {
                    dismissProgress();

                    YLog.e(TAG, response);
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    int code = jsonObject.getInteger("code");
                    String msg = jsonObject.getString("msg");
                    if (code != 10000) {

                        showMyToast(GroupPickContactsActivity.this, msg);
                    } else {
                        setResult(RESULT_OK, new Intent().putExtra("newmembers", contactAdapter.getCheckedMembers()));
                        finish();
                    }
                }

            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    dismissProgress();

                    showMyToast(GroupPickContactsActivity.this, getResources().getString(R.string.no_net));
                }
            }));
        }
    }

    /**
     * 新建群组
     */
    private void groupadd() {
        // Posts the current user's uid and the chosen uids; on success the returned Group is saved
        // locally, the chat-side group is refreshed in the background, and ChatActivity opens as a
        // group chat (chatType 2) on the group's imid before this screen closes with RESULT_OK.
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            showMyToast(this, "请检查网络");
        } else {
            showProgress();
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
            params.put("fid", newmembers);
            YLog.e("param:", "uid: " + YiLiaoHelper.getInstance().getCurrentUsernName() + ",fid: " + newmembers);

            VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.PostRequest(InterfaceUrl.GROUPADD_URL, params, new Response.Listener<String>() {
                public void onResponse(String response) {
                    dismissProgress();
                    YLog.e(TAG, response);
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    int code = jsonObject.getInteger("code");
                    String msg = jsonObject.getString("msg");
                    if (code != 10000) {

                        showMyToast(GroupPickContactsActivity.this, msg);
                    } else {
                        // 成功后，界面跳转到聊天界面
                        Group group = JSON.parseObject(jsonObject.getString("data"), Group.class);// 解析得到Group对象
                        List<GroupMember> gmember = group.getMember();
                        // 插入数据库
                        YiLiaoHelper.getInstance().saveGroup(group);
                        // 更新环信数据库群组
                        updateGroup(group.getImid());
                        // The refresh started just above runs on its own thread, so the chat can
                        // open before the local chat-side group record is updated.
                        Intent intent = new Intent(GroupPickContactsActivity.this, ChatActivity.class);
                        intent.putExtra("chatType", 2);
                        intent.putExtra("userId", group.getImid());
                        startActivity(intent);
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                }

            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    dismissProgress();
                    showMyToast(GroupPickContactsActivity.this, getResources().getString(R.string.no_net));
                }
            }));

        }
    }

    // 从环信服务器获取群组并更新本地群组数据
    protected void updateGroup(final String imid) {
        // Runs off the main thread because fetching the group from the server is a network call;
        // any exception is swallowed, so a failed refresh leaves the local group as it was.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    EMGroup returnGroup = EMGroupManager.getInstance().getGroupFromServer(imid);
                    // 更新本地数据
                    EMGroupManager.getInstance().createOrUpdateLocalGroup(returnGroup);
                } catch (Exception e) {

                }

            }
        }).start();

    }

}

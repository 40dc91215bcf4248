/*
 * Shows the current user's groups in two passes: first the locally saved list, then the server's
 * list, which is saved locally and replaces the adapter. Tapping a group opens its group chat and,
 * on a background thread, fetches that group from the chat server into the local group store. The
 * add row opens the contact picker.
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
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.adapter.GroupListAdapter;
import com.renratix.yiliao.domain.Group;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 广场和群：我的群（先显示本地，再 MYGROUP_URL 刷新并保存），点击进入群聊；发起群聊选人建群
 */
public class MyGroupActivity extends BaseActivity {

    private static final String TAG = MyGroupActivity.class.getSimpleName();
    private ListView listView;
    private TextView tv_nodata;
    private GroupListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_group);
        listView = (ListView) findViewById(R.id.listView);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the group's chat id both to open the chat and to fetch the group.
                final String imid = adapter.getItem(position).getImid();
                if (TextUtils.isEmpty(imid)) {
                    showMyToast(MyGroupActivity.this, "聊天id不能为空");
                    return;
                }
                Intent i = new Intent(MyGroupActivity.this, ChatActivity.class);
                // 2 is the group chat type; the one-to-one chats opened by MainActivity use 1.
                i.putExtra("chatType", 2);
                i.putExtra("userId", imid);
                startActivity(i);
                // The chat opens before this refresh runs. getGroupFromServer makes a network
                // call, so it runs off the main thread, and any failure is only logged.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            EMGroupManager.getInstance().createOrUpdateLocalGroup(EMGroupManager.getInstance().getGroupFromServer(imid));
                        } catch (Exception e) {
                            YLog.e(TAG, e.toString());
                        }
                    }
                }).start();
            }
        });
        findViewById(R.id.rl_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no groupId: the picker creates a new group from the picked contacts
                startActivity(new Intent(MyGroupActivity.this, PickContactsActivity.class));
            }
        });
        showGroups(YiLiaoHelper.getInstance().getGroupList());
        getGroups();
    }

    private void showGroups(List<Group> groups) {
        // A null list becomes an empty one, so the adapter and the empty check always get a list.
        // A new adapter is set on every call.
        adapter = new GroupListAdapter(this, groups == null ? new ArrayList<Group>() : groups);
        listView.setAdapter(adapter);
        // The empty message shows only when there are no groups.
        tv_nodata.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void getGroups() {
        // Without a network connection, the local list stays on screen and no request is made.
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            showMyToast(this, "请检查网络");
            return;
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Sends the current user name, which LoginActivity sets to the uid.
        params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
        VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.MYGROUP_URL, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        // Any code other than 10000 shows the server's msg and leaves the local
                        // list in place.
                        if (jsonObject.getInteger("code") != 10000) {
                            showMyToast(MyGroupActivity.this, jsonObject.getString("msg"));
                            return;
                        }
                        List<Group> groups = JSON.parseArray(jsonObject.getString("data"), Group.class);
                        // Only a parsed list is saved, so a missing data field does not overwrite
                        // the saved groups. showGroups still runs, and it then shows the empty
                        // message.
                        if (groups != null) {
                            YiLiaoHelper.getInstance().saveGrouptList(groups);
                        }
                        showGroups(groups);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network error the list already shown stays.
                        showMyToast(MyGroupActivity.this, getResources().getString(R.string.no_net));
                    }
                }));
    }
}

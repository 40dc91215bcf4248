/*
 * Lists recommended contacts for the signed-in user and sends friend requests for them. initData
 * first registers a local receiver for Constant.ADD_FRIEND_RECOMMEND, then loads the list with a
 * GET carrying the user's uid; a successful reply replaces recUsers and builds a new
 * ContactListAdapter. When that broadcast arrives, the receiver POSTs a friend request for its
 * "fid". On success it removes the row at its "position" from recUsers and refreshes the adapter.
 * Tapping a row opens UserInfoActivity for most relationship values, and onDestroy unregisters the
 * receiver.
 */
package com.renratix.yiliao.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.Constant;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.adapter.ContactListAdapter;
import com.renratix.yiliao.domain.User;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RecommendActivity extends BaseActivity {

    private static final String TAG = RecommendActivity.class.getSimpleName();
    private ListView listView;
    private ContactListAdapter adapter;
    /**
     * Backing list shared by the adapter and addFriend; addFriend removes rows from it by index.
     */
    private List<User> recUsers;

    /**
     * Kept so that onDestroy can unregister the same instance that initBroadcast registered.
     */
    private RecommendReceiver myReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        initView();
        initData();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listView);
        //条目点击,进入人员详情
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                //处理已是好友
                String indentity = adapter.getItem(position).getRelationship();
                // Rows whose relationship is empty or equals "4" ignore taps; any other value
                // opens the profile, passing the row's uid as "fid".
                if (!TextUtils.isEmpty(indentity) && !indentity.equals("4")) {
                    String uid = adapter.getItem(position).getUid();
                    Intent intent = new Intent(RecommendActivity.this, UserInfoActivity.class);
                    intent.putExtra("fid", uid);
                    startActivity(intent);
                }
            }
        });
    }

    private void initData() {
        // The receiver is registered before the list request is sent.
        initBroadcast();
        getRecommentList();
    }

    private void getRecommentList() {
        // Ensures a non-null list before the first response arrives; a successful response
        // replaces it with a new list.
        if (recUsers == null) {
            recUsers = new ArrayList<>();
        }
        // When offline, only a toast is shown: no progress indicator starts and the list stays as
        // it was.
        if (!EaseCommonUtils.isNetWorkConnected(RecommendActivity.this)) {
            showMyToast(RecommendActivity.this, "请检查网络");
        } else {
            showProgress();
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
            VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.FRIENDRECOMMAND_URL,
                    params, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            // The progress indicator shown above is dismissed first, whatever the
                            // reply says.
                            dismissProgress();
                            JSONObject jsonObject = JSONObject.parseObject(result);
                            int code = jsonObject.getInteger("code");
                            String msg = jsonObject.getString("msg");

                            // Only code 10000 counts as success; for any other code the server's
                            // msg is shown and the list is left unchanged.
                            if (code != 10000) {
                                showMyToast(RecommendActivity.this, msg);
                            } else {
                                recUsers = JSON.parseArray(jsonObject.getString("data"), User.class);
                                // A fresh adapter is built on every successful load, so the
                                // refresh call in addFriend acts on this instance and this list.
                                adapter = new ContactListAdapter(RecommendActivity.this, recUsers, 2);
                                listView.setAdapter(adapter);
                                YLog.e(TAG + "   get:", result);
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Network or HTTP failures show the no_net string instead of a server message.
                    dismissProgress();
                    showMyToast(RecommendActivity.this, getResources().getString(R.string.no_net));
                }
            }));
        }
    }

    /**
     * Stores the receiver that onDestroy later unregisters.
     */
    public void setMyReceiver(RecommendReceiver myReceiver) {
        this.myReceiver = myReceiver;
    }

    private void initBroadcast() {
        myReceiver = new RecommendReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.ADD_FRIEND_RECOMMEND);
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, filter);
        setMyReceiver(myReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips unregistering when no receiver was ever created.
        if (myReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        }
    }

    /**
     * Sends the friend request as a POST with uid and fid. position is captured for the callback
     * and must still index the same row of recUsers when the reply arrives. For example, with
     * three recommended users and position 1, success removes the second row and the list shows
     * two.
     */
    private void addFriend(String uid, String fid, final int position) {
        showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("fid", fid);
        VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.PostRequest(InterfaceUrl.FRIEND_URL,
                params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        dismissProgress();
                        YLog.e(TAG, result);
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        int code = jsonObject.getInteger("code");
                        String msg = jsonObject.getString("msg");
                        // On a code other than 10000 the row stays and the server's message is
                        // shown.
                        if (code != 10000) {
                            showMyToast(RecommendActivity.this, msg);
                        } else {
                            showMyToast(RecommendActivity.this, "您已提交申请，请等待好友回复");
                            recUsers.remove(position);
                            adapter.refresh(recUsers);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgress();
                showMyToast(RecommendActivity.this, getResources().getString(R.string.no_net));
            }
        }));
    }

    class RecommendReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Rechecks the action even though the filter registers only this one.
            if (intent.getAction().equals(Constant.ADD_FRIEND_RECOMMEND)) {
                String uid = YiLiaoHelper.getInstance().getCurrentUsernName();
                String fid = intent.getStringExtra("fid");
                // A broadcast without "position" falls back to 0, the first row.
                int position = intent.getIntExtra("position", 0);
                YLog.e(TAG, "uid:" + uid + ";fid:" + fid);
                addFriend(uid, fid, position);
            }
        }
    }
}

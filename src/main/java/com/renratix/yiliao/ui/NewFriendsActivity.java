/*
 * Shows the current user's friend requests from the server and lets the user accept one, delete
 * one or open a requester's profile. getInviates loads the list into requestList and a new
 * InviteMsgListAdapter. The adapter's buttons do not call the server themselves: they send a local
 * NEW_FRIENDS broadcast, and NewFriendsReceiver routes it to agreeFriend or to UserInfoActivity. A
 * long press opens a context menu whose delete item calls deleteInviteMess, which removes the row
 * locally only after the server answers with code 10000. The receiver is registered in initData
 * and unregistered in onDestroy.
 */
package com.renratix.yiliao.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.Constant;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.domain.RequestMessage;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.renratix.yiliao.widget.listener.SwpipeListViewOnScrollListener;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewFriendsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = NewFriendsActivity.class.getSimpleName();

    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout rl_add;
    private ListView listView;

    /**
     * Replaced on every successful load and handed to the adapter as the same instance, so
     * deleteInviteMess can remove by list position and then refresh the adapter with it.
     */
    private List<RequestMessage> requestList;
    private InviteMsgListAdapter adapter;


    /**
     * The order matters: initView must look up the views before initListener attaches handlers to
     * them, and initData starts the first load only after both are ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friends);

        initView();
        initListener();
        initData();
    }


    private void initView() {

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);

        rl_add = (RelativeLayout) findViewById(R.id.rl_add);

        listView = (ListView) findViewById(R.id.listView);

        // Lets a long press on a row open the menu inflated in onCreateContextMenu, with the row
        // position carried in the menu info.
        registerForContextMenu(listView);
    }


    private void initListener() {

        rl_add.setOnClickListener(this);

        // Passes the swipe layout and a scroll listener with empty methods to
        // SwpipeListViewOnScrollListener.
        listView.setOnScrollListener(new SwpipeListViewOnScrollListener(swipeRefreshLayout, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        }));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // getInviates only queues the request and returns, so the pull-to-refresh spinner
                // is stopped at once; the progress dialog from showProgress covers the wait
                // instead.
                getInviates();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {


            }
        });
    }

    private void initData() {

        // Opening this screen clears the unread-message flag kept by PreferenceManager.
        PreferenceManager.getInstance().setUnReadMess(false);

        //注册广播
        initBroadcast();
        //加载数据
        getInviates();
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.rl_add:
                startActivity(new Intent(this, AddContactActivity.class));
                break;
        }
    }


    /**
     * Null until initBroadcast runs; onDestroy checks it before unregistering.
     */
    private NewFriendsReceiver myReceiver;

    public void setMyReceiver(NewFriendsReceiver myReceiver) {

        this.myReceiver = myReceiver;
    }

    /**
     * Runs before the first getInviates call, so the receiver already exists by the time any row's
     * buttons can be tapped.
     */
    private void initBroadcast() {

        myReceiver = new NewFriendsReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.NEW_FRIENDS);
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, filter);

        setMyReceiver(myReceiver);
    }

    /**
     * Routes on the result extra: "1" (sent by a row's agree button) calls agreeFriend with the
     * fid and msgid, and "2" (sent by a tap on an avatar) opens UserInfoActivity for that fid. An
     * empty or any other result is ignored.
     */
    class NewFriendsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Constant.NEW_FRIENDS)) {

                YiLiaoHelper.getInstance().getCurrentUsernName();
                String fid = intent.getStringExtra("fid");
                String result = intent.getStringExtra("result");
                if (!TextUtils.isEmpty(result) && result.equals("1")) {

                    // getIntExtra returns 0 when no int extra named msgid is present.
                    int msgid = intent.getIntExtra("msgid", 0);

                    agreeFriend(msgid, fid, result);

                } else if (!TextUtils.isEmpty(result) && result.equals("2")) {

                    startActivity(new Intent(NewFriendsActivity.this, UserInfoActivity.class).putExtra("fid", fid));

                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the activity being destroyed before initBroadcast ever ran.
        if (myReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        }
    }

    /**
     * 加好友
     *
     * @param fid
     */
    private void agreeFriend(final int msgid, final String fid, final String result) {

        // Without a network the method shows a toast and returns before showProgress, so no dialog
        // is left open.
        if (!EaseCommonUtils.isNetWorkConnected(this)) {

            showMyToast(NewFriendsActivity.this, "请检查网络");
            return;

        } else {

            showProgress();

            // Sends uid (the current user), fid (the requester) and result, which is always "1"
            // when the call comes from the receiver.
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
            params.put("fid", fid);
            params.put("result", result);

            YLog.e("params","uid: "+YiLiaoHelper.getInstance().getCurrentUsernName()+",fid: "+fid+";result: "+result);

            VolleyQueueController.getInstance(NewFriendsActivity.this).getRuquestQueue().add(requestHelper.PutRequest(InterfaceUrl.FRIENDOPERATING_URL, params,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            // Each listener closes the progress dialog before anything else, so
                            // the dialog is dismissed whether the server answers or the request
                            // fails.
                            dismissProgress();
                            YLog.e(TAG, s);

                            JSONObject jsonObject = JSONObject.parseObject(s);

                            int code = jsonObject.getInteger("code");
                            String msg = jsonObject.getString("msg");

                            // Any code other than 10000 shows the server's msg text. Code 10000
                            // shows the accepted toast. The list is not reloaded here, so the row
                            // keeps the look its click handler already set, whatever the server
                            // answers.
                            if (code != 10000) {

                                showMyToast(NewFriendsActivity.this, msg);


                            } else {

                                if (code == 30000) {

                                    showMyToast(NewFriendsActivity.this, "已同意申请，开始聊天吧");

                                } else {

                                    showMyToast(NewFriendsActivity.this, "已同意申请，开始聊天吧");
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    dismissProgress();

                    showMyToast(NewFriendsActivity.this, getResources().getString(R.string.no_net));
                }
            }));
        }
    }


    @Override
    public void back(View view) {

        // Returns RESULT_OK with the extra result "ok" to the activity that started this one, then
        // closes.
        Intent intent = new Intent();
        intent.putExtra("result", "ok");
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only listView is registered for a context menu, so this menu appears only for long
        // presses on its rows.
        getMenuInflater().inflate(R.menu.del_new_friends, menu);
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.delete_newfriends) {
            // The position is the row's index in the adapter, which is also its index in
            // requestList because the adapter holds that list; a long press on the third row gives
            // position 2.
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            RequestMessage msg = (RequestMessage) listView.getAdapter().getItem(menuInfo.position);
            deleteInviteMess(msg, menuInfo.position);
        }

        return true;
    }


    /**
     * 获取好友请求
     */
    private void getInviates() {

        // Like agreeFriend, this returns early with a toast when there is no network.
        if (!EaseCommonUtils.isNetWorkConnected(this)) {

            showMyToast(NewFriendsActivity.this, "请检查网络");
            return;

        } else {

            showProgress();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
            // Asks for page 1 with size 1000, so up to 1000 requests arrive in one page and no
            // further page is ever fetched.
            params.add(new BasicNameValuePair("page", "1"));
            params.add(new BasicNameValuePair("size", "1000"));

            VolleyQueueController.getInstance(NewFriendsActivity.this).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.REQUESTLIST_URL, params,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {

                            dismissProgress();

                            YLog.e(TAG, s);

                            JSONObject jsonObject = JSONObject.parseObject(s);

                            int code = jsonObject.getInteger("code");
                            String msg = jsonObject.getString("msg");

                            // Any code other than 10000 shows the server's msg and leaves the
                            // current list untouched.
                            if (code != 10000) {
                                showMyToast(NewFriendsActivity.this, msg);
                            } else {
                                // An empty data field keeps the previous list and adapter on
                                // screen.
                                if (!TextUtils.isEmpty(jsonObject.getString("data"))) {
                                    // A successful load builds a fresh list and a fresh adapter
                                    // rather than refreshing the old one, so any earlier adapter
                                    // is dropped.
                                    requestList = JSON.parseArray(jsonObject.getString("data"), RequestMessage.class);
                                    adapter = new InviteMsgListAdapter(NewFriendsActivity.this, requestList);
                                    listView.setAdapter(adapter);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    dismissProgress();
                    showMyToast(NewFriendsActivity.this, getResources().getString(R.string.no_net));
                }
            }));
        }
    }


    /**
     * 删除申请信息
     *
     * @param requestMessage
     */
    private void deleteInviteMess(RequestMessage requestMessage, final int position) {

        if (!EaseCommonUtils.isNetWorkConnected(this)) {

            showMyToast(NewFriendsActivity.this, "请检查网络");
            return;

        } else {

            showProgress();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
            // fid is the requester's uid and id is the request's own id, both taken from the row
            // that was long-pressed.
            params.add(new BasicNameValuePair("fid", requestMessage.getUid()));
            params.add(new BasicNameValuePair("id", requestMessage.getId()));

            VolleyQueueController.getInstance(NewFriendsActivity.this).getRuquestQueue().add(requestHelper.DeleteRequest(InterfaceUrl.REQUEST_URL, params,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            dismissProgress();
                            YLog.e(TAG, s);

                            JSONObject jsonObject = JSONObject.parseObject(s);

                            int code = jsonObject.getInteger("code");
                            String msg = jsonObject.getString("msg");

                            if (code != 10000) {
                                showMyToast(NewFriendsActivity.this, msg);
                            } else {
                                // Removes by the position captured when the menu was opened. For
                                // rows A, B and C, deleting at position 1 leaves A and C. refresh
                                // then re-sets the same list and notifies the ListView.
                                requestList.remove(position);
                                adapter.refresh(requestList);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    dismissProgress();

                    showMyToast(NewFriendsActivity.this, getResources().getString(R.string.no_net));
                }
            }));
        }
    }


    /**
     * Binds RequestMessage items to new_friends_item rows and turns taps on a row's button or
     * avatar into NEW_FRIENDS broadcasts.
     */
    class InviteMsgListAdapter extends BaseAdapter {

        private List<RequestMessage> msgs;
        private Context context;

        public InviteMsgListAdapter(Context ctx, List<RequestMessage> msgs) {
            context = ctx;
            // A null list is replaced by an empty one, so getCount returns 0 instead of failing.
            this.msgs = msgs == null ? new ArrayList<RequestMessage>() : msgs;
        }


        public void refresh(List<RequestMessage> data) {

            msgs = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return msgs == null ? 0 : msgs.size();
        }

        @Override
        public RequestMessage getItem(int i) {

            return msgs == null ? new RequestMessage() : msgs.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the position, so it changes whenever rows above are removed.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            final ViewHolder holder;

            // Reuses a recycled row when one is given; its ViewHolder is stored as the view's tag
            // so the findViewById lookups run only once per inflated row.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.new_friends_item, null);
                holder.avator = (ImageView) convertView.findViewById(R.id.avatar);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.reason = (TextView) convertView.findViewById(R.id.reason);
                holder.indicator = (Button) convertView.findViewById(R.id.indicator);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            initData(holder, getItem(position), position);

            return convertView;
        }


        private void initData(final ViewHolder holder, final RequestMessage msg, final int position) {

            // The avatar is loaded only when headimg is non-empty, with avator_default as both the
            // placeholder and the error image.
            if (!TextUtils.isEmpty(msg.getHeadimg())) {

                Picasso.with(context).load(msg.getHeadimg()).placeholder(R.drawable.avator_default).error(R.drawable.avator_default).into(holder.avator);

            }

            holder.name.setText(msg.getNickname());

            // Status "1" shows the agreed label on a disabled button. Any other status shows the
            // enabled agree button.
            if (msg.getStatus().equals("1")) {

                holder.indicator.setText("已同意");
                holder.indicator.setEnabled(false);
                holder.indicator.setBackgroundResource(R.drawable.comm_btn_bg_sel);

            } else {

                holder.indicator.setText("同意");
                holder.indicator.setEnabled(true);
                holder.indicator.setBackgroundResource(R.drawable.common_btn_bg);

            }

            // Listeners are set again on every bind, so a recycled row acts for the message now
            // shown in it. A click switches the button to the agreed look right away, then
            // broadcasts result "1" with the requester's uid and the message id, which the
            // receiver turns into an agreeFriend call.
            holder.indicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String action = Constant.NEW_FRIENDS;

                    holder.indicator.setText("已同意");
                    view.setEnabled(false);
                    holder.indicator.setBackgroundResource(R.drawable.comm_btn_bg_sel);

                    Intent intent = new Intent(action);
                    intent.putExtra("fid", msg.getUid());
                    intent.putExtra("result", "1");
                    intent.putExtra("msgid", msg.getId());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });

            // A tap on the avatar broadcasts result "2" with the requester's uid, which the
            // receiver turns into opening that user's profile.
            holder.avator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String action = Constant.NEW_FRIENDS;

                    Intent intent = new Intent(action);
                    intent.putExtra("fid", msg.getUid());
                    intent.putExtra("result", "2");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });

        }


        /**
         * Caches the four views of an inflated row.
         */
        class ViewHolder {

            ImageView avator;
            TextView name;
            TextView reason;
            Button indicator;

        }

    }


}

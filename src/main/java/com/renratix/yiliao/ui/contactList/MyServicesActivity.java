/*
 * Shows the current user's service contacts fetched from the server, with pull-to-refresh.
 * onCreate binds the views, then wires the listeners, then starts the first load through
 * getContactList, and the refresh gesture calls that same method again. A successful response
 * replaces contactList, re-initialises the EaseContactList widget and posts a save of the list
 * through YiLiaoHelper. Tapping a row opens ServicePerInfoActivity for that contact, and the intro
 * row opens IntroInfoActivity. Each handled outcome of a fetch (success, server error code,
 * request error or no connection) stops the refresh spinner.
 */
package com.renratix.yiliao.ui.contactList;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.domain.User;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.renratix.yiliao.widget.contactList.EaseContactList;
import com.renratix.yiliao.widget.listener.SwpipeListViewOnScrollListener;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyServicesActivity extends BaseActivity {
    private List<User> contactList;
    private String TAG = MyServicesActivity.class.getSimpleName();
    private Context mContext;
    private EaseContactList list_myservices;
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_services);
        // The order matters: initListener attaches to the listView and swipeRefreshLayout fields
        // that initView fills, and initData runs last so that the first fetch can already stop the
        // spinner.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        mContext = this;
        list_myservices = (EaseContactList) findViewById(R.id.list_myservices);
        // The click and scroll listeners are attached to this inner ListView, not to the
        // EaseContactList wrapper.
        listView = list_myservices.getListView();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.contact_swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);//加载效果指示器静态资源
    }

    private void initListener() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the adapter that list_myservices.init builds holding User
                // objects.
                User user = (User) listView.getItemAtPosition(position);
                String uid = user.getUid();
                Intent intent = new Intent(mContext, ServicePerInfoActivity.class);
                // The uid travels as the "fid" extra, which ServicePerInfoActivity reads to choose
                // whose profile to load.
                intent.putExtra("fid", uid);
                startActivity(intent);
            }
        });
        findViewById(R.id.rl_intro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, IntroInfoActivity.class));
            }
        });
        //------------------------------------SwipeRefreshLayout--------------------------------------

        listView.setOnScrollListener(new SwpipeListViewOnScrollListener(swipeRefreshLayout, new AbsListView.OnScrollListener() {
            // Both inner callbacks are empty, so any scroll handling comes only from the
            // SwpipeListViewOnScrollListener wrapper, which is given swipeRefreshLayout.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        }));

        // A pull runs the full fetch again, and the result replaces the list rather than adding to
        // it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getContactList();
            }
        });
    }

    private void initData() {
        getContactList();
    }

    /**
     * 获取服务商联系人列表
     */
    private void getContactList() {
        // The list is created lazily so that the field is non-null before the first response
        // arrives; a successful response later replaces it with the parsed list.
        if (contactList == null) {
            contactList = new ArrayList<User>();
        }
        // Only the disconnected case acts: it shows a toast, stops the spinner and returns before
        // any request is built.
        if (EaseCommonUtils.isNetWorkConnected(this)) {
        } else {
            showMyToast(mContext, "请检查网络");
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
        // A GET to SERVICES_URL on the shared Volley queue, whose listeners Volley delivers on the
        // main thread, so they can update views directly.
        VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.SERVICES_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                YLog.e(TAG, s);
                JSONObject json = JSONObject.parseObject(s);
                // The response JSON carries code, msg and data. Any code other than 10000 shows
                // msg as a toast and leaves the current list on screen.
                int code = json.getInteger("code");
                String msg = json.getString("msg");
                if (code != 10000) {
                    showMyToast(mContext, msg);
                    swipeRefreshLayout.setRefreshing(false);
                } else {


                    final List<User> list = JSON.parseArray(json.getString("data"), User.class);
                    //save contactlist
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            // A Handler created on this thread posts the save, so it runs after
                            // this callback returns and after the widget has been refreshed. A
                            // null parse result is not saved.
                            if (list != null) {
                                YiLiaoHelper.getInstance().saveContactList(list);
                            }
                        }
                    });
                    contactList = list;
                    // The widget is rebuilt from the newly parsed list on every successful fetch.
                    list_myservices.init(contactList, true);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The error path hides any BaseActivity progress dialog, stops the spinner and
                // shows the no_net string.
                dismissProgress();
                swipeRefreshLayout.setRefreshing(false);
                showMyToast(mContext, getResources().getString(R.string.no_net));
            }
        }));

    }
}

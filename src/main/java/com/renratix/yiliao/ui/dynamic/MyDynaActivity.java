/*
 * Shows one user's posts in a list, with a header holding that user's avatar, background and
 * nickname; the user id comes from the "uid" extra and defaults to the signed-in user. For the
 * signed-in user, onCreate first shows the posts cached in MyDynaDao. When online, getCurUserInfo
 * then loads the profile, and its success handler resets page and calls preViewData, which
 * requests posts ten at a time. Page 1 replaces the list and later pages append to it. A pull-down
 * refresh sets page back to 0, and scrolling to the bottom asks for the next page. The methods
 * share page, mydynaList, mAdapter and the header views, and the header views are inflated again
 * several times, so head, bg and tvName always refer to the latest header.
 */
package com.renratix.yiliao.ui.dynamic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.adapter.DynaSiglListAdapter;
import com.renratix.yiliao.db.MyDynaDao;
import com.renratix.yiliao.db.UserInfoDao;
import com.renratix.yiliao.domain.DynamicObj;
import com.renratix.yiliao.domain.User;
import com.renratix.yiliao.domain.UserInfo;
import com.renratix.yiliao.refrshlistview.OnRefreshListener;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.ui.UserInfoActivity;
import com.renratix.yiliao.ui.chat.EaseShowBigImageActivity;
import com.renratix.yiliao.utils.Md5;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.utils.chat.UserUtils;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.RequestHelper;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 类说明 我的动态 Comments: 带个参数的 哪个人的动态
 */
public class MyDynaActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener {

    /**
     * Set to true by a tap on the avatar; once true, iniData no longer starts the profile and post
     * requests.
     */
    boolean isAlwaysDyna = false;
    private String TAG = "MyDynaActivity";
    /**
     * Id of the user whose posts are shown; each branch that picks between the local cache and the
     * network compares it with the signed-in user's uid.
     */
    private String uid = "";// 传进来的 用户id

    private ImageView head;// 头像
    private ImageView bg;// 背景
    private TextView tvName;// 用户名
    /**
     * Profile of the viewed user: it is parsed from the server in getCurUserInfo, or read from
     * preferences for the signed-in user, and the network handlers pass it to the adapter and the
     * header.
     */
    private UserInfo uInfo;// 当前用户的用户信息
    private ListView myListView;
    private DynaSiglListAdapter mAdapter;
    /**
     * Backing list of the adapter; ListView position i maps to index i-1 because the header takes
     * position 0, and a single item with an empty id means there is nothing to show.
     */
    private List<DynamicObj> mydynaList;// 解析数据使用
    private TextView tvTitle;
    private ProgressBar pb;
    private LayoutInflater inflater;
    private RelativeLayout mydy_rl_title;
    private Context mContext;
    private View headerView;
    private RequestHelper requestHelper;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View footerView;
    /**
     * Measured height of the footer; it is used as a negative top padding so the footer stays
     * hidden until a load is running.
     */
    private int footerViewHeight;
    /**
     * Written by onScroll and read by onScrollStateChanged to decide whether a stopped scroll
     * should load more.
     */
    private boolean isScrollToBottom;
    private boolean isScrollToTop;
    /**
     * Guards against starting a second bottom load; hideFooterView sets it back to false when a
     * response or error arrives.
     */
    private boolean isLoadingMore = false;
    /**
     * Number of the last page requested; preViewData adds one before sending, so 0 means the next
     * request asks for page 1.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_dyna);
        YLog.e(TAG, "onCreate-->");
        initWidget();
        // initWidget must run first because it creates mydynaList; only then can the list be
        // cleared before iniData fills it.
        page = 0;
        mydynaList.clear();
        iniData();
    }

    private void initWidget() {
        mContext = this;
        // Falls back to the signed-in user's name when the intent extras have no "uid" key.
        uid = getIntent().getExtras().getString("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        requestHelper = new RequestHelper();
        mydynaList = new ArrayList<DynamicObj>();
        footerView = inflater.inflate(R.layout.listview_footer, null, false);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mydynamic_swipe_layout);
        // 顶部刷新的样式
        swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
        pb = (ProgressBar) findViewById(R.id.mydynamic_pb);
        // The progress bar stays visible while another user's posts load; for the signed-in user
        // it is hidden at once because cached data is shown straight away.
        pb.setVisibility(View.VISIBLE);
        UserInfo userInfo = PreferenceManager.getInstance().getSharedKeyUinfo();
        if (userInfo != null && uid.equals(userInfo.getUid())) {
            pb.setVisibility(View.GONE);
        }

        myListView = (ListView) findViewById(R.id.mydyna_lisv);
        tvTitle = (TextView) findViewById(R.id.mydyna_title);
        mydy_rl_title = (RelativeLayout) findViewById(R.id.mydy_rl_title);

        // setHeaderData first fills the header from the signed-in user's stored profile;
        // setVerDataGone later replaces this with the viewed user's data.
        headerView = View.inflate(mContext, R.layout.dyna_header, null);
        bg = (ImageView) headerView.findViewById(R.id.dynamic_header_bgimg);
        head = (ImageView) headerView.findViewById(R.id.dynamic_header_head);
        tvName = (TextView) headerView.findViewById(R.id.dynamic_header_nickname);
        setHeaderData();
        myListView.addHeaderView(headerView);

        // The wrapper does all the scroll work and forwards onScroll to the empty inner listener
        // it holds.
        myListView
                .setOnScrollListener(new SwpipeListViewOnScrollListener(swipeRefreshLayout, new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int i) {
                    }

                    @Override
                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                    }
                }));

        // 顶部刷新事件
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once; page goes back to 0, so preViewData requests
                // page 1, and the page-1 branch of its response replaces the whole list.
                swipeRefreshLayout.setRefreshing(false);
                page = 0;
                preViewData();
            }
        });

        page = 0;
        if (mydynaList != null) {
            mydynaList.clear();
        }

        mydy_rl_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isFastDoubleClick()) {
                    if (null != myListView && myListView.getAdapter().getCount() > 0) {
                    }
                }
            }
        });

        // 底部加载其他监听
        initFooterView();
        // The listener opens a single post with its id, author id and the object itself; the next
        // post's id is passed as well when one exists.
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                YLog.e(TAG, "nextdid=========i=" + i);

                // The header sits at position 0, so position 1 is mydynaList[0]; with 3 posts, i=3
                // opens the last post and sends no nextdid or stime.
                if (i > 0 && i <= mydynaList.size()) {
                    Intent intent = new Intent(mContext, DynaSignleRevActivity.class);
                    intent.putExtra("did", mydynaList.get(i - 1).getId());
                    intent.putExtra("auid", mydynaList.get(i - 1).getUid());
                    intent.putExtra("dyna", (Serializable) mydynaList.get(i - 1));
                    if (i < mydynaList.size()) {
                        intent.putExtra("nextdid", mydynaList.get(i).getId());
                        intent.putExtra("stime", mydynaList.get(i - 1).getShow_time());
                    }
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Reads the signed-in user's profile from preferences, whatever the value of uid; an empty
     * avatar or background URL loads the bundled default drawable.
     */
    private void setHeaderData() {
        UserInfo tInfo = PreferenceManager.getInstance().getSharedKeyUinfo();
        if (!TextUtils.isEmpty(tInfo.getHeadImg().getMiddle())) {
            Picasso.with(mContext).load(tInfo.getHeadImg().getMiddle()).placeholder(R.drawable.avator_default)
                    .error(R.drawable.avator_default).into(head);
        } else {
            Picasso.with(mContext).load(R.drawable.avator_default).into(head);
        }
        if (!TextUtils.isEmpty(tInfo.getBackground_img())) {
            Picasso.with(mContext).load(tInfo.getBackground_img()).placeholder(R.drawable.uinfo_back)
                    .error(R.drawable.uinfo_back).into(bg);
        } else {
            Picasso.with(mContext).load(R.drawable.uinfo_back).into(bg);
        }

        tvName.setText(tInfo.getNickname());
        // This listener only lasts until setVerDataGone or onResume sets the activity itself as
        // the head's click listener.
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAlwaysDyna = true;
                page = 0;
                User user = null;
                if (uid.equals(YiLiaoHelper.getInstance().getCurrentUsernName())) {
                    uInfo = PreferenceManager.getInstance().getSharedKeyUinfo();
                } else {
                    user = UserUtils.getUser(uid);
                }
                if (uInfo == null && null == user) {
                    showMyToast(MyDynaActivity.this, getResources().getString(R.string.no_net));
                } else {
                    Intent intent = new Intent(MyDynaActivity.this, EaseShowBigImageActivity.class);
                    // Passes the local file when the full-size image is already cached; otherwise
                    // it passes the remote path and its md5 so the viewer can download it.
                    File file = new File(EaseShowBigImageActivity.getLocalFilePath(uInfo.getHeadImg().getBig()));
                    if (file.exists()) {
                        Uri uri = Uri.fromFile(file);
                        intent.putExtra("uri", uri);
                    } else {
                        // The local full size pic does not exist yet.
                        // ShowBigImage needs to download it from the server
                        // first
                        intent.putExtra("secret", Md5.md5(uInfo.getHeadImg().getBig()));// 用户图片md5加密
                        intent.putExtra("remotepath", uInfo.getHeadImg().getBig());
                    }
                    startActivity(intent);

                }

            }
        });

    }

    @Override
    public void onLoadingMore() {
        // Called by the scroll listener at either end of the list; it always asks for the page
        // after the current value of page.
        preViewData();
    }

    @Override
    public void onDownPullRefresh() {

    }

    /**
     * Runs on every return to the screen. For the signed-in user it reloads the cached posts and
     * rebuilds the header. For another user it only handles the offline case.
     */
    @Override
    protected void onResume() {
        YLog.e(TAG, "onResume-->");
        super.onResume();
        UserInfo user = PreferenceManager.getInstance().getSharedKeyUinfo();
        if (uid.equals(user.getUid())) {
            List<DynamicObj> list = MyDynaDao.getInstance().getDynaList();
            if (mydynaList == null) {
                mydynaList = new ArrayList<DynamicObj>();
            }
            if (list.size() > 0) {
                // The list returned by the DAO becomes the backing list itself, so later addAll
                // calls write into that object.
                mydynaList = list;
                mAdapter.refresh(mydynaList);
                // The header is removed and inflated again so that head, bg and tvName point at
                // fresh views; setVerDataGone below fills them in from the stored profile.
                myListView.removeHeaderView(headerView);
                headerView = View.inflate(mContext, R.layout.dyna_header, null);
                bg = (ImageView) headerView.findViewById(R.id.dynamic_header_bgimg);
                head = (ImageView) headerView.findViewById(R.id.dynamic_header_head);
                tvName = (TextView) headerView.findViewById(R.id.dynamic_header_nickname);

                myListView.addHeaderView(headerView);
                UserInfo clUser = PreferenceManager.getInstance().getSharedKeyUinfo();
                String nickName = UserUtils.getUserNick(uid);
                tvTitle.setText(TextUtils.isEmpty(nickName) ? "我的动态" : nickName);
                if (uid.equals(clUser.getUid())) {
                    tvTitle.setText("我的动态");
                }
                tvTitle.setText("我的动态");
                setVerDataGone(clUser, null);
            } else {
                if (uInfo == null) {
                    uInfo = PreferenceManager.getInstance().getSharedKeyUinfo();
                }

                // With no cached posts, a single empty-id item is shown so that a row still
                // appears.
                DynamicObj dynamicObj = new DynamicObj();
                dynamicObj.setId("");// 没有数据也要显示出下面的条目
                mydynaList.clear();
                mydynaList.add(dynamicObj);
                // If no adapter exists yet, one is created around the empty-id list and a new
                // header is added; otherwise the adapter is refreshed and the header is removed.
                if (mAdapter == null) {
                    notifyMyListView(mydynaList, uInfo, true);
                    myListView.removeHeaderView(headerView);
                    headerView = View.inflate(mContext, R.layout.dyna_header, null);
                    bg = (ImageView) headerView.findViewById(R.id.dynamic_header_bgimg);
                    head = (ImageView) headerView.findViewById(R.id.dynamic_header_head);
                    tvName = (TextView) headerView.findViewById(R.id.dynamic_header_nickname);
                    myListView.addHeaderView(headerView);
                } else {
                    mAdapter.refresh(mydynaList);

                    myListView.removeHeaderView(headerView);
                }
            }
        } else {
            // When offline and viewing someone else, the progress bar is hidden and the no-network
            // message is shown, because no request will answer.
            if (!isConnectNet()) {
                // 说明网络不顺 咋办
                UserInfo userInfo = PreferenceManager.getInstance().getSharedKeyUinfo();
                if (!uid.equals(userInfo.getUid())) {
                    pb.setVisibility(View.GONE);
                    showMyToast(this, getResources().getString(R.string.no_net));
                }
            }

        }
        // The header views may have been replaced above, so the activity is set again as the click
        // listener of head and bg.
        myListView.setFocusable(false);
        head.setOnClickListener(this);
        bg.setOnClickListener(this);
    }

    /**
     * Sets the title and the first list before any network call. The signed-in user gets cached
     * posts, or a single empty-id item. Another user gets an empty list and a header built from
     * locally known user data. The profile request follows when the device is online.
     */
    private void iniData() {
        UserInfo clUser = PreferenceManager.getInstance().getSharedKeyUinfo();
        String nickName = UserUtils.getUserNick(uid);
        tvTitle.setText(TextUtils.isEmpty(nickName) ? "我的动态" : nickName);
        if (uid.equals(clUser.getUid())) {
            tvTitle.setText("我的动态");
            // 查询当前用户本地是否有我的动态数据

            mydynaList = MyDynaDao.getInstance().getDynaList();
            YLog.e(TAG, "本地数据列表长度=" + mydynaList.size());

            // Both branches build the adapter through notifyMyListView; the empty case first adds
            // the empty-id item so that a row still shows.
            if (mydynaList == null || mydynaList.size() == 0) {
                if (mydynaList == null) {
                    mydynaList = new ArrayList<DynamicObj>();
                }
                DynamicObj dynamicObj = new DynamicObj();
                dynamicObj.setId("");// 没有数据也要显示出下面的条目
                mydynaList.add(dynamicObj);
                notifyMyListView(mydynaList, clUser, true);
            } else {
                notifyMyListView(mydynaList, clUser, true);
            }

            setVerDataGone(clUser, null);
        } else {
            // For another user the header is rebuilt, and the adapter starts from a new empty list
            // until preViewData's response fills it.
            myListView.removeHeaderView(headerView);
            headerView = View.inflate(mContext, R.layout.dyna_header, null);
            bg = (ImageView) headerView.findViewById(R.id.dynamic_header_bgimg);
            head = (ImageView) headerView.findViewById(R.id.dynamic_header_head);
            tvName = (TextView) headerView.findViewById(R.id.dynamic_header_nickname);
            myListView.addHeaderView(headerView);
            mydynaList = new ArrayList<DynamicObj>();
            notifyMyListView(mydynaList, clUser, true);

            User user = UserUtils.getUser(uid);

            clUser = UserUtils.getUserInfo(uid);

            // setVerDataGone uses the UserInfo when it is not empty, and falls back to the User
            // otherwise.
            setVerDataGone(clUser, user);
        }

        if (isConnectNet() && !isAlwaysDyna) {
            getCurUserInfo();
        }
    }

    /**
     * Sends a GET with size 10, the next page number, the signed-in user as uid and the viewed
     * user as fid. For example, after a refresh page is 0, so this request asks for page 1 and the
     * next one for page 2.
     */
    private void preViewData() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("size", "10"));
        params.add(new BasicNameValuePair("page", "" + (++page)));
        params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
        params.add(new BasicNameValuePair("fid", uid));
        VolleyQueueController.getInstance(mContext).getRuquestQueue()
                .add(requestHelper.GetRequest(InterfaceUrl.USERDYNAMIC_URL, params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            pb.setVisibility(View.GONE);
                            YLog.e(TAG, "个人dynamic lisv=" + result);
                            JSONObject resJson = JSON.parseObject(result);
                            int code = resJson.getInteger("code");
                            String msg = resJson.getString("msg");
                            // Only code 10000 is read as success, and its "data" is parsed as an
                            // array of posts.
                            if (code == 10000) {
                                // 加载我的数据
                                String dataString = resJson.getString("data");
                                List<DynamicObj> dJson = JSON.parseArray(dataString, DynamicObj.class);
                                YLog.e(TAG, "dJson.size=" + (dJson == null ? 0 : dJson.size()));
                                // Page 1 replaces everything. An empty result leaves only the
                                // empty-id item, and the return also skips hideFooterView and
                                // setRefreshing(false) at the end of this handler.
                                if (page == 1) {// 第一次进来刷新所有的数据
                                    if (dJson == null || dJson.size() == 0) {
                                        DynamicObj dObj = new DynamicObj();
                                        dObj.setId("");// 没有数据也要显示出下面的条目
                                        mydynaList.clear();
                                        mydynaList.add(dObj);
                                        notifyMyListView(mydynaList, uInfo, true);
                                        myListView.removeHeaderView(headerView);
                                        return;
                                    } else {
                                        mydynaList.clear();
                                        mydynaList.addAll(dJson);
                                        UserInfo uInfoActivity = PreferenceManager.getInstance().getSharedKeyUinfo();
                                        if (uid.equals(uInfoActivity.getUid())) {
                                            // Only the signed-in user's posts are written to the
                                            // local store: with false for the first page and true
                                            // for later pages.
                                            MyDynaDao.getInstance().saveMyDynaList(mydynaList, false);
                                        }
                                        notifyMyListView(mydynaList, uInfo, true);
                                        myListView.removeHeaderView(headerView);
                                        // After a full replacement the header is inflated again
                                        // and re-added, and setVerDataGone then fills it and
                                        // refreshes the adapter.
                                        headerView = View.inflate(mContext, R.layout.dyna_header, null);
                                        bg = (ImageView) headerView.findViewById(R.id.dynamic_header_bgimg);
                                        head = (ImageView) headerView.findViewById(R.id.dynamic_header_head);
                                        tvName = (TextView) headerView.findViewById(R.id.dynamic_header_nickname);
                                        myListView.addHeaderView(headerView);
                                        setVerDataGone(uInfo, null);
                                    }
                                } else {// 否则就是补充显示数据
                                    if (dJson == null || dJson.size() == 0) {
                                        YLog.e(TAG, "没有数据了 djson=" + dJson);
                                    } else {
                                        // 当有新数据 有去存进去我的数据库
                                        UserInfo uInfoActivity = PreferenceManager.getInstance().getSharedKeyUinfo();
                                        // New posts are appended to the end of the list, and the
                                        // whole list, not just the new page, is given to
                                        // saveMyDynaList.
                                        mydynaList.addAll(dJson);
                                        // 添加进本地数据库
                                        if (uid.equals(uInfoActivity.getUid())) {
                                            MyDynaDao.getInstance().saveMyDynaList(mydynaList, true);
                                        }

                                    }
                                    setVerDataGone(uInfo, null);
                                }
                            } else {
                                // When a code other than 10000 comes back on the first page, the
                                // list is replaced by a placeholder so the empty row still shows.
                                if (page == 1) {
                                    // 显示改一个条目就好 假如没有数据的话
                                    DynamicObj dObj = new DynamicObj();
                                    // Any other code on page 1 also leaves only the empty-id item;
                                    // on later pages it is just logged, and the posts already
                                    // shown stay.
                                    dObj.setId("");// 没有数据也要显示出下面的条目
                                    mydynaList.clear();
                                    mydynaList.add(dObj);
                                    notifyMyListView(mydynaList, uInfo, true);
                                    myListView.removeHeaderView(headerView);
                                    setUserInfo(true);
                                }
                                YLog.e(TAG, "没有数据了 返回值 code=" + code);
                            }
                        } catch (Exception ex) {
                            // A parse failure is only logged; control still reaches the footer and
                            // spinner reset below, so a later scroll can load again.
                            YLog.e(TAG, "ex=" + ex.toString());
                        }
                        hideFooterView();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network error the footer, spinner and progress bar are all cleared
                        // before the no-network message is shown.
                        hideFooterView();
                        swipeRefreshLayout.setRefreshing(false);
                        pb.setVisibility(View.GONE);
                        showMyToast(mContext, mContext.getResources().getString(R.string.no_net));
                    }
                }));
    }

    /**
     * The argument is not read; the header is always filled from the uInfo field.
     */
    private void setUserInfo(boolean isHaveData) {
        setVerDataGone(uInfo, null);
    }

    /**
     * uInfo must not be null. user is only read when uInfo is empty, so it must not be null in
     * that case. The adapter is refreshed only when the first post has a real id, so a list
     * holding only the empty-id item is left as it is. The click listeners are set again at the
     * end because the header views may be new.
     */
    public void setVerDataGone(UserInfo uInfo, User user) {
        if (!uInfo.isEmpty()) {
            tvName.setText(Validator.isEmpty(uInfo.getNickname()) ? "" : uInfo.getNickname());
            if (!Validator.isEmpty(uInfo.getHeadImg().getMiddle())) {
                Picasso.with(mContext).load(uInfo.getHeadImg().getMiddle()).placeholder(R.drawable.avator_default).error(R.drawable.avator_default)
                        .into(head);
            } else {
                Picasso.with(mContext).load(R.drawable.avator_default).into(head);
            }
            if (!Validator.isEmpty(uInfo.getBackground_img())) {
                Picasso.with(mContext).load(uInfo.getBackground_img()).placeholder(R.drawable.uinfo_back).error(R.drawable.uinfo_back)
                        .into(bg);
            } else {
                Picasso.with(mContext).load(R.drawable.uinfo_back).into(bg);
            }
        } else {
            if (!user.isEmpty()) {
                tvName.setText(Validator.isEmpty(user.getNickname()) ? "" : user.getNickname());
                if (!Validator.isEmpty(user.getHeadimg().getMiddle())) {
                    Picasso.with(mContext).load(user.getHeadimg().getMiddle()).placeholder(R.drawable.avator_default).error(R.drawable.avator_default).into(head);
                } else {
                    Picasso.with(mContext).load(R.drawable.avator_default).into(head);
                }
            }

        }
        if (mydynaList.size() > 0 && !TextUtils.isEmpty(mydynaList.get(0).getId())) {
            mAdapter.refresh(mydynaList);
        }
        myListView.setFocusable(false);
        head.setOnClickListener(this);
        bg.setOnClickListener(this);
    }

    /**
     * The first call creates the adapter. A new adapter is also built whenever it holds exactly
     * one item and mlist starts with an empty id; for example, a first call with only the empty-id
     * item builds the adapter twice. The adapter is refreshed when isRef is set.
     */
    private void notifyMyListView(List<DynamicObj> mlist, UserInfo userInfo, boolean isRef) {
        if (mAdapter == null) {
            mAdapter = new DynaSiglListAdapter(mContext, mlist, headerView, userInfo);
            myListView.setAdapter(mAdapter);
        }
        if (mAdapter.getCount() == 1 && mlist.get(0).getId().equals("")) {
            mAdapter = new DynaSiglListAdapter(mContext, mlist, headerView, userInfo);
            myListView.setAdapter(mAdapter);
        }

        if (isRef) {
            mAdapter.refresh(mlist);
        }
    }

    /**
     * 获取所查看用户的数据
     */
    private void getCurUserInfo() {
        // Sends the signed-in user as uid and the viewed user as fid.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
        params.add(new BasicNameValuePair("fid", uid));
        VolleyQueueController.getInstance(mContext).getRuquestQueue()
                .add(requestHelper.GetRequest(InterfaceUrl.USER_URL, params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        JSONObject resJson = JSON.parseObject(result);
                        int code = resJson.getInteger("code");
                        String msg = resJson.getString("msg");
                        // Success needs code 10000 and non-empty data. The profile is then saved
                        // locally, the title becomes the remark, or the nickname when the remark
                        // is empty, and the post list is reloaded from page 1.
                        if (code == 10000 && !resJson.getString("data").equals("")) {
                            uInfo = JSON.parseObject(resJson.getString("data"), UserInfo.class);
                            if (uInfo != null) {
                                UserInfoDao.getInstance().saveUserInfo(uInfo);
                            }
                            // 当用户信息更新成功后 向服务器请求最新动态条目
                            if (uInfo.getUid().equals(YiLiaoHelper.getInstance().getCurrentUsernName())) {
                                tvTitle.setText("我的动态");
                            } else {
                                tvTitle.setText(Validator.isEmpty(uInfo.getRemark()) ? uInfo.getNickname() : uInfo.getRemark());
                            }
                            // Page is reset here so that the chained preViewData call fetches page
                            // 1 and replaces the list.
                            page = 0;
                            preViewData();
                        } else {
                            // A failed lookup shows the server's message and closes the screen.
                            showMyToast(mContext, msg);
                            finish();
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network error no post request is started; only the progress bar is
                        // hidden and the no-network message is shown.
                        pb.setVisibility(View.GONE);
                        showMyToast(mContext, mContext.getResources().getString(R.string.no_net));
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        // Only the avatar id has a case. The signed-in user's avatar opens the large image viewer;
        // another user's avatar opens that user's profile screen with their id as fid.
        switch (v.getId()) {
            case R.id.dynamic_header_head: {
                isAlwaysDyna = true;
                page = 0;
                // For the signed-in user the profile comes from preferences; without it, the
                // no-network message is shown instead.
                if (uid.equals(YiLiaoHelper.getInstance().getCurrentUsernName())) {
                    uInfo = PreferenceManager.getInstance().getSharedKeyUinfo();

                    if (uInfo != null) {
                        Intent intent = new Intent(MyDynaActivity.this, EaseShowBigImageActivity.class);
                        File file = new File(EaseShowBigImageActivity.getLocalFilePath(uInfo.getHeadImg().getBig()));
                        if (file.exists()) {
                            Uri uri = Uri.fromFile(file);
                            intent.putExtra("uri", uri);
                        } else {
                            // The local full size pic does not exist yet.
                            // ShowBigImage needs to download it from the server
                            // first
                            intent.putExtra("secret", Md5.md5(uInfo.getHeadImg().getBig()));// 用户图片md5加密
                            intent.putExtra("remotepath", uInfo.getHeadImg().getBig());
                        }
                        startActivity(intent);
                    } else {
                        showMyToast(MyDynaActivity.this, getResources().getString(R.string.no_net));
                    }

                } else {
                    if (!TextUtils.isEmpty(uid)) {
                        Intent intent = new Intent(MyDynaActivity.this, UserInfoActivity.class);
                        intent.putExtra("fid", uid);
                        startActivity(intent);
                    }
                }
                break;
            }
        }
    }

    /**
     * 初始化底部view 用于请求其他信息
     */
    private void initFooterView() {
        // measure(0, 0) measures with an unspecified size to get the footer's natural height; a
        // negative top padding of that height then hides it inside the list.
        footerView = View.inflate(mContext, R.layout.listview_footer, null);
        footerView.measure(0, 0);
        footerViewHeight = footerView.getMeasuredHeight();
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        myListView.addFooterView(footerView);
    }

    /**
     * 隐藏底部高度
     */
    public void hideFooterView() {
        // Hides the footer again and clears isLoadingMore so the next scroll to the bottom can
        // start a load.
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        isLoadingMore = false;
    }

    /**
     * Wraps another scroll listener. It turns the swipe refresh on only when the list is at its
     * very top, records whether the bottom or the top was reached, and starts a load when
     * scrolling stops or flings.
     */
    class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {
        private SwipeRefreshLayout mSwipeView;
        private AbsListView.OnScrollListener mOnScrollListener;

        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
            mSwipeView = swipeView;
        }

        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView, AbsListView.OnScrollListener onScrollListener) {
            mSwipeView = swipeView;
            mOnScrollListener = onScrollListener;
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // At the bottom, the footer is shown and the list scrolls to its end before loading.
            // At the top, the swipe spinner is shown and onLoadingMore runs too, which asks for
            // the next page number rather than page 1. When offline, both paths hide the footer
            // and show a message.
            if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
                if (isScrollToBottom && !isLoadingMore) {
                    // 可以上拉了
                    isLoadingMore = true;
                    footerView.setPadding(0, 0, 0, 0);// 显示
                    myListView.setSelection(myListView.getCount());
                    if (isConnectNet()) {
                        onLoadingMore();
                    } else {
                        hideFooterView();
                        showMyToast(mContext, getResources().getString(R.string.no_net));
                    }
                } else if (isScrollToTop && !isLoadingMore) {
                    swipeRefreshLayout.setRefreshing(true);
                    if (isConnectNet()) {
                        onLoadingMore();
                    } else {
                        hideFooterView();
                        showMyToast(mContext, getResources().getString(R.string.no_net));
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The swipe layout is enabled only when item 0 is first and its view touches the top
            // (or no view is found), so pulling in the middle of the list scrolls the list instead
            // of refreshing.
            View firstView = absListView.getChildAt(firstVisibleItem);

            if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                mSwipeView.setEnabled(true);
            } else {
                mSwipeView.setEnabled(false);
            }

            if (mOnScrollListener != null) {
                mOnScrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            // totalItemCount includes the header and footer; for example, with a header, 10 posts
            // and a footer the total is 12, and last visible position 11 marks the bottom.
            if (myListView.getLastVisiblePosition() == (totalItemCount - 1)) {
                isScrollToBottom = true;
                isScrollToTop = false;
            } else if (myListView.getFirstVisiblePosition() == (firstVisibleItem - 1)) {
                isScrollToBottom = false;
                isScrollToTop = true;
            } else {
                isScrollToBottom = false;
                isScrollToTop = false;
            }
        }
    }
}

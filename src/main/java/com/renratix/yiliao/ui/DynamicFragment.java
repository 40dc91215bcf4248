/*
 * Shows the signed-in user's feed of posts in a pull-to-refresh ListView, under a header with the
 * user's avatar, cover image and nickname, with a footer that appears while the next page loads
 * and a bar for commenting on a post. preViewData fetches a page with Volley and writes it into
 * the DynaDao store. The list is then re-read from that store and handed to DynamicAdapter, so
 * after a load the screen holds the cached pages rather than only the last response. setUpView
 * wires the listeners, draws the cache, registers a receiver and fetches page 1, and onResume
 * redraws from the cache each time the fragment returns. The scroll listener, the response
 * callbacks and hideFooterView share pageNum, isLoadingMore and the scroll-edge flags to decide
 * when another page is requested, while an add menu and a cover-change prompt dim the activity
 * window while open.
 */
package com.renratix.yiliao.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.Constant;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.adapter.DynamicAdapter;
import com.renratix.yiliao.commbasepro.utils.ConstUtils;
import com.renratix.yiliao.db.DynaDao;
import com.renratix.yiliao.domain.DynaComment;
import com.renratix.yiliao.domain.DynamicObj;
import com.renratix.yiliao.domain.UserInfo;
import com.renratix.yiliao.refrshlistview.OnRefreshListener;
import com.renratix.yiliao.ui.dynamic.DynaAddBloodActivity;
import com.renratix.yiliao.ui.dynamic.DynaSetBackActivity;
import com.renratix.yiliao.ui.dynamic.MyDynaActivity;
import com.renratix.yiliao.ui.dynamic.publish.PublishActivity;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.utils.base64.BASE64;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.RequestHelper;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.renratix.yiliao.widget.LineEditView;
import com.easemob.easeui.ui.EaseBaseFragment;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DynamicFragment extends EaseBaseFragment implements OnClickListener,
        OnRefreshListener {
    private String TAG = "DynamicFragment";
    public ListView lisv_dynamic;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LayoutInflater inflater = null;
    private Context mContext;
    private View dynView, headerView, footerView;
    private DynamicAdapter mListAdapter;
    private RequestHelper requestHelper;
    /**
     * pageNum is the last page requested and starts at 1. onLoadingMore raises it before a
     * request, and the response handlers lower it again when that page comes back empty or fails,
     * so the next scroll asks for the same page. footerViewHeight is the footer's measured height,
     * used to hide the footer with negative padding.
     */
    private int pageNum = 1 , footerViewHeight;
    /**
     * isHaveHeader keeps the header from being added to the ListView twice. isLoadingMore blocks a
     * second page request until hideFooterView clears it. The two scroll flags are written by
     * onScroll and read by onScrollStateChanged.
     */
    private boolean isHaveHeader = false, isLoadingMore = false , isScrollToBottom, isScrollToTop;
    private List<DynamicObj> dynaList;
    private RelativeLayout dynamic_rl_title, butnAdd, rlaySendBlock;
    private ProgressDialog proDialog;
    private Dialog dialog;
    public Dialog dialog_del;
    private ImageView bg, head, cancelImg;
    private ProgressBar pb;
    private TextView tvName;
    private TextView butnSend;
    private LineEditView editContent;
    /**
     * Static, so every instance of this fragment shares one click time; the title double-tap and
     * the send button both feed it through isFastDoubleClick.
     */
    protected static long lastClickTime;
    public UserInfo usinfo;
    /**
     * When isRectRev is true a comment is sent with an empty fid; otherwise isRectUid is sent as
     * fid. Both are public, so code outside this class can switch the reply target before sendRev
     * runs.
     */
    public boolean isRectRev = true;
    public String isRectUid = "";
    /**
     * mPopupWindow holds the add menu shown under butnAdd, while popupWindow below holds the
     * cover-change prompt; each has its own dismiss path.
     */
    public PopupWindow mPopupWindow;
    boolean isAlwaysDyna = false;
    private View viewsharePopuView;
    private DisplayMetrics dm;
    private PopupWindow popupWindow;
    BASE64 base64;

    /**
     * Registered in initBroadcast and unregistered in onDestroy only when non-null.
     */
    DynaBroadcastReceiver myReceiver;
    int mShowMorePopupWindowWidth;
    int mShowMorePopupWindowHeight;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflaters, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Kept for later inflation until initView replaces it with the activity's inflater
        // service. The layout is inflated with attach set to false because the fragment manager
        // attaches the returned view itself.
        inflater = inflaters;
        dynView = inflater.inflate(R.layout.fragment_dynamic, container, false);
        return dynView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDownPullRefresh() {
    }

    @Override
    public void onLoadingMore() {
        // The pre-increment makes the request ask for the page after the current one: pageNum 1
        // becomes 2 and page 2 is fetched.
        preViewData(++pageNum, true);
    }

    private void initFooterView() {
        footerView = View.inflate(getContext(),R.layout.listview_footer,null);
        // measure(0,0) passes unspecified specs, so the footer reports its natural height before
        // layout. That height becomes a negative top padding, which pulls the footer up by its
        // full height and hides it; a 60 px footer gets padding -60.
        footerView.measure(0,0);
        footerViewHeight = footerView.getMeasuredHeight();
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        lisv_dynamic.addFooterView(footerView);
    }

    /**
     * Hides the footer the same way initFooterView does and clears isLoadingMore, which lets the
     * scroll listener start the next page load. Every branch of the page response and its error
     * handler calls this.
     */
    public void hideFooterView() {
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        isLoadingMore = false;
    }

    @Override
    protected void initView() {
        base64 = new BASE64();
        mContext = getActivity();
        // initView reads views out of dynView, so onCreateView must have run first. mContext is
        // the host activity and is used for the popups, dialogs and broadcasts below.
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        requestHelper = new RequestHelper();

        dynaList = new ArrayList<DynamicObj>();
        swipeRefreshLayout = (SwipeRefreshLayout)dynView.findViewById(R.id.dynamic_swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright,
                R.color.holo_green_light, R.color.holo_orange_light,
                R.color.holo_red_light);

        lisv_dynamic = (ListView) dynView.findViewById(R.id.dynamic_lisv);
        dynamic_rl_title = (RelativeLayout) dynView.findViewById(R.id.dynamic_rl_title);

        // The header is built here but attached to the ListView only later, in setVerDataGone or
        // setUserInfo, before the adapter is set.
        headerView = View.inflate(mContext, R.layout.dyna_header, null);
        bg = (ImageView) headerView.findViewById(R.id.dynamic_header_bgimg);
        head = (ImageView) headerView.findViewById(R.id.dynamic_header_head);
        tvName = (TextView) headerView.findViewById(R.id.dynamic_header_nickname);
        // cancelImg sits in the fragment layout, not the header; it is the icon that rotate spins
        // when the add menu opens and closes.
        cancelImg = (ImageView) dynView.findViewById(R.id.dyna_addimg);
        setHeaderData();

        butnAdd = (RelativeLayout) dynView.findViewById(R.id.dyna_add);
        pb = (ProgressBar) dynView.findViewById(R.id.dynamic_pb);
        pb.setVisibility(View.VISIBLE);
        usinfo = PreferenceManager.getInstance().getSharedKeyUinfo();

        rlaySendBlock = (RelativeLayout) dynView.findViewById(R.id.dynamic_send_rlay);
        butnSend = (TextView) dynView.findViewById(R.id.dynamic_send);
        editContent = (LineEditView) dynView.findViewById(R.id.dynamic_edit);
        butnSend.setOnClickListener(this);


        // The footer must exist before the scroll listener below can reveal it. The wrapper does
        // the load-more and swipe-enable work, while the inner listener passed to it has empty
        // bodies.
        initFooterView();
        // 监听listview滑动到 表头或者表尾
        lisv_dynamic.setOnScrollListener(new SwpipeListViewOnScrollListener(swipeRefreshLayout,
                new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    }
                }));


        // A manual pull resets paging to page 1 and reloads the header from preferences. The
        // spinner is switched off right away, and the response and error callbacks switch it off
        // again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                pageNum = 1 ;
                setHeaderData();
                preViewData(1, true);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        pb.setVisibility(View.GONE);

        PreferenceManager.getInstance().getSharedKeyUinfo().getBackground_img();
        rlaySendBlock.setVisibility(View.GONE);
        editContent.addTextChangedListener(textWatcher);
    }

    /**
     * Only the most recent dialog from commDialog is tracked, since each call replaces the dialog
     * field.
     */
    protected void dismissCommDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * @param titleStr     内容
     * @param listener     确定按钮监听
     * @param cancelOutSid 是否可以点外围区域 隐藏  true 可以 ， false 不可以
     */
    public void commDialog(String titleStr, OnClickListener listener, boolean cancelOutSid) {
        // Builds a new confirm dialog on each call. Cancel only dismisses; the sure button runs
        // the caller's listener, which has to close the dialog itself, for example through
        // dismissCommDialog.
        dialog = new Dialog(mContext, R.style.classdialog);
        View view = inflater.inflate(R.layout.alert_clear_cache, null);
        TextView butnCancel = (TextView) view.findViewById(R.id.set_dialog_clearcache_cancel);
        TextView butnSure = (TextView) view.findViewById(R.id.set_dialog_clearcache_sure);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(TextUtils.isEmpty(titleStr) ? "" : titleStr);
        butnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        butnSure.setOnClickListener(listener);
        dialog.setContentView(view);
        // The window attributes are changed in place and written back, giving a fixed 250 by 140
        // size passed through ConstUtils.dp2px.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = ConstUtils.dp2px(mContext, 250);
        lp.height = ConstUtils.dp2px(mContext, 140);
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(cancelOutSid);
        dialog.show();
    }

    /**
     * 个人信息
     */
    private void setUserInfo(boolean isHaveData) {
        // With data, the existing adapter is refreshed and the notify flag is set through
        // showNotify, so mListAdapter must already exist. Without data, the list is replaced by a
        // single placeholder item with an empty id, and a new adapter is built around it.
        lisv_dynamic.setVisibility(View.VISIBLE);
        if (isHaveData) {
            mListAdapter.refresh(dynaList, isConnectNet());
            showNotify();
        } else if (!isHaveData) {
            dynaList = new ArrayList<DynamicObj>();
            DynamicObj dObj = new DynamicObj();
            dObj.setId("");
            dynaList.add(dObj);
            mListAdapter = new DynamicAdapter(getActivity(), dynaList, headerView, isConnectNet(),
                    rlaySendBlock, editContent);
            if (!isHaveHeader) {
                lisv_dynamic.addHeaderView(headerView);
                isHaveHeader = true;
            }
            lisv_dynamic.setAdapter(mListAdapter);
            mListAdapter.refresh(dynaList, isConnectNet());
        }
    }

    /**
     * 设置本地数据
     */
    public void setVerDataGone() {
        // Redraws from the local store: user info and the header are reloaded from preferences and
        // the list comes from DynaDao. A new adapter is created when none exists or it is empty;
        // otherwise the current one is refreshed. onResume, initData and the empty page-1 response
        // all take this path.
        usinfo = PreferenceManager.getInstance().getSharedKeyUinfo();
        setHeaderData();
        dynaList = DynaDao.getInstance().getDynaList();
        if (mListAdapter == null || mListAdapter.getCount() == 0) {
            mListAdapter = new DynamicAdapter(getActivity(), dynaList, headerView, isConnectNet(),
                    rlaySendBlock, editContent);
            if (!isHaveHeader) {
                // The header is added before setAdapter because ListView on older Android versions
                // accepts headers only before an adapter is set. The flag stops a duplicate header
                // when the adapter is rebuilt.
                lisv_dynamic.addHeaderView(headerView);
                isHaveHeader = true;
            }
            lisv_dynamic.setAdapter(mListAdapter);
        } else {
            mListAdapter.refresh(dynaList, isConnectNet());
        }
        lisv_dynamic.setFocusable(false);
    }


    private void setHeaderData() {
        // A fresh UserInfo snapshot is read on each call. The avatar click below captures this
        // snapshot, so the uid it opens is the one current when the header was last set.
        final UserInfo tInfo = PreferenceManager.getInstance().getSharedKeyUinfo();
        // A remote image uses the default drawable as both placeholder and error image, so a
        // failed load still shows the default; an empty URL loads the default directly.
        if(!TextUtils.isEmpty(tInfo.getHeadImg().getMiddle())){
            Picasso.with(mContext).load(tInfo.getHeadImg().getMiddle())
                    .placeholder(R.drawable.avator_default)
                    .error(R.drawable.avator_default)
                    .into(head);
        }else{
            Picasso.with(mContext).load(R.drawable.avator_default).into(head);
        }

        if(!TextUtils.isEmpty(tInfo.getBackground_img())){
            Picasso.with(mContext).load(tInfo.getBackground_img())
                    .placeholder(R.drawable.uinfo_back)
                    .error(R.drawable.uinfo_back)
                    .into(bg);
        }else{
            Picasso.with(mContext).load(R.drawable.uinfo_back).into(bg);
        }


        tvName.setText(tInfo.getNickname());

        head.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent myDynaIntent = new Intent(mContext, MyDynaActivity.class);
                myDynaIntent.putExtra("uid", tInfo.getUid());
                mContext.startActivity(myDynaIntent);
            }
        });

        // Tapping the cover opens the cover-change prompt built by initPopWindow.
        bg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                initPopWindow();
            }
        });
    }

    public void showNotify() {
        // Needs a non-empty dynaList because the flag is set on item 0. The broadcast then carries
        // 0 under "data" on the same action that initBroadcast registers for.
        dynaList.get(0).setIsShowNotify(true);
        mListAdapter.refresh(dynaList, isConnectNet());
        Intent intent = new Intent(Constant.ACTION_SEND_DYNA_SHOWNOTIFYNUM);
        intent.putExtra("data", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        mContext.sendBroadcast(intent);
    }

    /**
     * 设置监听
     */
    private void setWidgetListener() {
        // The title scrolls the list to the top only on a second tap within 800 ms of the last
        // recorded one; a single tap just records the time.
        dynamic_rl_title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isFastDoubleClick()){
                    // With a header or footer attached, getAdapter returns the ListView's wrapping
                    // adapter, so this count includes those rows.
                    if (lisv_dynamic != null && lisv_dynamic.getAdapter().getCount() > 0) {
                        lisv_dynamic.smoothScrollToPosition(0);
                    }
                }
            }
        });
        butnAdd.setOnClickListener(this);
        lisv_dynamic.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * 获取服务器数据
     */
    private void preViewData(final int page , boolean isLoadMore) {
        // Requests a page of ten posts for the current user. page is captured per request, so a
        // late response compares it with the current pageNum before undoing an increment.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("size", "10"));
        params.add(new BasicNameValuePair("page", "" + page));
        params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
        VolleyQueueController.getInstance(getActivity()).getRuquestQueue().add(
                requestHelper.GetRequest(InterfaceUrl.DYNAMIC_URL,
                        params,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String result) {
                                pb.setVisibility(View.GONE);
                                JSONObject resJson = JSON.parseObject(result);
                                // A missing code reads as 0, and a missing msg or data reads as an
                                // empty string, so such a body falls into the non-success
                                // branches.
                                int code = resJson.getInteger("code") == null ? 0 : resJson
                                        .getInteger("code");
                                String msg = Validator.isEmpty(resJson.getString("msg")) ? ""
                                        : resJson
                                                .getString("msg");
                                String data = Validator
                                        .isEmpty(resJson.getString("data")) ? ""
                                        : resJson
                                                .getString("data");
                                if (code == 10000) {
                                    if(!TextUtils.isEmpty(data)){
                                        List<DynamicObj> tmpList = JSON.parseArray(data, DynamicObj.class);
                                        if(tmpList ==null || tmpList.size() == 0){
                                            // An empty first page means the feed is empty, so the
                                            // store and the list are cleared and the screen is
                                            // redrawn from the emptied store.
                                            if(page == 1){
                                                DynaDao.getInstance().clearDynaList();
                                                dynaList.clear();
                                                setVerDataGone();
                                            }else{
                                                // Only the newest request rolls paging back. If
                                                // pageNum is 3, page 3 is requested and comes back
                                                // empty, pageNum returns to 2, so the next bottom
                                                // scroll asks for page 3 again; a response for an
                                                // older page leaves pageNum alone.
                                                if (page == pageNum) pageNum--;
                                                showMyToast(mContext, "没有数据了");
                                            }
                                        }else{
                                            // A non-empty first page replaces the cache, while
                                            // later pages are added to it. The list is then
                                            // re-read from the store, so the adapter gets the
                                            // stored list rather than only this page.
                                            if(page ==1){
                                                DynaDao.getInstance().clearDynaList();
                                            }
                                            DynaDao.getInstance().saveDynaList(tmpList, true);
                                            dynaList = DynaDao.getInstance().getDynaList();
                                            setUserInfo(true);
                                        }
                                        hideFooterView();
                                    }else{
                                        hideFooterView();
                                        // An empty data field on page 1 leaves the cache and the
                                        // list as they were, with no toast.
                                        if(page !=1){
                                            if (page == pageNum) pageNum--;
                                            showMyToast(mContext, "没有数据了");
                                        }
                                    }
                                } else {
                                    hideFooterView();
                                    if(page !=1){
                                        if (page == pageNum) pageNum--;
                                        showMyToast(mContext, "没有数据了");
                                    }
                                }
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                hideFooterView();
                                // A failed later page rolls pageNum back the same way an empty one
                                // does, but shows no toast.
                                if (page != 1 && page == pageNum) pageNum--;
                                swipeRefreshLayout.setRefreshing(false);
                                pb.setVisibility(View.GONE);
                            }
                        })
        );
    }

    private void sendRev() {
        Map<String, String> params = new HashMap<String, String>();
        String strContent = "";
        try {
            // The text is sent Base64-encoded from its bytes in the platform default charset. If
            // encoding throws, the raw text is sent instead.
            strContent = BASE64.encode(editContent.getText().toString()
                    .getBytes());
        } catch (Exception ex) {
            strContent = editContent.getText().toString();
        }
        params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
        if (isRectRev) {
            params.put("fid", "");
        } else {
            params.put("fid", isRectUid);
        }
        params.put("comment", strContent);
        // The target post comes from the adapter's queryObj, so the adapter must have picked a
        // post before send. disPop then closes the adapter popup and the keyboard before the
        // request goes out.
        params.put("dynamic_id", mListAdapter.queryObj.getId());
        disPop();
        VolleyQueueController.getInstance(getActivity()).getRuquestQueue().add(
                requestHelper.PostRequest(InterfaceUrl.COMMENT_URL,
                        params,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String result) {
                                pb.setVisibility(View.GONE);
                                JSONObject resJson = JSON.parseObject(result);
                                int code = resJson.getInteger("code");
                                String msg = resJson.getString("msg");
                                String data = resJson.getString("data");
                                if (code == 10000) {
                                    // On success, the returned comment is appended to the target
                                    // post's comments and the post is written back at queryObjPos
                                    // in the adapter's list. The list is then redrawn, so the
                                    // comment shows without a reload.
                                    DynaComment dComment = JSON.parseObject(data, DynaComment.class);
                                    List<DynaComment> tmpCom = mListAdapter.queryObj.getComment();
                                    tmpCom.add(dComment);
                                    mListAdapter.queryObj.setComment(tmpCom);
                                    mListAdapter.dynaList.set(mListAdapter.queryObjPos,
                                            mListAdapter.queryObj);
                                    mListAdapter.refresh(dynaList, isConnectNet());
                                    showMyToast(mContext, "评论成功");
                                } else {
                                    showMyToast(mContext, msg);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                pb.setVisibility(View.GONE);
                            }
                        })
        );
    }

    @Override
    protected void setUpView() {
        // EaseBaseFragment.onActivityCreated runs initView() and then this, once.
        setWidgetListener();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DynamicFragment");
        // onResume runs after onActivityCreated, so the views from initView exist. Each return to
        // the fragment, such as coming back from publishing, redraws from the cache without a
        // network request.
        setVerDataGone();
    }

    private void initData() {
        // The cache is drawn first so the list is filled before the network answers. Page 1 is
        // then fetched only when online and isAlwaysDyna is false; offline, the cached list stays.
        setVerDataGone();
        initBroadcast();
        if (isConnectNet() && !isAlwaysDyna) {
            preViewData(1, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DynamicFragment");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dynamic_header_bgimg: // 头部背景图
                initPopWindow();
                break;
            case R.id.dynamic_header_head: // 头像
                String myDynaUserName = YiLiaoHelper.getInstance().getCurrentUsernName();
                mContext.startActivity(
                        new Intent(getActivity(), MyDynaActivity.class).putExtra("uid",
                                myDynaUserName));
                break;
            case R.id.dyna_add:
                toChoiseMethod();
                break;
            case R.id.dynamic_send:
                // Sending is rate-limited by isFastDoubleClick. With clicks at 0, 500 and 900 ms,
                // the click at 500 is refused and not recorded, so the one at 900 measures 900 ms
                // from 0 and passes on to the empty-text check.
                if (isFastDoubleClick()) {
                    Toast.makeText(mContext, "评论过于频繁，请稍候重试", Toast.LENGTH_LONG).show();
                } else {
                    if (Validator.isEmpty(editContent.getText().toString())) {
                        showMyToast(mContext, "请输入评论信息");
                    } else {
                        sendRev();
                    }
                }
                break;
        }
    }

    /**
     * 显示菜单
     */
    private void toChoiseMethod() {
        // Each call builds a new add menu, dims the window to 0.4 and shows the menu below butnAdd
        // while the plus icon rotates to 45 degrees. Dismissing the menu restores full alpha and
        // rotates the icon back.
        hideSoftKeyboard();
        viewsharePopuView = inflater
                .inflate(R.layout.dyna_add_method, null, false);
        viewsharePopuView.setAlpha(0.8f);
        darkenBackgroud(0.4f);
        viewsharePopuView.setFocusable(true);
        viewsharePopuView.setFocusableInTouchMode(true);
        mPopupWindow = new PopupWindow(
                viewsharePopuView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        viewsharePopuView.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Any key pressed on the menu view is consumed and handed to disPop.
                disPop();
                return true;
            }
        });
        // dismiss the popup window when touched
        viewsharePopuView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the menu view dismisses it and clears the field; returning false leaves
                // the event unconsumed.
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }
                return false;
            }
        });

        viewsharePopuView.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        // 记录Layout测量出的宽度和高度
        mShowMorePopupWindowWidth = viewsharePopuView.getMeasuredWidth();
        mShowMorePopupWindowHeight = viewsharePopuView.getMeasuredHeight();

        viewsharePopuView.findViewById(R.id.dyna_add_method_d).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        disSharePop();
                        startActivity(new Intent(getActivity(), PublishActivity.class));
                    }
                }
        );

        viewsharePopuView.findViewById(R.id.dyna_add_method_b).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        disSharePop();
                        startActivity(new Intent(getActivity(), DynaAddBloodActivity.class));
                    }
                }
        );

        // The window was created just above, so it is not yet showing, and this takes the show
        // branch.
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                disPop();
            } else {
                rotate(0, 45);
                mPopupWindow.showAsDropDown(butnAdd, 0, 0);
            }
        }
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                darkenBackgroud(1f);
                rotate(45, 0);
            }
        });
    }

    private void rotate(int rota, int rotaend) {
        // Rotates cancelImg about its centre. fillAfter keeps the final angle, so the icon stays
        // at 45 degrees while the menu is open.
        RotateAnimation animation = new RotateAnimation(rota, rotaend,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(100);// 一次旋转动画将花费100毫秒完成
        animation.setFillAfter(true);
        cancelImg.startAnimation(animation);
    }

    public void disSharePop() {
        // Rotates the icon back and restores alpha before dismissing; the dismiss listener set in
        // toChoiseMethod then runs the same two steps again.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            rotate(45, 0);
            darkenBackgroud(1f);
            mPopupWindow.dismiss();
        }
    }

    public void disPop() {
        // Reads the adapter's popup, so mListAdapter must be set, which holds once setVerDataGone
        // has run in initData. dismissPop then closes the cover prompt and hides the keyboard.
        if (mListAdapter.mPopupWindow != null && mListAdapter.mPopupWindow.isShowing()) {
            mListAdapter.mPopupWindow.dismiss();
        }
        dismissPop();
    }


    private void showProgress() {
        if (proDialog == null) {
            proDialog = new ProgressDialog(getContext(), R.style.classdialog);
        }
        View v = inflater.inflate(R.layout.loading_window, null);
        // ProgressDialog builds its own content when it is first shown, so the loading layout is
        // set after show to take its place.
        proDialog.show();
        proDialog.setContentView(v);
        proDialog.setCanceledOnTouchOutside(false);
    }

    private void dismissProgress() {
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
        }
    }

    private void dismissPop() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            darkenBackgroud(1f);
        }
        // The keyboard is hidden from editContent's window on every call, whether or not a popup
        // was open.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editContent.getWindowToken(), 0);

    }

    public void initPopWindow() {
        View view = inflater.inflate(R.layout.dyna_setback_pop, null, false);
        TextView tv = (TextView) view.findViewById(R.id.tv);
        tv.setTextColor(getResources().getColor(R.color.black_deep));
        tv.setTextSize(14);
        tv.setBackgroundResource(R.drawable.comm_toast_bg_nor);

        if (dm == null) {
            dm = getDisplayMetrics();
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 30;
        lp.rightMargin = 30;
        tv.setPadding(40, 20, 20, 20);
        tv.setLayoutParams(lp);
        // Sizes come from the screen: 1080 by 1920 pixels gives a width of 864 and a height of
        // 1920/13 = 147 after integer division. The margins and padding are raw pixels.
        tv.setWidth(dm.widthPixels * 8 / 10);
        tv.setHeight(dm.heightPixels / 13);
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv.setText("更换动态封面");

        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        darkenBackgroud(0.4f);
        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.l1);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(new Intent(getContext(), DynaSetBackActivity.class));
                dismissPop();
            }
        });
        // The background drawable lets the focusable popup be dismissed by outside touches and the
        // back key on older Android versions. The dismiss listener undoes the dimming.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                darkenBackgroud(1f);
            }
        });
        popupWindow.showAtLocation(dynView, Gravity.CENTER, 0, 0);

        view.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // A touch anywhere on the prompt's root closes it and clears the field, so the
                // next tap on the cover builds a new popup.
                if (popupWindow != null && popupWindow.isShowing()) {
                    dismissPop();
                    popupWindow = null;
                }
                return false;
            }
        });
    }

    private void darkenBackgroud(Float bgcolor) {
        // Sets the alpha of the whole activity window: 0.4 while a popup is open and 1 to restore
        // it. getActivity must not be null, so this needs the fragment to be attached.
        if (getActivity().getWindow() != null) {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = bgcolor;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getActivity().getWindow().setAttributes(lp);
        }
    }

    /**
     * @return DisplayMetrics 获取手机分辨率
     */
    private DisplayMetrics getDisplayMetrics() {
        // Reuses one DisplayMetrics object and refills it from the default display on each call.
        if (dm == null) {
            dm = new DisplayMetrics();
        }
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    //edittext 输入信息监听
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Restyles the send button from the text: black on the empty background when
            // Validator.isEmpty reports the text empty, white on the normal button background
            // otherwise. It reads editContent rather than s, and the watcher is attached in
            // initView after editContent is found.
            if (Validator.isEmpty(editContent.getText().toString())) {
                butnSend.setTextColor(Color.BLACK);
                butnSend.setBackgroundResource(R.drawable.common_btn_nullbg);
            } else {
                butnSend.setTextColor(Color.WHITE);
                butnSend.setBackgroundResource(R.drawable.comm_btn_bg_nor);
            }
        }
    };


    /**
     * 判断是否是快速快速双击
     */
    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 动态页面的广播接收器
     */
    public class DynaBroadcastReceiver extends BroadcastReceiver {

        /**
         * The receiver is registered for the action that showNotify broadcasts, but onReceive does
         * nothing, so those broadcasts cause no change here.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public void setMyReceiver(DynaBroadcastReceiver myReceiver) {
        this.myReceiver = myReceiver;
    }

    private void initBroadcast() {
        // Registered on mContext, the host activity, so the receiver stays registered until
        // onDestroy unregisters it.
        myReceiver = new DynaBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.ACTION_SEND_DYNA_SHOWNOTIFYNUM); //动态评论，显示小红点
        mContext.registerReceiver(myReceiver, filter);
        setMyReceiver(myReceiver);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myReceiver != null) {
            mContext.unregisterReceiver(myReceiver);
        }
    }


    /**
     * Wraps another scroll listener. It enables the SwipeRefreshLayout only while the list sits at
     * its very top, forwards onScroll to the wrapped listener, and records whether the list has
     * reached its top or bottom edge for onScrollStateChanged.
     */
    class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {

        private SwipeRefreshLayout mSwipeView;
        private AbsListView.OnScrollListener mOnScrollListener;

        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
            mSwipeView = swipeView;
        }

        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView,
                AbsListView.OnScrollListener onScrollListener) {
            mSwipeView = swipeView;
            mOnScrollListener = onScrollListener;
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Only the idle and fling states start a load, so nothing is requested while the
            // finger is still dragging.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                if (isScrollToBottom && !isLoadingMore) { //加载更多
                    // isLoadingMore is set first so further state changes cannot queue a second
                    // request. The footer is revealed with zero padding, and the list jumps to its
                    // end so the footer is on screen. Offline, the footer is hidden again and a
                    // no-network toast is shown.
                    isLoadingMore = true;
                    footerView.setPadding(0, 0, 0, 0);
                    lisv_dynamic.setSelection(lisv_dynamic.getCount());
                    if (isConnectNet()) {
                        onLoadingMore();
                    } else {
                        hideFooterView();
                        showMyToast(mContext, getResources().getString(R.string.no_net));
                    }
                }else if (isScrollToTop && !isLoadingMore){ // 刷新
                    // At the top edge the refresh spinner is shown and onLoadingMore is called,
                    // the same next-page request as at the bottom edge.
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
        public void onScroll(AbsListView absListView,
                int firstVisibleItem,
                int visibleItemCount,
                int totalItemCount) {
            View firstView = absListView.getChildAt(firstVisibleItem);
            // Swipe-to-refresh is enabled only when the first item is at position 0 and its view
            // is missing or flush with the top. Otherwise a downward drag inside the list would
            // start a refresh instead of scrolling.
            if (firstVisibleItem == 0
                    && (firstView == null || firstView.getTop() == 0)) {
                mSwipeView.setEnabled(true);
            } else {
                mSwipeView.setEnabled(false);
            }

            if (mOnScrollListener != null) {
                mOnScrollListener.onScroll(absListView, firstVisibleItem,
                        visibleItemCount, totalItemCount);
            }

            // The bottom flag is set when the last row is visible. With the header, 10 posts and
            // the footer, totalItemCount is 12, so position 11 must be visible.
            if (lisv_dynamic.getLastVisiblePosition() == (totalItemCount - 1)) {
                isScrollToBottom = true;
                isScrollToTop = false;
            } else if (lisv_dynamic.getFirstVisiblePosition() == (firstVisibleItem - 1)) {
                isScrollToBottom = false;
                isScrollToTop = true;
            } else {
                isScrollToBottom = false;
                isScrollToTop = false;
            }
        }
    }

}

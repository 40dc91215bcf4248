/*
 * Lists the service records of one card in pages of ten. Each page is fetched with a GET request
 * carrying the user, the card id from the "scrid" extra and a page number. preViewData(1) reloads
 * from page 1 and replaces the list; preViewData(2) moves to the next page and appends it, moving
 * page back when the request fails or returns nothing. A pull on the SwipeRefreshLayout triggers a
 * reload, and the nested scroll listener calls onLoadingMore when the list settles at its bottom,
 * revealing a footer that is otherwise hidden by negative top padding. The flags isLoadingMore and
 * hasMoreData, together with sclist's size, decide whether another page is requested.
 */
package com.renratix.yiliao.ui.userinfo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.adapter.ServiceRecordAdapter;
import com.renratix.yiliao.domain.ServiceRecordObj;
import com.renratix.yiliao.refrshlistview.OnRefreshListener;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 服务记录
 */
public class ServiceRecordActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener {

    private final String TAG = ServiceRecordActivity.class.getSimpleName();
    private ListView lv_serviceRecord;
    private Context mContext;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set by the scroll listener on every scroll and read when scrolling stops.
     */
    private boolean isScrollToBottom;//是否滚到底部
    private boolean isScrollToTop;

    /**
     * Set when a bottom load starts and cleared only by hideFooterView, so every path that ends a
     * load must call it or no further page will load.
     */
    private boolean isLoadingMore = false;
    private View footerView;
    private int footerViewHeight;
    String scRecordId = "";
    /**
     * Incremented before a load-more request and decremented if that request fails, so it stays on
     * the last page actually appended.
     */
    int page = 1;
    /**
     * Reset on every reload and cleared once a page comes back short or empty.
     */
    private boolean hasMoreData = true;
    ServiceRecordAdapter adapter;
    /**
     * The same list instance is given to the adapter and refreshed in place.
     */
    List<ServiceRecordObj> sclist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_record);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mContext = this;
        // Null when the extra is missing; the value is sent unchanged as the id parameter.
        scRecordId = getIntent().getStringExtra("scrid");
        lv_serviceRecord = (ListView) findViewById(R.id.lv_serviceRecord);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.serviceRecord_swipe_layout);
        // Created before initData runs, because onLoadingMore and the response callback read it.
        sclist = new ArrayList<>();
    }

    private void initData() {
        preViewData(1);
    }

    private void initListener() {
        // The wrapper does the swipe enabling and load-more detection; the inner listener passed
        // here has empty callbacks.
        lv_serviceRecord.setOnScrollListener(new SwpipeListViewOnScrollListener(swipeRefreshLayout, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        }));

        //底部
        initFooterView();
        //刷新列表
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                YLog.e(TAG, "刷新 swipeRefreshLayout.setRefreshing(false);");
                if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
                    showMyToast(mContext, "当前网络不稳定，请稍后再试");
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    preViewData(1);
                    // The request is asynchronous, so the indicator is cleared at once; the
                    // response clears it again when it arrives.
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    private void initFooterView() {
        footerView = this.getLayoutInflater().inflate(R.layout.listview_footer, null, false);
        // Measuring with zero specs (UNSPECIFIED) gives the footer its natural height before
        // layout. For example, a 60 px footer gets top padding -60 and is pulled fully out of
        // view.
        footerView.measure(0, 0);
        footerViewHeight = footerView.getMeasuredHeight();
        footerView.setPadding(0, -(footerViewHeight), 0, 0);
        // The adapter is set only from a later response, so the footer is always added before it.
        lv_serviceRecord.addFooterView(footerView);
    }

    private void hideFooterView() {
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        isLoadingMore = false;
    }

    @Override
    public void onDownPullRefresh() {

    }

    @Override
    public void onLoadingMore() {

        // A first page of fewer than ten rows, for example 7, means there is no second page, so no
        // request is sent and the footer is hidden again.
        if (sclist.size() < 10 || !hasMoreData) {
            hideFooterView();
            swipeRefreshLayout.setRefreshing(false);
        } else {
            preViewData(2);
        }
    }

    private void preViewData(final int type) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
        params.add(new BasicNameValuePair("pagesize", "10"));
        params.add(new BasicNameValuePair("id", scRecordId));
        // Type 1 restarts at page 1 and allows more pages again. Type 2 advances first, for
        // example from page 2 to page 3, and the callbacks undo that on failure.
        if (type == 1) {
            page = 1;
            hasMoreData = true;
            params.add(new BasicNameValuePair("page", "1"));
        } else if (type == 2) {
            page++;
            params.add(new BasicNameValuePair("page", page + ""));
        }

        VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.SERVICE_BLOGS_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                YLog.e(TAG, "result=" + result);
                try {
                    JSONObject resJson = JSONObject.parseObject(result);
                    // The code is compared as a string; a different code or missing data changes
                    // nothing except undoing a load-more page step.
                    if (resJson.getString("code").equals("10000") && resJson.getString("data") != null) {
                        List<ServiceRecordObj> tlist = JSON.parseArray(resJson.getString("data"), ServiceRecordObj.class);
                        // An empty first page keeps the rows already shown instead of clearing
                        // them.
                        if (tlist != null && tlist.size() != 0) {
                            if (type == 1) {
                                sclist.clear();
                                sclist.addAll(tlist);
                                if (adapter == null) {
                                    adapter = new ServiceRecordAdapter(mContext, sclist);
                                    lv_serviceRecord.setAdapter(adapter);
                                } else {
                                    adapter.refresh(sclist);
                                }
                            } else if (type == 2) {
                                // The adapter exists here because onLoadingMore asks for type 2
                                // only when sclist has at least ten rows, and only a type-1
                                // response, which also creates the adapter, can fill it.
                                sclist.addAll(tlist);
                                adapter.refresh(sclist);
                                // A page shorter than the page size of ten marks the end, so the
                                // next bottom scroll stops at onLoadingMore.
                                if (tlist.size() < 10) {
                                    hasMoreData = false;
                                }
                            }
                        } else if (type == 2) {
                            // An empty page undoes the page step and stops further loads.
                            page--;
                            hasMoreData = false;
                        }
                    } else if (type == 2) {
                        page--;
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    // Clearing isLoadingMore here allows the next bottom scroll to start another
                    // load.
                    hideFooterView();
                } catch (Exception ex) {
                    YLog.e(TAG, "parse error: " + ex);
                    // A parse failure undoes the page step like a network error, so the same page
                    // is requested next time.
                    if (type == 2) {
                        page--;
                    }
                    hideFooterView();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error only the page step is undone; hasMoreData stays set, so a
                // later bottom scroll retries the same page.
                if (type == 2) {
                    page--;
                }
                hideFooterView();
                swipeRefreshLayout.setRefreshing(false);
            }
        }));
    }


    /**
     * Wraps another scroll listener. It enables pull-to-refresh only while the list sits at its
     * top, forwards scroll events, and tracks the bottom and top flags that onScrollStateChanged
     * uses to start loads.
     */
    class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {
        private SwipeRefreshLayout mSwipeView;
        private AbsListView.OnScrollListener mOnScrollListener;

        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
            mSwipeView = swipeView;
        }

        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView
                , AbsListView.OnScrollListener onScrollListener) {
            mSwipeView = swipeView;
            mOnScrollListener = onScrollListener;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem
                , int visibleItemCount, int totalItemCount) {
            View firstView = view.getChildAt(firstVisibleItem);
            // The child index is used only when firstVisibleItem is 0, where it matches the
            // position, so refresh is enabled only when the first row is flush with the top or no
            // child is laid out.
            if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                mSwipeView.setEnabled(true);
            } else {
                mSwipeView.setEnabled(false);
            }
            if (mOnScrollListener != null) {
                mOnScrollListener.onScroll(view, firstVisibleItem
                        , visibleItemCount, totalItemCount);
            }

            // totalItemCount includes the footer, so this is true once the footer row is the last
            // visible one.
            if (lv_serviceRecord.getLastVisiblePosition() == (totalItemCount - 1)) {
                isScrollToBottom = true;
                isScrollToTop = false;
            } else if (lv_serviceRecord.getFirstVisiblePosition() == (firstVisibleItem - 1)) {
                isScrollToBottom = false;
                isScrollToTop = true;
            } else {
                isScrollToBottom = false;
                isScrollToTop = false;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // Loads start only when scrolling settles or a fling begins, not on every scroll
            // event.
            if (scrollState == SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                //底部
                if (isScrollToBottom && !isLoadingMore) {
                    isLoadingMore = true;
                    // Zero padding reveals the footer, and selecting past the last row scrolls it
                    // into view.
                    footerView.setPadding(0, 0, 0, 0);
                    lv_serviceRecord.setSelection(lv_serviceRecord.getCount());
                    // Without a connection the footer is hidden again, which also clears
                    // isLoadingMore so a later scroll can retry.
                    if (isConnectNet()) {
                        onLoadingMore();
                    } else {
                        hideFooterView();
                        showMyToast(mContext, getResources().getString(R.string.no_net));
                    }
                } else if (isScrollToTop && !isLoadingMore) {
                    // The top branch shows the refresh indicator and also goes through
                    // onLoadingMore, which either asks for the next page or stops the indicator.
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
    }
}

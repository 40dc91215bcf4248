/*
 * Shows a paged list of documents of type "2" from DOCUMENTS_URL, ten per request, with
 * pull-to-refresh, a hidden "load more" footer, and a fallback to the copy cached in
 * AmoyDocumentDao when there is no network. onCreateView calls initViews, which wires the list and
 * the listeners and requests the first page. Every request goes through preViewData: an empty id
 * replaces the list and a non-empty id appends to it. SwpipeListViewOnScrollListener records in
 * onScroll whether the list is at the top or the bottom, and onScrollStateChanged acts on that
 * through onLoadingMore. isLoadingMore and the footer padding are shared state, and hideFooterView
 * resets both.
 */
package com.renratix.yiliao.ui.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.adapter.amoy.AmoyNewAdapter;
import com.renratix.yiliao.db.AmoyDocumentDao;
import com.renratix.yiliao.domain.AmoyNewObj;
import com.renratix.yiliao.refrshlistview.OnRefreshListener;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.RequestHelper;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.easemob.easeui.ui.EaseBaseFragment;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

//热点
public class AmoyHotFragment extends EaseBaseFragment implements OnRefreshListener {

    private Context mContext;
    private View view;
    private List<AmoyNewObj> amHotList;
    private AmoyNewAdapter amoyHotAdapter;
    private RequestHelper requestHelper;
    private View footerView;
    private int footerViewHeight;
    /**
     * Id of the last item used for a load-more request; "-1" means no such request is pending, so
     * the next one is allowed.
     */
    String lastID = "-1";
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView lisvAmoyHot;
    private ProgressBar pb;
    private String TAG = "AmoyHotFragment";
    /**
     * Both flags are written in onScroll and read only when the scroll state changes.
     */
    private boolean isScrollToBottom;//判断是否滚动到底部
    private boolean isScrollToTop;//判断是否滚动到顶部
    /**
     * Set when the footer is shown and cleared only by hideFooterView; while true, further bottom
     * or top triggers are ignored.
     */
    private boolean isLoadingMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_amoy_hot, container, false);
        initViews();
        return view;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setUpView() {

    }

    private void initViews() {
        mContext = getActivity();
        amHotList = new ArrayList<>();
        requestHelper = new RequestHelper();

        lisvAmoyHot = (ListView) view.findViewById(R.id.amoy_hot_lisv);
        swipeRefreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.amoy_hot_swipe_layout);
        pb = (ProgressBar) view.findViewById(R.id.amoy_hot_pb);
        pb.setVisibility(View.VISIBLE);

        lisvAmoyHot.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The footer row sits at position getCount() because the adapter does not count
                // it, so a tap on the footer is ignored here.
                if (position >= amoyHotAdapter.getCount()) {
                    return;
                }
                if (!isConnectNet()) {
                    showMyToast(mContext, "当前网络不稳定，请稍后再试");
                    return;
                }
                // The detail screen gets both the item id and the whole item serialized as JSON,
                // so it can show the item without fetching it again.
                startActivity(new Intent(getActivity(),
                        AmoyNewSiglActivity.class).putExtra("id",
                        amoyHotAdapter.getItem(position).getId())
                        .putExtra("dcontent", JSON.toJSONString(amoyHotAdapter.getItem(position))));
            }

        });

        lisvAmoyHot.setOnScrollListener(new SwpipeListViewOnScrollListener(swipeRefreshLayout, new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        }));

        initFooterView();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
                    showMyToast(mContext, "当前网络不稳定，请稍后再试");
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                } else {
                    preViewData("", "2");
                    // The spinner is cleared right after the request is queued, and again in both
                    // response callbacks.
                    swipeRefreshLayout.setRefreshing(false);//去掉加载图标
                }
            }
        });

        notifyDataSetChanged();
        if (amHotList == null || amHotList.size() == 0) {
            preViewData("", "1");
        }
    }

    /**
     * 初始化加载更多
     */
    private void initFooterView() {
        // Called before notifyDataSetChanged first sets the adapter, so the footer is already
        // attached when the adapter is installed.
        footerView = View.inflate(getContext(), R.layout.listview_footer, null);
        // Measuring with zero specs (UNSPECIFIED) gives the footer's natural height, which is then
        // used as a negative top padding to collapse it out of sight.
        footerView.measure(0, 0);
        footerViewHeight = footerView.getMeasuredHeight();
        footerView.setPadding(0, -footerViewHeight, 0, 0);//隐藏加载更多的布局
        lisvAmoyHot.addFooterView(footerView);
    }

    /**
     * 隐藏加载更多的布局
     */
    public void hideFooterView() {
        // Restores the negative padding and clears isLoadingMore, which lets the next scroll to
        // the bottom trigger another load.
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        isLoadingMore = false;
    }

    /**
     * 加载列表数据
     */
    private void preViewData(final String did, String sort) {

        // When offline, the whole list is replaced by the cached type "2" documents, and did is
        // ignored. The adapter is then refreshed with the new list reference.
        if (!isConnectNet()) {
            amHotList = AmoyDocumentDao.getInstance().getAmoyNewObjList("2");
            pb.setVisibility(View.GONE);
            hideFooterView();
            notifyDataSetChanged();
        } else {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("type", "2"));
            params.add(new BasicNameValuePair("pagesize", "10"));
            // An empty id asks for the first page; a non-empty id is the last loaded item, from
            // which the next page continues.
            params.add(new BasicNameValuePair("id", did));
            params.add(new BasicNameValuePair("sort", sort));
            params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));

            VolleyQueueController.getInstance(getActivity()).getRuquestQueue()
                    .add(requestHelper.GetRequest(InterfaceUrl.DOCUMENTS_URL, params, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String result) {
                            try {
                                pb.setVisibility(View.GONE);
                                JSONObject resJson = JSON.parseObject(result);
                                int code = resJson.getInteger("code") == null ? 0 : resJson.getInteger("code");
                                String msg = Validator.isEmpty(resJson.getString("msg")) ? "" : resJson.getString("msg");
                                String data = Validator.isEmpty(resJson.getString("data")) ? "" : resJson.getString("data");

                                // Anything other than code 10000 with non-empty data leaves the
                                // list unchanged but still hides the footer and spinner.
                                if (code == 10000 && !Validator.isEmpty(data)) {

                                    List<AmoyNewObj> tmpList = null;
                                    try {
                                        // A parse failure leaves tmpList null, which is treated
                                        // the same as an empty page.
                                        tmpList = JSONArray.parseArray(data, AmoyNewObj.class);
                                    } catch (Exception e) {
                                    }

                                    if (tmpList != null && tmpList.size() != 0) {
                                        // Each non-empty page is written to the cache before it is
                                        // merged into the list, so the offline path later reads
                                        // these documents.
                                        AmoyDocumentDao.getInstance().saveAmoyNewObjList(tmpList, "2");
                                        if (!did.equals("")) {
                                            for (int i = 0; i < tmpList.size(); i++) {
                                                amHotList.add(tmpList.get(i));
                                            }
                                        } else if (did.equals("")) {
                                            // A first-page response replaces the list and resets
                                            // lastID, so paging starts over from the new last
                                            // item.
                                            amHotList.clear();
                                            lastID = "-1";
                                            for (int i = 0; i < tmpList.size(); i++) {
                                                amHotList.add(tmpList.get(i));
                                            }
                                        }
                                        notifyDataSetChanged();
                                    }
                                }
                                hideFooterView();
                                swipeRefreshLayout.setRefreshing(false);//去掉加载图标
                            } catch (Exception e) {
                                // A malformed response resets lastID, so the next load-more can
                                // retry from the same last item instead of reporting that no data
                                // is left.
                                lastID = "-1";
                                hideFooterView();
                                swipeRefreshLayout.setRefreshing(false);//去掉加载图标
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(
                                VolleyError volleyError) {
                            swipeRefreshLayout.setRefreshing(false);//去掉加载图标
                            pb.setVisibility(View.GONE);
                            // Network errors also reset lastID for the same reason.
                            lastID = "-1";
                            hideFooterView();
                        }
                    }));

        }
    }

    /**
     * 加载数据刷新
     */
    private void notifyDataSetChanged() {
        // The adapter is created once around amHotList. Later calls pass the current list to
        // refresh, because the offline path may have replaced the list object.
        if (amoyHotAdapter == null) {
            amoyHotAdapter = new AmoyNewAdapter(mContext, amHotList, false);
            lisvAmoyHot.setAdapter(amoyHotAdapter);
        }
        // An empty list is not pushed to the adapter, so any rows already shown stay visible.
        if (amHotList != null && amHotList.size() > 0) {
            amoyHotAdapter.refresh(amHotList);
        }
        // Every refresh also hides the footer and clears isLoadingMore.
        hideFooterView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDownPullRefresh() {

    }

    /**
     * Picks the next request from the list state: with no items it reloads the first page, with
     * fewer than ten it stops, and otherwise it pages from the last item.
     */
    @Override
    public void onLoadingMore() {
        YLog.e(TAG, "底部了，要加载");
        if (amHotList == null) {
            preViewData("", "2");
        } else if (amHotList.size() == 0) {
            preViewData("", "2");
        } else if (amHotList.size() >= 10) {
            String amLastPos;
            int amLen = amHotList.size();
            amLastPos = amHotList.get(amLen - 1).getId();
            // Example: with 20 items whose last id is "x" and lastID "-1", lastID becomes "x" and
            // the request uses id "x". If that page adds items, the last id changes and paging can
            // go on. If the page is empty, the next call finds lastID still equal to "x" and shows
            // "没有数据了".
            if (!lastID.equals(amLastPos)) {
                lastID = amLastPos;
                YLog.e(TAG, "判断当前是否已经到了底部 id=" + amHotList.get(amHotList.size() - 1).getId());
                preViewData(amHotList.get(amHotList.size() - 1).getId(), "2");
            } else {
                hideFooterView();
                showMyToast(mContext, "没有数据了");
                return;
            }
        } else {
            hideFooterView();
        }
    }

    /**
     * 监听listview滑动状态
     */
    class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {

        private SwipeRefreshLayout mSwipeView;
        private AbsListView.OnScrollListener mOnScrollListener;

        /**
         * With this constructor mOnScrollListener stays null, so onScroll forwards nothing.
         */
        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
            mSwipeView = swipeView;
        }

        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView, AbsListView.OnScrollListener onScrollListener) {
            mSwipeView = swipeView;
            mOnScrollListener = onScrollListener;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads are triggered only when a scroll settles or starts to fling, based on the
            // flags the last onScroll left.
            if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
                if (isScrollToBottom && !isLoadingMore) {
                    // The flag is set before the footer is shown, so repeated state changes during
                    // the same load do not start a second request.
                    isLoadingMore = true;
                    footerView.setPadding(0, 0, 0, 0);
                    // Selecting the position past the last item scrolls the newly expanded footer
                    // into view.
                    lisvAmoyHot.setSelection(lisvAmoyHot.getCount());

                    if (isConnectNet()) {
                        onLoadingMore();
                    } else {
                        hideFooterView();
                        showMyToast(mContext, getResources().getString(R.string.no_net));
                    }
                } else if (isScrollToTop && !isLoadingMore) {
                    // At the top this shows the refresh spinner and also goes through
                    // onLoadingMore, without setting isLoadingMore.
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
            // Swipe-to-refresh is enabled only when the first item is at position 0 and its top
            // edge is flush with the list, or no such child exists. Otherwise a downward drag
            // scrolls the list instead of refreshing.
            View firstView = absListView.getChildAt(firstVisibleItem);
            if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                mSwipeView.setEnabled(true);
            } else {
                mSwipeView.setEnabled(false);
            }
            if (mOnScrollListener != null) {
                mOnScrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            // totalItemCount includes the footer row. For example, with 10 items plus the footer
            // the total is 11, and the bottom counts as reached when position 10 is the last
            // visible one.
            if (lisvAmoyHot.getLastVisiblePosition() == totalItemCount - 1) {
                isScrollToBottom = true;
                isScrollToTop = false;
            } else if (lisvAmoyHot.getFirstVisiblePosition() == firstVisibleItem - 1) {
                isScrollToBottom = false;
                isScrollToTop = true;
            } else {
                isScrollToBottom = false;
                isScrollToTop = false;
            }
        }
    }

}

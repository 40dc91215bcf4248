/*
 * Shows the current user's documents in a paged ListView with pull-to-refresh and load-on-scroll.
 * initView wires the views and listeners and sends the first request. preViewData sends a GET with
 * the user id, the last item id and a page size of 10. It then caches the page through
 * AmoyMineDao, either replaces or appends to amList, and pushes the list to the adapter through
 * notifyDataSetChanged. The inner scroll listener records whether the list rests at its top or
 * bottom and, once scrolling settles there, calls onLoadingMore, which picks a fresh load, the
 * next page or a "no more data" toast. isLoadingMore is raised by the scroll listener and lowered
 * by hideFooterView, so a bottom load is not started again while one is pending.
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
import com.renratix.yiliao.db.AmoyMineDao;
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

/**
 * Implements the custom OnRefreshListener so onLoadingMore can be driven by the inner scroll
 * listener; pull-down refresh itself goes through SwipeRefreshLayout, not onDownPullRefresh.
 */
public class AmoyMineFragment extends EaseBaseFragment implements OnRefreshListener { // 我的文档

    private String                      TAG                 = "AmoyMineFragment";
    /**
     * initView finds every child view through this root, so onCreateView must have set it first.
     */
    View                                view;
    Context                             mContext;

    ListView                            lisvAmoyMine;            // 我的文档列表
    AmoyNewAdapter                      amoyMineAdapter;
    /**
     * Backing list handed to the adapter; a refresh replaces its contents and paging appends to
     * it.
     */
    List<AmoyNewObj>                    amList;

    RequestHelper                       requestHelper;
    SwipeRefreshLayout                  swipeRefreshLayout;

    private View                        footerView;                                                      // 底部布局
    /**
     * Measured once in initFooterView and reused as a negative top padding whenever the footer is
     * hidden.
     */
    private int                         footerViewHeight;
    /**
     * Set when the scroll listener reveals the footer and cleared only in hideFooterView, which
     * every completion path calls.
     */
    private boolean                     isLoadingMore       = false;

    /**
     * Both edge flags are written in onScroll and read in onScrollStateChanged, and at most one of
     * them is true at a time.
     */
    private boolean                     isScrollToBottom;
    private boolean                     isScrollToTop;                                                   // 上啦还是下拉
    /**
     * Set true when the last non-empty page came back full, meaning 10 items.
     */
    private boolean                     isContinue          = false;                                     // 当前是否还有数据
    /**
     * Id of the last item a next page was requested after; if the list still ends with that id, no
     * new items arrived and paging stops. Reset to empty on a refresh.
     */
    private String                      lastID              = "";
    private ProgressBar                 pb;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_amoy_mine, container, false);
        return view;
    }

    @Override
    protected void initView() {
        mContext = getActivity();
        amList = new ArrayList<AmoyNewObj>();
        requestHelper = new RequestHelper();
        lisvAmoyMine = (ListView) view.findViewById(R.id.amoy_mine_lisv);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.amoy_mine_swipe_layout);
        pb = (ProgressBar) view.findViewById(R.id.amoy_mine_pb);
        // Stays visible until the first response, the first error, or an offline check in
        // preViewData.
        pb.setVisibility(View.VISIBLE);
        lisvAmoyMine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions at or past the adapter count belong to the footer added with
                // addFooterView; with 10 items the footer is position 10, so a click on it is
                // ignored.
                if (i >= amoyMineAdapter.getCount()) {
                    return;
                }
                if (!isConnectNet()) {
                    showMyToast(mContext, "当前网络不稳定，请稍后再试");
                    return;
                }

                // Only items with a non-empty exp_id open a detail screen. Type "1" and type "2"
                // pick different activities, and any other type does nothing. The whole item is
                // sent as JSON under "dcontent" next to the id.
                if (amoyMineAdapter.getItem(i).getExp_id() != null
                    && !amoyMineAdapter.getItem(i).getExp_id().equals("")) {
                    if (amoyMineAdapter.getItem(i).getType().equals("1")) {
                        startActivity(new Intent(getActivity(), AmoyOffwardSiglActivity.class).putExtra("id",
                            amoyMineAdapter.getItem(i).getExp_id()).putExtra("dcontent",
                            JSON.toJSONString(amoyMineAdapter.getItem(i))));

                    } else if (amoyMineAdapter.getItem(i).getType().equals("2")) {

                        startActivity(new Intent(getActivity(), AmoyNewSiglActivity.class).putExtra("id",
                            amoyMineAdapter.getItem(i).getExp_id()).putExtra("dcontent",
                            JSON.toJSONString(amoyMineAdapter.getItem(i))));
                    }

                } else {
                    showMyToast(mContext, "当前网络不稳定，请稍后再试");
                }



            }
        });
        // Both methods of the inner listener are empty; the wrapper does the real work of toggling
        // the swipe layout and detecting the list edges.
        lisvAmoyMine.setOnScrollListener(new SwpipeListViewOnScrollListener(swipeRefreshLayout,
            new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {


                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            }));
        // The footer is added here, before notifyDataSetChanged first calls setAdapter; older
        // Android releases reject footers added after an adapter is set.
        initFooterView();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the spinner is stopped at once so the layout does not keep showing
                // a refresh that never started.
                if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
                    showMyToast(mContext, "当前网络不稳定，请稍后再试");
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }

                // An empty id makes the response replace amList. The spinner is cleared right
                // after the request is queued and again when the response arrives.
                preViewData("", "1");
                swipeRefreshLayout.setRefreshing(false);

            }
        });

        // First load uses an empty id, so the result replaces whatever amList holds.
        preViewData("", "2");
    }

    private void initFooterView() {
        footerView = View.inflate(getContext(), R.layout.listview_footer, null);
        // 主動呼叫footerView方法，才能把footerView的高算出來
        // footerViewHeight = footerView.getHeight();無法取得到，因為Activity還沒畫完，無法事先就知道相關物件長寬
        footerView.measure(0, 0);
        footerViewHeight = footerView.getMeasuredHeight();
        // 利用負的padding來隱藏footerView
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        lisvAmoyMine.addFooterView(footerView);
    }

    /**
     * Also lowers isLoadingMore, which lets the next bottom scroll start another load.
     */
    public void hideFooterView() {
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        isLoadingMore = false;
    }

    /**
     * An empty id asks for the first page and replaces the list; a non-empty id asks for items
     * after that id and appends them. The sort value is sent as given.
     */
    private void preViewData(final String id, final String sort) {
        // Offline: no request is made and amList is left as it is; only the loading indicators are
        // cleared.
        if (!isConnectNet()) {
            pb.setVisibility(View.GONE);
            hideFooterView();
        } else {

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
            params.add(new BasicNameValuePair("id", id)); // 最后的一个id号
            // The 10 must match the size < 10 check in the response handler and the >= 10 check in
            // onLoadingMore.
            params.add(new BasicNameValuePair("pagesize", "10")); // 必须固定写死为10，确定下次进去还有没有数据
            params.add(new BasicNameValuePair("sort", sort));

            VolleyQueueController.getInstance(getActivity()).getRuquestQueue().add(
                requestHelper.GetRequest(InterfaceUrl.DOCUMENTS_MINE_URL, params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            pb.setVisibility(View.GONE);
                            // Missing "code", "msg" or "data" fields fall back to 0 or an empty
                            // string instead of failing.
                            JSONObject resJson = JSON.parseObject(result);
                            int code = 0;
                            String msg = "";
                            String data = "";
                            if (resJson.getInteger("code") != null) {
                                code = resJson.getInteger("code");
                            }
                            if (!Validator.isEmpty(resJson.getString("msg"))) {
                                msg = resJson.getString("msg");
                            }
                            if (!Validator.isEmpty(resJson.getString("data"))) {
                                data = resJson.getString("data");
                            } else {
                                data = "";
                            }
                            YLog.e(TAG, "我的列表=" + data);
                            List<AmoyNewObj> tmpList = null;
                            try {
                                // A data value that does not parse as an array of AmoyNewObj
                                // becomes null and is treated like an empty page.
                                tmpList = JSONArray.parseArray(data, AmoyNewObj.class);
                            } catch (Exception e) {
                                tmpList = null;
                            }
                            // 用来判断是否下次还能加载数据
                            if (tmpList != null && tmpList.size() != 0) {

                                // For example, 7 items gives false and 10 items gives true.
                                if (tmpList.size() < 10) {
                                    isContinue = false;
                                } else {
                                    isContinue = true;
                                }

                                // The page is cached together with the request id before it is
                                // merged into amList.
                                AmoyMineDao.getInstance().saveAmoyMineObjList(tmpList, id);

                                // Non-empty id: append the page. Empty id: clear the list and
                                // reset lastID, so paging starts over from the new first page.
                                if (!id.equals("")) { // 加载
                                    for (int i = 0; i < tmpList.size(); i++) {
                                        amList.add(tmpList.get(i));
                                    }
                                } else if (id.equals("")) {// 刷新
                                    lastID = "";
                                    amList.clear();
                                    for (int i = 0; i < tmpList.size(); i++) {
                                        amList.add(tmpList.get(i));
                                    }
                                }
                                notifyDataSetChanged();

                            }
                            // Runs for empty pages too, so the footer and spinner never stay up
                            // after a successful response.
                            hideFooterView();
                            swipeRefreshLayout.setRefreshing(false);
                        } catch (Exception e) {
                            // Any failure while handling the response still hides the footer,
                            // which lowers isLoadingMore so a later scroll can try again.
                            hideFooterView();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network or server error, all three indicators are cleared and
                        // amList keeps its current contents.
                        swipeRefreshLayout.setRefreshing(false);

                        pb.setVisibility(View.GONE);
                        hideFooterView();

                    }
                }));

        }
    }

    /**
     * Creates the adapter on the first call, from onResume or from the first response, bound to
     * amList. Later calls only refresh it, and only when the list has items.
     */
    private void notifyDataSetChanged() {
        if (amoyMineAdapter == null) {
            amoyMineAdapter = new AmoyNewAdapter(mContext, amList, false);
            lisvAmoyMine.setAdapter(amoyMineAdapter);
        }
        // Logs the full list as JSON on every call.
        YLog.e(TAG, "本地文章数据列表=" + amList.size() + ",==" + JSON.toJSONString(amList));
        if (amList != null && amList.size() > 0) {
            amoyMineAdapter.refresh(amList);
        }
        hideFooterView();
    }

    @Override
    public void onDownPullRefresh() {

    }

    // 在这里实现相关的更新操作
    @Override
    public void onLoadingMore() {
        // A second offline check, because this method can also be reached from the top-edge branch
        // of the scroll listener.
        if (!isConnectNet()) {
            hideFooterView();
            showMyToast(mContext, getResources().getString(R.string.no_net));
            return;
        }
        YLog.e(TAG, "底部了，要加载");

        // With no items yet, a scroll at the edge repeats the first-page load instead of paging.
        if (amList == null) {
            preViewData("", "2");
        } else if (amList.size() == 0) {
            preViewData("", "2");
        } else if (amList.size() >= 10) {
            int amLen = amList.size();
            String amLastPos = amList.get(amLen - 1).getId(); // 最后一个id
            // 当前是否到了底部
            if (!lastID.equals(amLastPos)) {
                lastID = amLastPos;
                YLog.e(TAG, "判断当前是否已经到了底部 id=" + amList.get(amList.size() - 1).getId());
                preViewData(amList.get(amList.size() - 1).getId(), "2");
            } else {
                hideFooterView();
                showMyToast(mContext, "没有数据了");
            }
        } else {
            // Between 1 and 9 items means the first page was short, so there is nothing more to
            // fetch.
            hideFooterView();
            showMyToast(mContext, "没有数据了");
        }
    }

    @Override
    protected void setUpView() {

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Rebinds the adapter to amList; before the first response the list is empty, so this only
     * creates the adapter and hides the footer.
     */
    @Override
    public void onResume() {
        super.onResume();
        notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    class SwpipeListViewOnScrollListener
                                        implements
                                        AbsListView.OnScrollListener {
        private AbsListView.OnScrollListener mOnScrollListener;
        private SwipeRefreshLayout           mSwipeView;

        /**
         * Without a wrapped listener, mOnScrollListener stays null, and onScroll checks for that
         * before forwarding.
         */
        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView){
            mSwipeView = swipeView;
        }

        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView, AbsListView.OnScrollListener onScrollListener){
            mSwipeView = swipeView;
            mOnScrollListener = onScrollListener;
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Only IDLE and FLING states act, so a drag still in progress triggers nothing.
            if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
                if (isScrollToBottom && !isLoadingMore) {
                    isLoadingMore = true;
                    // Zero padding reveals the footer. Selecting getCount(), which includes the
                    // footer, scrolls it into view while the load runs.
                    footerView.setPadding(0, 0, 0, 0);
                    lisvAmoyMine.setSelection(lisvAmoyMine.getCount());
                    if (isConnectNet()) {
                        onLoadingMore();
                    } else {
                        hideFooterView();
                        showMyToast(mContext, getResources().getString(R.string.no_net));
                    }
                } else if (isScrollToTop && !isLoadingMore) {
                    // The top branch shows the refresh spinner and calls onLoadingMore just like
                    // the bottom branch, but it does not set isLoadingMore.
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
            View firstView = absListView.getChildAt(firstVisibleItem);
            // Pull-to-refresh is enabled only while the first row sits at the very top, so pulling
            // down mid-list scrolls the list instead of refreshing. A missing child view counts as
            // the top.
            if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                mSwipeView.setEnabled(true);
            } else {
                mSwipeView.setEnabled(false);
            }
            // Forwards each scroll event to the wrapped listener after the swipe state is updated.
            if (null != mOnScrollListener) {
                mOnScrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            // 滚到底部
            if (lisvAmoyMine.getLastVisiblePosition() == (totalItemCount - 1)) {
                isScrollToBottom = true;
                isScrollToTop = false;
            }
            // 页面已经被滚到最顶部
            else if (lisvAmoyMine.getFirstVisiblePosition() == (firstVisibleItem - 1)) {
                isScrollToBottom = false;
                isScrollToTop = true;
            } else {
                // Resting anywhere between the edges clears both flags, so settling mid-list
                // starts no load.
                isScrollToBottom = false;
                isScrollToTop = false;
            }

        }
    }

}

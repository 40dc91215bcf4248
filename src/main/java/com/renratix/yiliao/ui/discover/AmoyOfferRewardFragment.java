/*
 * Shows a paged list of reward items fetched from DOCUMENTS_QUESTIONS_URL ten at a time, caching
 * each non-empty page in AmoyOffRewardDao and showing that cache instead when there is no network.
 * initView wires the list: pull-to-refresh and the first load request page one with an empty id,
 * while the scroll listener notices the list resting at its bottom and calls onLoadingMore, which
 * requests the next page using the last item's id as cursor. Fields are shared across these
 * callbacks: aorList holds the rows, lastID stops the same cursor being asked twice, and
 * isLoadingMore plus the footer padding mark a load in progress. A tapped row opens
 * AmoyOffwardSiglActivity with that item.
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
import com.renratix.yiliao.db.AmoyOffRewardDao;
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
 * 发现_悬赏
 */
public class AmoyOfferRewardFragment extends EaseBaseFragment implements OnRefreshListener {

    String TAG = "AmoyOfferRewardFragment";


    View view;
    Context mContext;
    RequestHelper requestHelper;
    AmoyNewAdapter amoyHotAdapter;
    /**
     * Rows shown by the adapter; replaced by the cached list when offline, otherwise cleared or
     * appended to by preViewData.
     */
    List<AmoyNewObj> aorList;
    ListView lisvAmoyHot;

    SwipeRefreshLayout swipeRefreshLayout;

    private View footerView;//脚部View
    private int footerViewHeight;//脚部View的高度
    private boolean isScrollToBottom;//是否是滚动到底部
    private boolean isScrollToTop;//是否是滚动到顶部

    private boolean isLoadingMore = false;//是否是正在加载更多
    ProgressBar pb;


    /**
     * Reset to "-1" after every first-page load, so the next bottom load always compares against a
     * value that differs from the loaded ids it replaces.
     */
    String lastID = "-1";//当前最后一条数据的ID

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initView looks up every child view through it, so onCreateView
        // must run first.
        view = inflater.inflate(R.layout.fragment_amoy_offer_reward, container, false);
        return view;
    }


    @Override
    protected void initView() {

        mContext = getActivity();
        aorList = new ArrayList<AmoyNewObj>();
        requestHelper = new RequestHelper();
        lisvAmoyHot = (ListView) view.findViewById(R.id.amoy_offward_lisv);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.amoy_offward_swipe_layout);
        pb = (ProgressBar) view.findViewById(R.id.amoy_offward_pb);

        pb.setVisibility(View.VISIBLE);
        lisvAmoyHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row sits at position getCount(), so a tap on it is ignored here.
                if (position >= amoyHotAdapter.getCount()) {
                    return;
                }

                if (isConnectNet() == false) {
                    showMyToast(mContext, "当前网络不稳定，请稍后再试");
                    return;
                }
                // The item goes across twice: its id, and the whole object serialized to JSON
                // under "dcontent".
                startActivity(new Intent(getActivity(), AmoyOffwardSiglActivity.class)
                        .putExtra("id", amoyHotAdapter.getItem(position).getId())
                        .putExtra("dcontent", JSON.toJSONString(amoyHotAdapter.getItem(position))));

            }
        });

        // The inner listener does nothing; the wrapper does the work of enabling the swipe layout
        // and tracking the top and bottom flags.
        lisvAmoyHot.setOnScrollListener(new SwpipeListViewOnScrollListener(swipeRefreshLayout, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        }));
        //初始化脚布局
        initFooterView();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the spinner is stopped at once and no cached data is reloaded.
                if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
                    showMyToast(mContext, "当前网络不稳定，请稍后再试");
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // An empty id makes the response handler clear aorList and reset lastID before
                // adding the new page.
                preViewData("", "1");
                // The request is asynchronous, so the spinner is hidden here before any response
                // arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        });


        //预加载数据
        preViewData("","1");
    }

    /**
     * 初始化脚布局
     */
    private void initFooterView() {
        footerView = View.inflate(getContext(), R.layout.listview_footer, null);
        // A spec of 0 is MeasureSpec.UNSPECIFIED, so the footer reports its natural height.
        footerView.measure(0, 0);
        footerViewHeight = footerView.getMeasuredHeight();

        // A negative top padding equal to its height pulls the footer's content out of view
        // without removing the row; setting the padding back to 0 shows it.
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        // Added before preViewData ever sets an adapter, which ListView requires on older platform
        // versions.
        lisvAmoyHot.addFooterView(footerView);
    }

    /**
     * 隐藏脚部
     */
    public void hideFooterView() {
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        // Clearing this flag is what lets the scroll listener start the next load.
        isLoadingMore = false;//加载结束
    }


    @Override
    public void onDownPullRefresh() {

    }

    @Override
    public void onLoadingMore() {
        if (!isConnectNet()) {
            //关闭 加载更多 布局
            hideFooterView();
            showMyToast(mContext, getResources().getString(R.string.no_net));
        } else {
            YLog.e(TAG,"底部了，要加载");
            // With nothing loaded yet the request carries an empty id, which makes the response
            // replace the list rather than append to it.
            if (aorList == null) {
                preViewData("", "2");
            } else if (aorList.size() == 0) {
                preViewData("", "2");
            } else if (aorList.size() >= 10 ) {
                int amLen = aorList.size();
                String amLastPos = aorList.get(amLen - 1).getId();
                // Example: 20 rows ending in id "57" with lastID "-1": lastID becomes "57" and id
                // 57 is sent. If that page is empty, the list still ends in "57", so the next
                // bottom scroll matches lastID and shows "no more data".
                if (!lastID.equals(amLastPos)) {
                    lastID = amLastPos;
                    YLog.e(TAG,"判断当前是否已经到了底部 id="+aorList.get(aorList.size()-1).getId());
                    preViewData(aorList.get(aorList.size() - 1).getId(), "2");
                }else{
                    hideFooterView();
                    showMyToast(mContext, "没有数据了");
                }
            } else {
                hideFooterView();
                showMyToast(mContext, "没有数据了");
            }
        }
    }


    /**
     * 获取数据
     */
    private void preViewData(String ofid, String ofsort) {

        if (!isConnectNet()) {
            // The cached list replaces aorList outright, dropping any rows loaded online.
            aorList = AmoyOffRewardDao.getInstance().getAmoyOffRObjList();
            pb.setVisibility(View.GONE);
            notifyDataSetChanged();
        } else {

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
            // Empty for a first page; otherwise the id of the last shown row, used as the paging
            // cursor.
            params.add(new BasicNameValuePair("id", ofid));
            params.add(new BasicNameValuePair("size", "10"));
            params.add(new BasicNameValuePair("sort", ofsort));

            VolleyQueueController.getInstance(getActivity()).getRuquestQueue().add(
                    requestHelper.GetRequest(InterfaceUrl.DOCUMENTS_QUESTIONS_URL, params, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            try {
                                pb.setVisibility(View.GONE);
                                JSONObject resJson = JSON.parseObject(result);
                                Integer code = resJson.getInteger("code") == null ? 0 : resJson.getInteger("code");
                                String msg = Validator.isEmpty(resJson.getString("msg")) ? "" : resJson.getString("msg");
                                String data = Validator.isEmpty(resJson.getString("data")) ? "" : resJson.getString("data");


                                List<AmoyNewObj> tmpList = null;
                                try {
                                    // A parse failure is swallowed and leaves tmpList null, which
                                    // is handled the same as an empty page.
                                    tmpList = JSONArray.parseArray(data, AmoyNewObj.class);
                                } catch (Exception ex) {

                                }
                                if (tmpList == null || tmpList.size() == 0) {
                                    hideFooterView();
                                } else {
                                    // Only non-empty pages are cached, so an empty response keeps
                                    // the previous offline copy.
                                    AmoyOffRewardDao.getInstance().saveAmoyNewObjList(tmpList);

                                    if (!ofid.equals("")) {
                                        aorList.addAll(tmpList);
                                    } else if (ofid.equals("")) {
                                        lastID = "-1";
                                        aorList.clear();
                                        aorList.addAll(tmpList);
                                    }
                                    notifyDataSetChanged();
                                }

                                // 处理上拉和下拉的布局
                                hideFooterView();
                                swipeRefreshLayout.setRefreshing(false);

                            } catch (Exception e) {
                                hideFooterView();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                            swipeRefreshLayout.setRefreshing(false);
                            pb.setVisibility(View.GONE);
                            hideFooterView();
                        }
                    }));

        }

    }

    private void notifyDataSetChanged() {
        // The adapter is created lazily on the first result and bound to whatever list aorList
        // held at that moment.
        if (amoyHotAdapter == null) {
            amoyHotAdapter = new AmoyNewAdapter(mContext, aorList, true);
            lisvAmoyHot.setAdapter(amoyHotAdapter);
        }

        // refresh gets the current aorList because the offline path may have swapped in a
        // different list object; an empty list leaves the shown rows as they were.
        if (aorList != null && aorList.size() > 0) {
            amoyHotAdapter.refresh(aorList);
        }

        hideFooterView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void setUpView() {

    }


    @Override
    public void onResume() {

        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * 监听listview滚动时的操作
     */
    class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {

        private SwipeRefreshLayout mSwipeView;
        private AbsListView.OnScrollListener mOnScrollListener;

        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
            this.mSwipeView = swipeView;
        }

        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView, AbsListView.OnScrollListener onScrollListener) {
            this.mSwipeView = swipeView;
            this.mOnScrollListener = onScrollListener;
        }

        /**
         * 滑动状态改变时调用
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads start only once scrolling settles or flings, not on every scroll event.
            if (scrollState == SCROLL_STATE_IDLE
                    || scrollState == SCROLL_STATE_FLING) {
                // 判断滚动到底部
                if (isScrollToBottom && !isLoadingMore) {
                    // Set before the request so repeated state changes during the same load do
                    // nothing.
                    isLoadingMore = true;//正在加载更多
                    //显示正在加载更多布局
                    footerView.setPadding(0, 0, 0, 0);
                    // Selecting past the last data row scrolls the now-visible footer into view.
                    lisvAmoyHot.setSelection(lisvAmoyHot.getCount());

                    if (isConnectNet() == true) {
                        onLoadingMore();//加载更多数据
                    } else {
                        hideFooterView();
                        showMyToast(mContext, getResources().getString(R.string.no_net));
                    }
                } else if (isScrollToTop && !isLoadingMore) {
                    // Reaching the top shows the refresh spinner and runs the same onLoadingMore
                    // path as the bottom; the response handler clears the spinner.
                    swipeRefreshLayout.setRefreshing(true);
                    if (isConnectNet() == true) {
                        onLoadingMore();//加载更多数据
                    } else {
                        hideFooterView();
                        showMyToast(mContext, getResources().getString(R.string.no_net));
                    }
                }
            }

        }

        /**
         * 滑动时调用
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // getChildAt takes a child index, not an adapter position; the two agree only when
            // firstVisibleItem is 0, the only case the test below relies on.
            View firstView = view.getChildAt(firstVisibleItem);
            if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                // Pull-to-refresh is allowed only when the first row is flush with the top, so it
                // does not capture ordinary upward scrolls.
                mSwipeView.setEnabled(true);
            } else {
                mSwipeView.setEnabled(false);
            }

            if (mOnScrollListener != null) {
                mOnScrollListener.onScroll(view, firstVisibleItem,
                        visibleItemCount, totalItemCount);
            }

            //判断是否滚动到底部
            if (lisvAmoyHot.getLastVisiblePosition() == (totalItemCount - 1)) {
                isScrollToBottom = true;
                isScrollToTop = false;
            } else if (lisvAmoyHot.getFirstVisiblePosition() == firstVisibleItem - 1) {
                isScrollToBottom = false;
                isScrollToTop = true;
            } else {
                // Both flags are cleared mid-list, so stopping there starts no load.
                isScrollToBottom = false;
                isScrollToTop = false;

            }

        }
    }
}

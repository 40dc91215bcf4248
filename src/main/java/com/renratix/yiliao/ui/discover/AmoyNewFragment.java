/*
 * Shows a paged list of type-1 documents fetched 10 at a time from the documents endpoint through
 * Volley, caching each received page in AmoyDocumentDao and reading that cache back when there is
 * no network. initWidget wires the list, adapter, hidden footer and listeners, then starts the
 * first load. Scrolling to the bottom, or pulling down, goes through onLoadingMore, which chooses
 * the id cursor for preViewData. The response merges items into amNewList and resets the footer
 * and spinner. State shared across these paths: amNewList, lastID, isLoadingMore and the two
 * scroll-position flags.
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
import com.renratix.yiliao.adapter.amoy.AmoyNewAdapter;
import com.renratix.yiliao.db.AmoyDocumentDao;
import com.renratix.yiliao.domain.AmoyNewObj;
import com.renratix.yiliao.refrshlistview.OnRefreshListener;
import com.renratix.yiliao.utils.PreferenceManager;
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
 * 新闻Fragment
 *
 */
public class AmoyNewFragment extends EaseBaseFragment implements OnRefreshListener {

    RequestHelper requestHelper;

    View view;
    ListView lisvAmoyNew;
    AmoyNewAdapter amoyNewAdapter;
    List<AmoyNewObj> amNewList;
    Context mContext;
    ProgressBar pb;
    String TAG = "AmoyNewFragment";
    private View footerView;
    /**
     * Measured natural height of the footer; used as a negative top padding to hide the footer
     * without removing it from the list.
     */
    private int footerViewHeight;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set by onScroll and read by onScrollStateChanged; at most one of these two flags is true
     * after any scroll event.
     */
    boolean isScrollToBottom;
    boolean isScrollToTop;
    /**
     * True while the footer is shown for a load; blocks a second bottom load until hideFooterView
     * clears it, which every response path and the offline path do.
     */
    private boolean isLoadingMore = false;
    /**
     * Cursor of the last load-more request, so the same cursor is not requested twice; "-1" means
     * none yet and is restored whenever the list is replaced.
     */
    private String lastID = "-1";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_amoy_new, container, false);
        initWidget();
        return view;
    }

    /**
     * 初始化参数
     */
    private void initWidget() {
        mContext = getActivity();
        amNewList = new ArrayList<>();
        requestHelper = new RequestHelper();
        lisvAmoyNew = (ListView) view.findViewById(R.id.amoy_new_lisv);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.amoy_new_swipe_layout);
        pb = (ProgressBar) view.findViewById(R.id.amoy_new_pb);
        pb.setVisibility(View.VISIBLE);
        lisvAmoyNew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions at or past the adapter count belong to the footer view, which has no
                // item behind it.
                if (position >= amoyNewAdapter.getCount()) {
                    return;
                }
                if (!isConnectNet()) {
                    showMyToast(mContext, "当前网络不稳定，请稍后再试");
                } else {
                    // Passes the item id, type "1" and the whole item serialized as JSON, so the
                    // detail screen gets the full object as well as the id.
                    startActivity(new Intent(getActivity(), AmoyNewSiglActivity.class)
                            .putExtra("id", amoyNewAdapter.getItem(position).getId())
                            .putExtra("dtype", "1")
                            .putExtra("dcontent", JSON.toJSONString(amoyNewAdapter.getItem(position))));

                }
            }
        });
        // The wrapped inner listener does nothing; all the work is in the outer listener's own
        // scroll handling.
        lisvAmoyNew.setOnScrollListener(new SwpipeListViewOnScrollListener(swipeRefreshLayout, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        }));
        initFooterView();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                YLog.e(TAG, "刷新 swipeRefreshLayout.setRefreshing(false);");
                if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
                    showMyToast(mContext, "当前网络不稳定，请稍后再试");
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    // The request is asynchronous, so the spinner is cleared here before the reply
                    // arrives; the response and error handlers clear it again.
                    preViewData("", "2");
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        // 同步数据、初始化数据
        notifyDataSetChanged();
        // amNewList was just created empty, so on view creation this always starts the first load
        // with sort "1".
        if (amNewList == null || amNewList.size() == 0) {
            preViewData("", "1");
        }

    }

    private void initFooterView() {
        footerView = View.inflate(getContext(), R.layout.listview_footer, null);
        // measure(0, 0) asks for the unconstrained size, so the height is known before layout and
        // can be used for hiding.
        footerView.measure(0, 0);
        footerViewHeight = footerView.getMeasuredHeight();
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        lisvAmoyNew.addFooterView(footerView);
    }

    /**
     * 隐藏尾布局
     */
    public void hideFooterView() {
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        isLoadingMore = false;

    }

    @Override
    protected void initView() {
    }

    @Override
    protected void setUpView() {
    }

    /**
     * 同步数据
     */
    private void notifyDataSetChanged() {
        // The adapter is created once, over the list present at that moment; later calls only hand
        // it the current list.
        if (amoyNewAdapter == null) {
            amoyNewAdapter = new AmoyNewAdapter(mContext, amNewList, false);
            lisvAmoyNew.setAdapter(amoyNewAdapter);
        }
        // An empty list skips refresh, so an empty cache or an empty result leaves whatever the
        // adapter already shows.
        if (amNewList != null && amNewList.size() > 0) {
            amoyNewAdapter.refresh(amNewList);
        }
    }


    /**
     * 获取数据
     */
    private void preViewData(final String did, final String sort) {

        if (!isConnectNet()) {
            // Offline, the cached list stored under key "1" replaces amNewList, the same key
            // saveAmoyNewObjList writes below.
            amNewList = AmoyDocumentDao.getInstance().getAmoyNewObjList("1");
            YLog.e(TAG, "amNewList.size---" + amNewList.size());
            pb.setVisibility(View.GONE);
            hideFooterView();
            notifyDataSetChanged();
        } else {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("type", "1"));
            params.add(new BasicNameValuePair("pagesize", "10"));
            params.add(new BasicNameValuePair("id", did));
            params.add(new BasicNameValuePair("sort", sort));
            params.add(new BasicNameValuePair("uid", PreferenceManager.getInstance().getCurrentUsername()));
            VolleyQueueController.getInstance(getActivity()).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.DOCUMENTS_URL, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    try {
                        pb.setVisibility(View.GONE);
                        JSONObject resJson = JSON.parseObject(result);
                        // A missing code stays 0, so it fails the 10000 success test below; a
                        // missing msg or data becomes "".
                        int code = 0;
                        if (resJson.getInteger("code") != null) {
                            code = resJson.getInteger("code");
                        }
                        String msg = "";
                        if (!Validator.isEmpty(resJson.getString("msg"))) {
                            msg = resJson.getString("msg");
                        }
                        String data = "";
                        if (!Validator.isEmpty(resJson.getString("data"))) {
                            data = resJson.getString("data");

                        }
                        // The footer and the refresh spinner are reset after every response,
                        // whatever its code or data.
                        if (code == 10000 && !Validator.isEmpty(data)) {
                            List<AmoyNewObj> tmpList = null;
                            try {
                                // A malformed data array leaves tmpList null, so the list is left
                                // unchanged rather than failing the response.
                                tmpList = JSONArray.parseArray(data, AmoyNewObj.class);
                            } catch (Exception e) {

                            }
                            if (tmpList != null && tmpList.size() != 0) {
                                AmoyDocumentDao.getInstance().saveAmoyNewObjList(tmpList, "1");// 先缓存起来
                                // A non-empty cursor appends the next page. An empty one replaces
                                // the list, for example after a pull-down refresh, and resets
                                // lastID so paging starts over.
                                if (!did.equals("")) {
                                    amNewList.addAll(tmpList);
                                } else if (did.equals("")) {
                                    lastID = "-1";
                                    amNewList.clear();
                                    amNewList.addAll(tmpList);
                                }
                                notifyDataSetChanged();
                            }
                        }
                        hideFooterView();
                        swipeRefreshLayout.setRefreshing(false);

                    } catch (Exception e) {
                        // Reached on an unparsable body, for example a null result from
                        // parseObject; the list is left as it was.
                        YLog.e(TAG, "解析文章列表出错：" + e.getMessage());
                        hideFooterView();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A network failure leaves the list unchanged and only clears the loading
                    // indicators.
                    hideFooterView();
                    swipeRefreshLayout.setRefreshing(false);
                    pb.setVisibility(View.GONE);
                }
            }));
        }

    }


    @Override
    public void onDownPullRefresh() {

    }

    @Override
    public void onLoadingMore() {
        YLog.e(TAG, "底部了，要加载");
        // A missing or empty list falls back to reloading the first page.
        if (amNewList == null) {
            preViewData("", "2");
        } else if (amNewList.size() == 0) {
            preViewData("", "2");
        } else if (amNewList.size() >= 10) {
            String amLastPos = amNewList.get(amNewList.size() - 1).getId();
            if (!lastID.equals(amLastPos)) {
                lastID = amLastPos;
                YLog.e(TAG, "判断当前是否已经到了底部 id=" + amNewList.get(amNewList.size() - 1).getId());
                preViewData(amNewList.get(amNewList.size() - 1).getId(), "2");
            } else {
                hideFooterView();
                showMyToast(mContext, "没有数据了");
            }
        } else {
            hideFooterView();
        }

    }

    /**
     * Turns scroll events into two actions: toggling the swipe layout, and starting a bottom load
     * or a top reload.
     */
    class SwpipeListViewOnScrollListener implements
            AbsListView.OnScrollListener {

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
            // Acts only when scrolling settles or flings, not on every move, so a single gesture
            // triggers at most one load.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                if (isScrollToBottom && isLoadingMore == false) {
                    isLoadingMore = true;
                    // 进入底部加载更多的状态
                    footerView.setPadding(0, 0, 0, 0);
                    // Reveals the footer and jumps to the end so the loading row is visible.
                    lisvAmoyNew.setSelection(lisvAmoyNew.getCount());
                    if (isConnectNet()) {
                        onLoadingMore();
                    } else {
                        hideFooterView();
                        showMyToast(mContext, getResources().getString(R.string.no_net));
                    }

                } else if (isScrollToTop && isLoadingMore == false) {
                    // Unlike the bottom branch, this does not set isLoadingMore; onLoadingMore is
                    // called with the current list, so with 10 or more items it requests the page
                    // after the last id.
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
        public void onScroll(AbsListView absListView, int firstVisibleItem, int countFirst, int countVisibleItem) {

            View firstVisibleItemView = absListView.getChildAt(firstVisibleItem);
            // Here the third and fourth parameters are the visible count and the total count.
            // getChildAt indexes visible children; it is only consulted when firstVisibleItem is
            // 0, where child 0 is the first row. Pull-to-refresh is enabled only when that row's
            // top is flush with the list, so upward scrolls inside the list are not taken as
            // refresh gestures.
            if (0 == firstVisibleItem && (null == firstVisibleItemView || 0 == firstVisibleItemView.getTop())) {
                mSwipeView.setEnabled(true);
            } else {
                mSwipeView.setEnabled(false);
            }
            if (null != mOnScrollListener) {
                mOnScrollListener.onScroll(absListView, firstVisibleItem, countFirst, countVisibleItem);
            }
            // The total count includes the footer, so this is true when the footer row is the last
            // visible position.
            if (lisvAmoyNew.getLastVisiblePosition() == (countVisibleItem - 1)) {
                isScrollToBottom = true;
                isScrollToTop = false;
            } else if (lisvAmoyNew.getFirstVisiblePosition() == firstVisibleItem - 1) {
                isScrollToBottom = false;
                isScrollToTop = true;
            } else {
                isScrollToBottom = false;
                isScrollToTop = false;
            }

        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 界面动态刷新
        notifyDataSetChanged();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }


}

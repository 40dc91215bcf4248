/*
 * Lists the products that can be exchanged for gold and shows the user's gold balance, with links
 * to the orders screen and the how-to-get-gold screen. onCreate builds the views and then wires
 * the listeners, and initListener starts the first load through the same refresh listener that
 * pull-to-refresh uses. That listener resets id to "0" and calls getProduct. getProduct sends a
 * Volley GET request, and its response replaces the list's contents, updates the balance and
 * no-data panel, and hides the footer. A wrapping scroll listener allows pull-to-refresh only
 * while the list is at its top, and sets the isScrollToBottom/isScrollToTop flags that decide,
 * when scrolling stops, whether to reveal the footer and call onLoadingMore. hideFooterView clears
 * isLoadingMore, which acts as the guard for that step.
 */
package com.renratix.yiliao.ui.exchange;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.domain.Product;
import com.renratix.yiliao.domain.ProductUser;
import com.renratix.yiliao.refrshlistview.OnRefreshListener;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 金币兑换
 */
public class GoldExchangeActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener {
    private String TAG = GoldExchangeActivity.class.getSimpleName();
    private Context mContext;
    private ListView lv_products;
    /**
     * After the first non-empty response this is the same list object the adapter holds, so
     * clearing and refilling it changes the adapter's data directly.
     */
    private List<Product> products;
    private RelativeLayout rl_order;
    private TextView tv_howgetgold;
    private SwipeRefreshLayout swipeRefreshLayout;
    ProductAdapter adapter;
    private TextView tv_mygold_number;
    private RelativeLayout rl_title;
    private LinearLayout ll_nonect;
    private RelativeLayout rl_nodata;
    private ProductUser user;
    /**
     * Sent as the "id" request parameter; every refresh resets it to "0" before requesting.
     */
    private String id = "0";
    private View footerView;
    /**
     * Set when a successful response has no products.
     */
    private boolean isNoData = false;
    /**
     * Measured height of the footer, used as a negative top padding to push the footer out of
     * view.
     */
    private int footerViewHeight;
    /**
     * Scroll position flags, written by onScroll and read when the scroll state changes.
     */
    private boolean isScrollToBottom;
    private boolean isScrollToTop;
    /**
     * Stops a second scroll stop from starting another load while the footer is showing;
     * hideFooterView clears it.
     */
    private boolean isLoadingMore = false;
    /**
     * Kept as a field so the initial load and the retry tap call the same refresh code as a pull
     * gesture.
     */
    SwipeRefreshLayout.OnRefreshListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_exchange);
        // initView must run first, because initListener attaches listeners to the views it looks
        // up and uses the footer it adds.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        tv_mygold_number = (TextView) findViewById(R.id.tv_mygold_number);
        rl_order = (RelativeLayout) findViewById(R.id.rl_order);
        tv_howgetgold = (TextView) findViewById(R.id.tv_howgetgold);
        lv_products = (ListView) findViewById(R.id.lv_products);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.contact_swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
        ll_nonect = (LinearLayout) findViewById(R.id.ll_nonect);
        initFooterView();
    }


    /**
     * mContext is assigned only after initListener, but the posted Runnable and the Volley
     * callbacks read it on later main-thread turns, so it is set by then.
     */
    private void initData() {
        mContext = this;

    }

    private void initListener() {
        rl_order.setOnClickListener(this);
        tv_howgetgold.setOnClickListener(this);
        // The position indexes the adapter's product list, and the product id is passed to
        // ProInfoActivity as the "productId" extra.
        lv_products.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String proid = adapter.getItem(position).getId();
                Intent intent = new Intent(GoldExchangeActivity.this, ProInfoActivity.class);
                intent.putExtra("productId", proid);
                startActivity(intent);
            }
        });
        // The inner listener does nothing; the wrapper does the real work of enabling swipe and
        // tracking top/bottom state.
        lv_products.setOnScrollListener(new SwpipeListViewOnScrollListener(swipeRefreshLayout, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        }));
        listener = new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Resetting id means a refresh always requests with id "0" rather than continuing
                // from an earlier value.
                id = "0";
                getProduct();
            }
        };
        swipeRefreshLayout.setOnRefreshListener(listener);
        // Posted, so that the panel visibility and the spinner change run after onCreate returns;
        // with no network the panels show and no spinner starts.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
                    rl_nodata.setVisibility(View.VISIBLE);
                    ll_nonect.setVisibility(View.VISIBLE);
                } else {
                    rl_nodata.setVisibility(View.GONE);
                    ll_nonect.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(true);
                }

            }
        });
        // Starts the first request at once, whatever the network state; getProduct repeats the
        // network check only to toggle the panels.
        listener.onRefresh();
        rl_title.setOnClickListener(this);
        ll_nonect.setOnClickListener(this);
    }

    /**
     * Inflates the footer with no parent, then measures it with a zero spec (UNSPECIFIED) so it
     * reports its natural height.
     */
    private void initFooterView() {
        footerView = getLayoutInflater().inflate(R.layout.listview_footer, null, false);
        footerView.measure(0, 0);
        footerViewHeight = footerView.getMeasuredHeight();
        // A top padding equal to minus its height hides it, for example a 60 px footer gets
        // padding top -60. It is added before any adapter is set.
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        lv_products.addFooterView(footerView);
    }

    /**
     * Collapses the footer again and releases the loading guard so the next bottom scroll can
     * trigger a load.
     */
    private void hideFooterView() {
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        isLoadingMore = false;
    }

    /**
     * The network check only switches the no-network panels; the request below is still queued
     * either way.
     */
    private void getProduct() {
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            rl_nodata.setVisibility(View.VISIBLE);
            ll_nonect.setVisibility(View.VISIBLE);
        } else {
            rl_nodata.setVisibility(View.GONE);
            ll_nonect.setVisibility(View.GONE);
        }
        // Request parameters are uid (the current user name), id, a page size of 10 and sort "1".
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
        params.add(new BasicNameValuePair("id", id));
        params.add(new BasicNameValuePair("pagesize", "10"));//每页显示的个数
        params.add(new BasicNameValuePair("sort", "1"));
        VolleyQueueController insController = VolleyQueueController.getInstance(this);
        insController.getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.COMMONDITYS, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                YLog.e(TAG, "result=" + result);
                // The spinner is stopped before parsing, so a response that fails to parse still
                // ends the refresh animation.
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    // 判断报文返回是否正确
                    int code = jsonObject.getInteger("code");
                    // A code other than 10000 counts as failure and its msg is shown as a toast. A
                    // missing code fails the unboxing and is caught below.
                    String msg = jsonObject.getString("msg");
                    if (code != 10000) {
                        showMyToast(mContext, msg);
                    } else {
                        // On success, data.product becomes the product list and data.user the
                        // ProductUser that carries the balance.
                        jsonObject = jsonObject.getJSONObject("data");
                        List<Product> list = JSON.parseArray(jsonObject.getString("product"), Product.class);
                        user = JSON.parseObject(jsonObject.getString("user"), ProductUser.class);
                        // The first non-empty result creates the adapter around the parsed list;
                        // later ones refill the shared list in place and notify the adapter.
                        if (list != null && list.size() > 0) {
                            if (adapter == null) {
                                products = list;
                                adapter = new ProductAdapter(mContext, products);
                                lv_products.setAdapter(adapter);
                            } else {
                                products.clear();
                                products.addAll(list);
                                adapter.refresh(products);
                            }
                        } else {
                            // An empty result leaves the current products on screen and only
                            // toasts msg.
                            isNoData = true;
                            showMyToast(mContext, msg);
                        }

                        // The no-data panel depends on what is held after this response, so an
                        // empty reply after an earlier load keeps the panel hidden.
                        if (products == null || products.size() == 0) {
                            rl_nodata.setVisibility(View.VISIBLE);
                        } else {
                            rl_nodata.setVisibility(View.GONE);
                        }
                        // An empty money value shows as an empty string; a null user leaves the
                        // previous balance text.
                        if (user != null) {
                            tv_mygold_number.setText(TextUtils.isEmpty(user.getMoney()) ? "" : user.getMoney());
                        }
                        // Runs on every successful response and resets isLoadingMore.
                        hideFooterView();
                    }
                } catch (Exception e) {
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure only stops the spinner and leaves the list and panels as they
                // were.
                swipeRefreshLayout.setRefreshing(false);
            }
        }));

    }

    /**
     * Fills the list with three fixed products, each priced "4000", and installs a new adapter in
     * place of any existing one.
     */
    private void getStaticProduct() {
        products = new ArrayList<Product>();
        Product product = new Product();
        product.setTitle("智能血糖仪怡成 血糖仪 JS5最新机型家用自测血糖仪JS5最新机型家用自测血糖仪");
        product.setPrice("4000");
        product.setImages("http://img5.imgtn.bdimg.com/it/u=1414965883,2831737649&fm=21");
        products.add(product);
        Product product1 = new Product();
        product1.setTitle("三诺血糖仪");
        product1.setPrice("4000");
        product1.setImages("http://img3.imgtn.bdimg.com/it/u=2824238477,2513947423&fm=21");
        products.add(product1);
        Product product2 = new Product();
        product2.setTitle("糖护士血糖仪");
        product2.setPrice("4000");
        product2.setImages("http://img4.imgtn.bdimg.com/it/u=4135086129,2531170838&fm=21");
        products.add(product2);
        adapter = new ProductAdapter(this, products);
        lv_products.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_title:
                // Scrolls to the top only when isFastDoubleClick returns true. getAdapter returns
                // the footer-wrapping adapter, whose count includes the footer, so once any
                // adapter is set the count is at least 1.
                if (isFastDoubleClick() && lv_products != null && lv_products.getAdapter() != null && lv_products.getAdapter().getCount() > 0) {
                    lv_products.smoothScrollToPosition(0);
                }
                break;
            case R.id.rl_order:
                Intent intent = new Intent(this, MyOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_howgetgold:
                Intent intent_ =new Intent(this,GetGoldWayActivity.class);
                startActivity(intent_);
                break;
            case R.id.ll_nonect:
                // Retry after no network: the spinner is switched on in a posted Runnable, while
                // the refresh itself starts right away.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                });
                listener.onRefresh();
                break;
        }
    }

    @Override
    public void onDownPullRefresh() {
    }

    /**
     * Called from the scroll listener after the footer is revealed; it only hides the footer again
     * and clears the loading guard.
     */
    @Override
    public void onLoadingMore() {
        hideFooterView();
    }

    /**
     * Static adapter that holds its own context and list reference and binds one Product per row.
     */
    static class ProductAdapter extends BaseAdapter {
        private Context context;
        private List<Product> products;

        public ProductAdapter(Context context, List<Product> data) {
            this.context = context;
            // A null list becomes an empty one, so getCount returns 0 instead of failing.
            if (data == null) {
                data = new ArrayList<Product>();
            }
            this.products = data;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycles rows: a new row is inflated and its child views cached in a ViewHolder tag
            // only when the list passes no view to reuse.
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(context, R.layout.products_item, null);
                holder.img_product = (ImageView) view.findViewById(R.id.img_product);
                holder.tv_proName = (TextView) view.findViewById(R.id.tv_proName);
                holder.tv_gold = (TextView) view.findViewById(R.id.tv_gold);
                holder.tv_change_num = (TextView) view.findViewById(R.id.tv_change_num);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            initData(holder, i);

            return view;
        }

        /**
         * 刷新列表数据
         *
         * @param mProducts 新的商品列表
         */
        public void refresh(List<Product> mProducts) {
            // Replaces the held reference and redraws. getProduct passes the list the adapter
            // already holds.
            this.products = mProducts;
            notifyDataSetChanged();
        }

        /**
         * 给条目控件赋值
         *
         * @param holder
         * @param i      position
         */
        private void initData(ViewHolder holder, int i) {
            // Each getItem call returns the same element; empty fields are shown as empty strings.
            String photo = getItem(i).getImages();
            String proName = getItem(i).getTitle();
            String market_price = getItem(i).getPrice();
            String purchase_number = getItem(i).getPurchase_number();

            holder.tv_proName.setText(TextUtils.isEmpty(proName) ? "" : proName);
            holder.tv_gold.setText(TextUtils.isEmpty(market_price) ? "" : market_price);
            holder.tv_change_num.setText(TextUtils.isEmpty(purchase_number) ? "" : purchase_number);
            // A non-empty image value is loaded with Picasso behind a colour placeholder.
            if (!TextUtils.isEmpty(photo)) {
                Picasso.with(context).load(photo).placeholder(R.color.dyna_loading_color).into(holder.img_product);
            } else {
                // For an empty value, any pending Picasso load for this recycled ImageView is
                // cancelled so an earlier row's image can't land on it later, and the image is
                // cleared.
                Picasso.with(context).cancelRequest(holder.img_product);
                holder.img_product.setImageDrawable(null);
            }
        }


        @Override
        public int getCount() {
            return products == null ? 0 : products.size();
        }

        @Override
        public Product getItem(int i) {
            // With a null list a fresh empty Product is returned. Otherwise the index must be
            // within the list, or get throws.
            return products == null ? new Product() : products.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id.
            return i;
        }

        private static class ViewHolder {
            ImageView img_product;
            TextView tv_proName;
            TextView tv_gold;
            TextView tv_change_num;
        }
    }

    /**
     * 列表监听
     **/
    class SwpipeListViewOnScrollListener implements
            AbsListView.OnScrollListener {
        /**
         * Optional listener that receives every onScroll after this class has done its own
         * handling.
         */
        private AbsListView.OnScrollListener mOnScrollListener;
        private SwipeRefreshLayout mSwipeView;


        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
            mSwipeView = swipeView;
        }


        /**
         * An inner (non-static) class, so it reads and writes the activity's flags, the footer and
         * the list directly.
         */
        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView, AbsListView.OnScrollListener onScrollListener) {
            mSwipeView = swipeView;
            mOnScrollListener = onScrollListener;

        }


        /**
         * Acts only when scrolling stops or flings, and the isLoadingMore guard means only one
         * load starts until hideFooterView runs.
         */
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            //停止滑动或快速滑动时相应的action
            if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {

                if (isScrollToBottom && !isLoadingMore) {
                    isLoadingMore = true;
                    // Zero padding reveals the footer, and selecting the position past the last
                    // product scrolls the footer into view.
                    footerView.setPadding(0, 0, 0, 0);
                    lv_products.setSelection(lv_products.getCount());
                    // Without a network the footer is collapsed at once and a no-network toast is
                    // shown.
                    if (isConnectNet()) {
                        onLoadingMore();
                    } else {
                        hideFooterView();
                        showMyToast(mContext, getResources().getString(R.string.no_net));
                    }

                } else {
                    // At the top, the swipe spinner is turned on and the same load-or-toast step
                    // runs.
                    if (isScrollToTop && !isLoadingMore) {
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


        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Pull-to-refresh is enabled only when row 0 is first and its top edge is at 0 (or the
            // child is missing); anywhere else the swipe gesture is turned off.
            View firstView = absListView.getChildAt(firstVisibleItem);
            //列表处于顶部时才允许下拉刷新
            if ((firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0))) {
                mSwipeView.setEnabled(true);
            } else {
                mSwipeView.setEnabled(false);
            }
            //滚动事件
            if (mOnScrollListener != null) {
                // Forwards the event to the wrapped listener after the swipe state is decided.
                mOnScrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            // The total includes the footer. For example, 10 products plus the footer give 11
            // items, so bottom is reached when the last visible position is 10.
            if (lv_products.getLastVisiblePosition() == (totalItemCount - 1)) {
                isScrollToBottom = true;
                isScrollToTop = false;
            } else {
                // The top flag is set only when the list's first visible position is one less than
                // the firstVisibleItem passed in; otherwise both flags are cleared.
                if (lv_products.getFirstVisiblePosition() == firstVisibleItem - 1) {
                    isScrollToBottom = false;
                    isScrollToTop = true;
                } else {
                    isScrollToBottom = false;
                    isScrollToTop = false;
                }

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls statistics with "1" on resume and "2" on pause, both with the same second argument
        // "16".
        statistics("1", "16");
    }

    @Override
    protected void onPause() {
        super.onPause();
        statistics("2", "16");
    }
}

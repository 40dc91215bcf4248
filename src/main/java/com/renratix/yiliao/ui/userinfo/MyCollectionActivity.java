/*
 * Shows the current user's collected items in a ListView, fetched from the server ten at a time,
 * with pull-to-refresh, loading of more pages on scroll, a long-press menu that deletes an entry,
 * and taps that open a detail screen. getCollection is the single fetch path. A refresh resets the
 * cursor in id to "0", and loading more sets it to the last loaded item's id. Its response either
 * replaces or appends to collections, a list the adapter holds by the same reference. isNoData
 * stops further paging after an empty page, and isLoadingMore together with the footer's padding
 * keeps load-more triggers from overlapping. A deletion removes the row by its list position once
 * the server confirms.
 */
package com.renratix.yiliao.ui.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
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
import com.renratix.yiliao.domain.Collection;
import com.renratix.yiliao.domain.Exp_data;
import com.renratix.yiliao.refrshlistview.OnRefreshListener;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.ui.discover.AmoyNewSiglActivity;
import com.renratix.yiliao.ui.discover.AmoyOffwardSiglActivity;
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
 * 我的收藏
 *
 */
public class MyCollectionActivity extends BaseActivity implements
        View.OnClickListener, OnRefreshListener,
        AbsListView.OnScrollListener {
    private String TAG = MyCollectionActivity.class.getSimpleName();
    private ListView lv_mycollections;
    /**
     * After the first non-empty page this is the same list object the adapter holds, so adding to
     * it or clearing it and then calling adapter.refresh updates the rows.
     */
    private List<Collection> collections;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout rl_title;
    private CollectionAdapter adapter;
    private RelativeLayout rl_nodata;
    private Context mContext;
    private LinearLayout ll_nonect;
    private RelativeLayout dyna_search;
    //分页
    private String id = "0";
    /**
     * Set when a page comes back with no items, after which onLoadingMore only hides the footer;
     * only the swipe-refresh listener sets it back to false.
     */
    private boolean isNoData=false;

    /**
     * Kept in the list at all times and hidden with a negative top padding instead of being
     * removed.
     */
    private View footerView;
    private int footerViewHeight;
    /**
     * Set when the footer is shown for a page load and cleared by hideFooterView, so a second
     * scroll stop cannot start another load meanwhile.
     */
    private boolean isLoadingMore = false;
    /**
     * Both flags are written by onScroll from the visible positions and read by
     * onScrollStateChanged when scrolling stops.
     */
    private boolean isScrollToTop;
    private boolean isScrollToBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before initData because getCollection changes the visibility of
        // rl_nodata and ll_nonect. initData issues a first request, and initListener issues
        // another through the refresh listener.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        inintView();
        initData();
        initListener();
    }

    private void inintView() {
        dyna_search= (RelativeLayout) findViewById(R.id.dyna_search);
        lv_mycollections = (ListView) findViewById(R.id.lv_mycollections);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setColorSchemeResources
                (R.color.holo_blue_bright, R.color.holo_green_light,
                        R.color.holo_orange_light, R.color.holo_red_light);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
        ll_nonect = (LinearLayout) findViewById(R.id.ll_nonect);
        // Runs before any adapter is set, since getCollection only sets one in its response; on
        // older Android versions addFooterView has to come before setAdapter.
        initFooterView();
    }

    private void initData() {
        // Must be assigned before initListener, whose posted runnable and item-click handler use
        // it.
        mContext=this;
        getCollection();
    }
    //初始化脚布局
    private void initFooterView() {
        footerView = getLayoutInflater().inflate(R.layout.listview_footer, null, false);
        // Both specs of 0 mean MeasureSpec.UNSPECIFIED, so the footer reports its natural height
        // before any layout pass.
        footerView.measure(0, 0);
        footerViewHeight = footerView.getMeasuredHeight();
        // A top padding of minus the height pulls the content out of view; for a 120px footer the
        // padding is -120 and the row takes no visible space.
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        lv_mycollections.addFooterView(footerView);
    }

    private void hideFooterView() {
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        isLoadingMore = false;
    }


    private void initListener() {
        // Long-pressing a row opens the menu built in onCreateContextMenu and handled in
        // onContextItemSelected.
        registerForContextMenu(lv_mycollections);
        dyna_search.setOnClickListener(this);
        // The activity tracks scrolling itself to decide when to load the next page.
        lv_mycollections.setOnScrollListener(this);
        //设置刷新监听器
        SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //重置页数
                id="0";
                // Clearing the flag lets paging run again after an earlier empty page.
                isNoData=false;
                // With the cursor at "0", the response handler clears collections before adding
                // the new page.
                getCollection();
            }
        };

        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        //自动刷新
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
        // Starts the fetch at once, without waiting for the posted runnable.
        onRefreshListener.onRefresh();

        rl_title.setOnClickListener(this);
        ll_nonect.setOnClickListener(this);
        lv_mycollections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                // The footer row sits at an index equal to the adapter count, so a tap on it is
                // ignored; with 10 items the footer is at position 10, and 10 >= 10 returns.
                if (adapter == null || position >= adapter.getCount())
                    return;
                // AmoyOffwardSiglActivity is the default target, and a type of "1" switches to
                // AmoyNewSiglActivity.
                Intent intent = new Intent(mContext, AmoyOffwardSiglActivity.class);
                String dtype = adapter.getItem(position).getType();
                String id = adapter.getItem(position).getExp_data().getId();
                if(dtype.equals("1")) {
                    intent = new Intent(mContext,AmoyNewSiglActivity.class);
                }
                intent.putExtra("id", id);
                intent.putExtra("dtype", dtype);
                // An entry with an empty id opens nothing, even though the intent is already
                // built.
                if (TextUtils.isEmpty(id))
                    return;
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getMenuInflater().inflate(R.menu.del_new_friends, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int res_id = item.getItemId();
        // Only the delete item does anything, but every selection returns true and so counts as
        // handled.
        if (res_id == R.id.delete_newfriends) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // The ListView wraps CollectionAdapter to add the footer. A long press on the footer
            // gives null here, which the check skips, and with no header rows info.position
            // matches the index in collections.
            Collection collection = (Collection) lv_mycollections.getAdapter().getItem(info.position);
            if (collection != null)
                delCollection(collection.getId(), info.position);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title:
                //双击

                if (isFastDoubleClick()) {
                    // Scrolls to the top only when isFastDoubleClick returns true and the list has
                    // at least one row.
                    if (lv_mycollections != null && lv_mycollections.getAdapter() != null && lv_mycollections.getAdapter().getCount() > 0) {
                        lv_mycollections.smoothScrollToPosition(0);
                    }
                }
                break;
            case R.id.ll_nonect:
                //没有网络，点击重新加载
                getCollection();
                break;
            case R.id.dyna_search:
                Intent intent=new Intent(this,CollectionSearchActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取收藏
     */
    private void getStaticCollection() {
        // Builds two fixed entries locally and installs a new adapter over them, replacing
        // whatever the list showed, with no network request.
        collections = new ArrayList<>();
        Collection col1 = new Collection();
        col1.setAddtime("今天");
        Exp_data exp1 = new Exp_data();
        exp1.setAuthor_nickname("巴扎黑");
        exp1.setAuthor_photo("http://i5.265g.com/images/201501/201501191023534272.jpg");
        exp1.setPhoto("http://c.hiphotos.baidu.com/baike/c0%3Dbaike80%2C5%2C5%2C80%2C26/sign=8429a6d4cd1349546a13e0363727f93d/3812b31bb051f8195cee1d1fdcb44aed2f73e798.jpg");
        exp1.setInfo("主角“吾皇”和“巴扎黑”以其傲娇个性和蠢萌憨态，在互联网倍受热捧。白茶的画风偏向国画画风，当与猫、狗本身的萌点结合的时候，就产生出了新的化学反应。");
        col1.setExp_data(exp1);
        collections.add(col1);

        Collection col2 = new Collection();
        col2.setAddtime("昨天");
        Exp_data exp2 = new Exp_data();
        exp2.setAuthor_nickname("小王子");
        exp2.setAuthor_photo("http://f.hiphotos.baidu.com/baike/s%3D220/sign=032deed9a96eddc422e7b3f909dab6a2/b8014a90f603738da4aecc1eb71bb051f819ec22.jpg");
        exp2.setPhoto("https://ss1.baidu.com/6ONXsjip0QIZ8tyhnq/it/u=3072214891,3485268493&fm=58");
        exp2.setInfo("小说叙述者是个飞行员，他在故事一开始告诉读者，他在大人世界找不到一个说话投机的人，因为大人都太讲实际了。");
        col2.setExp_data(exp2);
        collections.add(col2);
        adapter = new CollectionAdapter(this, collections);
        lv_mycollections.setAdapter(adapter);
    }

    /**
     * 获取收藏
     */
    private void getCollection() {
        // This check only switches the no-network views; the request below is sent either way.
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            rl_nodata.setVisibility(View.VISIBLE);
            ll_nonect.setVisibility(View.VISIBLE);
        } else {
            rl_nodata.setVisibility(View.GONE);
            ll_nonect.setVisibility(View.GONE);

        }
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
        params.add(new BasicNameValuePair("id", id));
        // Keeps the cursor as it was at send time, because id may change before the response
        // arrives; the response uses it to choose between replacing and appending.
        final String requestId = id;
        params.add(new BasicNameValuePair("pagesize", "10"));//分页
		params.add(new BasicNameValuePair("sort", "1"));//排序
        // GET request carrying the user name as uid, the id cursor, a page size of 10 and sort 1.
        VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.COLLECTION, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                YLog.e(TAG, "result=" + s);
                // Stops the spinner for every response, whatever its code.
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONObject jsonObject = JSONObject.parseObject(s);
                    int code = jsonObject.getInteger("code");
                    String msg = jsonObject.getString("msg");

                    // 10000 is the success code; any other code shows the server's msg.
                    if (code != 10000) {
                        showMyToast(MyCollectionActivity.this, msg);
                    } else {
                        List<Collection> lists = JSON.parseArray(jsonObject.getString("data"), Collection.class);
                        //加载更多
                        if (lists!=null&&lists.size()>0) {
                            // On the first non-empty page the parsed list becomes the shared list.
                            // Later pages append, after a clear when the cursor was "0": with 10
                            // rows shown and 10 returned, cursor "0" leaves 10 rows and any other
                            // cursor leaves 20.
                            if (adapter == null) {
                                collections = lists;
                                adapter = new CollectionAdapter(MyCollectionActivity.this, collections);
                                lv_mycollections.setAdapter(adapter);
                            } else {
                                if(requestId.equals("0")){
                                    collections.clear();
                                }
                                collections.addAll(lists);
                                adapter.refresh(collections);
                            }
                        }else{
                            // An empty page marks the end of paging, and the rows already shown
                            // stay as they are.
                            isNoData=true;
                        }

                        // The empty-state view follows the list after the merge, so an empty first
                        // page shows it.
                        if (collections == null || collections.size() == 0) {
                            rl_nodata.setVisibility(View.VISIBLE);
                        } else {
                            rl_nodata.setVisibility(View.GONE);
                        }

                        // Hides the footer and clears isLoadingMore after each successful page.
                        hideFooterView();
                    }
                } catch (Exception e) {
                    // Any parse failure lands here, including a missing code, because getInteger
                    // then returns null and unboxing it throws.
                    showMyToast(MyCollectionActivity.this, getResources().getString(R.string.no_net));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the spinner and footer are cleared without a message.
                swipeRefreshLayout.setRefreshing(false);
                hideFooterView();
            }
        }));
    }

    /**
     * 删除收藏
     *
     * @param collection_id
     * @param position
     */
    private void delCollection(String collection_id, final int position) {
        // Returns before the progress dialog is shown, so there is nothing to dismiss.
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            showMyToast(this, "请检查网络");
            return;
        }
        showProgress();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
        params.add(new BasicNameValuePair("collect_id", collection_id));
        VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.DeleteRequest(InterfaceUrl.COLLECTIONDEL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissProgress();
                YLog.e(TAG, s);
                try {
                    JSONObject jsonObject = JSONObject.parseObject(s);
                    int code = jsonObject.getInteger("code");
                    String msg = jsonObject.getString("msg");

                    if (code != 10000) {
                        showMyToast(MyCollectionActivity.this, msg);
                    } else {
                        // Removes by the position captured when the menu opened, which assumes
                        // collections still lines up with the rows at that point.
                        collections.remove(position);
                        adapter.refresh(collections);
                        if (collections.size() == 0) {
                            rl_nodata.setVisibility(View.VISIBLE);
                        } else {
                            rl_nodata.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    showMyToast(MyCollectionActivity.this, getResources().getString(R.string.no_net));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgress();
                showMyToast(MyCollectionActivity.this, getResources().getString(R.string.no_net));
            }
        }));
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Acts when scrolling comes to rest or a fling begins.
        if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
            if (isScrollToBottom && !isLoadingMore) {
                isLoadingMore = true;
                // A padding of zero shows the footer, and selecting past the last row brings it
                // into view while the page loads.
                footerView.setPadding(0, 0, 0, 0);
                lv_mycollections.setSelection(lv_mycollections.getCount());
                if (isConnectNet()) {
                    onLoadingMore();
                } else {
                    hideFooterView();
                    showMyToast(this, getResources().getString(R.string.no_net));
                }
            } else if (isScrollToTop && !isLoadingMore) {
                // At the top the spinner is shown and onLoadingMore is called, which requests the
                // page after the last loaded item.
                swipeRefreshLayout.setRefreshing(true);
                if (isConnectNet()) {
                    onLoadingMore();
                } else {
                    hideFooterView();
                    showMyToast(this, getResources().getString(R.string.no_net));
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The count includes the footer; with 10 items totalItemCount is 11, so the bottom is
        // reached when position 10 is visible.
        if (lv_mycollections.getLastVisiblePosition() == totalItemCount - 1) {
            isScrollToBottom = true;
            isScrollToTop = false;
        } else if (lv_mycollections.getFirstVisiblePosition() == firstVisibleItem - 1) {
            isScrollToBottom = false;
            isScrollToTop = true;
        } else {
            isScrollToBottom = false;
            isScrollToTop = false;
        }
    }

    @Override
    public void onDownPullRefresh() {

    }

    @Override
    public void onLoadingMore() {
        // Once the end is reached, a bottom scroll only hides the footer again.
        if(isNoData){
            hideFooterView();
        }  else{
            // The last loaded entry's id becomes the cursor for the next request. With no rows
            // nothing is requested.
            if(adapter.getCount()>0){
                id=adapter.getItem(adapter.getCount()-1).getId();
                getCollection();
            }
        }
    }


    //ListView适配器
    static class CollectionAdapter extends BaseAdapter {
        private List<Collection> collections;
        private Context context;

        public CollectionAdapter(Context context, List<Collection> collections) {
            this.context = context;
            // Keeps the caller's list reference rather than a copy, so the activity's changes are
            // seen; a null list becomes an empty one.
            this.collections = collections == null ? new ArrayList<Collection>() : collections;
        }

        @Override
        public int getCount() {
            return (collections == null) ? 0 : collections.size();
        }

        @Override
        public Collection getItem(int i) {
            // Returns an empty Collection when no list is held, instead of indexing.
            return (collections == null) ? new Collection() : collections.get(i);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position is used.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Inflates and looks up child views only for a new row; recycled rows reuse the holder
            // stored in their tag.
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(context, R.layout.mycollections_item, null);
                holder.avator = (ImageView) view.findViewById(R.id.avator);
                holder.collect_photo = (ImageView) view.findViewById(R.id.collect_photo);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.time = (TextView) view.findViewById(R.id.time);
                holder.info = (TextView) view.findViewById(R.id.info);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            initData(holder, position);
            return view;
        }

        /**
         * The activity passes the same list it has just changed, so this mostly triggers a redraw.
         */
        public void refresh(List<Collection> collections) {
            this.collections = collections;
            notifyDataSetChanged();
        }

        /**
         * 加载数据
         *
         * @param holder
         * @param position
         */
        private void initData(ViewHolder holder, int position) {
            String photo = getItem(position).getExp_data().getPhoto();
            String avator = getItem(position).getExp_data().getAuthor_photo();
            String name = getItem(position).getExp_data().getAuthor_nickname();
            String time = getItem(position).getAddtime();
            String info = getItem(position).getExp_data().getInfo();


            // Empty or null text is replaced with "" so a recycled row never keeps the previous
            // item's text.
            holder.name.setText(TextUtils.isEmpty(name) ? "" : name);
            holder.time.setText(TextUtils.isEmpty(time) ? "" : time);
            holder.info.setText(TextUtils.isEmpty(info) ? "" : info);

            if (!TextUtils.isEmpty(avator)) {
                // Picasso shows the default avatar until the image loads.
                Picasso.with(context).load(avator).placeholder(R.drawable.avator_default).into(holder.avator);
            }

            // Visibility is reset first because a recycled row may have been hidden by an earlier
            // item that had no photo.
            holder.collect_photo.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(photo)) {
                Picasso.with(context).load(photo).placeholder(R.color.dyna_loading_color).into(holder.collect_photo);
            } else {
                holder.collect_photo.setVisibility(View.GONE);
            }
        }

        /**
         * Holds a row's child views so findViewById runs once per inflated row.
         */
        private static class ViewHolder {
            ImageView avator;
            TextView name;
            TextView time;
            TextView info;
            ImageView collect_photo;
        }
    }
}

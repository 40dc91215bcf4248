/*
 * Screen for finding users to add as contacts. It sends two kinds of requests to the same search
 * endpoint. One is an exact lookup by the ID typed into the query field. The other is a paged
 * listing filtered by the iid/sex/age values that the filter screen returns through
 * onActivityResult. Scrolling to the bottom of the list shows a footer and asks for the next page,
 * which is appended to the shared users list. A non-empty system_number turns paging off.
 * Add-friend requests arrive as local broadcasts carrying a "fid" extra and are posted to the
 * friend endpoint; the receiver is registered in initData and unregistered in onDestroy.
 */
package com.renratix.yiliao.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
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
import com.renratix.yiliao.adapter.ContactListAdapter;
import com.renratix.yiliao.domain.User;
import com.renratix.yiliao.refrshlistview.OnRefreshListener;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The activity is its own click listener for the filter row and search button, and its own scroll
 * listener for the result list, which drives paging through onLoadingMore.
 */
public class AddContactActivity extends BaseActivity implements View.OnClickListener,OnRefreshListener,AbsListView.OnScrollListener{

    private static final String TAG = AddContactActivity.class.getSimpleName();
    private RelativeLayout rl_filter;
    private ImageButton clearSearch;
    private EditText query;
    private ContactListAdapter adapter;
    /**
     * Kept so that onDestroy can unregister the same receiver instance that initBroadcast
     * registered.
     */
    private MyBroadcastReceiver myReceiver;

    /**
     * 查询ListView
     */
    private ListView list_searchResult;
    private Button btn_search;
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int FILTER = 0;//筛选返回
    /**
     * Backing list shared with the adapter: filterUser appends each page to it, while searchUser
     * replaces the whole reference with the lookup result.
     */
    private List<User> users;
    /**
     * Stops onScrollStateChanged from starting a second page request while one is pending; only
     * hideFooterView sets it back to false.
     */
    private boolean isLoadingMore = false;//是否正在加载获得更多数据
    /**
     * 1-based page number sent to the server; it is incremented before a request and stepped back
     * on failure or an empty page, never below 1.
     */
    private int pageNum = 1;
    /**
     * Text used by the last searchUser call; while it is non-empty, onLoadingMore refuses to page.
     * It is reset to "" when a filter result arrives.
     */
    private String system_number = "";
    /**
     * 底部分页布局
     */
    private View footerView;
    /**
     * Measured footer height, used as negative top padding to hide the footer without removing it
     * from the list.
     */
    private int footerViewHeight;
    private boolean isScrollToBottom;//是否滑动到底部
    private boolean isScrollToTop;//是否滑动到顶部


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initListener because the listeners attach to the views it
        // finds, and initData runs last because filterUser needs the list and footer; initView
        // also adds the footer before any adapter is set.
        setContentView(R.layout.activity_add_contact);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        rl_filter = (RelativeLayout)findViewById(R.id.rl_filter);
        clearSearch = (ImageButton)findViewById(R.id.search_clear);
        query = (EditText)findViewById(R.id.query);
        list_searchResult = (ListView)findViewById(R.id.list_searchResult);
        btn_search = (Button)findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        initFooterView();//底部分页布局
    }

    private void initListener() {
        list_searchResult.setOnScrollListener(this);
        rl_filter.setOnClickListener(this);
        query.setOnEditorActionListener(queryActionListener);
        list_searchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows with an empty identity, or an identity equal to "4", do not open the
                    // profile screen.
                    String identity = adapter.getItem(position).getIdentity();
                    if(!TextUtils.isEmpty(identity)){
                        if(!identity.equals("4")){
                            String uid = adapter.getItem(position).getUid();//跳转到好友界面
                            Intent intent = new Intent(AddContactActivity.this, UserInfoActivity.class);
                            // The profile screen receives the tapped user's uid under the "fid"
                            // extra.
                            intent.putExtra("fid",adapter.getItem(position).getUid());
                            startActivity(intent);
                        }
                    }
            }
        });
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the field holds text.
                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                } else {
                    clearSearch.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Clearing the text fires onTextChanged, which hides the clear button; the
                    // list is not reloaded.
                    query.getText().clear();
                    hideSoftKeyboard();
            }
        });
    }

    private void initData() {
        query.setHint("依聊ID");
        initBroadcast();

        // On a fresh create users is still null, so this does nothing then.
        clearUsers();//清空数据

        // The first load uses empty iid/sex/age and page 1, so the screen opens with an unfiltered
        // list.
        filterUser();     //初始化进来即开始加载数据
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_filter://快速筛选
                Intent filterIntent = new Intent(AddContactActivity.this,AddContactFilterActivity.class);
                startActivityForResult(filterIntent, FILTER);
                break;
            case R.id.btn_search:
                // An empty query binds an empty adapter instead of calling searchUser, which would
                // only show a toast; the users field is left untouched.
                if(TextUtils.isEmpty(query.getText().toString())){
                    List<User> friendsEmpty = new ArrayList<User>();
                    adapter = new ContactListAdapter(AddContactActivity.this, friendsEmpty,1);
                    list_searchResult.setAdapter(adapter);

                }else{
                    searchUser();// 搜索联系人
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so leaving the filter screen without confirming keeps the
        // current list.
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                case FILTER:
                    // Clearing the query hides the clear button, and resetting system_number below
                    // lets paging work again for the filtered list.
                    query.setText("");
                    if(data!=null){
                        age = "";sex = "";iid = "";pageNum = 1;system_number = "";
                        iid  =data.getStringExtra("iid");
                        sex  =data.getStringExtra("sex");
                        age  =data.getStringExtra("age");
                        YLog.e(TAG,"iid:"+iid+";sex:"+sex+";age:"+age);
                        if(users==null){
                            users = new ArrayList<User>();
                        }
                        // The list is emptied and a new adapter is bound to it, so filterUser's
                        // addAll refills it starting from page 1.
                        users.clear();
                        adapter = new ContactListAdapter(AddContactActivity.this,users,1);
                        list_searchResult.setAdapter(adapter);
                        filterUser();     //按筛选条件重新加载数据
                    }
                    break;
            }
        }

    }

    /**
     * Exact lookup by the typed ID. The text is stored in system_number before the empty check, so
     * an empty query also clears it. Only system_number and the current uid are sent, with no page
     * parameters.
     */
    private void searchUser(){
        system_number = query.getText().toString();
        if(TextUtils.isEmpty(system_number)){
            showMyToast(this, "请输入依聊ID");
        }else{
            if (!EaseCommonUtils.isNetWorkConnected(this)) {
                showMyToast(this, "请检查网络");
                return;
            }
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("system_number", system_number));
            params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
            VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.USERSEARCH_URL, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    YLog.e(TAG, result);
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    int code = jsonObject.getInteger("code");
                    String msg = jsonObject.getString("msg");
                    // Any code other than 10000 counts as failure, and the server's msg is shown.
                    if (code != 10000) {
                        showMyToast(AddContactActivity.this, msg);
                    } else {
                        // The reference is replaced rather than appended to, so the list shows
                        // only the matches; paging stays off while system_number is set.
                        users = JSON.parseArray(jsonObject.getString("data"), User.class);
                        // A success code with an empty data array still shows the server's msg as
                        // a toast.
                        if(users==null||users.size()==0){
                            showMyToast(AddContactActivity.this, msg);
                        }else{
                            adapter = new ContactListAdapter(AddContactActivity.this, users,1);
                            list_searchResult.setAdapter(adapter);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    showMyToast(AddContactActivity.this, getResources().getString(R.string.no_net));
                }
            }));
        }
    }

    private String iid = "";
    private String sex = "";
    private String age = "";
    private int type = 2;
    /**
     * Page size sent with every filterUser request.
     */
    private String pagesize = "10";

    /**
     * Fetches page pageNum with the current filter and appends it. Every failure path hides the
     * footer and steps pageNum back, so the next scroll retries the same page. For example, if a
     * page-3 request fails, pageNum returns to 2, and the next scroll raises it to 3 again.
     */
    private void filterUser(){
        if(users==null){
            users = new ArrayList<User>();
        }
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            showMyToast(this, "请检查网络");
            hideFooterView();
            // The pageNum>1 guard keeps the first page at 1 even when the initial load fails.
            if(pageNum>1) pageNum--;
            return;
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("iid", iid));
        params.add(new BasicNameValuePair("sex", sex));
        params.add(new BasicNameValuePair("age", age));
        params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
        params.add(new BasicNameValuePair("page", pageNum+""));
        params.add(new BasicNameValuePair("pagesize", pagesize));
        VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.USERSEARCH_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                YLog.e(TAG, result);
                JSONObject jsonObject = JSONObject.parseObject(result);
                int code = jsonObject.getInteger("code");
                String msg = jsonObject.getString("msg");
                if (code != 10000) {
                    hideFooterView();
                    if(pageNum>1) pageNum--;
                    showMyToast(AddContactActivity.this, msg);
                } else {
                    List<User> changeUsers = JSON.parseArray(jsonObject.getString("data"), User.class);
                    if(changeUsers!=null&&changeUsers.size()>0){
                        users.addAll(changeUsers);
                        // Once addAll has added a non-empty page, users.size() is above zero, so
                        // the choice depends only on whether an adapter already exists.
                        if(adapter!=null&&users.size()!=0){
                            adapter.refresh(users);
                        }else{
                            adapter = new ContactListAdapter(AddContactActivity.this, users,1);
                            list_searchResult.setAdapter(adapter);
                        }
                    }else{
                        // An empty page rolls back the increment from onLoadingMore and tells the
                        // user there is no more data.
                        if(pageNum>1) pageNum--;
                        Toast.makeText(AddContactActivity.this,"没有数据了",Toast.LENGTH_LONG).show();
                    }
                    // The footer is hidden and isLoadingMore reset after both the appended and
                    // empty-page cases.
                    hideFooterView();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideFooterView();
                if(pageNum>1) pageNum--;
                showMyToast(AddContactActivity.this, getResources().getString(R.string.no_net));
            }
        }));

    }

    private void clearUsers() {
        if(users!=null){
            users.clear();
        }
    }

    /**
     * initBroadcast passes the same object it has just stored, so this assignment has no further
     * effect there.
     */
    public void setMyReceiver(MyBroadcastReceiver myReceiver) {
        this.myReceiver = myReceiver;
    }
    /**
     * 接收添加好友广播
     */
    class MyBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Constant.ADD_FRIEND)){
                String uid = YiLiaoHelper.getInstance().getCurrentUsernName();
                String fid = intent.getStringExtra("fid");
                YLog.e(TAG, "uid:" + uid + ";fid:" + fid);
                // The sender is the current user from YiLiaoHelper, and the target is the "fid"
                // extra of the broadcast.
                addFriend(uid,fid);
            }
        }
    }

    /**
     * 初始化广播
     */
    private void initBroadcast() {
        myReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ADD_FRIEND);//添加好友
        // LocalBroadcastManager delivers only broadcasts sent inside this app process.
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, intentFilter);
        this.setMyReceiver(myReceiver);
    }

    /**
     * Pull-down refresh is accepted but does nothing.
     */
    @Override
    public void onDownPullRefresh() {
    }

    /**
     * 获取更多数据
     */
    @Override
    public void onLoadingMore() {
        YLog.e(TAG,"onLoadingMore");
        // While an ID lookup result is showing, paging is suppressed; hideFooterView also clears
        // isLoadingMore so later scrolls are not blocked.
        if(!TextUtils.isEmpty(system_number)){
            hideFooterView();
            return;
        }

        // The page is advanced before the request; filterUser undoes it if the page fails or comes
        // back empty.
        pageNum++;
        filterUser();
    }

    /**
     * Posts uid and fid as form parameters. The progress indicator is dismissed on both response
     * and error, and the server's msg is shown when the code is not 10000.
     */
    private void addFriend(String uid,String fid) {
        showProgress();
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("fid", fid);
        VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.PostRequest(InterfaceUrl.FRIEND_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                dismissProgress();
                YLog.e(TAG, result);
                JSONObject jsonObject = JSONObject.parseObject(result);
                int code = jsonObject.getInteger("code");
                String msg = jsonObject.getString("msg");
                if (code != 10000) {
                    showMyToast(AddContactActivity.this, msg);
                } else {
                    showMyToast(AddContactActivity.this,"您已提交申请，请等待好友回复");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgress();
                showMyToast(AddContactActivity.this, getResources().getString(R.string.no_net));
            }
        }));
    }

    /**
     * 软键盘监听事件
     */
    TextView.OnEditorActionListener queryActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean isfinish = false;
            // Reacts to the keyboard's search action or a hardware Enter key, and returns true
            // only then, so other editor actions keep their default handling.
            if(actionId == EditorInfo.IME_ACTION_SEARCH
                    ||(event!=null&&event.getKeyCode()== KeyEvent.KEYCODE_ENTER)){ //点击键盘搜索按钮
                isfinish = true;
                if(TextUtils.isEmpty(query.getText().toString())){
                    List<User> friendsEmpty = new ArrayList<User>();
                    adapter = new ContactListAdapter(AddContactActivity.this, friendsEmpty,1);
                    list_searchResult.setAdapter(adapter);
                }else{
                    searchUser();// 搜索联系人
                }
            }
            return isfinish;
        }
    };

    /**
     * 初始化分页布局
     */
    private void initFooterView() {
        // Inflated with no parent, then measured with 0,0 (unspecified on both axes) to get its
        // natural height.
        footerView = getLayoutInflater().inflate(R.layout.listview_footer, null, false);
        footerView.measure(0, 0);
        footerViewHeight = footerView.getMeasuredHeight();
        // Negative top padding equal to its height keeps the footer in the list but out of sight.
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        list_searchResult.addFooterView(footerView);
    }

    /**
     * 获得数据后隐藏底部 查多的状态
     */
    public void hideFooterView() {
        // The only place that clears isLoadingMore, so every path that ends a page load must call
        // it or paging stops.
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        isLoadingMore = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // initData always registers a receiver, so this check only matters if onCreate did not
        // finish.
        if(myReceiver!=null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Loading starts when scrolling settles or flings while at the bottom and no page is
        // already loading.
        if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE||scrollState==AbsListView.OnScrollListener.SCROLL_STATE_FLING){
            if(isScrollToBottom &&!isLoadingMore){
                isLoadingMore = true;//正在加载更多数据
                YLog.e(TAG,"加载更多数据");
                footerView.setPadding(0, 0, 0, 0);
                // Scrolls to the end so that the footer, now at full height, is on screen.
                list_searchResult.setSelection(list_searchResult.getCount());
                onLoadingMore();

            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // The list counts as at the bottom when the last visible position is the final index,
        // footer included. For example, 10 users plus the footer give totalItemCount 11, so a last
        // visible position of 10 means bottom.
        if(  list_searchResult.getLastVisiblePosition()==    (totalItemCount-1)   ){
            isScrollToBottom = true;
            isScrollToTop = false;
        }else if(list_searchResult.getFirstVisiblePosition()==(firstVisibleItem-1) ){
            isScrollToBottom = false;
            isScrollToTop = true;
        }else{
            isScrollToBottom = false;
            isScrollToTop = false;
        }
    }

}

/*
 * Shows the signed-in user's contacts as four fixed entry rows followed by the friends, and lets a
 * search box swap that list for two short panels of matching friends and groups. onCreate sets up
 * the views, listeners and a broadcast receiver, then initData shows the contacts cached in
 * YiLiaoHelper and calls getContactList to fetch fresh ones from the server. Every load goes
 * through setContactList, which rebuilds the shared contactList field as the four placeholder rows
 * plus the friends, and the position-based click handling in initData depends on that prefix.
 * Pull-to-refresh, a CONTACT_LIST broadcast and some activity results all reload through
 * getContactList.
 */
package com.renratix.yiliao.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.Constant;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.adapter.ContactListAdapter;
import com.renratix.yiliao.adapter.GroupListAdapter;
import com.renratix.yiliao.domain.Group;
import com.renratix.yiliao.domain.User;
import com.renratix.yiliao.ui.contactList.MyServicesActivity;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.renratix.yiliao.widget.contactList.EaseContactList;
import com.renratix.yiliao.widget.listener.SwpipeListViewOnScrollListener;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ContactListActivity extends BaseActivity {

    private static final String TAG = ContactListActivity.class.getSimpleName();
    private ImageButton clearSearch;
    private EditText query;
    private RelativeLayout rl_add;
    /**
     * Starts with the four placeholder rows from clearContactList, followed by the friends. It is
     * refilled in place after creation, and each change is shown by passing it to
     * contactListLayout.init again.
     */
    private List<User> contactList;
    private EaseContactList contactListLayout;
    private ContactListAdapter adapter;
    private GroupListAdapter gadapter;
    private ListView listView;
    private ListView list_contacts_search;
    private ListView list_group_search;
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell a return from
     * UserInfoActivity apart from one from NewFriendsActivity.
     */
    private static final  int USERUPDATE = 0;
    private static final  int NEWFRIEND = 1;

    private LinearLayout ll_contact_more;
    private LinearLayout ll_group_more;
    private LinearLayout ll_main;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout ll_contact_search;
    private LinearLayout ll_group_search;
    /**
     * Registered in initBroadcast during onCreate and unregistered in onDestroy.
     */
    private MyBroadcastReceiver myReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        // initView must run first, because initListener and initData use the views it looks up,
        // and initData starts a request whose callbacks touch swipeRefreshLayout.
        initView();
        initListener();
        initData();
    }

    private void initView(){
        swipeRefreshLayout= (SwipeRefreshLayout) findViewById(R.id.contact_swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright,
                R.color.holo_green_light, R.color.holo_orange_light,
                R.color.holo_red_light);

        clearSearch= (ImageButton) findViewById(R.id.search_clear);
        query = (EditText) findViewById(R.id.query);
        rl_add = (RelativeLayout) findViewById(R.id.rl_add);
        contactListLayout = (EaseContactList) findViewById(R.id.list_contacts);
        listView = contactListLayout.getListView();

        list_contacts_search = (ListView) findViewById(R.id.list_contacts_search);
        list_group_search = (ListView) findViewById(R.id.list_group_search);

        ll_contact_search = (LinearLayout) findViewById(R.id.ll_contact_search);
        ll_group_search = (LinearLayout) findViewById(R.id.ll_group_search);

        ll_contact_more = (LinearLayout) findViewById(R.id.ll_contact_more);
        ll_group_more = (LinearLayout) findViewById(R.id.ll_group_more);

        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        // The receiver is registered while the views are being set up, so a broadcast can trigger
        // getContactList at any time from here until onDestroy.
        initBroadcast();

    }
    private void initListener(){
        // The inner listener does nothing. Any scroll handling comes from the
        // SwpipeListViewOnScrollListener wrapper, which is given swipeRefreshLayout.
        listView.setOnScrollListener(new SwpipeListViewOnScrollListener(swipeRefreshLayout,new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        }));

        swipeRefreshLayout.setOnRefreshListener (new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getContactList();
            }
        });

        query.setOnEditorActionListener(queryActionListener);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty query runs a local search on every keystroke. Emptying the field
                // undoes the search state: it re-enables pull-to-refresh, which
                // searchContactFromDB turned off, shows the full list again and hides both result
                // panels.
                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                    searchContactFromDB(s.toString());

                } else {
                    clearSearch.setVisibility(View.INVISIBLE);
                    swipeRefreshLayout.setEnabled(true);
                    contactListLayout.setVisibility(View.VISIBLE);
                    ll_main.setBackgroundResource(R.color.commen_bg_color);
                    // SearchUsers and searchGroups set contactListLayout to GONE, so the full list
                    // has to be initialised again when the search ends.
                    contactListLayout.init(contactList, false);
                    ll_contact_search.setVisibility(View.GONE);
                    ll_group_search.setVisibility(View.GONE);

                }
            }
        });

        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                contactListLayout.setVisibility(View.VISIBLE);
                ll_main.setBackgroundResource(R.color.commen_bg_color);
                contactListLayout.init(contactList, false);
                ll_contact_search.setVisibility(View.GONE);
                ll_group_search.setVisibility(View.GONE);
                // Clearing the text also fires afterTextChanged with an empty string, and that
                // path re-enables pull-to-refresh, which this handler does not do itself.
                query.getText().clear();
                hideSoftKeyboard();
            }
        });


        // Returning false lets the touch reach the list, so scrolling and item clicks still work;
        // the listener only dismisses the keyboard.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideSoftKeyboard();
                return false;
            }
        });
        list_contacts_search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideSoftKeyboard();
                return false;
            } 
        });
        list_group_search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideSoftKeyboard();
                return false;
            }
        });

        rl_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ContactListActivity.this, AddContactActivity.class));
            }
        });

    }

    private void initData(){
        // The cached contacts are shown at once, and the server fetch at the end of this method
        // replaces them when it succeeds.
        setContactList(YiLiaoHelper.getInstance().getContactList());
        contactListLayout.init(contactList, false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Positions 0 to 3 are the four fixed rows that clearContactList puts at the head
                // of contactList, in the same order. Those rows have only a nickname, so they must
                // not reach the default branch, which reads a uid.
                switch (position) {
                    case 0:

                        Intent i = new Intent(ContactListActivity.this, NewFriendsActivity.class);
                        // In onActivityResult, NEWFRIEND reloads the list only when the returned
                        // "result" extra is non-empty.
                        startActivityForResult(i, NEWFRIEND);
                        break;
                    case 1:

                        Intent intent = new Intent(ContactListActivity.this,RecommendActivity.class);
                        startActivity(intent);
                        break;
                    case 2:

                        Intent intentService = new Intent(ContactListActivity.this,MyServicesActivity.class);
                        startActivity(intentService);
                        break;
                    case 3:

                        Intent intentGroup = new Intent(ContactListActivity.this,MyGroupActivity.class);
                        startActivity(intentGroup);
                        break;
                    default:

                        // Any position from 4 on is read back as a real friend. Its uid goes to
                        // UserInfoActivity as "fid", and the result comes back under USERUPDATE.
                        User user = (User) listView.getItemAtPosition(position);
                        String fid = user.getUid();
                        Intent intent2 = new Intent(ContactListActivity.this, UserInfoActivity.class);
                        intent2.putExtra("fid", fid);
                        startActivityForResult(intent2, USERUPDATE);

                        break;
                }
            }
        });
        // Runs after the cached list is shown, so the server response overwrites it rather than
        // the reverse.
        getContactList();
    }

    private void searchContactFromDB(String querystr) {
        // Pull-to-refresh stays off while search results are shown. It comes back only when the
        // query is emptied, either through afterTextChanged or through the search action with
        // empty text.
        swipeRefreshLayout.setEnabled(false);
        contactListLayout.setVisibility(View.VISIBLE);
        ll_main.setBackgroundResource(R.color.commen_bg_color);
        // Callers already pass non-empty text, so this check only matters for other callers.
        if(!TextUtils.isEmpty(querystr)){
            contactListLayout.setVisibility(View.VISIBLE);
            ll_main.setBackgroundResource(R.color.commen_bg_color);
            // Single quotes are removed before the query reaches searchContactList and
            // searchGroupList, so "o'ne" is searched as "one".
            querystr = querystr.replace("'","");
            SearchUsers(querystr);
            searchGroups(querystr);

        }
    }

    private void getContactList(){
        // Makes sure the list exists before the request starts, so an early redraw never sees
        // null.
        if(contactList == null){
            contactList = new ArrayList<User>();
        }
        // With no network, no request is sent. The spinner is stopped and a toast is shown, and
        // the current list is kept.
        if (EaseCommonUtils.isNetWorkConnected(this)) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // The server is sent the current user name from YiLiaoHelper as the "uid" parameter.
            params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));

            VolleyQueueController
                    .getInstance(this)
                    .getRuquestQueue()
                    .add(requestHelper.GetRequest(InterfaceUrl.FRIEND_URL, params, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String result) {
                            YLog.e(TAG, result);

                            // The response is JSON with "code", "msg" and "data". Only code 10000
                            // counts as success; any other code shows the server's msg and leaves
                            // the list as it was.
                            JSONObject jsonObject = JSONObject.parseObject(result);
                            int code = jsonObject.getInteger("code");
                            String msg = jsonObject.getString("msg");

                            if (code != 10000) {
                                showMyToast(ContactListActivity.this,msg);
                                swipeRefreshLayout.setRefreshing(false);

                            }else{
                                // The list may be null, and both the save step below and
                                // setContactList guard against that.
                                final List<User> list = JSON.parseArray(jsonObject.getString("data"), User.class);
                                // 保存好友列表
                                new Handler().post(new Runnable(){
                                    public void run(){
                                        if(list != null) {
                                            YiLiaoHelper.getInstance().saveContactList(list);
                                        }
                                    }
                                });

                                // Rebuilds contactList as the four fixed rows plus the new
                                // friends, then redraws the list and stops the refresh spinner.
                                setContactList( list);
                                contactListLayout.init(contactList, false);
                                swipeRefreshLayout.setRefreshing(false);
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A failed request ends any progress dialog and the spinner and shows
                            // the same no-network toast as the offline branch.
                            dismissProgress();
                            swipeRefreshLayout.setRefreshing(false);
                            showMyToast(ContactListActivity.this,getResources().getString(R.string.no_net));
                        }
                    }));
        } else {
            swipeRefreshLayout.setRefreshing(false);
            showMyToast(ContactListActivity.this,getResources().getString(R.string.no_net));
        }
    }





    /**
     * Keeps the same list object once it exists and empties it, so every later init call is given
     * the same instance.
     */
    private void clearContactList(){
        if(contactList == null){
            contactList = new ArrayList<User>();
        }else {
            contactList.clear();
        }
        // The order of the four rows, new friends, recommended friends, private services and
        // square and groups, must match the cases 0 to 3 in initData. Those cases open
        // NewFriendsActivity, RecommendActivity, MyServicesActivity and MyGroupActivity in that
        // order.
        for(int i =0 ; i<4 ;i++){
            User u = new User();
            if(i==0) {
                u.setNickname("新的朋友");
            }
            if(i==1) {
                u.setNickname("推荐朋友");
            }
            if(i==2) {
                u.setNickname("私人服务");
            }
            if(i==3) {
                u.setNickname("广场和群");
            }

            contactList.add(u);
        }
    }


    /**
     * A null list leaves only the four fixed rows on screen.
     */
    private void setContactList(List<User> list){
        clearContactList();
        if(list != null) {
            contactList.addAll(list);
        }
    }

    /**
     * 搜索好友
     * @param query
     */
    private void SearchUsers(String query){
        // Replaces the main list with the contact result panel and switches the background to the
        // search color.
        contactListLayout.setVisibility(View.GONE);
        ll_contact_search.setVisibility(View.VISIBLE);
        ll_main.setBackgroundResource(R.color.sear_back);
        // An adapter with no data is installed first and the click listener is attached to it. The
        // listener reads the adapter field when it is clicked, so it uses whichever adapter is
        // installed last, below.
        adapter = new ContactListAdapter(this,null,4);
        list_contacts_search.setAdapter(adapter);
        list_contacts_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index,
                                    long arg3) {
                // The index points into the adapter, which holds at most three matches.
                String fid = adapter.getItem(index).getUid();
                Intent intent2 = new Intent(ContactListActivity.this, UserInfoActivity.class);
                intent2.putExtra("fid", fid);
                startActivityForResult(intent2, USERUPDATE);
            }
        });
        // This local list hides the contactList field, which the search does not change.
        List<User> contactList = YiLiaoHelper.getInstance().searchContactList(query);
        if (contactList==null){
            contactList=new ArrayList<User>();
        }
        List<User> limitUser;
        // At most three matches are shown. With five matches, the first three are listed and the
        // "more" row opens ConSearMoreResuActivity with type 0 and all five as JSON. With exactly
        // three, all are listed and the "more" row is hidden.
        if (contactList.size()>0){
            limitUser = new ArrayList<User>();
            if (contactList.size()>3){
                for (int i=0 ; i<3 ; i++){
                    limitUser.add(contactList.get(i));
                }
                final List<User> contacts = contactList;
                ll_contact_more.setVisibility(View.VISIBLE);
                ll_contact_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ContactListActivity.this,ConSearMoreResuActivity.class);
                        intent.putExtra("type",0);
                        intent.putExtra("contacts", JSON.toJSONString(contacts));
                        startActivity(intent);
                    }
                });
            }else {
                limitUser.addAll(contactList);
                ll_contact_more.setVisibility(View.GONE);
            }
            adapter = new ContactListAdapter(this,limitUser,4);
            list_contacts_search.setAdapter(adapter);
        }else {
            // With no matches, the whole contact panel is hidden instead of showing an empty list.
            ll_contact_search.setVisibility(View.GONE);
        }

    }


    /**
     * 搜索群组
     * @param query
     */
    private void searchGroups(String query){
        // Builds the group panel in the same way as SearchUsers, and both panels can be visible at
        // the same time.
        contactListLayout.setVisibility(View.GONE);
        ll_group_search.setVisibility(View.VISIBLE);
        ll_main.setBackgroundResource(R.color.sear_back);
        gadapter = new GroupListAdapter(this,null);
        list_group_search.setAdapter(gadapter);
        list_group_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index,
                                    long arg3) {
                // Only a group with a non-empty imid opens a chat, with chatType 2 and the imid as
                // userId; any other group shows a toast.
                if(!TextUtils.isEmpty((gadapter.getItem(index).getImid()))){
                    final String imid=gadapter.getItem(index).getImid();
                    Intent i = new Intent(ContactListActivity.this, ChatActivity.class);
                    i.putExtra("chatType", 2);
                    i.putExtra("userId", imid);
                    startActivity(i);
                    // The chat opens first. The group details are then fetched from the server on
                    // a background thread and stored locally, and any failure there is only
                    // logged.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                EMGroup returnGroup = null;
                                returnGroup = EMGroupManager.getInstance().getGroupFromServer(imid);
                                EMGroupManager.getInstance().createOrUpdateLocalGroup(returnGroup);
                            } catch (Exception e) {
                                YLog.e(TAG, e.toString());
                            }
                        }
                    }).start();
                }else {
                    showMyToast(ContactListActivity.this,"聊天id不能为空");
                }

            }
        });
        List<Group> grouplist = YiLiaoHelper.getInstance().searchGroupList(query);
        if (grouplist ==null){
            grouplist=new ArrayList<Group>();
        }
        List<Group> limitGroup;
        if (grouplist.size()>0){
            limitGroup = new ArrayList<Group>();
            // The same three-item limit as for contacts applies. The "more" row sends type 1 and
            // the full group list as JSON under "groupList".
            if (grouplist.size()>3){
                for (int i=0 ; i<3 ; i++){
                    limitGroup.add(grouplist.get(i));
                }
                ll_group_more.setVisibility(View.VISIBLE);
                final List<Group> groups = grouplist;
                ll_group_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ContactListActivity.this,ConSearMoreResuActivity.class);
                        intent.putExtra("type",1);
                        intent.putExtra("groupList", JSON.toJSONString(groups));
                        startActivity(intent);
                    }
                });
            }else {
                limitGroup.addAll(grouplist);
                ll_group_more.setVisibility(View.GONE);
            }
            gadapter = new GroupListAdapter(this, limitGroup);
            list_group_search.setAdapter(gadapter);
        } else {
            // With no matching groups, the group panel is hidden.
            ll_group_search.setVisibility(View.GONE);
        }

    }


    /**
     * Runs the same search as typing does, when the keyboard's search action or the Enter key is
     * used.
     */
    EditText.OnEditorActionListener queryActionListener = new EditText.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // The event can be null for keyboard actions, so the Enter check tests for null first.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || ((event != null)&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                swipeRefreshLayout.setEnabled(false);
                contactListLayout.setVisibility(View.VISIBLE);
                ll_main.setBackgroundResource(R.color.commen_bg_color);
                // With an empty query, the full list is redrawn and pull-to-refresh is turned back
                // on.
                if(TextUtils.isEmpty(query.getText().toString())){
                    contactListLayout.init(contactList, false);
                    swipeRefreshLayout.setEnabled(true);
                }else {
                    contactListLayout.setVisibility(View.VISIBLE);
                    ll_main.setBackgroundResource(R.color.commen_bg_color);

                    String userName=query.getText().toString();
                    userName = userName.replace("'","");
                    SearchUsers(userName);
                    searchGroups(userName);
                }
                // Returning true only for search or Enter lets every other editor action keep its
                // default handling.
                handled = true;
            }
            return handled;
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. A reload happens only when the returned extra is non-empty
        // ("remark" for USERUPDATE, "result" for NEWFRIEND); otherwise the current list is kept.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case USERUPDATE:
                    if (data != null) {
                        String remark = data.getStringExtra("remark");
                        if (!TextUtils.isEmpty(remark)) {
                            getContactList();
                        }
                    }
                    break;
                case NEWFRIEND:
                    if (data != null) {
                        String remark = data.getStringExtra("result");
                        if (!TextUtils.isEmpty(remark)) {
                            getContactList();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //刷新contactListLayout
        contactListLayout.refreshUnRread();
        // Paired with the call in onPause: the second argument is the same, and the first differs
        // between resume and pause.
        statistics("1", "17");
    }

    @Override
    protected void onPause() {
        super.onPause();
        statistics("2", "17");
    }


    public void setMyReceiver(MyBroadcastReceiver myReceiver) {
        this.myReceiver = myReceiver;
    }

    private void initBroadcast() {
        // The receiver listens for two actions: CONTACT_LIST triggers a reload from the server,
        // and ADDFRIEND_TOAST only refreshes the unread markers.
        myReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.CONTACT_LIST);
        filter.addAction(Constant.ADDFRIEND_TOAST);
        registerReceiver(myReceiver, filter);
        setMyReceiver(myReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver was registered in initBroadcast; unregistering it here stops broadcasts
        // from reaching the activity after it is destroyed.
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
    }


    /**
     * An inner, non-static class, so onReceive can call the activity's getContactList and use
     * contactListLayout.
     */
    class  MyBroadcastReceiver  extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constant.CONTACT_LIST)){
                intent.getIntExtra("statu",0);
                getContactList();
            }else if (intent.getAction().equals(Constant.ADDFRIEND_TOAST)){
                // Does not reload the contact list; it only updates the unread markers.
                contactListLayout.refreshUnRread();
            }
        }
    }

}

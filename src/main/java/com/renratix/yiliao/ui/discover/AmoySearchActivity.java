/*
 * Runs an article search screen with live suggestions and paged results. Typing fetches keyword
 * suggestions into lv_assn. Tapping a suggestion or the search button requests page 1 of results
 * into lv_result through AmoyNewAdapter. Scrolling to the end of the results asks onLoadingMore
 * for later pages. The pages all share amList, page, isNoData and searchKeyword, and each new
 * search resets these before page 1 is requested.
 */
package com.renratix.yiliao.ui.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.adapter.amoy.AmoyNewAdapter;
import com.renratix.yiliao.adapter.amoy.SearchAssnAdapter;
import com.renratix.yiliao.domain.AmoyNewObj;
import com.renratix.yiliao.refrshlistview.OnRefreshListener;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AmoySearchActivity extends BaseActivity implements View.OnClickListener,OnRefreshListener, AbsListView.OnScrollListener {
    private String TAG  = AmoySearchActivity.class.getSimpleName();
    private EditText           edt_query;
    private ListView           lv_assn;
    private ListView           lv_result;
    private ImageButton        search_clear;
    private Button             btn_search;
    /**
     * True only while code writes a suggestion into edt_query, so the text watcher does not fetch
     * suggestions for text the user did not type.
     */
    private boolean            isSearch = false;
    SearchAssnAdapter adapter;
    List<String>      list;
    private Context            mContext;
    /**
     * Results shown in lv_result; amoyNewAdapter wraps this same list, which is why the clear
     * button replaces both together.
     */
    private List<AmoyNewObj> amList;
    private boolean isLoadingMore = false;
    /**
     * Load-more counter, reset to 0 by every new search; onLoadingMore derives the requested page
     * from it.
     */
    private int page = 0;
    private AmoyNewAdapter amoyNewAdapter;
    private RelativeLayout rl_nodata;
    /**
     * Set when a response holds no items; it stops further load-more requests until a new search
     * resets it.
     */
    private boolean isNoData = false;
    private boolean isScrollToBottom;
    private boolean isScrollToTop;
    /**
     * Keyword of the most recent results request, reused by onLoadingMore for later pages.
     */
    private String searchKeyword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amoy_search);
        // initView must run first, because initData sets the suggestion adapter on lv_assn and
        // initListener attaches to the views it looks up.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        edt_query = (EditText) findViewById(R.id.edt_query);
        lv_assn = (ListView) findViewById(R.id.lv_assn);
        lv_result = (ListView) findViewById(R.id.lv_result);
        search_clear = (ImageButton) findViewById(R.id.search_clear);
        btn_search = (Button)findViewById(R.id.btn_search);
        rl_nodata = (RelativeLayout)findViewById(R.id.rl_nodata);
    }

    private void initData(){
        mContext = this;
        amList = new ArrayList<>();
        list = new ArrayList<>();
        adapter = new SearchAssnAdapter(this, list);
        lv_assn.setAdapter(adapter);

    }

    private void initListener(){
        btn_search.setOnClickListener(this);
        lv_result.setOnScrollListener(this);
        lv_result.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // handles item taps.
                return false;
            }
        });
        edt_query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty query shows the clear button and fetches suggestions, unless
                // isSearch marks the text as set by code; an emptied field hides the button and
                // empties the suggestions.
                if (s.length() > 0) {
                    search_clear.setVisibility(View.VISIBLE);
                    if (!isSearch) {
                        getAssns(s.toString());
                    }
                } else {
                    isSearch = false;
                    search_clear.setVisibility(View.INVISIBLE);
                    list.clear();
                    adapter.refresh(list);
                }
            }
        });

        search_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher's empty branch, which hides this button and
                // empties the suggestions; the results list then gets a fresh empty list and
                // adapter.
                edt_query.getText().clear();
                hideSoftKeyboard();
                amList = new ArrayList<AmoyNewObj>();
                amoyNewAdapter = new AmoyNewAdapter(mContext, amList,false);
                lv_result.setAdapter(amoyNewAdapter);
            }
        });

        lv_assn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String searchStr = adapter.getItem(position);
                if (!TextUtils.isEmpty(searchStr) && edt_query != null) {
                    // A tapped suggestion empties the suggestion list and starts a fresh page-1
                    // search. It then copies its text into the field with the cursor at the end.
                    list.clear();
                    adapter.refresh(list);
                    page=0;
                    isNoData = false;
                    getSearchResult(searchStr,"1");
                    // setText calls afterTextChanged synchronously, so raising isSearch around it
                    // keeps the watcher from fetching suggestions again; it is lowered right
                    // after.
                    isSearch = true;
                    edt_query.setText(searchStr);
                    edt_query.setSelection(searchStr.length());
                    isSearch = false;
                }
            }
        });
        lv_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Opens the tapped article, passing its id as "id" and "dtype" "1" (a document).
                startActivity(new Intent(mContext,AmoyNewSiglActivity.class).putExtra("id",amoyNewAdapter.getItem(i).getId()).putExtra("dtype","1"));
            }
        });

    }

    private void getAssns(final String keyword) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("keyword", keyword));
        VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.SUGGEST_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {

                YLog.e(TAG, "result=" + result);
                try {
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    int code = jsonObject.getInteger("code");
                    String msg = jsonObject.getString("msg");
                    // Code 10000 marks success; any other code shows the server's msg as a toast.
                    if (code != 10000) {
                        showMyToast(mContext, msg);
                    } else {
                        List<String> lis = JSON.parseArray(jsonObject.getString("data"), String.class);
                        // An empty or missing suggestion array keeps the previous suggestions on
                        // screen; a parse exception is caught and also leaves them unchanged.
                        if (lis != null && lis.size() > 0) {
                            list.clear();
                            list.addAll(lis);
                            adapter.refresh(list);
                        }

                    }
                } catch (Exception e) {

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }));
    }

    //获取搜索文章列表
    public void getSearchResult(String keyword, final String page) {

        YLog.e(TAG,"去请求数据了");
        // Stored before the request so that a later onLoadingMore continues with the same keyword.
        searchKeyword = keyword;
        List<NameValuePair> params = new ArrayList<>();
        // The page size of 10 matches the amList.size() >= 10 check in onLoadingMore.
        params.add(new BasicNameValuePair("pagesize", "10"));
        params.add(new BasicNameValuePair("page",page));
        params.add(new BasicNameValuePair("keyword",keyword));

        VolleyQueueController.getInstance(mContext).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.DOCUMENTSEARCH_URL, params, new Response.Listener<String>() {
            public void onResponse(String result) {

                int code;
                String msg;
                String data;
                JSONObject resJson;
                try {
                    // A response that cannot be parsed, or parses to null, is dropped without
                    // touching the list.
                    resJson = JSON.parseObject(result);
                } catch (Exception e) {
                    return;
                }
                if (resJson == null) {
                    return;
                }
                if (resJson.getInteger("code")!=null){
                    code = resJson.getInteger("code");
                }
                if (!Validator.isEmpty(resJson.getString("msg"))){
                    msg = resJson.getString("msg");
                }
                // Missing or empty data is turned into an empty string before the item array is
                // parsed.
                if (Validator.isEmpty(resJson.getString("data"))){
                    data="";
                }else {
                    data = resJson.getString("data");
                }
                YLog.e(TAG,"文章列表="+data);

                List<AmoyNewObj> tmpList = JSONArray.parseArray(data,AmoyNewObj.class);

                // With no items, page 1 empties the list, creates an adapter if none exists and
                // shows the no-data view. On any page isNoData is set so that no further pages are
                // requested.
                if (tmpList==null || tmpList.size()==0){
                    if (page.equals("1")){
                        amList.clear();
                        if (amoyNewAdapter == null){
                            amoyNewAdapter = new AmoyNewAdapter(mContext, amList,false);
                            lv_result.setAdapter(amoyNewAdapter);
                        }
                        amoyNewAdapter.notifyDataSetChanged();
                        rl_nodata.setVisibility(View.VISIBLE);
                    }
                    isNoData = true;
                }else{
                    // Page 1 replaces the previous results and hides the no-data view; later pages
                    // append to them.
                    if (page.equals("1")){
                        rl_nodata.setVisibility(View.GONE);
                        amList.clear();
                    }
                    amList.addAll(tmpList);
                // The adapter is created on the first response with items; after that it is only
                // notified, since it wraps amList itself.
                if(amoyNewAdapter==null) {
                    amoyNewAdapter = new AmoyNewAdapter(mContext,amList,false);
                    lv_result.setAdapter(amoyNewAdapter);
                }
                amoyNewAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network or server error only shows the no-network toast and leaves the list as
                // it was.
                showMyToast(mContext,mContext.getResources().getString(R.string.no_net));
            }
        }));
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_amoy_search, menu);
        return true;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.btn_search:
                String searchStr = edt_query.getText().toString();
                // Runs a fresh page-1 search for the typed text, clearing suggestions and
                // resetting page and isNoData; an empty field does nothing.
                if (!TextUtils.isEmpty(searchStr)) {
                    list.clear();
                    adapter.refresh(list);
                    page=0;
                    isNoData = false;
                    getSearchResult(searchStr,"1");
                    isSearch = false;
                }
                break;
        }

    }

    @Override
    public void onDownPullRefresh() {
    }

    @Override
    public void onLoadingMore() {
        // More is requested only while the last response was not empty and at least one full page
        // of 10 items is loaded, using the keyword of the last search.
        if (!isNoData && amList.size()>=10){
            // Worked example: after a search, page is 0, so the first call increments it to 1 and
            // requests "2"; the next call requests "3".
            String keyword = searchKeyword;
            if (!TextUtils.isEmpty(keyword)){
                // page 1 is loaded by the search itself, so more pages start at 2
                getSearchResult(keyword,""+(++page + 1));
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // When scrolling settles or flings with the last item visible, isLoadingMore is set, the
        // selection jumps to the last item and more results are requested. While isLoadingMore is
        // set, both this branch and the top branch are skipped.
        if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
            if (isScrollToBottom && !isLoadingMore) {
                isLoadingMore = true;

                if (amList != null && amList.size() > 0) {
                    lv_result.setSelection(amList.size() - 1);
                }
                onLoadingMore();
            }else if (isScrollToTop && !isLoadingMore){
                // Also requests more when onScroll set the top flag; onLoadingMore still applies
                // its isNoData and size checks.
                onLoadingMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list has no last item, so no flags change.
        if(totalItemCount==0||totalItemCount<=0){
            return;
        }
        // Reached the last item, e.g. 10 items with position 9 visible. The request fires only on
        // the change from not-at-bottom to at-bottom, so repeated scroll callbacks while resting
        // there do not ask again.
        if(lv_result.getLastVisiblePosition()==totalItemCount-1){
            boolean wasAtBottom = isScrollToBottom;
            isScrollToBottom = true;
            isScrollToTop = false;
            if (!wasAtBottom) {
                onLoadingMore();
            }
        }else if(lv_result.getFirstVisiblePosition()==(firstVisibleItem-1)){
             // The top flag is set when the list's first visible position is one less than the
             // firstVisibleItem passed in; in any other case both flags are cleared below.
             isScrollToBottom = false;
             isScrollToTop = true;
        }else{
            isScrollToBottom = false;
            isScrollToTop = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, which makes the same statistics call with "2" in place of "1".
        statistics("1","8");
    }

    @Override
    protected void onPause() {
        super.onPause();
        statistics("2","8");
    }
}

/*
 * A feedback screen: tapping commit with non-empty text posts the current username and the text to
 * the feedback endpoint. On code 10000 it shows the server's msg and closes the screen; on any
 * other code it shows msg and stays open; on a network error it shows the no_net string.
 */
package com.renratix.yiliao.ui.userinfo;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;

import java.util.HashMap;
import java.util.Map;

public class SuggestActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds this activity so the anonymous response listeners can pass it to showMyToast.
     */
    private Context mContext;
    private RelativeLayout sugCommit;
    private EditText sugEdit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        initWidget();
        setWidgetListener();
    }
    private void initWidget(){
        mContext = this;
        sugCommit = (RelativeLayout) findViewById(R.id.suggest_commit);
        sugEdit = (EditText) findViewById(R.id.suggest_edit_hint);
    }
    private void setWidgetListener(){
        sugCommit.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.suggest_commit:
                // Only empty text is rejected, so text made of nothing but spaces is still sent.
                if(TextUtils.isEmpty(sugEdit.getText().toString())){
                    showMyToast(mContext,"信息反馈不能为空");
                }else{
                    Map<String, String> params = new HashMap<String, String>();
                    // The sender id comes from the username stored in preferences, not from the
                    // form.
                    params.put("uid", PreferenceManager.getInstance().getCurrentUsername());
                    params.put("content", sugEdit.getText().toString());
                    RequestQueue queue = VolleyQueueController.getInstance(this).getRuquestQueue();
                    queue.add(requestHelper.PostRequest(InterfaceUrl.FEEDBACK_URL,
                            params, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    // Both the success and the error callback call dismissProgress
                                    // before showing a message.
                                    dismissProgress();
                                    JSONObject jsonObject = JSONObject.parseObject(s);
                                    int code = jsonObject.getInteger("code");
                                    String msg = jsonObject.getString("msg");
                                    // Both branches show the server's msg; only code 10000 also
                                    // finishes the activity.
                                    if (code != 10000) {
                                        showMyToast(mContext,msg);
                                    }else {
                                        showMyToast(mContext,msg);
                                        finish();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    dismissProgress();
                                    showMyToast(mContext,getResources().getString(R.string.no_net));
                                }
                            }));
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_suggest, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action, and every other item goes to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

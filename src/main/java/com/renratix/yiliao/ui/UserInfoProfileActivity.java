/*
 * Shows the profile records for one service id. onCreate reads the "id" extra into sid, sets up
 * the ListView and then calls preViewData. preViewData sends a GET request with the current user
 * as uid and sid as s_id. When the reply has code 10000 and a non-empty data string, that string
 * is parsed as a JSON array of UserInfoProfileObj. A new UserInfoProfileAdapter over the parsed
 * list is then set on the list view.
 */
package com.renratix.yiliao.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.adapter.UserInfoProfileAdapter;
import com.renratix.yiliao.domain.UserInfoProfileObj;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户档案
 */
public class  UserInfoProfileActivity extends BaseActivity  {
    String TAG="UserInfoProfileActivity";
     ListView lisvUserInfoPro;//显示所有用户档案
    UserInfoProfileAdapter userInfoProfileAdapter;
    Context mContext;
    /**
     * Starts as an empty list. The response callback replaces it with the newly parsed array
     * instead of adding to it.
     */
    List<UserInfoProfileObj> upro;
    /**
     * Service id from the launching intent, sent as the s_id request parameter.
     */
    String sid="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_profile);
        // getExtras() must not be null here, so the launching intent has to carry extras. If the
        // "id" key is missing, sid becomes null.
        sid=getIntent().getExtras().getString("id");
        mContext=this;
        upro=new ArrayList<>();
        lisvUserInfoPro= (ListView) findViewById(R.id.uiprofile_info);
        // Called last so that mContext and the list view are assigned before the response callback
        // uses them.
        preViewData();

    }

    private void preViewData(){
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
        params.add(new BasicNameValuePair("s_id", sid));
        VolleyQueueController.getInstance(mContext).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.SERVICE_PRO_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                com.alibaba.fastjson.JSONObject resJson = com.alibaba.fastjson.JSON.parseObject(result);
                int code = resJson.getInteger("code");
                String msg = resJson.getString("msg");

                String dataString=resJson.getString("data");
                // 10000 is the success code. Any other code falls through without using msg, so
                // the list keeps whatever adapter it had.
                if (code==10000){
                  // An empty or absent data string skips parsing, so no adapter is set.
                  if(!TextUtils.isEmpty(dataString)){
                      upro= com.alibaba.fastjson.JSON.parseArray(dataString, UserInfoProfileObj.class);
                        YLog.e(TAG,"upro.size="+upro.size());
                      userInfoProfileAdapter=new UserInfoProfileAdapter(mContext,upro);
                      lisvUserInfoPro.setAdapter(userInfoProfileAdapter);
                  }

                }
            }
        }, new Response.ErrorListener() {
            // On a network error the list stays empty and the no_net message is shown.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                YLog.e(TAG, "profile request failed: " + volleyError);
                showMyToast(mContext, getResources().getString(R.string.no_net));
            }
        }));
    }


}

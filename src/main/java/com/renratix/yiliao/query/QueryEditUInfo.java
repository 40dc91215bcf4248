/*
 * Sends one profile field edit for the current user to the server through a Volley request queue
 * and records the server's answer in retInfo. Callers get the shared instance from getSinInsQEInfo
 * and call editUInfo with a field id and a value. editUInfo checks connectivity, maps the id to
 * form parameters alongside uid, and queues the request. The success listener later writes "10000"
 * or the server's msg into retInfo.
 */
package com.renratix.yiliao.query;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.RequestHelper;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户修改个人资料，请求服务器接口，请求结果成功或者出错信息
 */
public class QueryEditUInfo {
    String TAG = "QueryEditUInfo";

    RequestHelper requestHelper;

    static Context mContext;

    /**
     * Starts empty and changes only in the success listener; the error listener leaves it as it
     * was.
     */
    String retInfo = "";

    static QueryEditUInfo queryEditUInfo;

    /**
     * Lazily creates the shared instance. The context is stored only when the instance is first
     * created; later calls return that instance and ignore their argument.
     */
    public static QueryEditUInfo getSinInsQEInfo(Context context) {
        if (queryEditUInfo == null) {
            synchronized (QueryEditUInfo.class) {
                mContext = context;
                queryEditUInfo = new QueryEditUInfo();
            }
        }
        return queryEditUInfo;
    }

    /**
     * 修改个人信息,向服务器端发送请求
     *
     * @param ctx
     * @param proId
     * @param proValue
     */
    public String editUInfo(Context ctx, int proId, String proValue) {
        requestHelper = new RequestHelper();

        // With no connection the user sees a toast and the call returns "" without queuing
        // anything.
        if (!EaseCommonUtils.isNetWorkConnected(ctx)) {
            showMyToast(ctx, "请检查网络");
            return "";
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
        // Ids 0, 1, 2 and 5 each add one field and id 4 adds three; any other id sends only uid.
        switch (proId) {
            case 0:
                params.put("nickname", proValue);
                break;
            case 1:
                params.put("sex", proValue);
                break;
            case 2:
                params.put("brithday", proValue);
                break;
            case 4:
                // The value needs at least three comma-separated parts: "A,B,C" gives province A,
                // city B and area C. Fewer parts throw ArrayIndexOutOfBoundsException before
                // anything is queued.
                params.put("province", proValue.split(",")[0]);
                params.put("city", proValue.split(",")[1]);
                params.put("area", proValue.split(",")[2]);
                break;
            case 5:
                params.put("signature", proValue);
                break;
            default:
                break;
        }
        YLog.e(TAG, "Params QueryEdituinfo params=: " + params.toString());
        VolleyQueueController.getInstance(ctx).getRuquestQueue().add(requestHelper.PutRequest(InterfaceUrl.USER_EDIT_INFO_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                YLog.e(TAG, "修改个人信息=" + response);
                // Runs when Volley delivers the response, not during the add call. It expects a
                // JSON body carrying code and msg.
                JSONObject code_ = JSONObject.parseObject(response);
                int code = code_.getInteger("code");
                String msg = code_.getString("msg");
                YLog.e(TAG, "code=" + code + ",msg=" + msg);
                if (code == 10000) {
                    retInfo = "10000";
                } else {
                    retInfo = msg;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; nothing is shown to the user.
                YLog.e(TAG, error.getMessage());
            }
        }));
        YLog.e(TAG, "QueryEditUInfo error=" + retInfo);
        // Because add only queues the request, this returns retInfo as an earlier response left it
        // ("" if none has arrived), unless this request's listener has already run.
        return retInfo;
    }

    /**
     * 提示错误
     *
     * @param ctx
     * @param info
     */
    private void showMyToast(Context ctx, String info) {
        Toast.makeText(ctx, info, Toast.LENGTH_LONG).show();
    }
}

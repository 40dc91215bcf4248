package com.renratix.yiliao.commbasepro.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.commbasepro.R;
import com.renratix.yiliao.commbasepro.db.BaseDao;
import com.renratix.yiliao.commbasepro.utils.ConstUtils;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;


/**
 * Wraps the Volley request queue so that each call shows a progress indicator, sends a signed
 * request through RequestHelper, and parses the reply envelope {code, msg, data}. Code 10000 goes
 * to Success with the raw data string, and any other code goes to Failure with the server's code
 * and msg. An empty or unparseable body gives code 1, and a Volley error gives code 0 with the
 * check-network string. getUrlDb first hands cached rows from a BaseDao to Start, then saves fresh
 * data back into that DAO on success. The progress indicator is dismissed on each of these paths.
 */
public class SmartRequest {
    /**
     * Created on the first getIntance call and reused after that.
     */
    private static SmartRequest instance;
    private static final String TAG = SmartRequest.class.getSimpleName();
    /**
     * Codes reported to Failure by this class: 1 for an empty or unparseable reply and 0 for a
     * Volley error. 10000 is the server's success code.
     */
    private final static int SUCCESS_CODE = 10000;
    private final static int SERVERERROR_CODE = 1;
    private final static int NONET_CODE = 0;

    /**
     * code is always 10000 here; data is the reply's data field as a JSON string.
     */
    public interface Success {
        void Success(int code, String msg, String data);
    }

    /**
     * Receives the cached rows from BaseDao.query before the network request is queued.
     */
    public interface Start {
        void Start(JSONArray result);
    }

    /**
     * code is the server's own non-success code, or 1 or 0 as set by this class.
     */
    public interface Failure {
        void Failure(int code, String msg);
    }
    public static SmartRequest getIntance() {
        if (instance == null) {
            instance = new SmartRequest();
        }
        return instance;
    }

    /**
     * Cache-then-network GET: Start runs at once with cached rows, and the network reply arrives
     * later. db_id selects which cached rows are read, with empty meaning all. The saved row's id,
     * however, comes from the "id" field inside data, so the two must match for the cache entry to
     * be refreshed in place.
     */
    public void getUrlDb(final Context context, String url, List<NameValuePair> params, final String db_id,
                         final BaseDao dao,
                         final boolean isSLayout, final Start start, final Success success, final Failure failure) {
        ConstUtils.getInstance(context).showProgress(isSLayout);

        // Runs on the calling thread and finishes its SQLite read before the request is queued.
        JSONArray resultFromDB = dao.query(db_id);

        Log.e("resultFromDB", resultFromDB.toJSONString());
        start.Start(resultFromDB);


        VolleyQueueController.getInstance(context).getRuquestQueue().add(
                new RequestHelper().GetRequest(url, params, new Response.Listener<String>() {


                    @Override
                    public void onResponse(String s) {

                        if (TextUtils.isEmpty(s)) {
                            failure.Failure(SERVERERROR_CODE, "服务器异常");
                            ConstUtils.getInstance(context).dismissProgress(isSLayout);
                        } else {
                            Log.e(TAG, s);
                            try {
                                JSONObject JSONObject = com.alibaba.fastjson.JSONObject.parseObject(s);
                                // getInteger gives null for a missing code; unboxing that null
                                // into int throws, and the catch reports it as code 1.
                                int code = JSONObject.getInteger("code");
                                String msg = JSONObject.getString("msg");
                                // data is read as a string, so an object or array in the reply
                                // arrives as its JSON text.
                                String data = JSONObject.getString("data");
                                switch (code) {

                                    case SUCCESS_CODE:
                                        // Success runs before the cache write. If Success throws,
                                        // the save is skipped and Failure is called with code 1.
                                        success.Success(code, msg, data);
                                        // If data is not a JSON object, saveOrUpdate quietly
                                        // returns false; an object without an id is inserted as a
                                        // new row.
                                        dao.saveOrUpdate(data);
                                        break;

                                    default:
                                        failure.Failure(code, msg);
                                        break;
                                }

                            } catch (Exception e) {
                                failure.Failure(SERVERERROR_CODE, "服务器异常");
                            }
                            // Runs after both switch branches and after the catch, so every
                            // non-empty reply dismisses the indicator.
                            ConstUtils.getInstance(context).dismissProgress(isSLayout);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Every Volley error, including timeouts and HTTP error statuses, is
                        // reported as code 0 with the localized check-network string.
                        failure.Failure(NONET_CODE, context.getResources().getString(R.string.checkNet));
                        ConstUtils.getInstance(context).dismissProgress(isSLayout);
                    }
                }));
    }


    /**
     * Same reply handling as getUrlDb but with no cache: params become the form body, and the URL
     * carries only the signature.
     */
    public void post(final Context context, String url, final Map<String, String> params, final Success success, final Failure failure, final boolean isSLayout) {
        ConstUtils.getInstance(context).showProgress(isSLayout);
        VolleyQueueController.getInstance(context).getRuquestQueue().add(
                new RequestHelper().PostRequest(url, params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        if (TextUtils.isEmpty(s)) {
                            failure.Failure(SERVERERROR_CODE, "服务器异常");
                            ConstUtils.getInstance(context).dismissProgress(isSLayout);
                        } else {
                            Log.e(TAG, s);
                            try {
                                JSONObject JSONObject = com.alibaba.fastjson.JSONObject.parseObject(s);
                                int code = JSONObject.getInteger("code");
                                String msg = JSONObject.getString("msg");
                                String data = JSONObject.getString("data");
                                // Only 10000 counts as success; for example,
                                // {"code":10001,"msg":"x"} calls Failure(10001, "x").
                                switch (code) {

                                    case SUCCESS_CODE:
                                        success.Success(code, msg, data);
                                        break;
                                    default:
                                        failure.Failure(code, msg);
                                        break;
                                }

                            } catch (Exception e) {
                                failure.Failure(SERVERERROR_CODE, "服务器异常");
                            }
                            ConstUtils.getInstance(context).dismissProgress(isSLayout);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        failure.Failure(NONET_CODE, context.getResources().getString(R.string.checkNet));
                        ConstUtils.getInstance(context).dismissProgress(isSLayout);
                    }
                })
        );
    }

    /**
     * Same as post, but sent as PUT with a mode 2 signature.
     */
    public void put(final Context context, String url, final Map<String, String> params, final Success success, final Failure failure, final boolean isSLayout) {
        ConstUtils.getInstance(context).showProgress(isSLayout);
        VolleyQueueController.getInstance(context).getRuquestQueue().add(
                new RequestHelper().PutRequest(url, params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        if (TextUtils.isEmpty(s)) {
                            failure.Failure(SERVERERROR_CODE, "服务器异常");
                            ConstUtils.getInstance(context).dismissProgress(isSLayout);
                        } else {
                            Log.e(TAG, s);
                            try {
                                JSONObject JSONObject = com.alibaba.fastjson.JSONObject.parseObject(s);
                                int code = JSONObject.getInteger("code");
                                String msg = JSONObject.getString("msg");
                                String data = JSONObject.getString("data");
                                switch (code) {

                                    case SUCCESS_CODE:
                                        success.Success(code, msg, data);
                                        break;
                                    default:
                                        failure.Failure(code, msg);
                                        break;
                                }

                            } catch (Exception e) {
                                failure.Failure(SERVERERROR_CODE, "服务器异常");
                            }
                            ConstUtils.getInstance(context).dismissProgress(isSLayout);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        failure.Failure(NONET_CODE, context.getResources().getString(R.string.checkNet));
                        ConstUtils.getInstance(context).dismissProgress(isSLayout);
                    }
                })
        );
    }

    /**
     * Same as post, but built by DeleteRequest, so params may be null and are signed as a query
     * string; a list passed in gains a sign entry.
     */
    public void delete(final Context context, String url, List<NameValuePair> params, final Success success, final Failure failure, final boolean isSLayout) {
        ConstUtils.getInstance(context).showProgress(isSLayout);
        VolleyQueueController.getInstance(context).getRuquestQueue().add(
                new RequestHelper().DeleteRequest(url, params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        if (TextUtils.isEmpty(s)) {
                            failure.Failure(SERVERERROR_CODE, "服务器异常");
                            ConstUtils.getInstance(context).dismissProgress(isSLayout);
                        } else {
                            Log.e(TAG, s);
                            try {
                                JSONObject JSONObject = com.alibaba.fastjson.JSONObject.parseObject(s);
                                int code = JSONObject.getInteger("code");
                                String msg = JSONObject.getString("msg");
                                String data = JSONObject.getString("data");
                                switch (code) {

                                    case SUCCESS_CODE:
                                        success.Success(code, msg, data);
                                        break;
                                    default:
                                        failure.Failure(code, msg);
                                        break;
                                }

                            } catch (Exception e) {
                                failure.Failure(SERVERERROR_CODE, "服务器异常");
                            }
                            ConstUtils.getInstance(context).dismissProgress(isSLayout);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        failure.Failure(NONET_CODE, context.getResources().getString(R.string.checkNet));
                        ConstUtils.getInstance(context).dismissProgress(isSLayout);
                    }
                })
        );
    }
}

package com.renratix.yiliao.commbasepro.net;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.renratix.yiliao.commbasepro.utils.DigitalSign;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;


/**
 * Builds Volley NetworkRequest and MultipartRequest objects, each carrying a "sign" value from
 * DigitalSign.getDigSign. GET and DELETE encode the parameters into a query string, sign that
 * whole URL in mode 0 with %2C turned back into commas, and add sign as one more parameter. POST,
 * PUT and the multipart uploads sign the bare path plus the parameter map, in mode 1 for POST and
 * multipart and mode 2 for PUT. They put sign in the URL and hand the map over through getParams
 * or the multipart constructor.
 */
public class RequestHelper {

    public String TAG=RequestHelper.class.getSimpleName();

    /**
     * Appends "?" and the UTF-8 form encoding of params. For example, /a with [x=1, y=b c] gives
     * /a?x=1&y=b+c; an empty list still leaves a trailing "?".
     */
    private static String urlBuilder(String wholeSwipe, List<NameValuePair> params) {
        Log.i("NetworkRequest", wholeSwipe+"?"+ URLEncodedUtils.format(params, "UTF-8"));
        return wholeSwipe+"?"+ URLEncodedUtils.format(params, "UTF-8");
    }

    /**
     * A null params is replaced with a new empty list. When the caller passes a list, that same
     * list gains the sign entry.
     */
    public NetworkRequest GetRequest(String swipe, List<NameValuePair> params,
                                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        if(params == null)
            params = new ArrayList<>();
        String wholeSwipe = urlBuilder(swipe,params);
        NameValuePair signParameter = new BasicNameValuePair(
                "sign", DigitalSign.getDigSign(wholeSwipe.replaceAll("%2C", ","), 0,null));
        params.add(signParameter);
        Log.e(TAG, "请求url=" + urlBuilder(swipe,params));
        if(params == null)
            return new NetworkRequest(swipe, listener, errorListener);
        else
            return new NetworkRequest(swipe, params, listener, errorListener, Request.Method.GET);
    }

    public NetworkRequest PostRequest(final String swipe,final Map<String, String> params,
                                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Only swipe and params are signed; the sign query parameter is added afterwards and is
        // not part of the signed input.
        String wholeSwipe = swipe + "?sign=" + DigitalSign.getDigSign(swipe, 1, params);
        Log.e(TAG, "post请求url=" + wholeSwipe + ",," + params);
        // getParams is overridden so that Volley sends params as the POST body.
        return new NetworkRequest(Request.Method.POST, wholeSwipe, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
    }

    public NetworkRequest PutRequest(final String swipe,final Map<String, String> params,
                                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String wholeSwipe = swipe + "?sign=" + DigitalSign.getDigSign(swipe, 2, params);
        Log.e(TAG, "put请求url=" + wholeSwipe + ",," + params);
        // Same as PostRequest, but sent as PUT with a mode 2 signature.
        return new NetworkRequest(Request.Method.PUT, wholeSwipe, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
    }

    /**
     * Signs the same way as GetRequest, and the caller's list likewise gains the sign entry.
     */
    public NetworkRequest DeleteRequest(String swipe, List<NameValuePair> params,
                                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        if(params == null)
            params = new ArrayList<>();
        String wholeSwipe = urlBuilder(swipe,params);
        NameValuePair signParameter = new BasicNameValuePair(
                "sign", DigitalSign.getDigSign(wholeSwipe.replaceAll("%2C", ","), 0,null));
        Log.e(TAG, "del sign=" + DigitalSign.getDigSign(swipe, 0,null));
        params.add(signParameter);
        Log.e(TAG, "del 请求url=" + urlBuilder(swipe,params));
        return new NetworkRequest(swipe, params, listener, errorListener, Request.Method.DELETE);
    }

    /**
     * Signed like PostRequest in mode 1; sends one file under FileName together with the form
     * fields in params.
     */
    public MultipartRequest singleMultipartRequest(String swipe,Response.Listener<String> listener,
                                                   Response.ErrorListener errorListener,String FileName,File file,Map<String,String> params){
        String wholeSwipe = swipe + "?sign=" + DigitalSign.getDigSign(swipe, 1, params);
        Log.e(TAG, "请求url=" + wholeSwipe);
        return new MultipartRequest(wholeSwipe, errorListener, listener, FileName, file, params);
    }

    /**
     * Same as singleMultipartRequest, but sends a list of files under one field name and does not
     * log the URL.
     */
    public MultipartRequest moreMultipartRequest(String swipe, Response.Listener<String> listener,
                                                 Response.ErrorListener errorListener,String fileName,List<File> files, Map<String,String> params){
        String wholeSwipe = swipe + "?sign=" + DigitalSign.getDigSign(swipe, 1, params);
        return new MultipartRequest(wholeSwipe,errorListener,listener,fileName,files,params);
    }

}

package com.renratix.yiliao.volley;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.domain.UserInfo;
import com.renratix.yiliao.utils.DigitalSign;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.log.YLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class RequestHelper {
	public String TAG = "RequestHelper";
	public UserInfo userInfo;

	private static String urlBuilder(String url, List<NameValuePair> params) {
		YLog.e("NetworkRequest", url + "?"
				+ URLEncodedUtils.format(params, "UTF-8"));
		return url + "?" + URLEncodedUtils.format(params, "UTF-8");
	}

	/**
	 * Get请求
	 * 
	 * @param url
	 *            不带参数的请求连接
	 * @param params
	 *            请求参数
	 * @param listener
	 *            响应监听器
	 * @param errorListener
	 *            错误监听器
	 * @return NetworkRequest
	 */
	public NetworkRequest GetRequest(String url, List<NameValuePair> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		String uid=YiLiaoHelper.getInstance().getCurrentUsernName();
		if(!TextUtils.isEmpty(uid)){
			params.add(new BasicNameValuePair("_u",uid));
		}else{
			userInfo = PreferenceManager.getInstance().getSharedKeyUinfo();
			if (userInfo != null && !userInfo.isEmpty()) {
				uid = userInfo.getUid();
			}
			if(!TextUtils.isEmpty(uid)){
				params.add(new BasicNameValuePair("_u",uid));
				YiLiaoHelper.getInstance().setCurrentUserName(uid);
			}
		}
		String getMethodUrl=urlBuilder(url, params);
		NameValuePair signNameValuePair = new BasicNameValuePair(
				"sign",
				DigitalSign.getDigSign(
						getMethodUrl.replaceAll("%2C", ","), 0, null));
		params.add(signNameValuePair);

		YLog.e(TAG, "请求url=" + urlBuilder(url, params));
		if (params == null) {
			return new NetworkRequest(url, listener, errorListener);
		} else {
			return new NetworkRequest(url,
					params, listener, errorListener,
					com.android.volley.Request.Method.GET);
		}
		 
	}

	/**
	 * Post请求
	 * 
	 * @param url
	 *            不带参数的请求连接
	 * @param params
	 *            请求参数
	 * @param listener
	 *            响应监听器
	 * @param errorListener
	 *            错误监听器
	 * @return NetworkRequest
	 */
	public NetworkRequest PostRequest(String url, final Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		String uid = YiLiaoHelper.getInstance().getCurrentUsernName();
		if(!TextUtils.isEmpty(uid)){
			params.put("_u", uid);
		}else{
			userInfo = PreferenceManager.getInstance().getSharedKeyUinfo();
			if (userInfo != null && !userInfo.isEmpty()) {
				uid = userInfo.getUid();
			}
			if(!TextUtils.isEmpty(uid)){
				params.put("_u", uid);
				YiLiaoHelper.getInstance().setCurrentUserName(uid);
			}
		}
		url=url + "?sign=" + DigitalSign.getDigSign(url,
				com.android.volley.Request.Method.POST, params);
		
		YLog.e(TAG, "post请求url=" + url
				+ ",," + params);
		
		return new NetworkRequest(com.android.volley.Request.Method.POST, url,
				listener, errorListener) {
			/**
			 * Returns a Map of parameters to be used for a POST or PUT request.
			 * Can throw {@link AuthFailureError} as authentication may be
			 * required to provide these values.
			 * 
			 * <p>
			 * Note that you can directly override {@link #getBody()} for custom
			 * data.
			 * </p>
			 * 
			 * @throws AuthFailureError
			 *             in the event of auth failure
			 */
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
	}

	/**
	 * Put请求
	 * 
	 * @param url
	 *            不带参数的请求连接
	 * @param params
	 *            请求参数
	 * @param listener
	 *            响应监听器
	 * @param errorListener
	 *            错误监听器
	 * @return NetworkRequest
	 */
	public NetworkRequest PutRequest(String url, final Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		String uid = YiLiaoHelper.getInstance().getCurrentUsernName();
		if(!TextUtils.isEmpty(uid)){
			params.put("_u", uid);
		}else{
			userInfo = PreferenceManager.getInstance().getSharedKeyUinfo();
			if (userInfo != null && !userInfo.isEmpty()) {
				uid = userInfo.getUid();
			}
			if(!TextUtils.isEmpty(uid)){
				params.put("_u", uid);
				YiLiaoHelper.getInstance().setCurrentUserName(uid);
			}
		}

		url=url + "?sign=" + DigitalSign.getDigSign(url,
				com.android.volley.Request.Method.PUT, params);
		YLog.e(TAG, "put请求url=" + url
				+ ",," + params);
		return new NetworkRequest(com.android.volley.Request.Method.PUT, url,
				listener, errorListener) {
			/**
			 * Returns a Map of parameters to be used for a POST or PUT request.
			 * Can throw {@link AuthFailureError} as authentication may be
			 * required to provide these values.
			 * 
			 * <p>
			 * Note that you can directly override {@link #getBody()} for custom
			 * data.
			 * </p>
			 * 
			 * @throws AuthFailureError
			 *             in the event of auth failure
			 */
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
	}

	/**
	 * 删除数据请求
	 * 
	 * @param url
	 *            不带参数的请求连接
	 * @param params
	 *            请求参数
	 * @param listener
	 *            响应监听器
	 * @param errorListener
	 *            错误监听器
	 * @return NetworkRequest
	 */
	public NetworkRequest DeleteRequest(String url, List<NameValuePair> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		String uid=YiLiaoHelper.getInstance().getCurrentUsernName();
		if(!TextUtils.isEmpty(uid)){
			params.add(new BasicNameValuePair("_u",uid));
		}else{
			userInfo = PreferenceManager.getInstance().getSharedKeyUinfo();
			if (userInfo != null && !userInfo.isEmpty()) {
				uid = userInfo.getUid();
			}
			if(!TextUtils.isEmpty(uid)){
				params.add(new BasicNameValuePair("_u",uid));
				YiLiaoHelper.getInstance().setCurrentUserName(uid);
			
			}
		}
		String delMethodUrl=urlBuilder(url, params);
		
		NameValuePair signNameValuePair = new BasicNameValuePair(
				"sign",
				DigitalSign.getDigSign(
						delMethodUrl.replaceAll("%2C", ","),
						com.android.volley.Request.Method.GET, null));
		YLog.e(TAG, "del sign=" + DigitalSign.getDigSign(url,
				com.android.volley.Request.Method.GET, null));
		params.add(signNameValuePair);
		YLog.e(TAG, "del 请求url=" + urlBuilder(url, params));
		
		return new NetworkRequest(url, params,
				listener, errorListener,
				com.android.volley.Request.Method.DELETE);
	}
	
	public MultipartRequest singleMultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String fileName, File file,Map<String, String> params){
		url = url + "?sign=" + DigitalSign.getDigSign(url,
				com.android.volley.Request.Method.POST, params);
		return new MultipartRequest(url, errorListener, listener, fileName, file, params);  
	}
	
	public MultipartRequest moreMultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener, String fileName, List<File> files,Map<String, String> params){
		url = url + "?sign=" + DigitalSign.getDigSign(url,
				 com.android.volley.Request.Method.POST, params);
		return new MultipartRequest(url, errorListener, listener, fileName, files, params);  
	}
}

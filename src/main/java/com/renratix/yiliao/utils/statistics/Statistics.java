/*
 * Reports a page visit event to the statistics endpoint. The current user id, the event type, the
 * page source and the visit uuid are posted as form fields through the shared Volley queue.
 * Nothing is done with the answer or with any error.
 */
package com.renratix.yiliao.utils.statistics;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.RequestHelper;
import com.renratix.yiliao.volley.VolleyQueueController;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面访问统计：type 1 进入、2 离开，source 为页面编号，uuid 标识同一次访问
 */
public class Statistics {

	private static Statistics instance;
	private final Context context;

	private Statistics(Context context) {
		// The application context keeps the static instance from holding an Activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized Statistics getInstance(Context context) {
		if (instance == null) {
			instance = new Statistics(context);
		}
		return instance;
	}

	public void statistics(String type, String source, String uuid) {
		Map<String, String> params = new HashMap<String, String>();
		// The "" + prefix turns a null username into the text "null" instead of a null value.
		params.put("uid", "" + YiLiaoHelper.getInstance().getCurrentUsernName());
		params.put("type", type);
		params.put("source", source);
		params.put("uuid", uuid);
		// Volley runs the request in the background, so this call returns at once.
		VolleyQueueController.getInstance(context).getRuquestQueue().add(new RequestHelper().PostRequest(
				InterfaceUrl.STATISTICS_URL, params, new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
					}
				}));
	}
}

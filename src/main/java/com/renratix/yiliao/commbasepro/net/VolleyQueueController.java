/*
 * Singleton for this module that hands out the request queue of the app's volley
 * VolleyQueueController on each call.
 */
package com.renratix.yiliao.commbasepro.net;

import android.content.Context;

import com.android.volley.RequestQueue;

/**
 * The module's name for the app's one request queue.
 */
public class VolleyQueueController {

	private static VolleyQueueController instance;
	private final Context context;

	private VolleyQueueController(Context context) {
		// Keeps the application context, so the first caller's Activity is not held for the life
		// of the singleton.
		this.context = context.getApplicationContext();
	}

	public static synchronized VolleyQueueController getInstance(Context context) {
		if (instance == null) {
			instance = new VolleyQueueController(context);
		}
		return instance;
	}

	public RequestQueue getRuquestQueue() {
		return com.renratix.yiliao.volley.VolleyQueueController.getInstance(context).getRuquestQueue();
	}
}

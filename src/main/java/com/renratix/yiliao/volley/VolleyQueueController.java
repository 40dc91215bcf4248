/*
 * Creates one Volley RequestQueue on the first getInstance and returns that same queue on every
 * later call.
 */
package com.renratix.yiliao.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue.
 */
public class VolleyQueueController {

	private static VolleyQueueController instance;
	private RequestQueue requestQueue;

	private VolleyQueueController(Context context) {
		// The application context means the queue does not hold the Activity that first asked for
		// it.
		requestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static synchronized VolleyQueueController getInstance(Context context) {
		if (instance == null) {
			instance = new VolleyQueueController(context);
		}
		return instance;
	}

	public RequestQueue getRuquestQueue() {
		return requestQueue;
	}
}

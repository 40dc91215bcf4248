/*
 * Shares a web page link through the WeChat SDK, with a title and an optional thumbnail, either to
 * one chat or to the timeline. The single instance keeps the latest application context, which
 * share passes to WxData to get the API object or register it.
 */
package com.renratix.yiliao.utils.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.renratix.yiliao.db.WxData;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 微信分享
 */
public class WxShare {

	/** 分享成功后是否领取金币 */
	public static boolean shareGetMoney = false;

	private static WxShare instance;
	private Context context;

	public static synchronized WxShare getInstanceWxShare(Context context) {
		if (instance == null) {
			instance = new WxShare();
		}
		// Replaced on every call, so share always uses the context from the latest
		// getInstanceWxShare.
		instance.context = context.getApplicationContext();
		return instance;
	}

	/** 分享网页给微信好友 */
	public boolean shareWxFri(String url, String title, Bitmap thumb) {
		return share(url, title, thumb, SendMessageToWX.Req.WXSceneSession);
	}

	/** 分享网页到朋友圈 */
	public boolean shareWxFris(String url, String title, Bitmap thumb) {
		return share(url, title, thumb, SendMessageToWX.Req.WXSceneTimeline);
	}

	private boolean share(String url, String title, Bitmap thumb, int scene) {
		WxData wxData = WxData.getInstanceWxData(context);
		// Registration happens lazily, the first time a share runs without an API object.
		if (wxData.getIWXAPI() == null) {
			wxData.regToWx();
		}
		IWXAPI api = wxData.getIWXAPI();
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		// The title doubles as the description.
		msg.description = title;
		if (thumb != null) {
			// The thumbnail is scaled to 100x100 pixels whatever its original aspect ratio.
			msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 100, 100, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The timestamp makes each transaction id distinct so the reply can be matched to this
		// request.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		// The result says whether the request was handed over, not whether the user finished
		// sharing.
		return api.sendReq(req);
	}
}

package com.renratix.yiliao.utils.share;

/**
 * 微信分享
 */
public class WxShare {

	/** 分享成功后是否领取金币 */
	public static boolean shareGetMoney = false;
}

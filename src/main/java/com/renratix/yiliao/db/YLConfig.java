/*
 * Holds app-wide constants and has no behavior. These cover the WeChat app id, Chinese strings for
 * relative days and toasts, integer codes for which profile field is being edited, and
 * image-resize suffixes for image URLs. They also cover the share text and links, the server
 * success code in string and int form, the post type codes 1 to 6, and the values used for
 * signing.
 */
package com.renratix.yiliao.db;

public class YLConfig {
	public final static String YL_WX_APPID = "YOUR_WX_APP_ID";

	/**
	 * Relative day labels: today, yesterday, and the day before yesterday.
	 */
	public final static String YL_TODAY = "今天";
	public final static String YL_YESTDAY = "昨天";
	public final static String YL_AFTERDAY = "前天";
	public final static String YL_TOAST_SHARE_SUCCESS_Tips = "分享成功";
	public final static String YL_TOAST_NO_DATA_ERRORTips = "回复内容不能为空";
	/**
	 * Same text as YL_TOAST_NO_NET_TIPS.
	 */
	public final static String YL_TOAST_NO_DATA_ERROR = "当前网络不稳定，请稍后再试";
	public final static String YL_TOAST_COULDNT_SHARE_Tips = "此文章不可以分享";
	public final static String YL_TOAST_NO_DATA_Tips = "内容不能为空";
	public final static String YL_TOAST_NO_DATA_DEL = "该文章不存在";

	public final static String YL_TOAST_NO_NET_TIPS = "当前网络不稳定，请稍后再试";
	public final static String YL_TOMORE_TIPS = "评论过于频繁，请稍候重试";
	// / <summary>
	// / 个人信息修改参数值定义
	// / </summary>

	// / <summary>
	// / 昵称
	// / </summary>
	public final static int YL_UINFO_UPDATE_NICKNAME = 0;
	// / <summary>
	// / 性别
	// / </summary>
	public final static int YL_UINFO_UPDATE_SEX = 1;
	// / <summary>
	// / 年龄
	// / </summary>
	public final static int YL_UINFO_UPDATE_AGE = 2;
	// / <summary>
	// / 关注
	// / </summary>
	public final static int YL_UINFO_UPDATE_ATTENTION = 3;
	// / <summary>
	// / 地点
	// / </summary>
	public final static int YL_UINFO_UPDATE_PLACE = 4;
	// / <summary>
	// / 签名
	// / </summary>
	public final static int YL_UINFO_UPDATE_SIGN = 5;
	// 男
	public final static String YL_SEX_MALE = "1";
	/**
	 * Appended to an image URL as a query string; url + YL_HEADIMG_SIZE asks for a 180 by 180
	 * image, and the SMALL variant for 100 by 100.
	 */
	public final static String YL_HEADIMG_SIZE = "?imageView2/1/h/180/w/180";
	public final static String YL_HEADIMG_SMALL_SIZE = "?imageView2/1/h/100/w/100";
	
	/**
	 * The same resize suffix at 230 by 230.
	 */
	public final static String YL_DYNA_EQPNGSIZE = "?imageView2/1/h/230/w/230";

	// / <summary>
	// / 分享到好友摘要_Web
	// / </summary>
	public final static String YL_MFRAG_SUMMARY = "依聊是一款不错的软件，推荐你使用。注册时输入邀请码：";
	public final static String YL_MFRAG_SUMMARY_TIPS = "将加我为好友！";
	public final static String YL_MFRAG_URL = "http://www.app-home.example/";

	// // <summary>
	// / 页面返回唯一状态码
	// / </summary>
	public final static String YL_SUCCESS_CODE = "10000";

	/**
	 * Integer form of YL_SUCCESS_CODE, used when a result code is compared as a number; the two
	 * must stay equal.
	 */
	public final static int YL_SUCCESS_CODEINT = 10000;

	// / <summary>
	// / 分享到好友摘要_Pic
	// / </summary>
	public final static String YL_MFRAG_IMGURL = "http://static.app-cdn.example/2016/01/14/14527587575572.jpg";
	// 发动态类型1-文字2-文字与图片混合3-分享文章Url4-血糖 5文章举报 6活动邀约
	/**
	 * YL_ADDDYNA_TYPE_WORD 纯文字
	 */
	public final static int YL_ADDDYNA_TYPE_WORD = 1;
	/**
	 * YL_ADDDYNA_TYPE_WORDWITHPNG 文字和图片
	 */
	public final static int YL_ADDDYNA_TYPE_WORDWITHPNG = 2;
	/**
	 * YL_ADDDYNA_TYPE_LINK 文章Url
	 */
	public final static int YL_ADDDYNA_TYPE_LINK = 3;
	/**
	 * YL_ADDDYNA_TYPE_BLOOD 血糖
	 */
	public final static int YL_ADDDYNA_TYPE_BLOOD = 4;
	/**
	 * YL_ADDDYNA_TYPE_ARTICAL 文章
	 */
	public final static int YL_ADDDYNA_TYPE_ARTICAL = 5;
	/**
	 * YL_ADDDYNA_TYPE_OFFERED 活动邀约
	 */
	public final static int YL_ADDDYNA_TYPE_OFFERED = 6;
	// 签名用的密钥
	public static final String YC_DIGSIGN_PRE = "YOUR_DIGSIGN_PRE";
	public static final String YC_DIGSIGN_POST_KEY = "YOUR_DIGSIGN_POST_KEY";

	public static final String YC_DIGSIGN_PUT_VALUE = "YOUR_DIGSIGN_PUT_VALUE";

	public static final String YC_DIGSIGN_POST_VALUE = "YOUR_DIGSIGN_POST_VALUE";
}

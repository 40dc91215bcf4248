/*
 * Android helpers grouped in one class: recursive file deletion, cursor placement in an EditText,
 * a reusable styled Toast, network-type and WiFi-identifier lookups, screen metrics and a
 * running-process check. Instance methods hang off a lazily created singleton, so the Toast and
 * the static DisplayMetrics cache persist between calls. getDisplayMetrics casts its Context to
 * Activity, so the first toast and every window-size getter need an Activity context. intToIp
 * relies on checkNetType reporting "TYPE_WIFI" and on DigitalSign for hashing.
 */
package com.renratix.yiliao.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renratix.yiliao.R;
import com.renratix.yiliao.utils.base64.BASE64;

import java.io.File;
import java.util.List;

/**
 * @desc 一些常用类的封装
 */

public class ConstUtils {

	/**
	 * Shared by all callers and refilled by every getDisplayMetrics call, so every screen query
	 * reuses and overwrites the same object.
	 */
	protected static DisplayMetrics dm;
	private static ConstUtils instance;
	private Toast toast;

	public static ConstUtils getInstance() {
		if (instance == null) {
			instance = new ConstUtils();
		}
		return instance;
	}

	/**
	 * 删除文件夹下的所有文件
	 * 
	 * @param path
	 * @return boolean
	 */

	public static boolean delAllFile(String path) {
		// The result is true only if at least one subdirectory was met; deleting plain files alone
		// leaves it false. A missing path or a non-directory returns false at once.
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// Avoids doubling the separator when the caller's path already ends with one, e.g.
			// "/a/" plus "b" gives "/a/b" rather than "/a//b".
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				// The recursion empties the subdirectory but never deletes the directory itself,
				// so the folder tree remains after the call.
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				flag = true;
			}
		}
		return flag;
	}

	public static void setEdtLast(EditText et, String str) {

		// Null or empty text leaves the field untouched.
		if (!TextUtils.isEmpty(str)) {
			et.setText(str);
			int length = str.length();
			// A selection at length puts the cursor after the last character, e.g. "abc" gives
			// position 3.
			if (length > 0)
				et.setSelection(length);
		}
	}

	/**
	 * 自定义Toast
	 * @param ctx
	 * @param msg
	 */
	public void showMyToast(Context ctx, String msg) {
		// The toast view is built once, with the application context of the first context passed;
		// later calls only swap its text.
		if (toast == null) {
			Context appCtx = ctx.getApplicationContext();
			toast = new Toast(appCtx);
			TextView tv = new TextView(appCtx);
			// The colour is read from the caller's context, while the views are built on the
			// application context.
			tv.setTextColor(ctx.getResources().getColor(R.color.text_light_gray));
			tv.setTextSize(14);
			tv.setBackgroundResource(R.drawable.toast_bg);
			if(dm == null){
				dm = getDisplayMetrics(ctx);
			}
			// The text view spans the full screen width and one thirteenth of its height, e.g. a
			// 1080 x 1920 display gives 1080 x 147 pixels, because 1920 / 13 truncates to 147.
			tv.setWidth(dm.widthPixels / 1);
			tv.setHeight(dm.heightPixels / 13);
			tv.setGravity(Gravity.CENTER);
			toast.setView(tv);
			toast.setDuration(Toast.LENGTH_SHORT);
			// Anchored at the top centre, 130 pixels down from the top edge.
			toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 130);
		}
		((TextView) toast.getView()).setText(msg);
		toast.show();
	}

	/**
	 * getRealMetrics needs API 17, which the annotation marks; it reports the full display size
	 * including system bars.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1) 
	private DisplayMetrics getDisplayMetrics(Context ctx) {

		// The cast below throws ClassCastException for a non-Activity context such as the
		// application context.
		if (dm == null) {
			dm = new DisplayMetrics();
		}
	    ((Activity)ctx).getWindowManager().getDefaultDisplay().getRealMetrics(dm);

		return dm;
	}

	/**
	 * 判断网络信息
	 * @param ctx
	 * @return
	 */
	public static String checkNetType(Context ctx) {
		// Returns null when there is no manager, no active network, or a network that is
		// unavailable or not CONNECTED, and also when any lookup throws.
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Activity.CONNECTIVITY_SERVICE);
		try {
			String netType = null;
			if (cm != null) {
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				if (netInfo != null) {
					if (netInfo.isAvailable()) {
						if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
							switch (netInfo.getType()) {
							case ConnectivityManager.TYPE_MOBILE:
								// Each mobile subtype maps to a label naming its generation and
								// rough speed; any subtype not listed, e.g. LTE, leaves netType
								// null until the fallback below.
								switch (netInfo.getSubtype()) {
								case TelephonyManager.NETWORK_TYPE_GPRS:
									netType = "NETWORK_TYPE_GPRS_2G_100kbps";
									break;
								case TelephonyManager.NETWORK_TYPE_CDMA:
									netType = "NETWORK_TYPE_CDMA_2G_14-64kbps";
									break;
								case TelephonyManager.NETWORK_TYPE_EDGE:
									netType = "NETWORK_TYPE_EDGE_2G_50-100kbps";
									break;
								case TelephonyManager.NETWORK_TYPE_EVDO_0:
									netType = "NETWORK_TYPE_EVDO_0_3G_400-1000kbps";
									break;
								case TelephonyManager.NETWORK_TYPE_UMTS:
									netType = "NETWORK_TYPE_UMTS_3G_400-7000kbps";
									break;
								case TelephonyManager.NETWORK_TYPE_EVDO_A:
									netType = "NETWORK_TYPE_EVDO_A_3G_600-1400kbps";
									break;
								case TelephonyManager.NETWORK_TYPE_EVDO_B:
									netType = "NETWORK_TYPE_EVDO_B_3G_600-1400kbps";
									break;
								case TelephonyManager.NETWORK_TYPE_HSDPA:
									netType = "NETWORK_TYPE_HSDPA_3G_2-14mbps";
									break;
								case TelephonyManager.NETWORK_TYPE_HSPA:
									netType = "NETWORK_TYPE_HSPA_3G_700-1700kbps";
									break;
								case TelephonyManager.NETWORK_TYPE_HSUPA:
									netType = "NETWORK_TYPE_HSUPA_3G_1-23mbps";
									break;
								case TelephonyManager.NETWORK_TYPE_UNKNOWN:
									netType = "NETWORK_UNKNOWN";
									break;
								case TelephonyManager.NETWORK_TYPE_1xRTT:
									netType = "NETWORK_TYPE_1xRTT_2G_50-100kbps";
									break;
								default:
									break;
								}
								break;
							case ConnectivityManager.TYPE_WIFI:
								netType = "TYPE_WIFI";
								break;
							case ConnectivityManager.TYPE_MOBILE_MMS:
								netType = "TYPE_MOBILE_MMS";
								break;
							case ConnectivityManager.TYPE_MOBILE_SUPL:
								netType = "TYPE_MOBILE_SUPL";
								break;
							case ConnectivityManager.TYPE_MOBILE_DUN:
								netType = "TYPE_MOBILE_DUN";
								break;
							case ConnectivityManager.TYPE_MOBILE_HIPRI:
								netType = "TYPE_MOBILE_HIPRI";
								break;
							default:
								break;
							}
							// A connected network with no specific label, such as an unlisted
							// mobile subtype or connection type, reports "NETWORK_AVAILABLE".
							if (TextUtils.isEmpty(netType)) {
								netType = "NETWORK_AVAILABLE";
							}
						}
					}
				}
			}
			return netType;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 取得手机MAC地址
	 * @return MAC地址
	 */
	public String intToIp(Context ctx) {
		String macId = "";
		BASE64 base64 = new BASE64();
		
		// Only a connected WiFi network yields an identifier, and every other case returns the
		// empty string; checkNetType runs twice here, so the network state is queried twice.
		if(TextUtils.isEmpty(checkNetType(ctx)) || !checkNetType(ctx).equals("TYPE_WIFI"))
		{
			return "";
		}
		WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// The adapter address string is Base64-encoded and then replaced by its 32-character
		// lowercase MD5 hex; if encoding throws, the raw address is hashed instead.
		macId = wifiInfo.getMacAddress();
		if (!TextUtils.isEmpty(macId)) {
			try {
				macId = base64.encode(macId.getBytes());
			} catch (Exception e) {
			}
			// parseStrToMd5L32 runs twice, once for the check and once for the value; a null hash
			// keeps the Base64 form.
			if(!TextUtils.isEmpty(DigitalSign.parseStrToMd5L32(macId)))
				macId = DigitalSign.parseStrToMd5L32(macId);
		}
		return macId;
	}

	/*
	 * 窗口的宽度
	 */
	public int getWindowWdith(Context context) {

		// Each call casts the context to Activity again and refreshes the shared metrics.
		return getDisplayMetrics(context).widthPixels;
	}

	/*
	 * 窗口的高度
	 */
	public int getWindowHeight(Context context) {

		return getDisplayMetrics(context).heightPixels;
	}

	public float getDensity(Context context) {

		// density is the scale from density-independent pixels to pixels, e.g. 3.0 on a 480 dpi
		// screen.
		return getDisplayMetrics(context).density;
	}

	 // 判断一个app(这里特定哪个app，那么一般需要传入包名来确定)的进程是否存活，需要上下文环境，所以最好在activity中操作
	public  static boolean isAppAlive(Context context, String packageName) {
	    // Full process names are compared, so a secondary process such as "pkg:remote" does not
	    // match a plain package name.
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
	    for (int i = 0; i < processInfos.size(); i++) {
	        if (processInfos.get(i).processName.equals(packageName)) {
	            return true;
	        }
	    }
	    return false;
	}
	
	
}

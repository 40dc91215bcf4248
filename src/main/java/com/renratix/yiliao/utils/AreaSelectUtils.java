/*
 * Turns the bundled "city" asset, a JSON object keyed by province id, into lists of id/name maps
 * for a three-level province, city and district picker. Each public method re-reads and re-parses
 * the whole asset through readTextFromAssets, then walks one more nesting level: province, then
 * "city", then "area". Every list uses the keys "pro_id" and "pro_name" at every level. Any
 * failure is logged, and the method returns whatever it collected before the failure, usually an
 * empty list.
 */
package com.renratix.yiliao.utils;

import android.content.Context;

import com.renratix.yiliao.utils.log.YLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaSelectUtils {

	public static String TAG = "AreaSelectUtils";
	public static List<Map<String, String>> showProvince(Context mcx) {

		List<Map<String, String>> proList = new ArrayList<Map<String, String>>();

		try {

			// 读取本地省份城市信息
			InputStream is = mcx.getAssets().open("city");

			String allInfo = readTextFromAssets(is);

			JSONObject allJsonObj = new JSONObject(allInfo);
			// names() returns null for an empty object, so length() then throws; the catch turns
			// that into an empty list.
			JSONArray allJsonArrKey = allJsonObj.names();// 获取省份的jsonarray
			int prolen = allJsonArrKey.length();// 获取省份的总数
			for (int i = 0; i < prolen; i++) {
				JSONObject proinfo = allJsonObj.optJSONObject(allJsonArrKey.optString(i));
				Map<String, String> tmpMap = new HashMap<String, String>();
				tmpMap.put("pro_id", allJsonArrKey.optString(i));
				tmpMap.put("pro_name", proinfo.optString("province_name"));
				proList.add(tmpMap);
			}

		} catch (Exception e) {
			YLog.e(TAG,e.toString());
		}

		return proList;

	}

	/*
	 * 显示城市信息
	 */
	public static List<Map<String, String>> showCity(Context mcx, String proId) {

		List<Map<String, String>> cityList = new ArrayList<Map<String, String>>();
		try {

			// 读取本地省份城市信息
			InputStream is = mcx.getAssets().open("city");
			String allInfo = readTextFromAssets(is);

			JSONObject allJsonObj = new JSONObject(allInfo);
			// optJSONObject returns null for an unknown proId, so the chained call throws a
			// NullPointerException and the catch yields an empty list.
			JSONObject siglProinfo = allJsonObj.optJSONObject(proId).optJSONObject("city");// 取出对应省份的城市列表
			JSONArray cityArray = siglProinfo.names();// 取出城市数组列表
			int cityLen = cityArray.length();// 取出城市总数
			for (int i = 0; i < cityLen; i++) {
				JSONObject cityInfo = siglProinfo.optJSONObject(cityArray.optString(i));
				Map<String, String> tmpMap = new HashMap<String, String>();
				tmpMap.put("pro_id", cityArray.optString(i));
				// City entries reuse the "pro_id"/"pro_name" keys, so callers can render every
				// level with the same map keys.
				tmpMap.put("pro_name", cityInfo.optString("city_name"));
				cityList.add(tmpMap);
			}
		} catch (Exception e) {
			YLog.e(TAG,e.toString());
		}

		return cityList;

	}

	/*
	 * 显示区的信息
	 */
	public static List<Map<String, String>> showQu(Context mcx, String proId, String cityId) {
		List<Map<String, String>> quList = new ArrayList<Map<String, String>>();

		try {

			InputStream is = mcx.getAssets().open("city");
			String allInfo = readTextFromAssets(is);

			JSONObject allJsonObj = new JSONObject(allInfo);
			JSONObject siglProinfo = allJsonObj.optJSONObject(proId).optJSONObject("city");// 取出对应省份的城市列表
			// cityId must be a key under the chosen province's "city" object; a missing one, like
			// a missing proId, ends in an empty list.
			JSONObject siglCityinfo = siglProinfo.optJSONObject(cityId).optJSONObject("area"); // 取出城市对应区的json信息
			JSONArray quArray = siglCityinfo.names();// 取出城市对应的区的信息
			int quLen = quArray.length();
			for (int i = 0; i < quLen; i++) {
				Map<String, String> tmpMap = new HashMap<String, String>();
				tmpMap.put("pro_id", quArray.optString(i));
				// Unlike provinces and cities, a district value is the name string itself rather
				// than a nested object, so optString reads it directly by key.
				tmpMap.put("pro_name", siglCityinfo.optString(quArray.optString(i)));
				quList.add(tmpMap);
			}
		} catch (Exception e) {
			YLog.e(TAG,e.toString());
		}

		return quList;
	}

	/**
	 * 读取本地文件
	 * @param is
	 * @return
	 * @throws Exception
	 */
	private static String readTextFromAssets(InputStream is) throws Exception {

		// Without an explicit charset, the reader decodes the asset with the platform default
		// charset.
		InputStreamReader reader = new InputStreamReader(is);
		BufferedReader bf = new BufferedReader(reader);
		String line;
		StringBuffer result = new StringBuffer("");

		try {
			// readLine drops line terminators, so the lines are concatenated with nothing between
			// them, which JSON parsing tolerates.
			while ((line = bf.readLine()) != null) {
				result.append(line);
			}
		} finally {
			// Closing the BufferedReader also closes the wrapped reader and asset stream, even
			// when reading throws.
			bf.close();
		}
		return result.toString();
	}
}

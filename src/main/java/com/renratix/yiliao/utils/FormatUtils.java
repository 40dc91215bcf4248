/*
 * Converts between string lists and comma-joined text, filters empty entries, and appends a fixed
 * thumbnail query to image URLs.
 */
package com.renratix.yiliao.utils;

import android.text.TextUtils;

import com.renratix.yiliao.utils.log.YLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 格式化集合或字符串
 *
 */

public class FormatUtils {
	
	private static String TAG = "FormatUtils";
	
	
	/**List<String>转换为逗号分隔的字符串
	 * @param stringList
	 * @return 逗号分隔的字符串
	 */
	public static String stringListToString(List<String> stringList)
	{
		StringBuffer listString = new StringBuffer();
		
		for(String str: stringList)
		{
			// Every item gets a trailing comma that the substring below trims, e.g. ["a","b"]
			// builds "a,b," and returns "a,b".
			listString.append(str+",");
		}
		if(!Validator.isEmpty(listString.toString()) && listString.toString().length()>0)
		{
			int strLen = listString.toString().length();
			YLog.e(TAG,"later Convert ="+listString.toString().substring(0, strLen-1));
			return listString.toString().substring(0, strLen-1);
		}
		// An empty list reaches here and returns "".
		return "";
	}
	
	
	/**
	 * 逗号分隔的字符串转换为List<String>
	 * @param str
	 * @return List<String>
	 */
	public static List<String> StringToList(String str)
	{
		List<String> retList = new ArrayList<String>();
		// split drops trailing empty pieces but keeps inner ones, e.g. "a,,b," gives ["a","","b"];
		// an empty string gives [""].
		String[]  retStrings = str.split(",");
		int listLen = str.split(",").length;
		for(int i=0;i<listLen;i++)
		{
			retList.add(retStrings[i]);
		}
		return retList;
	}
	
	
	/**
	 * 去掉list里面的空字符串
	 * @param mList
	 * @return List<String>
	 */
	public static List<String> listMinDouHao(List<String> mList)
	{
		int mLen = mList.size();
		List<String> retList = new ArrayList<String>();
		for(int i=0;i<mLen;i++)
		{
			// TextUtils.isEmpty removes null and "" but keeps whitespace such as " ".
			if(!TextUtils.isEmpty(mList.get(i)))
				retList.add(mList.get(i));
		}
		return retList;
	}
	
	/**
	 * 数组类型 加缩略图的尺寸
	 * @param mList
	 * @return List<String>
	 */
	public static List<String> listPNGTOSMALL(List<String> mList)
	{
		int mLen = mList.size();
		List<String> retList = new ArrayList<String>();
		for(int i=0;i<mLen;i++)
		{
			// Each URL gets the same suffix, which asks the image host for a 230 by 230 version.
			retList.add(mList.get(i)+"?imageView2/1/h/230/w/230");
		}
		return retList;
	}

}

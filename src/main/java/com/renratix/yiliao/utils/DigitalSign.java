/*
 * Builds a request signature. A canonical string is assembled from a fixed prefix, the URL's query
 * parameters and, for POST and PUT, the body values, each in key-sorted order; that string is then
 * hashed to 32-character lowercase MD5 hex. getDigSign picks the builder by type (0 GET, 1 POST, 2
 * PUT) and hands the builder's string to getSign. The POST and PUT builders append to the
 * StringBuffer they receive, so the prefix leads their output and the caller's buffer is changed.
 */
package com.renratix.yiliao.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @desc 动态得到验证的字符串
 */
public class DigitalSign {
	
	static String TAG = "DigitalSign";
	
	/**
	 * 生成sign 码
	 * @param getUrl 请求url
	 * @param type 请求方式
	 * @param maps mPost
	 * @return String
	 */
	public static String getDigSign(String getUrl,int type,Map<String,String> maps)
	{
		StringBuffer queryParams = new StringBuffer("SIGN_PREFIX_PLACEHOLDER");//字符串合拼
		String strSign = "";//需要的返回签名
		
		// Any other type leaves strSign as the empty string, and getSign still hashes it.
		switch(type)
		{
			case 0:// GET
				strSign = getMethodDigSign(getUrl,queryParams.toString());
				break;
			case 1:// POST
				strSign = postDigSign(getUrl,queryParams,maps);
				break;
			case 2:// PUT
				strSign = putDigSign(getUrl,queryParams,maps);
				break;
		}
		
		String signStr = getSign(strSign);
		
		return signStr;
	}
	
	/**
	 * Get 方式的字符串拼合 
	 * @param strUrl
	 * @param sBuffer
	 * @return
	 */
	public static String getMethodDigSign(String strUrl,String sBuffer)
	{
		
		StringBuffer paramsBuffer = new StringBuffer(sBuffer);
		Map<String,String> orderMap = new HashMap<String,String>();
		// A URL with no '?', or one ending in '?', adds nothing, so the result is just sBuffer.
		if(strUrl.contains("?") && !strUrl.endsWith("?"))
		{
			int pos = strUrl.indexOf("?");//取得'?'所在的位置
			// e.g. "x?b=2&a=1&c" gives the pairs b to 2, a to 1 and c to ""; sorted, they append
			// "a|1b|2c|", with no separator between pairs.
			String[] params = strUrl.substring(pos+1).split("&");//取得 '?'后面的字符串
			int paramslen = params.length;//取得所有参数的个数
			// Reached when the query holds only '&' characters, e.g. "x?&", and then returns ""
			// without the prefix.
			if(paramslen == 0) return "";
			for(int i=0;i<paramslen;i++)
			{
				// A pair with more than one '=', such as "k=a=b", splits into three parts and is
				// skipped; a duplicate key keeps its last value.
				String[] strSingParams = params[i].split("=");//取单独的字符串 
				if(strSingParams.length == 2)
					orderMap.put(strSingParams[0], strSingParams[1]);
				else if(strSingParams.length == 1)
					orderMap.put(strSingParams[0], "");
			}
			List<String>  paramsKeyList = sortMaps(orderMap);
			for(int i=0;i<paramsKeyList.size();i++)
			{
				String strTmpKey = paramsKeyList.get(i);
				paramsBuffer.append(strTmpKey + "|" + orderMap.get(strTmpKey));
			}
		}
		else
			paramsBuffer.append("");
		
		return paramsBuffer.toString();
	}
	
	/**
	 * Post方式只需要提交的数据
	 * @param postStringBuffer 字符串
	 * @return  String
	 */
	public static String postDigSign(String url,StringBuffer postStringBuffer,Map<String,String> mPost)
	{
		
		 StringBuffer  getBuffer = new StringBuffer("");
		 // The URL's sorted query pairs go between the prefix and the fixed separator.
		 postStringBuffer.append(getMethodDigSign(url, getBuffer.toString()));
		 postStringBuffer.append("SIGN_POST_SEPARATOR_PLACEHOLDER");
		int paramslen = mPost.size();
		// An empty body returns "" in place of the URL part, so the signature becomes the hash of
		// the empty string.
		if(paramslen == 0) return "";
		List<String>  paramsKeyList = sortMaps(mPost);
		
		for(int i=0;i<paramsKeyList.size();i++)
		{
			String strTmpKey = paramsKeyList.get(i);
			// Only values, each followed by the fixed suffix, enter the string; keys merely fix
			// the order, e.g. {b:2, a:1} adds the value 1 first, then 2.
			postStringBuffer.append(mPost.get(strTmpKey) + "SIGN_POST_SUFFIX_PLACEHOLDER");
		}
		return postStringBuffer.toString();
	}

	/**
	 * PUT方式的字符串拼合
	 * @param mPut
	 * @return String
	 */
	public static String putDigSign(String valUrl,StringBuffer putStringBuffer,Map<String,String> mPut)
	{
		StringBuffer getBuffer = new StringBuffer("");
		putStringBuffer.append(getMethodDigSign(valUrl, getBuffer.toString()));
		int paramslen = mPut.size();
		if(paramslen == 0) return "";
		List<String>  paramsKeyList = sortMaps(mPut);
		for(int i=0;i<paramsKeyList.size();i++)
		{
			String strTmpKey = paramsKeyList.get(i);
			// Like POST, but each value follows a fixed marker, and no separator follows the URL
			// part.
			putStringBuffer.append("SIGN_PUT_PREFIX_PLACEHOLDER"+mPut.get(strTmpKey));
		}
		
		return putStringBuffer.toString();
	}
	
	/**
	 * 对map的key进行排序
	 * @param noSort
	 * @return List<String>
	 */
    public static List<String> sortMaps(Map<String, String> noSort) {
    	
    	List<String> keyList = new ArrayList<String>();
    	
    	Set<Map.Entry<String, String>> set = noSort.entrySet();  
	    Iterator<Map.Entry<String, String>> iter = set.iterator();  
	    
	    while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key= entry.getKey();
			keyList.add(key);
		}
	    // Natural String order compares UTF-16 code units, so uppercase sorts before lowercase
	    // ("B" before "a").
	    Collections.sort(keyList);
	    return keyList;
    }
    
    /**
     *  对字符串进行比较大小
     *  
     * @param s1
     * @param s2
     * @return boolean
     */
    public static boolean compare(String s1,String s2)
    {
    	boolean result = true;
    	// Only the first characters are compared, and equal ones return true; an empty string
    	// throws ArrayIndexOutOfBoundsException.
    	char ichar = s1.toCharArray()[0];
		char jchar = s2.toCharArray()[0];
		if(ichar < jchar)
			result = true;
		else if(ichar > jchar)
			result = false;
		return result;
    	
    }

	
	/**
	 * 字符串MD5加密
	 * @param str
	 * @return  String
	 */
	public static String parseStrToMd5L32(String str)
	{
		String reStr =null;
		try
		{
			
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input must encode the same
			// way on both signing sides.
			byte[] bytes = md5.digest(str.getBytes());
			StringBuffer stringBuffer = new StringBuffer();
			for(byte b:bytes)
			{
				int bt = b&0xff;
				// Pads single hex digits, e.g. byte 0x0a becomes "0a" rather than "a", keeping the
				// output at 32 characters.
				if(bt<16)
				{
					stringBuffer.append(0);
				}
				stringBuffer.append(Integer.toHexString(bt));
			}
			reStr = stringBuffer.toString();
		}catch(NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return reStr;
	}
	

	/**
	 * 生成最后的簽名
	 * @param strSign 加密前字符串
	 * @return String
	 */
	public static String getSign(String strSign)
	{				
		String retSign = null;
		// The result is null only when the MD5 algorithm is unavailable.
		retSign = parseStrToMd5L32(strSign);
		return retSign;
	}
	
}

/*
 * Builds a request signature by laying out the URL's query parameters, and for POST or PUT the
 * body values, in key-sorted order behind fixed marker strings, then hashing the whole text to a
 * 32-character lowercase MD5 hex string. getDigSign is the entry point: it seeds a buffer with the
 * prefix and picks getMethodDigSign, postDigSign or putDigSign by type. Each builder orders its
 * parameters with sortMaps, so the same parameters give the same text whatever the HashMap
 * iteration order. The POST and PUT builders reuse getMethodDigSign for the URL part and append
 * into the buffer they are passed. getSign turns the assembled text into the digest.
 */
package com.renratix.yiliao.commbasepro.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DigitalSign {
    static String TAG="DigitalSign";
    /**
     * @param getUrl 方法的URL
     * @param type   0 为GET 1 为 POST ,2 位PUT
     * @param maps   POST 或者 PUT的方法下的属性
     */
    public static String getDigSign(String getUrl, int type, Map<String, String> maps) {
        // Every type starts from the same fixed prefix. A type other than 0, 1 or 2 leaves strSign
        // empty, so the result is the MD5 of an empty string.
        StringBuffer queryParams = new StringBuffer("SIGN_PREFIX_PLACEHOLDER");
        String strSign = "";
        switch (type) {
            case 0:
                strSign = getMethodDigSign(getUrl, queryParams.toString());
                break;
            case 1:
                strSign = postDigSign(getUrl, queryParams, maps);
                break;
            case 2:
                strSign = putDigSign(getUrl, queryParams, maps);
                break;
        }
        return getSign(strSign);
    }

    public static String getMethodDigSign(String strUrl, String sBuffer) {
        StringBuffer paramsBuffer = new StringBuffer(sBuffer);
        //先获取?后面的参数
        Map<String, String> orderMap = new HashMap<>();
        // Only a URL with a '?' followed by at least one character yields parameters; otherwise
        // the result is just sBuffer. For a duplicate key the last value wins, because HashMap.put
        // overwrites.
        if (strUrl.contains("?") && !strUrl.endsWith("?")) {
            int pos = strUrl.indexOf("?");
            String[] params = strUrl.substring(pos + 1).split("&");
            int paramslen = params.length;
            // String.split drops trailing empty strings, so a query made only of '&' characters
            // gives zero parts, and the method returns an empty string without even the prefix.
            if (paramslen == 0) return "";
            for (int i = 0; i < paramslen; i++) {
                // A pair with more than one '=' splits into three or more parts and is skipped.
                // 'a=' splits to one part because the trailing empty value is dropped, so it is
                // stored as key a with an empty value.
                String[] strSingParams = params[i].split("=");
                if (strSingParams.length == 2) {
                    orderMap.put(strSingParams[0], strSingParams[1]);
                } else if (strSingParams.length == 1) {
                    orderMap.put(strSingParams[0], "");
                }
            }
            //对hashmap的key进行排序
            List<String> paramsKeyList = sortMaps(orderMap);
            // Each key and value are joined with '|', and pairs follow one another with no
            // separator; for 'x?b=2&a=1' the keys sort to a, b and the text gains 'a|1b|2'.
            for (int i = 0; i < paramsKeyList.size(); i++) {
                String strTmpKey = paramsKeyList.get(i);
                paramsBuffer.append(strTmpKey + "|" + orderMap.get(strTmpKey));
            }
        } else {
            paramsBuffer.append("");
        }
        return paramsBuffer.toString();
    }

    /**
     * Appends into the caller's buffer, which getDigSign seeded with the prefix: first the URL
     * query part built from an empty start, then a separator marker, then each body value followed
     * by a suffix marker, in key-sorted order. The keys themselves are not included. An empty map
     * returns an empty string even though the buffer has already grown.
     */
    public static String postDigSign(String postUrl, StringBuffer postBuffer, Map<String, String> mPost) {
        StringBuffer getBuffer = new StringBuffer();
        postBuffer.append(getMethodDigSign(postUrl, getBuffer.toString()));
        postBuffer.append(("POST_SEPARATOR_PLACEHOLDER"));
        int paramslen = mPost.size();
        if (paramslen == 0) return "";
        List<String> paramsKeyList = sortMaps(mPost);
        for (int i = 0; i < paramsKeyList.size(); i++) {
            String strTmpKey = paramsKeyList.get(i);
            postBuffer.append(mPost.get(strTmpKey) + "POST_VALUE_SUFFIX_PLACEHOLDER");
        }
        return postBuffer.toString();
    }


    /**
     * Works like postDigSign, but with no separator marker and with a prefix marker before each
     * value instead of a suffix after it. An empty map likewise returns an empty string.
     */
    public static String putDigSign(String valUrl, StringBuffer putStringBuffer, Map<String, String> mPut) {
        StringBuffer getBuffer = new StringBuffer();
        putStringBuffer.append(getMethodDigSign(valUrl, getBuffer.toString()));
        int paramslen = mPut.size();
        if (paramslen == 0) return "";
        List<String> paramsKeyList = sortMaps(mPut);
        for (int i = 0; i < paramsKeyList.size(); i++) {
            String strTmpKey = paramsKeyList.get(i);
            putStringBuffer.append("PUT_VALUE_PREFIX_PLACEHOLDER" + mPut.get(strTmpKey));
        }
        return putStringBuffer.toString();
    }


    /**
     * Returns the keys in natural String order, which compares UTF-16 code units, so uppercase
     * letters sort before lowercase ones.
     */
    public static List<String> sortMaps(Map<String, String> noSort) {
        noSort.size();
        List<String> keyList = new ArrayList<String>();

        Set<Map.Entry<String, String>> set = noSort.entrySet();
        Iterator<Map.Entry<String, String>> iter = set.iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            keyList.add(key);
        }
        Collections.sort(keyList);
        return keyList;
    }


    // 比较两个字符串的大下
    public static boolean compare(String s1, String s2) {
        // Looks only at the first character of each string. It returns false only when s1's first
        // character is greater, and true when it is smaller or equal. An empty string makes the
        // array index throw.
        boolean result = true;
        char ichar = s1.toCharArray()[0];
        char jchar = s2.toCharArray()[0];
        if (ichar < jchar) result = true;
        else if (ichar > jchar) result = false;
        return result;
    }


    /**
     * Hashes the string's bytes in the platform default charset and writes each of the 16 digest
     * bytes as two hex digits, giving 32 characters. Returns null if MD5 is unavailable.
     */
    public static String parseStrToMd5L32(String str) {
        String reStr = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(str.getBytes());
            StringBuffer stringBuffer = new StringBuffer();
            for (byte b : bytes) {
                // Masking with 0xff maps a negative byte into 0..255, so byte -1 becomes 255,
                // written 'ff'. Values below 16 get a leading 0, so byte 10 becomes '0a' rather
                // than 'a'.
                int bt = b & 0xff;
                if (bt < 16) {
                    stringBuffer.append(0);
                }
                stringBuffer.append(Integer.toHexString(bt));
            }
            reStr = stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return reStr;
    }

    /**
     * Delegates to parseStrToMd5L32, so it returns null when MD5 is unavailable.
     */
    public static String getSign(String strSign) {
         String retSign = parseStrToMd5L32(strSign);

        return  retSign;
    }
}

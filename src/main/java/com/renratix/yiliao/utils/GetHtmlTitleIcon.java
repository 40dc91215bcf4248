/*
 * Pulls two things for a link preview. The first is the site icon address, built from a link's
 * scheme, host and port. The second is the decoded text of the first title tag in a page's HTML.
 */
package com.renratix.yiliao.utils;

import android.text.Html;
import android.text.TextUtils;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析链接：网页标题与站点图标地址
 */
public class GetHtmlTitleIcon {

    /**
     * Non-greedy and DOTALL, so a title split over several lines still matches, and only the first
     * title element is taken.
     */
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * 站点图标地址 "scheme://host[:port]/favicon.ico"；链接无法解析时为 null
     */
    public String getHostIcon(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        url = url.trim();
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        try {
            URL u = new URL(url);
            if (TextUtils.isEmpty(u.getHost())) {
                return null;
            }
            // getPort gives -1 when the link names no port, and then the port is left out; a link
            // with ":8080" keeps it in the icon address.
            String port = u.getPort() == -1 ? "" : ":" + u.getPort();
            return u.getProtocol() + "://" + u.getHost() + port + "/favicon.ico";
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 网页的 &lt;title&gt; 文字（已去掉空白与实体转义），没有标题时为 ""
     */
    public String getTitle(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        Matcher m = TITLE.matcher(html);
        if (!m.find()) {
            return "";
        }
        // Runs of spaces and newlines become one space, then Html.fromHtml turns entities such as
        // &amp; into characters.
        String title = m.group(1).replaceAll("\\s+", " ").trim();
        return Html.fromHtml(title).toString().trim();
    }
}

/*
 * Holds the url, title and icon of a link. isEmpty reports a blank url and is kept out of fastjson
 * output by serialize=false.
 */
package com.renratix.yiliao.domain;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class UrlParse implements Serializable {
    private String url;
    private String title;
    private String icon;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /** True when url is null or empty. */
    @JSONField(serialize = false)
    public boolean isEmpty() {
        // Example: url null or "" gives true; "a" gives false even when title and icon are both
        // null.
        return url == null || url.length() == 0;
    }
}

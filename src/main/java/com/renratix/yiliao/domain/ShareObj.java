/*
 * Carries what a share needs: a url, a title, an icon string and a content text. The class only
 * stores these values; no url or icon is checked here, and any of the four may be null.
 */
package com.renratix.yiliao.domain;

import java.io.Serializable;

public class ShareObj implements Serializable {
    private String url;
    private String title;
    private String ico;
    private String content;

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

    public String getIco() {
        return ico;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

/*
 * Serializable bean for one entry with an id, its AmoyUser, a time string, text and a list of file
 * strings; setFile stores the given list itself and getFile returns it, so changes made through
 * either side are shared.
 */
package com.renratix.yiliao.domain;

import java.io.Serializable;
import java.util.List;

public class AmoyDocRevObj implements Serializable {
    private String id;
    private AmoyUser user;
    private String addtime;
    private String content;
    private List<String> file;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public AmoyUser getUser() {
        return user;
    }

    public void setUser(AmoyUser user) {
        this.user = user;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getFile() {
        return file;
    }

    public void setFile(List<String> file) {
        this.file = file;
    }
}

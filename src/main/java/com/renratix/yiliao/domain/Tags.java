/*
 * Builds a tag tree: each Tags has an id, a title and a list of child Tags of the same type.
 */
package com.renratix.yiliao.domain;

import java.io.Serializable;
import java.util.List;

public class Tags implements Serializable {
    private String id;
    private String title;
    /**
     * Null when no children were set, so recursive walks must check it before descending.
     */
    private List<Tags> son;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Tags> getSon() {
        return son;
    }

    public void setSon(List<Tags> son) {
        this.son = son;
    }
}

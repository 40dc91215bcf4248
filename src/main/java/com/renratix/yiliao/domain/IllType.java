/*
 * Holds one illness type with an id, a name and a checked flag that defaults to false.
 */
package com.renratix.yiliao.domain;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class IllType implements Serializable {
    private String id;
    private String name;
    private boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Binds the JSON key checked to this setter, whose own name would not match the isChecked
     * getter.
     */
    @JSONField(name = "checked")
    public void setIsChecked(boolean checked) {
        this.checked = checked;
    }
}

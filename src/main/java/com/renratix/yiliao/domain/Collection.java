/*
 * Serializable bean for a saved item: id, type, a time string and a nested Exp_data. Its simple
 * name matches java.util.Collection, so code using both must qualify one of them.
 */
package com.renratix.yiliao.domain;

import java.io.Serializable;

public class Collection implements Serializable {
    private String id;
    private String type;
    private String addtime;
    private Exp_data exp_data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public Exp_data getExp_data() {
        return exp_data;
    }

    public void setExp_data(Exp_data exp_data) {
        this.exp_data = exp_data;
    }
}

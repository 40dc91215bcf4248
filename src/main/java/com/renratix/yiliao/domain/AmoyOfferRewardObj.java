package com.renratix.yiliao.domain;

import java.io.Serializable;

public class AmoyOfferRewardObj implements Serializable {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

/*
 * Serializable bean for one reward record: its id, the giving user, and the amount kept as an
 * unparsed string.
 */
package com.renratix.yiliao.domain;

import java.io.Serializable;

public class AmoyOfferRewardObj implements Serializable {
    private String id;
    /** 打赏人 */
    private AmoyUser user;
    /** 打赏金币 */
    private String money;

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

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}

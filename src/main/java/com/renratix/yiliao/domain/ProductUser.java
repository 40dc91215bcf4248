/*
 * Wraps a single money value as a String, null until set.
 */
package com.renratix.yiliao.domain;

import java.io.Serializable;

public class ProductUser implements Serializable {
    private String money;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}

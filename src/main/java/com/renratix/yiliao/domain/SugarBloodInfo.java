/*
 * Wraps one blood sugar value as a String, unparsed and null until set.
 */
package com.renratix.yiliao.domain;

import java.io.Serializable;

public class SugarBloodInfo implements Serializable {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

/*
 * Serializable bean holding four image-size strings (big, middle, small, origin) with plain
 * getters and setters.
 */
package com.renratix.yiliao.domain;

import java.io.Serializable;

public class HeadImg implements Serializable {
    private String big;
    private String middle;
    private String origin;

    public String getBig() {
        return big;
    }

    public String getMiddle() {
        return middle;
    }

    public String getSmall() {
        return small;
    }

    public void setBig(String big) {
        this.big = big;
    }

    public void setMiddle(String middle) {
        this.middle = middle;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    /**
     * The field is declared after its accessors, but field order in a class does not affect them.
     */
    private String small;

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }
}

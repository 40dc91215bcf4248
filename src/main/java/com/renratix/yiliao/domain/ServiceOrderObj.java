/*
 * Wraps a single title String for a service order, null until set.
 */
package com.renratix.yiliao.domain;

import java.io.Serializable;

public class ServiceOrderObj implements Serializable {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

/*
 * Groups DynamicObj entries under one date string in a serializable bean; the setter keeps the
 * caller's list reference as given, so later changes to that list show through the getter.
 */
package com.renratix.yiliao.domain;

import java.io.Serializable;
import java.util.List;

public class DynaSiglObj  implements Serializable{
    String date ;
    List<DynamicObj> dynamicObjList;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<DynamicObj> getDynamicObjList() {
        return dynamicObjList;
    }

    public void setDynamicObjList(List<DynamicObj> dynamicObjList) {
        this.dynamicObjList = dynamicObjList;
    }

}

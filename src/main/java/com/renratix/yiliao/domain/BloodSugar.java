/*
 * Serializable bean for a blood sugar reading: type, value and time are kept as unparsed strings,
 * and blood_sugar holds a nested list of SugarBloodInfo records.
 */
package com.renratix.yiliao.domain;

import java.io.Serializable;
import java.util.List;

public class BloodSugar implements Serializable {
    private String type;
    private String value;
    private String time;
    /**
     * The list reference is stored as given, with no copy and no null replacement.
     */
    private List<SugarBloodInfo> blood_sugar;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<SugarBloodInfo> getBlood_sugar() {
        return blood_sugar;
    }

    public void setBlood_sugar(List<SugarBloodInfo> blood_sugar) {
        this.blood_sugar = blood_sugar;
    }
}

/*
 * Holds one service record: the project, a number, the institution name and the add time. All four
 * are Strings passed through unchanged, so number and addtime need parsing before any numeric or
 * date use, and each is null until set.
 */
package com.renratix.yiliao.domain;

import java.io.Serializable;

public class ServiceRecordObj implements Serializable {
    private String project;
    private String number;
    private String mechanism_name;
    private String addtime;

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMechanism_name() {
        return mechanism_name;
    }

    public void setMechanism_name(String mechanism_name) {
        this.mechanism_name = mechanism_name;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}

/*
 * Serializable bean for one comment: its id and text, the writer's uid, nickname and remark, and a
 * second set of the same three values in the r_ fields. All values are strings with no checks.
 */
package com.renratix.yiliao.domain;

import java.io.Serializable;

public class DynaComment implements Serializable {
    private String id;
    private String uid;
    private String nickname;
    private String remark;
    private String content;
    /**
     * The r_ fields mirror uid, nickname and remark; the class does not require them to be set
     * together, and any of them may be null.
     */
    private String r_uid;
    private String r_nickname;
    private String r_remark;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getR_uid() {
        return r_uid;
    }

    public void setR_uid(String r_uid) {
        this.r_uid = r_uid;
    }

    public String getR_nickname() {
        return r_nickname;
    }

    public void setR_nickname(String r_nickname) {
        this.r_nickname = r_nickname;
    }

    public String getR_remark() {
        return r_remark;
    }

    public void setR_remark(String r_remark) {
        this.r_remark = r_remark;
    }
}

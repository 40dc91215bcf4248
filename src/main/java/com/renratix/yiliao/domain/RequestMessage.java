/*
 * Holds one request entry with an id, uid, nickname, avatar string and status, all plain Strings.
 */
package com.renratix.yiliao.domain;

import java.io.Serializable;

public class RequestMessage implements Serializable {
    private String id;
    private String uid;
    private String nickname;
    private String headimg;
    /**
     * InviteMessage uses an enum for its status, but here status is free text with no allowed
     * values enforced, so comparisons must match the exact strings received.
     */
    private String status;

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

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

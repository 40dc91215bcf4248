/*
 * Holds one group member's uid, nickname and HeadImg. isEmpty reports a blank uid and, through
 * serialize=false, is left out when fastjson writes the object.
 */
package com.renratix.yiliao.domain;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class GroupMember implements Serializable {
    private String uid;
    private String nickname;
    private HeadImg headimg;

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

    public HeadImg getHeadimg() {
        return headimg;
    }

    public void setHeadimg(HeadImg headimg) {
        this.headimg = headimg;
    }

    /** True when uid is null or empty. */
    @JSONField(serialize = false)
    public boolean isEmpty() {
        // Both null and "" count as empty; " " does not, since its length is 1.
        return uid == null || uid.length() == 0;
    }
}

/*
 * Holds a contact as listed for the current user: uid, nickname, remark, head name, HeadImg,
 * systemid, last message, identity, relationship and a full UserInfo. ChatActivity parses card
 * messages into a User, builds one from a uid for blood sugar messages, and prefers the remark
 * over the nickname for display.
 */
package com.renratix.yiliao.domain;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class User implements Serializable {
    private String uid;
    private String nickname;
    private String remark;
    private String headname;
    private HeadImg headimg;
    private String systemid;
    private String lastSay;
    private String identity;
    private String relationship;
    private UserInfo userInfo;

    /**
     * Leaves every field null; JSON.parseObject(card, User.class) in ChatActivity fills the object
     * from the card text.
     */
    public User() {
    }

    /**
     * Sets only uid; sendBloodSugar in ChatActivity fills nickname and headimg afterwards.
     */
    public User(String uid) {
        this.uid = uid;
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

    public String getHeadname() {
        return headname;
    }

    public void setHeadname(String headname) {
        this.headname = headname;
    }

    public HeadImg getHeadimg() {
        return headimg;
    }

    public void setHeadimg(HeadImg headimg) {
        this.headimg = headimg;
    }

    public String getSystemid() {
        return systemid;
    }

    public void setSystemid(String systemid) {
        this.systemid = systemid;
    }

    public String getLastSay() {
        return lastSay;
    }

    public void setLastSay(String lastSay) {
        this.lastSay = lastSay;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** True when uid is null or empty. */
    @JSONField(serialize = false)
    public boolean isEmpty() {
        // Judged on uid alone: a User with a nickname but uid "" still reports true, and
        // ChatActivity's title() then falls back to the raw chat id.
        return uid == null || uid.length() == 0;
    }
}

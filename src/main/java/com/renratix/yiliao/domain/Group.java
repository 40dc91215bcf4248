/*
 * Holds a chat group: its server id, chat id (imid), name, header, last message and that message's
 * time, member list and a UserInfo. isEmpty treats a group as missing only when both ids are
 * blank. Its serialize=false flag keeps that derived value out of fastjson output.
 */
package com.renratix.yiliao.domain;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class Group implements Serializable {
    private String id;
    private String imid;
    private String name;
    private String header;
    private String lastsay;
    private String lastsaytime;
    /**
     * No initializer, so the member list is null until set.
     */
    private List<GroupMember> member;
    private UserInfo userInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImid() {
        return imid;
    }

    public void setImid(String imid) {
        this.imid = imid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getLastsay() {
        return lastsay;
    }

    public void setLastsay(String lastsay) {
        this.lastsay = lastsay;
    }

    public String getLastsaytime() {
        return lastsaytime;
    }

    public void setLastsaytime(String lastsaytime) {
        this.lastsaytime = lastsaytime;
    }

    public List<GroupMember> getMember() {
        return member;
    }

    public void setMember(List<GroupMember> member) {
        this.member = member;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** True when the group has neither a server id nor a chat id (imid). */
    @JSONField(serialize = false)
    public boolean isEmpty() {
        // Example: id "" and imid null gives true; id "" and imid "g1" gives false, so a group
        // known only by its chat id still counts as present.
        return (id == null || id.length() == 0) && (imid == null || imid.length() == 0);
    }
}

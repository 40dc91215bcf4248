/*
 * Holds one friend request record: a numeric id, the sender, nickname, avatar string, reason, a
 * time as a long, and a status from the nested enum. All fields are set through plain setters with
 * no checks.
 */
package com.renratix.yiliao.domain;

import java.io.Serializable;

public class InviteMessage implements Serializable {
    /**
     * A primitive int, so an unset id reads as 0 rather than null.
     */
    private int id;
    private String from;
    private String nickname;
    private String headimg;
    private String reason;
    private long time;
    /**
     * Null until set. Because the status is stored by ordinal, inserting or reordering enum
     * constants would change the meaning of records already saved.
     */
    private InviteMesageStatus status;

    /** Stored in the database as its ordinal. */
    public enum InviteMesageStatus {
        /** A friend request was received. */
        BEAPPLYED,
        /** The request was accepted. */
        AGREED,
        /** The request was declined. */
        REFUSED
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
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

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public InviteMesageStatus getStatus() {
        return status;
    }

    public void setStatus(InviteMesageStatus status) {
        this.status = status;
    }
}

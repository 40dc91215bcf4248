/*
 * Holds one person in a red packet: uid, nickname, remark, avatar, time, amount and a best marker,
 * all Strings. Wallet uses it both for the sender and for each receiver.
 */
package com.renratix.yiliao.domain;

import java.io.Serializable;

public class WalletUser implements Serializable {
    /**
     * openRedPacket compares this uid with the current user's to tell whether they sent the
     * packet; a null sender skips that test.
     */
    private String uid;
    private String nickname;
    private String remark;
    /**
     * A plain String here, unlike the HeadImg object in User.
     */
    private String headimg;
    private String time;
    private String money;
    private String best;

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

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getBest() {
        return best;
    }

    public void setBest(String best) {
        this.best = best;
    }
}

/*
 * Holds one red packet's state as the server returns it: type, amount, count, remark, states,
 * drawn amount, sender and receivers. ChatActivity reads state, user_state, type and the sender's
 * uid to decide whether to draw the packet. It then passes the whole object to the detail screen
 * as a Serializable Intent extra, so WalletUser must stay Serializable too.
 */
package com.renratix.yiliao.domain;

import java.io.Serializable;
import java.util.List;

public class Wallet implements Serializable {
    /**
     * Compared against "1" in openRedPacket: a type "1" packet whose sender is the current user is
     * shown, not drawn.
     */
    private String type;
    private String money;
    private String number;
    private String remark;
    /**
     * openRedPacket draws only when state is "1" and user_state is "2"; any other pair, or null,
     * goes straight to the details.
     */
    private String state;
    private String user_state;
    private String draw_state;
    private String draw_money;
    private WalletUser send_user;
    private List<WalletUser> receive_list;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUser_state() {
        return user_state;
    }

    public void setUser_state(String user_state) {
        this.user_state = user_state;
    }

    public String getDraw_state() {
        return draw_state;
    }

    public void setDraw_state(String draw_state) {
        this.draw_state = draw_state;
    }

    public String getDraw_money() {
        return draw_money;
    }

    public void setDraw_money(String draw_money) {
        this.draw_money = draw_money;
    }

    public WalletUser getSend_user() {
        return send_user;
    }

    public void setSend_user(WalletUser send_user) {
        this.send_user = send_user;
    }

    public List<WalletUser> getReceive_list() {
        return receive_list;
    }

    public void setReceive_list(List<WalletUser> receive_list) {
        this.receive_list = receive_list;
    }
}

/*
 * Gives callers of the friend-request message table a small object to hold; each call fetches the
 * YiLiaoDBManager singleton again and forwards to it, and the class keeps no state.
 */
package com.renratix.yiliao.db;

import com.renratix.yiliao.domain.InviteMessage;

import java.util.List;

/**
 * 好友申请消息（new_friends_msgs 表），转到 YiLiaoDBManager
 */
public class InviteMessgeDao {

    public List<InviteMessage> getMessagesList() {
        return YiLiaoDBManager.getInstance().getMessagesList();
    }

    public Integer saveMessage(InviteMessage message) {
        return YiLiaoDBManager.getInstance().saveMessage(message);
    }

    public void deleteMessage(String from) {
        YiLiaoDBManager.getInstance().deleteMessage(from);
    }
}

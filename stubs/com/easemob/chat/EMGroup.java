// Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.EMGroup), written for this project.
package com.easemob.chat;

/** A chat group the user belongs to, and whether its messages are blocked. */
public class EMGroup {
    final String groupId;
    volatile boolean msgBlocked;

    EMGroup(String groupId) {
        this.groupId = groupId;
    }

    public boolean isMsgBlocked() {
        return msgBlocked;
    }

    public boolean getMsgBlocked() {
        return msgBlocked;
    }
}

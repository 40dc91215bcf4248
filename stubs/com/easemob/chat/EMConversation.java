// Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.EMConversation), written for this project.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/** The messages exchanged with one user or group, oldest first. */
public class EMConversation {
    final List<EMMessage> messages = new ArrayList<EMMessage>();

    EMConversation() {
    }

    /** A copy of the messages, oldest first. */
    public List<EMMessage> getAllMessages() {
        synchronized (EMChatManager.getInstance()) {
            return new ArrayList<EMMessage>(messages);
        }
    }
}

// Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.EMChatManager), written for this project.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-memory chat: one signed-in user and that user's conversations, each keyed by the
 * other user's id or the group's id and holding its messages in order. As on the chat server,
 * each account's conversations outlive a sign-out (for as long as the phone's process runs),
 * and a single-chat message lands in the receiver's conversation too.
 */
public class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();

    /** Each account's conversations, by account id. */
    private static final Map<String, Map<String, EMConversation>> ACCOUNTS = new HashMap<String, Map<String, EMConversation>>();

    private Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
    private String currentUser;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public void login(String user, String password, EMCallBack callback) {
        if (user == null || user.length() == 0) {
            if (callback != null) callback.onError(-1, "empty user name");
            return;
        }
        synchronized (this) {
            if (!user.equals(currentUser)) conversations = account(user);
            currentUser = user;
        }
        if (callback != null) callback.onSuccess();
    }

    /** Signs the user out; their conversations stay with their account. */
    public void logout(EMCallBack callback) {
        synchronized (this) {
            currentUser = null;
            conversations = new HashMap<String, EMConversation>();
        }
        EMGroupManager.getInstance().clear();
        if (callback != null) callback.onSuccess();
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public synchronized boolean isConnected() {
        return currentUser != null;
    }

    /**
     * Stores the message in the sender's conversation with its receiver, and a single-chat message
     * also in the receiver's conversation with the sender, then reports SUCCESS, or FAIL with no
     * signed-in user. The callback may be null.
     */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        boolean sent;
        synchronized (this) {
            sent = currentUser != null && message.getTo() != null;
            if (sent) {
                message.setFrom(currentUser);
                List<EMMessage> list = getConversation(message.getTo()).messages;
                if (!list.contains(message)) {
                    list.add(message);
                    if (message.getChatType() == EMMessage.ChatType.Chat && !message.getTo().equals(currentUser)) {
                        conversation(account(message.getTo()), currentUser).messages.add(message.receivedCopy());
                    }
                }
                message.status = EMMessage.Status.SUCCESS;
            } else {
                message.status = EMMessage.Status.FAIL;
            }
        }
        for (EMCallBack c : new EMCallBack[]{callback, message.statusCallback}) {
            if (c == null) continue;
            if (sent) c.onSuccess();
            else c.onError(-1, "not logged in");
        }
    }

    /** The conversation with the user or group id; an empty one is made when there is none. */
    public synchronized EMConversation getConversation(String id) {
        return conversation(conversations, id);
    }

    private static EMConversation conversation(Map<String, EMConversation> of, String id) {
        EMConversation c = of.get(id);
        if (c == null) {
            c = new EMConversation();
            of.put(id, c);
        }
        return c;
    }

    private static Map<String, EMConversation> account(String user) {
        Map<String, EMConversation> a = ACCOUNTS.get(user);
        if (a == null) {
            a = new HashMap<String, EMConversation>();
            ACCOUNTS.put(user, a);
        }
        return a;
    }

    /** Marks the message msgId of the conversation with from as read. */
    public void ackMessageRead(String from, String msgId) throws EaseMobException {
        synchronized (this) {
            if (currentUser == null) throw new EaseMobException("not logged in");
            EMConversation c = conversations.get(from);
            if (c != null) {
                for (EMMessage m : c.messages) {
                    if (m.getMsgId().equals(msgId)) m.isAcked = true;
                }
            }
        }
    }

    /** Empties the conversation with the user or group id; true if it existed. */
    public synchronized boolean clearConversation(String id) {
        EMConversation c = conversations.get(id);
        if (c == null) return false;
        c.messages.clear();
        return true;
    }

    synchronized void deleteConversation(String id) {
        conversations.remove(id);
    }

    public synchronized void deleteAllConversation() {
        conversations.clear();
    }

    /** The broadcast action of an incoming voice or video call; this chat places no calls. */
    public String getIncomingCallBroadcastAction() {
        return "com.easemob.chat.INCOMING_CALL";
    }

    /** Conversations live in this process's memory only, so there is nothing to load. */
    public void loadAllConversations() {
    }
}

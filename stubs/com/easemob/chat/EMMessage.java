// Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.EMMessage), written for this project.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/** One chat message: who sent it to whom, its body, its state and its extra attributes. */
public class EMMessage {
    public enum Type { TXT }

    public enum ChatType { Chat, GroupChat, ChatRoom }

    public enum Direct { SEND, RECEIVE }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    private static final AtomicLong SEQ = new AtomicLong();

    public Direct direct;
    public Status status = Status.CREATE;
    /** True once the receiver has reported the message read. */
    public boolean isAcked;

    private final Type type;
    private final String msgId;
    private final long msgTime;
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private ChatType chatType = ChatType.Chat;
    private String from;
    private String to;
    private MessageBody body;
    /** Told when sendMessage succeeds or fails (setMessageStatusCallback). */
    EMCallBack statusCallback;

    EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
        this.msgTime = System.currentTimeMillis();
        this.msgId = msgTime + "-" + SEQ.incrementAndGet();
    }

    private EMMessage(EMMessage sent) {
        this.type = sent.type;
        this.direct = Direct.RECEIVE;
        this.msgTime = sent.msgTime;
        this.msgId = sent.msgId;
    }

    /** The copy that the receiver gets: the same message, incoming and delivered. */
    synchronized EMMessage receivedCopy() {
        EMMessage m = new EMMessage(this);
        m.attributes.putAll(attributes);
        m.chatType = chatType;
        m.from = from;
        m.to = to;
        m.body = body;
        m.status = Status.SUCCESS;
        return m;
    }

    /** A new outgoing message from the signed-in user, in state CREATE. */
    public static EMMessage createSendMessage(Type type) {
        EMMessage m = new EMMessage(type, Direct.SEND);
        m.from = EMChatManager.getInstance().getCurrentUser();
        return m;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        EMMessage m = createSendMessage(Type.TXT);
        m.addBody(new TextMessageBody(content));
        m.setReceipt(to);
        return m;
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public boolean isAcked() {
        return isAcked;
    }

    public synchronized void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public synchronized void setAttribute(String name, int value) {
        attributes.put(name, value);
    }

    /** The attribute as text, or def when the message has no such attribute. */
    public synchronized String getStringAttribute(String name, String def) {
        Object v = attributes.get(name);
        return v == null ? def : v.toString();
    }

    /** The attribute as a number, or def when it is absent or not a number. */
    public synchronized int getIntAttribute(String name, int def) {
        Object v = attributes.get(name);
        return v instanceof Integer ? (Integer) v : def;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.statusCallback = callback;
    }
}

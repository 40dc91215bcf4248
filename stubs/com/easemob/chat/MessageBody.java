// Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.MessageBody), written for this project.
package com.easemob.chat;

/** The content of a message; EMMessage.getBody() returns it. */
public abstract class MessageBody {
}

/*
 * Lets a host add custom chat rows by reporting how many extra types exist, each message's type,
 * and the row view to build.
 */
package com.renratix.yiliao.widget.chatrow;

import android.widget.BaseAdapter;

import com.easemob.chat.EMMessage;

/**
 * “Ease Chat Row custom provider interface”.
 *
 */
public interface EaseCustomChatRowProvider {
    int getCustomChatRowTypeCount();

    int getCustomChatRowType(EMMessage message);
    
    EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
    
}

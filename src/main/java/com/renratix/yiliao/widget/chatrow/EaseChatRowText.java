/*
 * Shows a text message bubble. Its static showStatus holds the send-status and read-receipt logic
 * that the card row also calls while binding. Binding sets the text and then runs showStatus. A
 * send result refreshes the whole list through the adapter.
 */
package com.renratix.yiliao.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.renratix.yiliao.R;

/**
 * 文字消息
 */
public class EaseChatRowText extends EaseChatRow {

	private TextView contentView;

	public EaseChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected void onInflatView() {
		inflater.inflate(message.direct == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_message : R.layout.ease_row_sent_message, this);
	}

	@Override
	protected void onFindViewById() {
		contentView = (TextView) findViewById(R.id.tv_chatcontent);
	}

	@Override
	public void onSetUpView() {
		// Assumes the body is a TextMessageBody; the adapter must only create this row for text
		// messages.
		contentView.setText(((TextMessageBody) message.getBody()).getMessage());
		showStatus(this);
	}

	/** 发送的消息显示发送状态，收到的单聊消息回执已读（几种消息行共用） */
	static void showStatus(EaseChatRow row) {
		// Reads the row's current message, so it must run after setUpView has stored the new one.
		EMMessage message = row.message;
		if (message.direct == EMMessage.Direct.SEND) {
			// Registered before the send below so its result reaches this row.
			row.setMessageSendCallback();
			// Example: CREATE or INPROGRESS shows the spinner, FAIL shows the failure mark,
			// SUCCESS shows neither.
			boolean sending = message.status == EMMessage.Status.CREATE || message.status == EMMessage.Status.INPROGRESS;
			row.progressBar.setVisibility(sending ? View.VISIBLE : View.GONE);
			row.statusView.setVisibility(message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
			if (message.status == EMMessage.Status.CREATE) {
				// A message still in CREATE is handed to the SDK here, with no extra callback
				// beyond the status callback set above.
				EMChatManager.getInstance().sendMessage(message, null);
			}
		} else if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
			// Only single-chat messages get read receipts; group messages are skipped.
			try {
				EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
				// Marked only after the ack call returns, so later rebinds do not ack again.
				message.isAcked = true;
			} catch (EaseMobException e) {
				// On failure isAcked stays false, so the next bind of this row tries again.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onUpdateView() {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onBubbleClick() {
	}
}

/*
 * Renders and handles clicks for a card-style message bubble. Attributes on the message pick one
 * of three looks, tested in order: red packet, then personal card, then share. Bindings reuse the
 * shared status logic from EaseChatRowText. Tapping opens a screen only for share types 10 and 8;
 * every other type does nothing on click.
 */
package com.renratix.yiliao.widget.chatrow;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMMessage;
import com.renratix.yiliao.R;
import com.renratix.yiliao.domain.User;
import com.renratix.yiliao.ui.YiliaoActActivity;
import com.renratix.yiliao.ui.discover.AmoyNewSiglActivity;
import com.renratix.yiliao.ui.discover.AmoyOffwardSiglActivity;
import com.squareup.picasso.Picasso;

/**
 * 卡片消息：分享（type 8、10）、名片（userInfo）和红包（redId）
 */
public class EaseChatRowCard extends EaseChatRow {

	private ImageView avatar;
	private TextView tv_title;
	private TextView tv_content;

	public EaseChatRowCard(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected void onInflatView() {
		// Received and sent cards use mirrored layouts chosen once, at construction, from the
		// message direction.
		inflater.inflate(message.direct == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_message_card : R.layout.ease_row_sent_message_card, this);
	}

	@Override
	protected void onFindViewById() {
		avatar = (ImageView) findViewById(R.id.avatar);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
	}

	@Override
	public void onSetUpView() {
		// A non-empty redId wins even when userInfo is also present.
		String redId = message.getStringAttribute("redId", "");
		String card = message.getStringAttribute("userInfo", "");
		String icon = null;
		// Default avatar, replaced by the red-packet image for red packets; it is also Picasso's
		// placeholder and error image.
		int placeholder = R.drawable.avator_default;
		if (!TextUtils.isEmpty(redId)) {
			// Uses the sender's "message" text, falling back to a string resource when the
			// attribute is missing.
			tv_title.setText(message.getStringAttribute("message", context.getString(R.string.red_pac_message)));
			tv_content.setText("领取红包");
			placeholder = R.drawable.red_packet;
		} else if (!TextUtils.isEmpty(card)) {
			// userInfo holds a JSON-encoded User. Its remark is shown when non-empty, otherwise
			// the nickname.
			User user = JSON.parseObject(card, User.class);
			tv_title.setText(TextUtils.isEmpty(user.getRemark()) ? user.getNickname() : user.getRemark());
			tv_content.setText("个人名片");
			icon = user.getHeadimg() == null ? null : user.getHeadimg().getSmall();
		} else {
			// Only type 10 gets the activity-share title; any other type, including a missing one
			// (0), reads as a plain share.
			tv_title.setText(message.getIntAttribute("type", 0) == 10 ? "活动分享" : "分享");
			tv_content.setText(message.getStringAttribute("intro", ""));
			icon = message.getStringAttribute("photo", "");
		}
		// Empty or null icon, as for every red packet, shows the placeholder directly without
		// starting a load.
		if (TextUtils.isEmpty(icon)) {
			avatar.setImageResource(placeholder);
		} else {
			Picasso.with(context).load(icon).placeholder(placeholder).error(placeholder).into(avatar);
		}
		EaseChatRowText.showStatus(this);
	}

	@Override
	protected void onUpdateView() {
		// Rebinds every visible row through the adapter, which reads the message's new status.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onBubbleClick() {
		int type = message.getIntAttribute("type", 0);
		String id = message.getStringAttribute("id", "");
		Intent intent;
		// Type 10 treats the id attribute as a URL for the web page, passing intro and photo as
		// its title and image.
		if (type == 10) {
			intent = new Intent(context, YiliaoActActivity.class).putExtra("url", id)
					.putExtra("title", message.getStringAttribute("intro", "")).putExtra("image", message.getStringAttribute("photo", ""));
		} else if (type == 8) {
			String dtype = message.getStringAttribute("dtype", "");
			// dtype "1" opens the new-item screen; any other value, including empty, opens the
			// other one.
			intent = new Intent(context, "1".equals(dtype) ? AmoyNewSiglActivity.class : AmoyOffwardSiglActivity.class)
					.putExtra("id", id).putExtra("dtype", dtype);
		} else {
			return;
		}
		context.startActivity(intent);
	}
}

/*
 * Runs one chat screen backed by a chat SDK conversation: it lists all messages, sends text,
 * business cards, blood sugar reports and red packets, and opens detail screens. Each message is a
 * text message whose integer type attribute chooses both its row layout and its click action. The
 * blood sugar and red packet flows start a helper screen for a result, then call the server
 * through Volley; a reply counts as success only when its code is 10000.
 */
package com.renratix.yiliao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.domain.Group;
import com.renratix.yiliao.domain.User;
import com.renratix.yiliao.domain.UserInfo;
import com.renratix.yiliao.domain.Wallet;
import com.renratix.yiliao.ui.chat.redpackets.InputRedPacActivity;
import com.renratix.yiliao.ui.chat.redpackets.InputRedPacGroupActivity;
import com.renratix.yiliao.ui.chat.redpackets.RedPacketInfoActivity;
import com.renratix.yiliao.ui.dynamic.DynaAddBloodActivity;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.renratix.yiliao.widget.chatrow.EaseChatRow;
import com.renratix.yiliao.widget.chatrow.EaseChatRowBloodSugar;
import com.renratix.yiliao.widget.chatrow.EaseChatRowCard;
import com.renratix.yiliao.widget.chatrow.EaseChatRowLink;
import com.renratix.yiliao.widget.chatrow.EaseChatRowText;
import com.renratix.yiliao.widget.chatrow.EaseCustomChatRowProvider;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天页面。extras：userId（对方uid或群的imid），chatType（1单聊 2群聊 3广场），
 * userInfo（要发送的名片），isServer + userName（私人服务）。
 * 消息的 type 属性：0文字 8分享 10活动分享（BaseActivity），2名片 3血糖 4红包。
 */
public class ChatActivity extends BaseActivity implements EaseCustomChatRowProvider, View.OnClickListener {

	/**
	 * Values of the chatType extra, which defaults to CHATTYPE_SINGLE. The red packet screens and
	 * title() treat every other value alike, while openDetail and the title fallback tell group
	 * and chatroom apart.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	public static final int CHATTYPE_CHATROOM = 3;

	/**
	 * Values of the type attribute set here. getCustomChatRowType also gives types 8 and 10 the
	 * card row, and a missing attribute reads as 0, which gives a text or link row.
	 */
	public static final int MESSAGE_TYPE_CARD = 2;
	public static final int MESSAGE_TYPE_BLOOD = 3;
	public static final int MESSAGE_TYPE_RED_PACKET = 4;

	/**
	 * REQUEST_CODE_RED_PACKET starts both the red packet input screen and the detail screen in
	 * showRedPacket, so onActivityResult sends a RESULT_OK with data from either one through the
	 * same branch.
	 */
	private static final int REQUEST_CODE_BLOOD = 1;
	private static final int REQUEST_CODE_RED_PACKET = 2;
	private static final int REQUEST_CODE_DETAIL = 3;

	/**
	 * Row kinds are even numbers, and getCustomChatRowType adds 1 for sent messages, giving eight
	 * view types from 0 to 7.
	 */
	private static final int ROW_TEXT = 0, ROW_LINK = 2, ROW_BLOOD = 4, ROW_CARD = 6;

	/**
	 * The peer uid or the group imid; it is both the conversation key and the recipient of each
	 * message built here.
	 */
	private String toChatUsername;
	private int chatType;
	private boolean isServer;
	private TextView tv_title;
	private ListView listView;
	private EditText et_sendmessage;
	private MessageAdapter adapter;
	/**
	 * Fetched once in onCreate; the adapter rereads all of its messages on each refresh, so sent
	 * messages show up there.
	 */
	private EMConversation conversation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		toChatUsername = getIntent().getStringExtra("userId");
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		isServer = getIntent().getBooleanExtra("isServer", false);

		tv_title = (TextView) findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.list);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_blood).setOnClickListener(this);
		findViewById(R.id.btn_redpacket).setOnClickListener(this);
		findViewById(R.id.rl_detail).setOnClickListener(this);
		tv_title.setText(title());

		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onMessageClick((EaseChatRow) view);
			}
		});

		String card = getIntent().getStringExtra("userInfo");
		// Runs only on first creation: a recreated activity has a saved state, and without this
		// check the card would be sent again.
		if (savedInstanceState == null && !TextUtils.isEmpty(card)) {
			sendCardMessage(card);
		}
		refresh();
	}

	private String title() {
		if (chatType == CHATTYPE_SINGLE) {
			// For a single chat, the title is chosen in this order: the userName extra for a
			// server chat, then the contact's remark, then its nickname, then the raw id. Example:
			// a contact with remark "" and nickname "Ann" shows Ann.
			if (isServer && !TextUtils.isEmpty(getIntent().getStringExtra("userName"))) {
				return getIntent().getStringExtra("userName");
			}
			User user = YiLiaoHelper.getInstance().getContact(toChatUsername);
			// isEmpty is called on the result directly, so this relies on getContact returning an
			// object even for unknown ids.
			if (!user.isEmpty()) {
				return TextUtils.isEmpty(user.getRemark()) ? user.getNickname() : user.getRemark();
			}
			return toChatUsername;
		}
		Group group = YiLiaoHelper.getInstance().getGroupFromImid(toChatUsername);
		if (group != null && !TextUtils.isEmpty(group.getName())) {
			return group.getName();
		}
		return chatType == CHATTYPE_GROUP ? "群聊" : "广场";
	}

	private void refresh() {
		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			String content = et_sendmessage.getText().toString();
			// Whitespace-only input is ignored, but accepted text is sent untrimmed.
			if (TextUtils.isEmpty(content.trim())) {
				return;
			}
			sendTextMessage(chatType, toChatUsername, content);
			et_sendmessage.setText("");
			refresh();
			break;
		case R.id.btn_blood:
			startActivityForResult(new Intent(this, ContextMenuChatBloodActivity.class), REQUEST_CODE_BLOOD);
			break;
		case R.id.btn_redpacket:
			// Single chats get the one-to-one input screen and every other chat type gets the
			// group one; both screens receive the chat id as fid.
			Intent intent = new Intent(this, chatType == CHATTYPE_SINGLE ? InputRedPacActivity.class : InputRedPacGroupActivity.class);
			intent.putExtra("fid", toChatUsername);
			startActivityForResult(intent, REQUEST_CODE_RED_PACKET);
			break;
		case R.id.rl_detail:
			openDetail();
			break;
		default:
			break;
		}
	}

	/**
	 * 标题：群聊打开群资料，广场打开广场资料，单聊打开对方的资料。
	 */
	private void openDetail() {
		// Only the group detail screen is started for a result, so only a remark returned from it
		// can retitle the chat. An unknown group sends an empty gid along with the imid.
		Intent intent = new Intent();
		if (chatType == CHATTYPE_GROUP) {
			Group group = YiLiaoHelper.getInstance().getGroupFromImid(toChatUsername);
			intent.setClass(this, GroupDetailActivity.class);
			intent.putExtra("gid", group == null ? "" : group.getId());
			intent.putExtra("imid", toChatUsername);
			startActivityForResult(intent, REQUEST_CODE_DETAIL);
		} else if (chatType == CHATTYPE_CHATROOM) {
			intent.setClass(this, ChatRoomDetailActivity.class);
			intent.putExtra("imid", toChatUsername);
			intent.putExtra("isArSquare", true);
			startActivity(intent);
		} else {
			intent.setClass(this, UserInfoActivity.class);
			intent.putExtra("fid", toChatUsername);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_BLOOD) {
			// Posting opens the blood record screen flagged fromChat instead of sending anything,
			// while sending asks the server for the latest record; other result codes are ignored.
			if (resultCode == ContextMenuChatBloodActivity.RESULT_CODE_POST_BLOOD) {
				// 先记一次血糖，记完回到聊天
				Intent intent = new Intent();
				intent.setClass(this, DynaAddBloodActivity.class);
				intent.putExtra("fromChat", true);
				startActivity(intent);
			} else if (resultCode == ContextMenuChatBloodActivity.RESULT_CODE_SEND_BLOOD) {
				sendBloodSugar();
			}
		} else if (requestCode == REQUEST_CODE_RED_PACKET && resultCode == RESULT_OK && data != null) {
			String message = data.getStringExtra("message");
			// The visible text is the red packet prefix plus the message, and redId carries the
			// packet id that onMessageClick later reads to open the packet.
			EMMessage msg = EMMessage.createTxtSendMessage("[红包]" + message, toChatUsername);
			msg.setAttribute("type", MESSAGE_TYPE_RED_PACKET);
			msg.setAttribute("redId", data.getStringExtra("redId"));
			msg.setAttribute("message", message);
			sendMessage(chatType, msg);
			refresh();
		} else if (requestCode == REQUEST_CODE_DETAIL && resultCode == RESULT_OK && data != null
				&& !TextUtils.isEmpty(data.getStringExtra("remark"))) {
			tv_title.setText(data.getStringExtra("remark"));
		}
	}

	private void sendCardMessage(String card) {
		// card is the JSON of a User. The visible text uses its remark, or its nickname when the
		// remark is empty, and the full JSON rides along so that a tap can recover the uid.
		User user = JSON.parseObject(card, User.class);
		String name = TextUtils.isEmpty(user.getRemark()) ? user.getNickname() : user.getRemark();
		EMMessage msg = EMMessage.createTxtSendMessage("[名片]" + name, toChatUsername);
		msg.setAttribute("type", MESSAGE_TYPE_CARD);
		msg.setAttribute("userInfo", card);
		sendMessage(chatType, msg);
	}

	/**
	 * 发送血糖报告：最近的血糖记录，连同自己的名字
	 */
	private void sendBloodSugar() {
		// The network check comes before showProgress, so no spinner is left up when offline.
		if (!EaseCommonUtils.isNetWorkConnected(this)) {
			showMyToast(this, "请检查网络");
			return;
		}
		final String uid = YiLiaoHelper.getInstance().getCurrentUsernName();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		showProgress();
		VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.COZEBLOODSUGAR_URL, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						dismissProgress();
						JSONObject jo = JSONObject.parseObject(result);
						// Any code other than 10000 shows the server's msg and sends nothing;
						// progress is already dismissed above.
						if (jo.getIntValue("code") != 10000) {
							showMyToast(ChatActivity.this, jo.getString("msg"));
							return;
						}
						// The sender card is rebuilt from the saved profile with only uid,
						// nickname and headimg set. fastjson leaves null fields out by default,
						// and isEmpty is excluded by its annotation.
						UserInfo self = PreferenceManager.getInstance().getSharedKeyUinfo();
						User user = new User(uid);
						user.setNickname(self.getNickname());
						user.setHeadimg(self.getHeadImg());
						EMMessage msg = EMMessage.createTxtSendMessage("[血糖]", toChatUsername);
						msg.setAttribute("type", MESSAGE_TYPE_BLOOD);
						msg.setAttribute("userInfo", JSON.toJSONString(user));
						msg.setAttribute("bloodSugarInfo", jo.getJSONObject("data").toJSONString());
						sendMessage(chatType, msg);
						refresh();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgress();
						showMyToast(ChatActivity.this, getResources().getString(R.string.no_net));
					}
				}));
	}

	private void onMessageClick(EaseChatRow row) {
		EMMessage message = row.getMessage();
		int type = message.getIntAttribute("type", 0);
		if (type == MESSAGE_TYPE_RED_PACKET) {
			openRedPacket(message.getStringAttribute("redId", ""));
		} else if (type == MESSAGE_TYPE_CARD) {
			// A card without a userInfo attribute parses from "{}", giving a User whose uid is
			// null.
			User user = JSON.parseObject(message.getStringAttribute("userInfo", "{}"), User.class);
			Intent intent = new Intent();
			intent.setClass(this, UserInfoActivity.class);
			intent.putExtra("fid", user.getUid());
			startActivity(intent);
		} else {
			row.bubbleClicked();
		}
	}

	/**
	 * 打开红包：先查红包状态，还能领就领取，然后显示红包详情
	 */
	private void openRedPacket(final String redId) {
		// Opening takes two steps: a GET for the packet's state, then, only if the packet can
		// still be drawn, a POST to draw it. The progress shown here stays up until the last
		// reply; when walletOf returns null, it has already dismissed progress and shown msg.
		if (!EaseCommonUtils.isNetWorkConnected(this)) {
			showMyToast(this, "请检查网络");
			return;
		}
		final String uid = YiLiaoHelper.getInstance().getCurrentUsernName();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("id", redId));
		showProgress();
		VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.WALLETSTATE_URL, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Wallet wallet = walletOf(result);
						if (wallet == null) {
							return;
						}
						// 进行中、自己还没领，且不是自己发出的单聊红包
						boolean mine = wallet.getSend_user() != null && uid.equals(wallet.getSend_user().getUid());
						// Draws only when state is "1", user_state is "2", and the packet is not a
						// type "1" one sent by the current user. Example: state "1", user_state
						// "2", type "1" with the current user as sender goes straight to the
						// details.
						if ("1".equals(wallet.getState()) && "2".equals(wallet.getUser_state())
								&& !("1".equals(wallet.getType()) && mine)) {
							drawRedPacket(redId);
						} else {
							dismissProgress();
							showRedPacket(wallet);
						}
					}
				}, errorListener()));
	}

	private void drawRedPacket(String redId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
		params.put("id", redId);
		VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.PostRequest(InterfaceUrl.WALLETDRAW_URL, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						dismissProgress();
						Wallet wallet = walletOf(result);
						if (wallet != null) {
							showRedPacket(wallet);
						}
					}
				}, errorListener()));
	}

	/** 红包数据；失败时提示并返回null */
	private Wallet walletOf(String result) {
		// Shared by both red packet replies: 10000 means success, and any other code dismisses
		// progress, shows msg and returns null.
		JSONObject jo = JSONObject.parseObject(result);
		if (jo.getIntValue("code") != 10000) {
			dismissProgress();
			showMyToast(this, jo.getString("msg"));
			return null;
		}
		return jo.getObject("data", Wallet.class);
	}

	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				showMyToast(ChatActivity.this, getResources().getString(R.string.no_net));
			}
		};
	}

	private void showRedPacket(Wallet wallet) {
		Intent intent = new Intent(this, RedPacketInfoActivity.class);
		intent.putExtra("wallet", wallet);
		// Tells the detail screen 0 for a single chat and 1 for any other chat type.
		intent.putExtra("type", chatType == CHATTYPE_SINGLE ? 0 : 1);
		startActivityForResult(intent, REQUEST_CODE_RED_PACKET);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on return, so messages added while another screen was in front appear.
		refresh();
	}

	// ---- 消息行 ----------------------------------------------------------------------------------

	@Override
	public int getCustomChatRowTypeCount() {
		return 8;
	}

	/** 行的种类：文字、链接、血糖、卡片（分享、名片、红包），各有收发两种 */
	@Override
	public int getCustomChatRowType(EMMessage message) {
		int row;
		// Precedence: blood sugar first, then the card-like types 2, 4, 8 and 10, then a URL check
		// on the text body, else plain text. Example: a sent message with type 3 gives ROW_BLOOD +
		// 1, which is 5.
		int type = message.getIntAttribute("type", 0);
		if (type == MESSAGE_TYPE_BLOOD) {
			row = ROW_BLOOD;
		} else if (type == 8 || type == 10 || type == MESSAGE_TYPE_CARD || type == MESSAGE_TYPE_RED_PACKET) {
			row = ROW_CARD;
		} else if (Validator.isUrl(((TextMessageBody) message.getBody()).getMessage())) {
			row = ROW_LINK;
		} else {
			row = ROW_TEXT;
		}
		return message.direct == EMMessage.Direct.RECEIVE ? row : row + 1;
	}

	@Override
	public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
		// Dividing by 2 and then multiplying by 2 drops the direction: 5 becomes 4 and 4 stays 4,
		// so sent and received rows share one row class.
		switch (getCustomChatRowType(message) / 2 * 2) {
		case ROW_BLOOD:
			return new EaseChatRowBloodSugar(this, message, position, adapter);
		case ROW_CARD:
			return new EaseChatRowCard(this, message, position, adapter);
		case ROW_LINK:
			return new EaseChatRowLink(this, message, position, adapter);
		default:
			return new EaseChatRowText(this, message, position, adapter);
		}
	}

	private class MessageAdapter extends BaseAdapter {
		private List<EMMessage> messages = new ArrayList<EMMessage>();

		@Override
		public void notifyDataSetChanged() {
			// Reloads the whole list from the conversation before the ListView is told to redraw,
			// so getCount and getItem see the latest messages.
			messages = conversation.getAllMessages();
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return getCustomChatRowTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return getCustomChatRowType(getItem(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			// ListView only passes back a convertView made for the same view type, so reusing it
			// and calling setUpView with the new message keeps the right row class.
			EaseChatRow row = convertView == null ? getCustomChatRow(message, position, this) : (EaseChatRow) convertView;
			row.setUpView(message, position);
			return row;
		}
	}
}

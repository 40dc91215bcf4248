/*
 * Exercises the chat screen and the features reached from it: text and link messages, share and
 * contact cards, the blood-sugar report, single and group red packets, and QQ and WeChat shares.
 * setUp resets the server and preferences, signs in 10001, initialises the helper with the
 * application, then launches and waits 20 s. Messages are read back from the chat SDK's
 * conversation, and chat rows are built by asking the list adapter for a fresh view at a position,
 * so row classes and texts can be checked without scrolling. Red-packet tests switch the current
 * user mid-test so that the same phone acts as the receiver, and they check gold balances in the
 * server's user records.
 */
package com.renratix.yiliao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.db.chart.view.BarChartView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.start.Phone;
import com.renratix.yiliao.start.StartRunner;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.share.WxShare;
import com.renratix.yiliao.widget.chatrow.EaseChatRow;
import com.renratix.yiliao.widget.chatrow.EaseChatRowBloodSugar;
import com.renratix.yiliao.widget.chatrow.EaseChatRowCard;
import com.renratix.yiliao.widget.chatrow.EaseChatRowLink;
import com.renratix.yiliao.widget.chatrow.EaseChatRowText;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import apiserver.ApiServer;

/** Chat, the blood-sugar report, red packets and shares, signed in as 10001. */
@RunWith(StartRunner.class)
public class ChatTest {
	private final ApiServer server = ApiServer.start();
	private final Phone phone = new Phone();

	@Before
	public void setUp() {
		server.reset();
		PreferenceManager.getInstance().clearAll();
		YiLiaoHelper.getInstance().setCurrentUserName("10001");
		PreferenceManager.getInstance().setSharedKeyUinfo("{\"uid\":\"10001\"}");
		YiLiaoHelper.getInstance().init(phone.app);
		phone.launch();
		phone.settle(20000);
	}

	private String front() {
		return phone.activity().getClass().getSimpleName();
	}

	/**
	 * Opening MainActivity with userId and chatType extras is expected to forward to ChatActivity;
	 * chatType 1 is used with user ids and 2 with group ids. FLAG_ACTIVITY_NEW_TASK is required
	 * because the start comes from the application context, not from an activity.
	 */
	private void chat(String userId, int chatType) {
		phone.app.startActivity(new Intent(phone.app, MainActivity.class).putExtra("userId", userId)
				.putExtra("chatType", chatType).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		phone.settle(3000);
		assertEquals("ChatActivity", front());
	}

	private void tap(String id) {
		phone.click(id, -1);
		phone.settle(5000);
	}

	private String text(String id) {
		return ((TextView) phone.find(id, -1)).getText().toString();
	}

	private List<EMMessage> messages(String id) {
		return EMChatManager.getInstance().getConversation(id).getAllMessages();
	}

	private EaseChatRow row(int position) {
		ListView list = (ListView) phone.find("list", -1);
		// A null convertView makes the adapter inflate a new row each call, so the result reflects
		// the message at that position; the cast fails if the adapter returns anything other than
		// an EaseChatRow.
		return (EaseChatRow) list.getAdapter().getView(position, null, list);
	}

	private String toast() {
		return Phone.toastText(ShadowToast.getLatestToast());
	}

	private int gold(String uid) {
		// Balances are read from the server's user record, not from the app's screens, so they
		// show what a send or draw really charged.
		return server.user(uid).getIntValue("gold");
	}

	@Test
	public void mainExtrasOpenChatThatSendsTextAndLinks() {
		chat("10002", 1);
		assertEquals("王芳", text("tv_title"));
		phone.type("et_sendmessage", "今天血糖怎么样？");
		tap("btn_send");
		phone.type("et_sendmessage", "http://www.medapp.example/a.html");
		tap("btn_send");
		List<EMMessage> sent = messages("10002");
		assertEquals(2, sent.size());
		// The first message must have reached SUCCESS and carry the sender's nickname as the
		// nickName attribute; the input field is emptied after each send.
		assertEquals(EMMessage.Status.SUCCESS, sent.get(0).status);
		assertEquals("李明", sent.get(0).getStringAttribute("nickName", ""));
		assertEquals("", text("et_sendmessage"));
		// The row class depends on the content: plain text gives EaseChatRowText, while text that
		// is a URL gives EaseChatRowLink.
		assertTrue(row(0) instanceof EaseChatRowText);
		assertTrue(row(1) instanceof EaseChatRowLink);
	}

	@Test
	public void sharesAndContactCardShowAsCards() {
		// a sharing screen sends to the chosen group, then the chat shows it
		BaseActivity main = (BaseActivity) phone.activity();
		// Both share messages are sent to group 20001 (chat type 2) from the main screen. Opening
		// the chat with a userInfo extra then adds a third message, a contact card, which is why
		// index 2 exists and all three rows are cards.
		main.sendShareMessage(2, "20001", "5", "1", "", "晚饭后散步四十分钟");
		main.sendShareActivityMessage(2, "20001", "1", "", "", "控糖打卡30天");
		phone.app.startActivity(new Intent(phone.app, ChatActivity.class).putExtra("userId", "20001").putExtra("chatType", 2)
				.putExtra("userInfo", "{\"uid\":\"10004\",\"nickname\":\"陈医生\"}").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		phone.settle(3000);
		assertEquals("糖友互助群", text("tv_title"));
		List<EMMessage> sent = messages("20001");
		assertEquals(EMMessage.ChatType.GroupChat, sent.get(2).getChatType());
		for (int i = 0; i < 3; i++) assertTrue(row(i) instanceof EaseChatRowCard);
		assertEquals("晚饭后散步四十分钟", ((TextView) row(0).findViewById(com.renratix.yiliao.R.id.tv_content)).getText().toString());
		// An activity share shows a fixed "活动分享" title, while the contact card's title is the
		// nickname from the userInfo JSON.
		assertEquals("活动分享", ((TextView) row(1).findViewById(com.renratix.yiliao.R.id.tv_title)).getText().toString());
		assertEquals("陈医生", ((TextView) row(2).findViewById(com.renratix.yiliao.R.id.tv_title)).getText().toString());
	}

	@Test
	public void bloodSugarReportFromStoredReadings() {
		chat("10002", 1);
		tap("btn_blood");
		assertEquals("ContextMenuChatBloodActivity", front());
		tap("btn_send_blood");
		assertEquals("ChatActivity", front());
		EMMessage m = messages("10002").get(0);
		// The sent report carries the stored reading as JSON in the bloodSugarInfo attribute; 6.2
		// is the value expected for 10001, and its row shows a bar chart with 4 bars.
		assertEquals("6.2", JSONObject.parseObject(m.getStringAttribute("bloodSugarInfo", "")).getString("value"));
		EaseChatRow r = row(0);
		assertTrue(r instanceof EaseChatRowBloodSugar);
		assertEquals("李明的血糖", ((TextView) r.findViewById(com.renratix.yiliao.R.id.tv_title)).getText().toString());
		assertEquals("早餐前血糖", ((TextView) r.findViewById(com.renratix.yiliao.R.id.tv_type)).getText().toString());
		assertEquals("05月06日", ((TextView) r.findViewById(com.renratix.yiliao.R.id.tv_time)).getText().toString());
		assertEquals(4, ((BarChartView) r.findViewById(com.renratix.yiliao.R.id.barchart1)).getData().size());

		// a user with no readings gets the server's message and nothing is sent
		YiLiaoHelper.getInstance().setCurrentUserName("10003");
		tap("btn_blood");
		tap("btn_send_blood");
		assertEquals("暂无血糖记录，请先记录血糖", toast());
		assertEquals(1, messages("10002").size());
	}

	@Test
	public void singleRedPacketRulesSendAndDraw() {
		chat("10002", 1);
		tap("btn_redpacket");
		assertEquals("InputRedPacActivity", front());
		View send = phone.find("btn_send", -1);
		// Validation runs as the amount is typed: 601 exceeds the 600-gold cap, 0 is below the
		// 1-gold floor, and an empty field also keeps Send disabled.
		phone.type("edt_count", "601");
		assertEquals("单个红包金额不可超过600金币", text("tv_statement"));
		assertFalse(send.isEnabled());
		phone.type("edt_count", "0");
		assertEquals("单个红包金额不可低于1金币", text("tv_statement"));
		assertFalse(send.isEnabled());
		phone.type("edt_count", "");
		assertFalse(send.isEnabled());
		phone.type("edt_count", "50");
		assertTrue(send.isEnabled());
		tap("btn_send");
		assertEquals("ChatActivity", front());
		// Sending 50 takes the sender from 300 to 250 gold.
		assertEquals(250, gold("10001"));
		EMMessage m = messages("10002").get(0);
		assertEquals("恭喜发财，大吉大利！", m.getStringAttribute("message", ""));
		assertTrue(row(0) instanceof EaseChatRowCard);

		// the sender sees it waiting; the receiver draws it once
		phone.item("list", 0, false);
		phone.settle(5000);
		assertEquals("RedPacketInfoActivity", front());
		assertEquals("红包共50个金币，等待对方领取", text("tv_count_title"));
		phone.back();
		phone.settle(2000);
		YiLiaoHelper.getInstance().setCurrentUserName("10002");
		phone.item("list", 0, false);
		phone.settle(5000);
		assertEquals("50", text("tv_amount"));
		// As 10002, the first draw adds the full 50 (120 becomes 170); a second tap on the same
		// packet must leave the balance unchanged.
		assertEquals(170, gold("10002"));
		phone.back();
		phone.settle(2000);
		phone.item("list", 0, false);
		phone.settle(5000);
		assertEquals(170, gold("10002"));
	}

	@Test
	public void receiverSignsInToTheTextAndRedPacketAndDrawsIt() {
		chat("10002", 1);
		phone.type("et_sendmessage", "晚饭后一起散步吧");
		tap("btn_send");
		tap("btn_redpacket");
		phone.type("edt_count", "30");
		tap("btn_send");
		// The app's helper is signed out and the chat SDK signed in as 10002, so opening the chat
		// with 10001 shows both messages as received. The packet is at index 1, and the draw of 30
		// takes 10002 from 120 to 150.
		YiLiaoHelper.getInstance().logout(false, null);
		YiLiaoHelper.getInstance().setCurrentUserName("10002");
		EMChatManager.getInstance().login("10002", "10002", null);
		chat("10001", 1);
		assertEquals(2, messages("10001").size());
		assertEquals(EMMessage.Direct.RECEIVE, messages("10001").get(1).direct);
		phone.item("list", 1, false);
		phone.settle(5000);
		assertEquals("30", text("tv_amount"));
		assertEquals(150, gold("10002"));
	}

	@Test
	public void groupRedPacketRulesSplitAndBestDraw() {
		chat("20001", 2);
		tap("btn_redpacket");
		assertEquals("InputRedPacGroupActivity", front());
		View send = phone.find("btn_send", -1);
		// Each rule sets its own statement text: a total of 5 split into 6 packets leaves less
		// than one gold each, 31 packets exceeds the limit of 30, and 6001 exceeds the 6000 total.
		// A total of 400 passes these checks but is refused with a toast because the balance is
		// 300.
		phone.type("edt_count", "5");
		phone.type("edt_packet_count", "6");
		assertEquals("总金额不可低于红包数量个数", text("tv_statement"));
		assertFalse(send.isEnabled());
		phone.type("edt_packet_count", "31");
		assertEquals("一次最多可发30个红包", text("tv_statement"));
		phone.type("edt_packet_count", "1");
		phone.type("edt_count", "6001");
		assertEquals("单次支付总额不能超过6000金币", text("tv_statement"));
		assertFalse(send.isEnabled());
		phone.type("edt_count", "400");
		tap("btn_send");
		assertEquals("金币不足，当前余额300金币", toast());
		phone.type("edt_count", "10");
		phone.type("edt_packet_count", "3");
		tap("btn_send");
		assertEquals("ChatActivity", front());
		// Ten gold in three packets takes the sender from 300 to 290.
		assertEquals(290, gold("10001"));

		// Each member in turn draws once: every draw is at least 1 gold, raises that member's
		// balance by exactly the amount shown, and advances the "n/3" counter. The draws must add
		// up to 10. Going back happens only between draws, so the last draw stays on the info
		// screen to check its receiver list.
		int total = 0;
		String[] members = {"10001", "10002", "10004"};
		int[] before = {290, 120, 800};
		for (int i = 0; i < 3; i++) {
			YiLiaoHelper.getInstance().setCurrentUserName(members[i]);
			phone.item("list", 0, false);
			phone.settle(5000);
			assertEquals("RedPacketInfoActivity", front());
			int drew = Integer.parseInt(text("tv_amount"));
			assertTrue(drew >= 1);
			assertEquals(before[i] + drew, gold(members[i]));
			total += drew;
			assertEquals((i + 1) + "/3个红包共10个金币", text("tv_count_title"));
			if (i < 2) {
				phone.back();
				phone.settle(2000);
			}
		}
		assertEquals(10, total);
		ListView receivers = (ListView) phone.find("lv_receives", -1);
		int best = 0;
		for (int i = 0; i < 3; i++) {
			View r = receivers.getAdapter().getView(i, null, receivers);
			if (r.findViewById(com.renratix.yiliao.R.id.ll_great).getVisibility() == View.VISIBLE) best++;
		}
		// Exactly one receiver row shows the ll_great marker, even if draws tie.
		assertEquals(1, best);
	}

	private void openShareSheet(Class<?> screen, String id, String more) {
		// Opens a discover post by its id, then its more menu, then the share entry in that menu.
		phone.app.startActivity(new Intent(phone.app, screen).putExtra("id", id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		phone.settle(5000);
		phone.click(more, -1);
		phone.click("amoy_sigl_more_share", -1);
	}

	@Test
	public void postSharedToAGroupThroughThePickerShowsInItsChat() {
		// Sharing post 52 through the group picker, with a note typed in, sends two messages to
		// group 20001: first the card (type attribute 8, carrying the post id) and then the note
		// as text. The share screen stays in front afterwards.
		openShareSheet(com.renratix.yiliao.ui.discover.AmoyNewSiglActivity.class, "52", "amoy_expersigl_more");
		tap("amoy_sigl_share_yiliao_friend");
		tap("rl_choose_group");
		phone.item("lv_groups", 0, false);
		phone.settle(3000);
		phone.type("edt_speak", "看看这篇");
		tap("set_dialog_clearcache_sure");
		assertEquals("AmoyNewSiglActivity", front());
		List<EMMessage> sent = messages("20001");
		assertEquals(2, sent.size());
		assertEquals(8, sent.get(0).getIntAttribute("type", 0));
		assertEquals("52", sent.get(0).getStringAttribute("id", ""));
		chat("20001", 2);
		assertTrue(row(0) instanceof EaseChatRowCard);
		assertTrue(row(1) instanceof EaseChatRowText);
		// Tapping the card in the group chat reopens the same post, passing its id in the intent.
		phone.item("list", 0, false);
		phone.settle(5000);
		assertEquals("AmoyNewSiglActivity", front());
		assertEquals("52", phone.activity().getIntent().getStringExtra("id"));
	}

	@Test
	public void qqShareIsAnsweredThroughTheListener() {
		// With debug mode on, the BaseUiListener answer is written to the log, where these lines
		// read it back by tag. The messages are joined so the check can find both fields anywhere
		// in them.
		com.renratix.yiliao.utils.log.YLog.debugMode = true;
		openShareSheet(com.renratix.yiliao.ui.discover.AmoyOffwardSiglActivity.class, "60", "amoy_expersigloff_more");
		tap("amoy_sigl_share_qq");
		String answer = "";
		for (org.robolectric.shadows.ShadowLog.LogItem l : org.robolectric.shadows.ShadowLog.getLogsForTag("BaseUiListener")) answer += l.msg;
		assertTrue(answer, answer.contains("\"ret\":0") && answer.contains("\"req_type\":1"));
	}

	@Test
	public void wechatSharesGoToFriendsOrMoments() {
		Bitmap thumb = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		// shareWxFri sends to a chat session with thumbnail bytes taken from the 20×20 bitmap;
		// shareWxFris, given no bitmap, goes to the timeline. The last two recorded requests are
		// these two, in that order.
		assertTrue(WxShare.getInstanceWxShare(phone.app).shareWxFri("http://down.app.example/share.html", "糖友互助群", thumb));
		assertTrue(WxShare.getInstanceWxShare(phone.app).shareWxFris("http://down.app.example/share.html", "糖友互助群", null));
		List<?> sent = WXAPIFactory.sentRequests();
		SendMessageToWX.Req fri = (SendMessageToWX.Req) sent.get(sent.size() - 2);
		SendMessageToWX.Req fris = (SendMessageToWX.Req) sent.get(sent.size() - 1);
		assertEquals(SendMessageToWX.Req.WXSceneSession, fri.scene);
		assertEquals("http://down.app.example/share.html", fri.message.mediaObject.webpageUrl);
		assertTrue(fri.message.thumbData.length > 0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, fris.scene);
	}
}

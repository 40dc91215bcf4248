/*
 * Covers the contact, friend and group screens, each opened directly with the extras its callers
 * put in the intent, starting from the main screen of signed-in uid 10001. setUp waits in up to
 * four 5 s rounds until MainActivity is in front, catching Phone.StepError for the gap when the
 * splash screen is gone but the main screen is not yet shown. open() builds the intent from
 * key/value pairs, starts it from the front activity and asserts that the screen came up, so a
 * wrong class fails at that point rather than in a later lookup. The remaining helpers tap and
 * settle, count adapter rows, click list rows, and read the latest toast.
 */
package com.renratix.yiliao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renratix.yiliao.Constant;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.ui.contactList.MyServicesActivity;
import com.renratix.yiliao.domain.User;
import com.renratix.yiliao.start.Phone;
import com.renratix.yiliao.start.StartRunner;
import com.renratix.yiliao.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts, friends and groups: the screens that build without the chat screens, started with the
 * intents their callers send, from the main screen of signed-in user 10001.
 */
@RunWith(StartRunner.class)
public class ContactsTest {
	private final ApiServer server = ApiServer.start();
	private final Phone phone = new Phone();

	@Before
	public void setUp() {
		server.reset();
		PreferenceManager.getInstance().clearAll();
		YiLiaoHelper.getInstance().setCurrentUserName("10001");
		PreferenceManager.getInstance().setSharedKeyUinfo("{\"uid\":\"10001\"}");
		phone.launch();
		for (int i = 0; i < 4; i++) { // the splash screen waits 2 s on a thread; a busy machine takes longer
			phone.settle(5000);
			try {
				if ("MainActivity".equals(front())) break;
			} catch (Phone.StepError e) {
				// the splash screen has finished and the main screen is not up yet
			}
		}
	}

	private void open(Class<?> screen, String... extras) {
		Intent in = new Intent(phone.activity(), screen);
		// Extras come in key/value pairs, so ("type", "2", "id", "10003") gives two extras; an odd
		// count throws on extras[i + 1].
		for (int i = 0; i < extras.length; i += 2) in.putExtra(extras[i], extras[i + 1]);
		phone.activity().startActivity(in);
		phone.settle(5000);
		assertEquals(screen.getSimpleName(), phone.activity().getClass().getSimpleName());
	}

	private void tap(String id) {
		phone.click(id, -1);
		phone.settle(5000);
	}

	private String front() {
		return phone.activity().getClass().getSimpleName();
	}

	private int rows(String id) {
		// AbsListView covers both list and grid views; the count comes from the adapter, so rows
		// off screen are included.
		return ((AbsListView) phone.find(id, -1)).getAdapter().getCount();
	}

	private void item(String id, int n) {
		phone.item(id, n, false);
		phone.settle(5000);
	}

	private String toast() {
		return Phone.toastText(ShadowToast.getLatestToast());
	}

	@Test
	public void reportNeedsAReasonThenIsSent() {
		open(ReportActivity.class, "type", "2", "id", "10003");
		tap("rl_sure");
		assertEquals("请选择举报原因", toast());
		// The reason options are found by the view id 2, which the report screen assigns in code;
		// without one chosen, confirming only raises a toast.
		phone.activity().findViewById(2).performClick();
		tap("rl_sure");
		assertEquals("举报成功，我们会尽快处理", toast());
		// After a successful report the screen closes and the main screen is back in front.
		assertEquals("MainActivity", phone.activity().getClass().getSimpleName());
	}

	@Test
	public void remarkIsSavedForAFriendOnlyAndShowsInTheContacts() {
		open(SetRemarkActivity.class, "type", "1", "id", "10003", "remark", "");
		phone.type("edt_setremark", "张老师");
		tap("rl_save");
		// A remark for uid 10003, who is not a friend of 10001, is refused by the server.
		assertEquals("对方不是您的好友", toast());

		// from the contact list, 王芳's profile (under W, after 陈医生), then back through the title bar
		open(ContactListActivity.class);
		item("list", 5);
		phone.click("rl_more", -1);
		tap("ll_setremark");
		phone.type("edt_setremark", "芳姐");
		tap("rl_save");
		tap("ll_back");
		// The remark replaces the nickname in row 5, and the section header changes to F, so
		// sorting follows the remark.
		assertEquals("芳姐", ((TextView) phone.find("name", 5)).getText().toString());
		assertEquals("F", ((TextView) phone.find("header", 5)).getText().toString());
		assertEquals("芳姐", YiLiaoHelper.getInstance().searchContactList("芳姐").get(0).getRemark());

		// the back key hands the remark back as the title bar does
		item("list", 5);
		phone.click("rl_more", -1);
		tap("ll_setremark");
		phone.type("edt_setremark", "芳芳");
		tap("rl_save");
		phone.back();
		phone.settle(5000);
		assertEquals("ContactListActivity", front());
		assertEquals("芳芳", ((TextView) phone.find("name", 5)).getText().toString());
	}

	@Test
	public void serviceProfileListsItsItems() {
		open(UserInfoProfileActivity.class, "id", "10004");
		ListView list = (ListView) phone.find("uiprofile_info", -1);
		// The profile of service uid 10004 is expected to list three items.
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void contactListHasItsFixedRowsAndMoreSearchGetsTheContacts() {
		open(ContactListActivity.class);
		// Before extra contacts are added, the list has 6 rows: fixed entries followed by the
		// contacts.
		assertEquals(6, rows("list"));
		List<User> more = new ArrayList<User>(YiLiaoHelper.getInstance().getContactList());
		for (String uid : new String[]{"20011", "20012", "20013"}) {
			User u = new User(uid);
			u.setNickname("医友" + uid);
			more.add(u);
		}
		// Three contacts whose nicknames contain the query are added to the saved list, so the
		// inline search shows 3 rows and the "more" screen shows 4.
		YiLiaoHelper.getInstance().saveContactList(more);
		phone.type("query", "医");
		phone.settle(3000);
		assertEquals(3, rows("list_contacts_search"));
		tap("ll_contact_more");
		assertEquals("ConSearMoreResuActivity", front());
		assertEquals(4, rows("sear_more_listview"));
	}

	@Test
	public void findAddAndAgree() {
		open(AddContactActivity.class);
		// another app's broadcast of the add actions asks no one; the row's button does
		phone.activity().sendBroadcast(new Intent(Constant.ADD_FRIEND).putExtra("fid", "10003"));
		phone.settle(5000);
		assertTrue(server.friendRequests().isEmpty());
		// The query 810003 is expected to find user 10003; the request is sent from indicator 0 of
		// the first result.
		phone.type("query", "810003");
		tap("btn_search");
		phone.click("indicator", 0);
		phone.settle(5000);
		assertEquals("您已提交申请，请等待好友回复", toast());
		// Acting as 10003, row 0 of the contact list opens the new-friends screen, where the
		// indicator accepts the request.
		YiLiaoHelper.getInstance().setCurrentUserName("10003");
		open(ContactListActivity.class);
		item("list", 0);
		phone.click("indicator", 0);
		phone.settle(5000);
		assertEquals("已同意申请，开始聊天吧", toast());
		tap("ll_back");
		assertEquals("李明", ((TextView) phone.find("name", 4)).getText().toString());
		open(RecommendActivity.class);
		assertEquals("陈医生", ((TextView) phone.find("name", 0)).getText().toString());
		// The recommend broadcast is also ignored, so only the first request exists; clicking the
		// row's button adds a second request, for fid 10004.
		phone.activity().sendBroadcast(new Intent(Constant.ADD_FRIEND_RECOMMEND).putExtra("fid", "10004"));
		phone.settle(5000);
		assertEquals(1, server.friendRequests().size());
		phone.click("indicator", 0);
		phone.settle(5000);
		assertEquals("10004", server.friendRequests().get(1).getString("fid"));
	}

	@Test
	public void profileLikesOnceAndSendsAMessage() {
		open(UserInfoActivity.class, "fid", "10002");
		tap("rl_praise");
		// A first like raises the count to 6; a second one is refused with a toast.
		assertEquals("6", ((TextView) phone.find("tv_zambia", -1)).getText().toString());
		tap("rl_praise");
		assertEquals("您已经赞过了", toast());
		tap("btn_send");
		assertEquals("ChatActivity", front());
	}

	@Test
	public void aServiceCannotMessageItself() {
		// Signed in as service 10004, opening the first of its own services and pressing Send is
		// refused, because the chat would be with itself.
		YiLiaoHelper.getInstance().setCurrentUserName("10004");
		open(MyServicesActivity.class);
		item("list", 0);
		tap("btn_send");
		assertEquals("不能和自己聊天", toast());
	}

	@Test
	public void privateServicesOpenTheirIntroduction() {
		open(MyServicesActivity.class);
		tap("rl_intro");
		assertEquals("IntroInfoActivity", front());
	}

	@Test
	public void pickedContactsMakeAGroup() {
		open(MyGroupActivity.class);
		tap("rl_add");
		item("list", 0);
		item("list", 1);
		tap("rl_sure");
		assertEquals("ChatActivity", front());
		List<com.renratix.yiliao.domain.Group> groups = YiLiaoHelper.getInstance().getGroupList();
		// Picking two contacts creates a group and opens its chat; the group list then has two
		// entries, the existing group and the new one.
		assertEquals(2, groups.size());
	}

	@Test
	public void groupDetailRenamesAndQuitsAndSquareDetailKeepsDoNotDisturb() throws Exception {
		// the chat SDK knows the group once it is fetched (signing in loads them on the phone)
		com.easemob.chat.EMChatManager.getInstance().login("10001", "", null);
		com.easemob.chat.EMGroupManager em = com.easemob.chat.EMGroupManager.getInstance();
		em.createOrUpdateLocalGroup(em.getGroupFromServer("20001"));
		open(MyGroupActivity.class);
		item("listView", 0);
		tap("rl_detail");
		tap("rl_name");
		phone.type("edt_setremark", "周末徒步");
		tap("rl_save");
		assertEquals("周末徒步", ((TextView) phone.find("tv_groupname", -1)).getText().toString());
		// Leaving the group returns to MainActivity; the square detail for the same id then adds
		// 20001 to the do-not-disturb groups.
		tap("btn_exit_grp");
		assertEquals("MainActivity", front());
		Intent in = new Intent(phone.activity(), ChatRoomDetailActivity.class).putExtra("imid", "20001").putExtra("isArSquare", true);
		phone.activity().startActivity(in);
		phone.settle(5000);
		assertEquals("ChatRoomDetailActivity", front());
		tap("rl_dnd");
		assertTrue(PreferenceManager.getInstance().getDisableGroups().contains("20001"));
	}

	@Test
	public void chatRoomDetailSharesTheGroupToTheFeed() throws Exception {
		com.easemob.chat.EMChatManager.getInstance().login("10001", "", null);
		com.easemob.chat.EMGroupManager em = com.easemob.chat.EMGroupManager.getInstance();
		em.createOrUpdateLocalGroup(em.getGroupFromServer("20001"));
		open(MyGroupActivity.class);
		// a group, not a square: its QR popup shares the group's name and picture
		open(ChatRoomDetailActivity.class, "imid", "20001");
		tap("rl_scan");
		tap("ll_dyna");
		assertEquals("分享成功", toast());
		String card = server.dynamics().get(server.dynamics().size() - 1).getString("content");
		assertTrue(card, card.contains("\"title\":\"糖友互助群，邀请你加入\""));
		// The card is the content of the newest feed post; its icon URL carries the thumbnail
		// suffix added for a 100×100 image.
		assertTrue(card, card.contains("\"ico\":\"http://static.medapp.example/group/1.png?imageView/1/w/100/h/100\""));
	}
}

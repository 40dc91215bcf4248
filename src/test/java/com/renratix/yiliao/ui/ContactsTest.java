package com.renratix.yiliao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.renratix.yiliao.YiLiaoHelper;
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
		phone.settle(10000);
	}

	private void open(Class<?> screen, String... extras) {
		Intent in = new Intent(phone.activity(), screen);
		for (int i = 0; i < extras.length; i += 2) in.putExtra(extras[i], extras[i + 1]);
		phone.activity().startActivity(in);
		phone.settle(5000);
		assertEquals(screen.getSimpleName(), phone.activity().getClass().getSimpleName());
	}

	private void tap(String id) {
		phone.click(id, -1);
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
		phone.activity().findViewById(2).performClick();
		tap("rl_sure");
		assertEquals("举报成功，我们会尽快处理", toast());
		assertEquals("MainActivity", phone.activity().getClass().getSimpleName());
	}

	@Test
	public void remarkIsSavedForAFriendOnlyAndShowsInTheContacts() {
		open(SetRemarkActivity.class, "type", "1", "id", "10003", "remark", "");
		phone.type("edt_setremark", "张老师");
		tap("rl_save");
		assertEquals("对方不是您的好友", toast());

		open(SetRemarkActivity.class, "type", "1", "id", "10002", "remark", "王芳");
		phone.type("edt_setremark", "芳姐");
		tap("rl_save");
		assertEquals("MainActivity", phone.activity().getClass().getSimpleName());
		List<String> names = new ArrayList<String>();
		// the stored contacts are refreshed from FRIEND_URL on the next start; the server has the remark
		phone.launch();
		phone.settle(10000);
		names.clear();
		for (User u : YiLiaoHelper.getInstance().getContactList()) names.add(u.getRemark());
		assertTrue(names.toString(), names.contains("芳姐"));
		assertEquals("芳姐", YiLiaoHelper.getInstance().searchContactList("芳姐").get(0).getRemark());
	}

	@Test
	public void serviceProfileListsItsItems() {
		open(UserInfoProfileActivity.class, "id", "10004");
		ListView list = (ListView) phone.find("uiprofile_info", -1);
		assertEquals(3, list.getAdapter().getCount());
	}
}

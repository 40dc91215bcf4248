/*
 * Starts the app from the launcher with only the server reset and preferences cleared, so each
 * test decides for itself whether a user is signed in. The login screen is driven by phone number
 * and code: a new number goes through the illness-picking step, a known one with the right code
 * goes straight to the main screen, and signing out then in again switches every per-account
 * store. A start with a stored user must prefetch the profile, contacts and groups, and the main
 * screen's unread badge must follow the feed's broadcasts. Each tap is followed by a 20 s settle,
 * the longest wait these tests allow.
 */
package com.renratix.yiliao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renratix.yiliao.Constant;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.domain.User;
import com.renratix.yiliao.start.Phone;
import com.renratix.yiliao.start.StartRunner;
import com.renratix.yiliao.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/** App start, sign-in and the main screen, each from the launcher with the API stand-in. */
@RunWith(StartRunner.class)
public class SignInTest {
	private final ApiServer server = ApiServer.start();
	private final Phone phone = new Phone();

	@Before
	public void setUp() {
		server.reset();
		PreferenceManager.getInstance().clearAll();
	}

	private String front() {
		return phone.activity().getClass().getSimpleName();
	}

	private void tap(String id) {
		phone.click(id, -1);
		phone.settle(20000);
	}

	@Test
	public void startWithoutSignedInUserOpensLogin() {
		phone.launch();
		phone.settle(20000);
		assertEquals("LoginActivity", front());
	}

	@Test
	public void newUserPicksIllnessesThenReachesMain() {
		phone.launch();
		phone.settle(20000);
		// A number with no account creates one, named from its last four digits ("用户1111" for
		// 13900001111), and moves on to AttentionIllActivity.
		phone.type("et_phone", "13900001111");
		phone.type("et_code", "8888");
		tap("btn_login");
		assertEquals("AttentionIllActivity", front());
		String uid = YiLiaoHelper.getInstance().getCurrentUsernName();
		assertEquals("用户1111", server.user(uid).getString("nickname"));

		tap("btn_next");
		// Moving on with no illness chosen is refused with a toast, and the screen stays where it
		// was.
		assertEquals("请至少选择一种关注疾病", Phone.toastText(ShadowToast.getLatestToast()));
		assertEquals("AttentionIllActivity", front());

		// Button index 1 is expected to map to illness id "2", which is saved both on the server
		// and in the stored user info.
		phone.click("btn_ill", 1);
		tap("btn_next");
		assertEquals("MainActivity", front());
		assertEquals("[\"2\"]", server.user(uid).getJSONArray("ill").toJSONString());
		assertEquals("2型糖尿病", PreferenceManager.getInstance().getSharedKeyUinfo().getIll().get(0).getName());
	}

	@Test
	public void knownUserSignsInStraightToMain() {
		phone.launch();
		phone.settle(20000);
		phone.type("et_phone", "13800000001");
		phone.type("et_code", "12");
		tap("btn_login");
		// A wrong code only raises a toast; 5678 then signs in the account for 13800000001, uid
		// 10001.
		assertEquals("验证码错误", Phone.toastText(ShadowToast.getLatestToast()));
		phone.type("et_code", "5678");
		tap("btn_login");
		assertEquals("MainActivity", front());
		assertEquals("10001", YiLiaoHelper.getInstance().getCurrentUsernName());
		assertEquals("[10002, 10004]", contacts().toString());
		assertEquals("糖友互助群", YiLiaoHelper.getInstance().getGroupFromImid("20001").getName());
	}

	@Test
	public void afterSignOutTheNextAccountHasOnlyItsOwnContactsGroupsAndReads() {
		phone.launch();
		phone.settle(20000);
		phone.type("et_phone", "13800000001");
		phone.type("et_code", "5678");
		tap("btn_login");
		tap("main_tab_discover");
		// Opening and leaving the first discover post marks it as read for 10001, which the next
		// account must not inherit.
		phone.item("amoy_new_lisv", 0, false);
		phone.settle(20000);
		phone.back();
		phone.settle(20000);
		phone.back();
		phone.settle(20000);
		tap("main_tab_me");
		tap("minfo_rlay_set");
		tap("set_logout");
		tap("set_dialog_clearcache_sure");
		assertEquals("LoginActivity", front());
		phone.type("et_phone", "13800000003");
		phone.type("et_code", "5678");
		tap("btn_login");
		assertEquals("MainActivity", front());
		assertEquals("[10002]", contacts().toString());
		assertTrue(YiLiaoHelper.getInstance().getGroupList().isEmpty());
		// The second account gets its own database file, named by its uid, and its first discover
		// row is drawn in black, not in a read color.
		assertTrue(phone.app.getDatabasePath("10003_yiliao.db").exists());
		tap("main_tab_discover");
		TextView row = (TextView) phone.find("cell_amoy_new_spro", 0);
		assertEquals(phone.app.getResources().getColor(R.color.black), row.getCurrentTextColor());
	}

	private List<String> contacts() {
		List<String> uids = new ArrayList<String>();
		for (User u : YiLiaoHelper.getInstance().getContactList()) {
			uids.add(u.getUid());
		}
		// Sorting makes the string comparison independent of the order the contacts were stored
		// in.
		java.util.Collections.sort(uids);
		return uids;
	}

	@Test
	public void signedInStartPrefetchesProfileContactsAndGroups() {
		// With a stored uid and current user name, launch skips login and fetches the nickname,
		// contacts and groups.
		YiLiaoHelper.getInstance().setCurrentUserName("10001");
		PreferenceManager.getInstance().setSharedKeyUinfo("{\"uid\":\"10001\"}");
		phone.launch();
		phone.settle(20000);
		assertEquals("MainActivity", front());
		assertEquals("李明", PreferenceManager.getInstance().getSharedKeyUinfo().getNickname());
		assertEquals("[10002, 10004]", contacts().toString());
		assertEquals("糖友互助群", YiLiaoHelper.getInstance().getGroupFromImid("20001").getName());

		TextView badge = (TextView) phone.activity().findViewById(R.id.main_unread);
		// A DYNAMIC_TOAST broadcast with unreadCound 3 shows the badge with "3";
		// ACTION_SEND_DYNA_SHOWNOTIFYNUM hides it again.
		phone.app.sendBroadcast(new Intent(Constant.DYNAMIC_TOAST).putExtra("unreadCound", 3));
		phone.settle(1000);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());
		phone.app.sendBroadcast(new Intent(Constant.ACTION_SEND_DYNA_SHOWNOTIFYNUM));
		phone.settle(1000);
		assertEquals(View.GONE, badge.getVisibility());
	}
}

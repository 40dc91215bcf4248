/*
 * Drives the app on the emulated phone through push payloads and the scanner screen, then checks
 * what each one changed in the UI, the local database, the preferences or the server. Before every
 * test, setUp resets the server, wipes preferences, marks uid 10001 as signed in and launches the
 * app, waiting 20 s so the main screen is up. Pushes go in as JSON strings whose "type" field
 * separates likes and comments (3, 4), friend events (1, 2, 6) and patches (11); the one non-JSON
 * payload carries a client id. The scan helper walks the discover tab's menu into CaptureActivity
 * and types the scanned text in place of a camera frame.
 */
package com.renratix.yiliao.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.db.YiLiaoDBManager;
import com.renratix.yiliao.start.Phone;
import com.renratix.yiliao.start.StartRunner;
import com.renratix.yiliao.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** Push messages (IgxBroadCastReceiver through the start's push step) and scanning (CaptureActivity stand-in). */
@RunWith(StartRunner.class)
public class PushScanTest {
	/**
	 * setUp resets this server before each test, so data one test writes, such as friend requests
	 * or activated cards, cannot reach another.
	 */
	private final ApiServer server = ApiServer.start();
	private final Phone phone = new Phone();

	@Before
	public void setUp() {
		server.reset();
		// Wiping preferences first matters for the patch test, which asserts that no hot fix is
		// stored until the matching push arrives.
		PreferenceManager.getInstance().clearAll();
		YiLiaoHelper.getInstance().setCurrentUserName("10001");
		// The stored uid and the current user name together make launch take the signed-in path
		// straight to the main screen rather than the login screen.
		PreferenceManager.getInstance().setSharedKeyUinfo("{\"uid\":\"10001\"}");
		phone.launch();
		phone.settle(20000);
	}

	private String text(String id) {
		// Passing -1 looks the view up by its id name alone; other calls in these tests pass a row
		// index instead.
		return ((TextView) phone.find(id, -1)).getText().toString();
	}

	@Test
	public void likesAndCommentsRaiseTheUnreadCount() {
		// the feed clears the count when its first page shows: let it show first, as on a phone
		phone.find("dyna_item_content", 1);
		phone.settle(5000);
		// Of these three pushes, the expected count is 2: one like (type 3) and one comment (type
		// 4) with send_type 2 each add one, and the type 4 push with send_type 1 adds nothing.
		phone.push("{\"type\":3,\"send_type\":2,\"data\":{\"id\":\"1\",\"nickname\":\"王芳\"}}");
		phone.push("{\"type\":4,\"send_type\":2,\"data\":{\"id\":\"1\",\"nickname\":\"王芳\"}}");
		phone.push("{\"type\":4,\"send_type\":1,\"data\":{\"id\":\"1\"}}");
		phone.settle(500);
		assertEquals("2", text("main_unread"));
	}

	@Test
	public void friendPushesStoreRequestsRefreshAndRemoveContacts() {
		String req = "{\"type\":1,\"send_type\":2,\"data\":{\"fid\":10003,\"nickname\":\"Zhang Wei\",\"remark\":\"你好\"}}";
		phone.push(req);
		// The same request is pushed twice, but only one row is expected in the message table, so
		// a repeat from the same fid is not stored again.
		phone.push(req);
		assertEquals(1, YiLiaoDBManager.getInstance().getMessagesList().size());
		// The stored request's reason is taken from the push's remark field.
		assertEquals("你好", YiLiaoDBManager.getInstance().getMessagesList().get(0).getReason());

		// With send_type 1 and empty data, a type 1 push opens NewFriendsActivity instead of
		// storing a request.
		phone.push("{\"type\":1,\"send_type\":1,\"data\":{}}");
		phone.settle(1000);
		assertEquals("NewFriendsActivity", phone.activity().getClass().getSimpleName());

		// Type 6 removes fid 10002 from the local contacts at once; the type 2 push then refetches
		// the list, and because the server still has 10002 as a friend, it comes back after the
		// fetch settles.
		phone.push("{\"type\":6,\"send_type\":2,\"data\":{\"fid\":10002}}");
		assertFalse(uids().contains("10002"));
		phone.push("{\"type\":2,\"send_type\":2,\"data\":{}}");
		phone.settle(3000);
		assertTrue(uids().contains("10002"));
	}

	private java.util.List<String> uids() {
		java.util.List<String> out = new java.util.ArrayList<String>();
		for (com.renratix.yiliao.domain.User u : YiLiaoHelper.getInstance().getContactList()) out.add(u.getUid());
		return out;
	}

	@Test
	public void patchPushDownloadsOnlyForThisVersionAndClientIdIsSaved() throws Exception {
		// A patch for version 1.0.0 must be ignored, so getHotFix stays null; only the push for
		// 1.2.4, the version this build expects, gets downloaded.
		phone.push("{\"type\":11,\"send_type\":2,\"data\":{\"version\":\"1.0.0\",\"patch_version\":\"9\",\"url\":\"http://patch.example/jar/1.0.0_9.jar\"}}");
		phone.settle(1500);
		assertEquals(null, PreferenceManager.getInstance().getHotFix());
		phone.push("{\"type\":11,\"send_type\":2,\"data\":{\"version\":\"1.2.4\",\"patch_version\":\"2\",\"url\":\"http://patch.example/jar/1.2.4_2.jar\"}}");
		// Polls in 100 ms steps for at most 60 rounds (6 s) until the download stores the patch,
		// rather than relying on one fixed wait.
		for (int i = 0; i < 60 && PreferenceManager.getInstance().getHotFix() == null; i++) phone.settle(100);
		assertEquals("2", PreferenceManager.getInstance().getHotFix().getPatch_version());

		// A payload of the form "clientid <id>" is expected to be saved as the local push id and
		// also uploaded as the user's pushid on the server.
		phone.push("clientid cid-1");
		phone.settle(2000);
		assertEquals("cid-1", PreferenceManager.getInstance().getPushId());
		assertEquals("cid-1", server.user("10001").getString("pushid"));
	}

	/** The discover tab's "+" → 扫一扫 opens the scanner; the text stands in for the camera. */
	private void scan(String text) {
		// The click is skipped when the discover screen is already in front, since tests call scan
		// a second time after going back.
		if (!"AmoyExperienceActivity".equals(phone.activity().getClass().getSimpleName())) phone.click("main_tab_discover", -1);
		phone.settle(5000);
		phone.click("amoy_exper_add", -1);
		phone.click("amoy_addexpert_toweb", -1);
		phone.settle(3000);
		assertEquals("CaptureActivity", phone.activity().getClass().getSimpleName());
		// The typed text is what the scanner returns as the decoded content.
		phone.type("capture_text", text);
		phone.click("capture_ok", -1);
		phone.settle(3000);
		assertEquals("ScanResultActivity", phone.activity().getClass().getSimpleName());
	}

	@Test
	public void scannedUrlOpensTheWebPageAndTextIsShown() {
		scan("扫码内容");
		// Plain text that is not a URL is shown as it stands in tv_unknown.
		assertEquals("扫码内容", text("tv_unknown"));
		phone.back();
		scan("http://www.medapp.example/a.html");
		assertEquals(View.VISIBLE, phone.find("ll_url", -1).getVisibility());
		phone.click("btn_goWebView", -1);
		phone.settle(1000);
		assertEquals("WebViewActivity", phone.activity().getClass().getSimpleName());
		assertEquals("http://www.medapp.example/a.html", phone.activity().getIntent().getStringExtra("url"));
	}

	@Test
	public void serviceCardIsCheckedThenActivatedWithItsCode() {
		// Card YL20160002 is expected to be active already; YL20160001 is not, so it shows the
		// activation-code field.
		scan("http://www.medapp.example/card?card_number=YL20160002");
		assertEquals("该卡已被激活", text("btn_invalid"));
		phone.back();
		scan("http://www.medapp.example/card?card_number=YL20160001");
		assertEquals(View.VISIBLE, phone.find("ll_invalid", -1).getVisibility());
		phone.click("btn_sure", -1);
		// Confirming with an empty code only raises a toast and sends nothing.
		assertEquals("激活码不能为空", Phone.toastText(ShadowToast.getLatestToast()));
		phone.type("edt_code", "1234");
		phone.click("btn_sure", -1);
		phone.settle(3000);
		assertEquals("激活码错误", text("btn_invalid"));
		// After a wrong code, the card has to be scanned again to get a fresh form for the right
		// one.
		phone.back();
		scan("http://www.medapp.example/card?card_number=YL20160001");
		phone.type("edt_code", "8866");
		phone.click("btn_sure", -1);
		phone.settle(3000);
		assertEquals("本卡已激活", text("btn_invalid"));
		// the card is now one of 李明's service cards, after his two
		phone.activity().startActivity(new android.content.Intent(phone.activity(), com.renratix.yiliao.ui.userinfo.MyServicesCardsActivity.class));
		phone.settle(5000);
		// Index 2 is the third card row, and the card number is shown with an "NO " prefix.
		assertEquals("NO YL20160001", ((TextView) phone.find("item_servicecard_number", 2)).getText().toString());
	}
}

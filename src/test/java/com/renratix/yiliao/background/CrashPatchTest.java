/*
 * Runs the whole app under StartRunner through a Phone and an ApiServer. It checks crash-log
 * upload at the next FIR.init, how hot-fix patches are downloaded, stored, skipped and dropped,
 * the patch test screen, incoming-call logging, the test screen's requests, and the main screen's
 * activity list and sharing. setUp resets the server and clears all preferences before each test,
 * and signedIn() stores a user before launching so that the app starts signed in. Waits use either
 * phone.settle or waitFor, which polls a condition.
 */
package com.renratix.yiliao.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.renratix.yiliao.Constant;
import com.renratix.yiliao.YiLiaoApplication;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.start.Phone;
import com.renratix.yiliao.start.StartRunner;
import com.renratix.yiliao.utils.Path;
import com.renratix.yiliao.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import apiserver.ApiServer;
import im.fir.sdk.FIR;
import im.fir.sdk.utils.b;

/** Crash reports, patches, the incoming call notice and the developers' screens, with the API stand-in. */
@RunWith(StartRunner.class)
public class CrashPatchTest {
	/**
	 * JUnit builds a new instance for each test, so start() is called again for every test.
	 */
	private final ApiServer server = ApiServer.start();
	private final Phone phone = new Phone();

	@Before
	public void setUp() {
		server.reset();
		PreferenceManager.getInstance().clearAll();
	}

	private void signedIn() {
		YiLiaoHelper.getInstance().setCurrentUserName("10001");
		PreferenceManager.getInstance().setSharedKeyUinfo("{\"uid\":\"10001\"}");
		phone.launch();
		phone.settle(20000);
	}

	private void open(String activity) {
		phone.activity().startActivity(new Intent().setClassName(phone.app, activity));
		phone.settle(3000);
		// Example: "com.renratix.yiliao.ui.TestActivity" must leave an activity showing whose
		// simple name is "TestActivity".
		assertEquals(activity.substring(activity.lastIndexOf('.') + 1), phone.activity().getClass().getSimpleName());
	}

	private File jar() {
		// The patch jar lives in Path's download directory under the name
		// "<APP_VERSION>_yiliao.jar".
		return new File(Path.getInstance(phone.app, Constant.ROOT_NAME).getDownloadPath(), YiLiaoApplication.APP_VERSION + "_yiliao.jar");
	}

	private File crashLog(String name) {
		return new File(phone.app.getFilesDir() + "/crashLog", name);
	}

	private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Polls at most 100 times, 50 ms apart (about 5 s), and returns quietly on timeout, so the
		// assertion after each call does the real checking.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(50);
	}

	@Test
	public void crashLogIsSentAtNextStartAndDeletedOnlyWhenTaken() throws Exception {
		// the crash handler's way: build the report, append it under files/crashLog
		String report = b.a(phone.app, new IllegalStateException("boom"), "req-1", 0);
		b.a(phone.app.getFilesDir() + "/crashLog/", "req-1", report);
		JSONObject keyless = JSONObject.parseObject(report);
		// The second report is the first one without its "key" field and with request_id req-2;
		// the test expects it to stay on disk after the upload is tried.
		keyless.remove("key");
		keyless.put("request_id", "req-2");
		b.a(phone.app.getFilesDir() + "/crashLog/", "req-2", keyless.toJSONString());
		assertTrue(crashLog("req-1").isFile());

		FIR.init(phone.app); // the next start
		waitFor(() -> !crashLog("req-1").exists());
		assertFalse(crashLog("req-1").exists());
		// Only the req-1 report reached the server.
		assertEquals(1, server.crashReports().size());
		JSONObject got = (JSONObject) server.crashReports().get(0);
		assertEquals("req-1", got.getString("request_id"));
		assertTrue(got.getJSONObject("crash").getString("stack").contains("boom"));
		// waitFor watched only req-1, so this pause gives the req-2 attempt time to finish before
		// that file is checked.
		Thread.sleep(300);
		assertTrue("a report the stand-in refuses stays", crashLog("req-2").isFile());

		// the same request id again: "request_id repeated" also deletes it, and nothing is stored twice
		b.a(phone.app.getFilesDir() + "/crashLog/", "req-1", report);
		FIR.init(phone.app);
		waitFor(() -> !crashLog("req-1").exists());
		assertFalse(crashLog("req-1").exists());
		// There is still one report on the server, although req-1 was sent a second time.
		assertEquals(1, server.crashReports().size());
	}

	@Test
	public void splashDownloadsNewerPatchAndNextStartLoadsOrDropsIt() throws Exception {
		// the app starts with the card mounted: still the patch lands in its own files, where no other app can put one
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Runs the app's init again so it sees the mounted state. Clearing Path's cached instance
		// then makes the next getInstance build its paths afresh.
		ReflectionHelpers.callInstanceMethod(phone.app, "init");
		ReflectionHelpers.setStaticField(Path.class, "instance", null);
		// The server offers patch version "2" for this app version.
		server.setPatch(YiLiaoApplication.APP_VERSION, "2", "http://patch.example/jar/" + YiLiaoApplication.APP_VERSION + "_2.jar", "");
		signedIn();
		// Waits for both the jar bytes and the stored hot-fix record, since the assertions below
		// check both.
		waitFor(() -> jar().length() > 0 && PreferenceManager.getInstance().getHotFix() != null);
		assertEquals("2", PreferenceManager.getInstance().getHotFix().getPatch_version());
		assertTrue(jar().getPath().startsWith(phone.app.getFilesDir().getPath()));
		try (ZipFile z = new ZipFile(jar())) {
			// Reading as ISO-8859-1 maps every byte to one char, so the entry name kept in the zip
			// headers can be searched as text; the archive holds that single entry.
			assertTrue(new String(Files.readAllBytes(jar().toPath()), StandardCharsets.ISO_8859_1).contains("patch.json"));
			assertEquals(1, z.size());
		}

		// next start: the hack dex class is not loadable here (Robolectric runs no dex), so the patch is dropped
		ReflectionHelpers.callInstanceMethod(phone.app, "initFix");
		// initFix removed both the jar and the stored hot-fix record.
		assertFalse(jar().exists());
		assertNull(PreferenceManager.getInstance().getHotFix());
	}

	@Test
	public void patchIsFetchedOnlyWhenNewerThanTheStoredOne() throws Exception {
		// The stored patch_version 3 is above the offered 2, so startup must not download
		// anything.
		PreferenceManager.getInstance().setHotFix("{\"version\":\"" + YiLiaoApplication.APP_VERSION + "\",\"patch_version\":\"3\"}");
		server.setPatch(YiLiaoApplication.APP_VERSION, "2", "http://patch.example/jar/" + YiLiaoApplication.APP_VERSION + "_2.jar", "");
		signedIn();
		// The sleep and the settle give a download time to happen if one were going to.
		Thread.sleep(500);
		phone.settle(2000);
		assertFalse(jar().exists());
		assertEquals("3", PreferenceManager.getInstance().getHotFix().getPatch_version());
	}

	@Test
	public void downTestScreenDownloadsChecksAndDeletesThePatch() throws Exception {
		server.setPatch(YiLiaoApplication.APP_VERSION, "1", "http://patch.example/jar/" + YiLiaoApplication.APP_VERSION + "_1.jar", "");
		signedIn();
		waitFor(() -> jar().length() > 0);
		// The patch fetched at startup is removed and the stored record overwritten, so the
		// screen's first check finds nothing downloaded.
		jar().delete();
		PreferenceManager.getInstance().setHotFix("");
		open("com.renratix.yiliao.ui.hotfixdemo.DownTestActivity");
		phone.click("btn_check", -1);
		assertEquals("还没下载下来", Phone.toastText(ShadowToast.getLatestToast()));
		phone.click("btn_download", -1);
		waitFor(() -> jar().length() > 0);
		phone.settle(2000);
		assertTrue(Phone.toastText(ShadowToast.getLatestToast()).startsWith("下载结束，保存版本号及修改类列表"));
		assertEquals("1", PreferenceManager.getInstance().getHotFix().getPatch_version());
		phone.click("btn_check", -1);
		// The check toast includes the jar's current length in bytes.
		assertTrue(Phone.toastText(ShadowToast.getLatestToast()).startsWith("已经下载下来了，长度：" + jar().length()));
		phone.click("btn_del_hotfix", -1);
		// The delete button removes the file and the stored record together.
		assertFalse(jar().exists());
		assertNull(PreferenceManager.getInstance().getHotFix());
		phone.click("btn_hotfix1", -1);
		assertEquals("0.1", Phone.toastText(ShadowToast.getLatestToast()));
	}

	@Test
	public void incomingCallIsLoggedOnlyWhenSignedIn() {
		String action = com.easemob.chat.EMChatManager.getInstance().getIncomingCallBroadcastAction();
		phone.app.sendBroadcast(new Intent(action).putExtra("from", "10002").putExtra("type", "voice"));
		phone.settle(500);
		// Before sign-in the broadcast leaves no log line.
		assertFalse(logged());
		signedIn();
		phone.app.sendBroadcast(new Intent(action).putExtra("from", "10002").putExtra("type", "voice"));
		phone.settle(500);
		assertTrue(logged());
	}

	private boolean logged() {
		// Looks for a "CallReceiver" log entry whose message contains "incoming call".
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("CallReceiver")) if (l.msg.contains("incoming call")) return true;
		return false;
	}

	@Test
	public void testScreenSendsItsRequestsToTheStandIn() {
		signedIn();
		open("com.renratix.yiliao.ui.TestActivity");
		phone.click("get", -1);
		phone.settle(3000);
		// The toast after each button holds a quoted "code" key.
		assertTrue(Phone.toastText(ShadowToast.getLatestToast()).contains("\"code\""));
		phone.click("post", -1);
		phone.settle(3000);
		assertTrue(Phone.toastText(ShadowToast.getLatestToast()).contains("\"code\""));
	}

	@Test
	public void mainScreenListsTheActivitiesSplashStored() {
		signedIn();
		phone.settle(1000);
		android.widget.ListView lv = (android.widget.ListView) phone.find("main_activitys", -1);
		phone.activity().runOnUiThread(() -> { });
		// The list shows the two activities stored during startup.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("活动：控糖打卡30天", lv.getAdapter().getItem(0));

		// a tap opens the page for this user; its share sheet posts it to the feed as a link (type 3)
		phone.item("main_activitys", 0, false);
		phone.settle(3000);
		String url = ((android.webkit.WebView) phone.find("webView", -1)).getUrl();
		// The page URL carries the signed-in uid 10001 as a query parameter.
		assertEquals("http://www.medapp.example/activity/1.html?uid=10001", url);
		assertEquals("title \"控糖打卡30天\"", phone.page((android.webkit.WebView) phone.find("webView", -1)).get(0));
		for (String id : new String[]{"rl_more", "amoy_sigl_more_share", "amoy_sigl_share_yiliao"}) phone.click(id, -1);
		phone.settle(5000);
		assertEquals("分享成功", Phone.toastText(ShadowToast.getLatestToast()));
		// The newest posted dynamic is the share: its type is "3", and its content is itself JSON
		// holding the title.
		JSONObject post = server.dynamics().get(server.dynamics().size() - 1);
		assertEquals("3", post.getString("type"));
		assertEquals("控糖打卡30天", JSONObject.parseObject(post.getString("content")).getString("title"));
	}
}

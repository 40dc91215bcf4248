/*
 * Exercises the "me" tab and the profile, settings, collection, service card and update screens,
 * signed in as 10001 before each launch. Most tests open a screen with open(), act through Phone,
 * and then check the screen alongside the ApiServer's user record or the uinfo cached in
 * PreferenceManager. Those checks together show that a change reached both the server and the
 * local copy. A few tests call AreaSelectUtils, YearMonthGetDays or YiLiaoDBManager directly,
 * without any screen. The update test also reads the downloaded file and the install intent that
 * Phone records as sent.
 */
package com.renratix.yiliao.ui.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.db.YiLiaoDBManager;
import com.renratix.yiliao.start.Phone;
import com.renratix.yiliao.start.StartRunner;
import com.renratix.yiliao.utils.AreaSelectUtils;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.YearMonthGetDays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import apiserver.ApiServer;

/** The "me" page and the screens it opens, signed in as 10001, with the API stand-in. */
@RunWith(StartRunner.class)
public class MeTest {
	private final ApiServer server = ApiServer.start();
	private final Phone phone = new Phone();

	@Before
	public void setUp() {
		server.reset();
		// Sets the user name and the stored uinfo before launch so the app starts signed in as
		// 10001.
		YiLiaoHelper.getInstance().setCurrentUserName("10001");
		PreferenceManager.getInstance().setSharedKeyUinfo("{\"uid\":\"10001\"}");
		phone.launch();
		phone.settle(20000);
	}

	private String front() {
		return phone.activity().getClass().getSimpleName();
	}

	private void tap(String id) {
		phone.click(id, -1);
		phone.settle(5000);
	}

	private void open(Class<?> c) {
		// Started from the front activity, so no new-task flag is needed and back returns to that
		// screen.
		phone.activity().startActivity(new Intent(phone.activity(), c));
		phone.settle(5000);
	}

	private String text(String id) {
		return ((TextView) phone.find(id, -1)).getText().toString();
	}

	private String toast() {
		return Phone.toastText(ShadowToast.getLatestToast());
	}

	@Test
	public void meTabShowsProfileAndOpensRows() {
		tap("main_tab_me");
		assertEquals("李明", text("minfo_nickname"));
		assertEquals("依聊号：810001", text("minfo_ylid"));
		tap("minfo_rlay_yqpy");
		assertEquals("InviteFriendsActivity", front());
		assertEquals("810001", text("invite_code"));
		assertEquals("已邀请1人，获得20金币", text("invite_count"));
	}

	@Test
	public void profileEditsShowAndStay() {
		open(UInfoActivity.class);
		tap("rl_uinfo_sex");
		tap("uinfo_edit_sex_female");
		assertEquals("女", text("uinfo_sex"));
		tap("rl_uinfo_nickname");
		// An empty nickname is typed first to reach the "请输入昵称" check before a valid one is saved.
		phone.type("editname_newnick", "");
		tap("editname_save");
		assertEquals("请输入昵称", toast());
		phone.type("editname_newnick", "李明明");
		tap("editname_save");
		assertEquals("UInfoActivity", front());
		assertEquals("李明明", text("uinfo_nickname"));
		// the nickname's save keeps the sex saved before it
		assertEquals("女", text("uinfo_sex"));
		// The female choice is saved as "2" both on the server and in the cached uinfo.
		assertEquals("2", server.user("10001").getString("sex"));
		assertEquals("2", PreferenceManager.getInstance().getSharedKeyUinfo().getSex());
		// the signature goes out Base64-encoded and is kept as written
		tap("rl_uinfo_signature");
		phone.type("editsign_newsign", "每天两次测血糖");
		tap("editsign_save");
		assertEquals("每天两次测血糖", server.user("10001").getString("signature"));
	}

	@Test
	public void regionChainSavesProvinceCityArea() {
		open(UInfoActivity.class);
		tap("rl_uinfo_place");
		// Province 9, city 0 and district 0 give 江苏, 南京市 and 玄武区; the server keeps only the
		// district name as area.
		phone.item("province_list", 9, false);
		phone.settle(3000);
		phone.item("city_list", 0, false);
		phone.settle(3000);
		phone.item("qu_list", 0, false);
		phone.settle(5000);
		assertEquals("UInfoActivity", front());
		assertEquals("江苏 南京市 玄武区", text("uinfo_place"));
		assertEquals("玄武区", server.user("10001").getString("area"));
		// a city without districts (东莞市) ends the chain early
		tap("rl_uinfo_place");
		phone.item("province_list", 18, false);
		phone.settle(3000);
		phone.item("city_list", 16, false);
		phone.settle(5000);
		// Ending at the city leaves the district empty, so the text ends with the space after 东莞市.
		assertEquals("广东 东莞市 ", text("uinfo_place"));
	}

	@Test
	public void areaAssetLevels() {
		assertEquals(34, AreaSelectUtils.showProvince(RuntimeEnvironment.getApplication()).size());
		assertEquals("深圳市", AreaSelectUtils.showCity(RuntimeEnvironment.getApplication(), "440000").get(2).get("pro_name"));
		assertEquals("南山区", AreaSelectUtils.showQu(RuntimeEnvironment.getApplication(), "440000", "440300").get(2).get("pro_name"));
		assertEquals(0, AreaSelectUtils.showCity(RuntimeEnvironment.getApplication(), "999999").size());
	}

	@Test
	public void ageFromBirthdayAndDaysOfMonth() {
		// February has 29 days in the leap year 2024 and 28 in 2023; December has 31 and April 30.
		assertEquals(29, YearMonthGetDays.getDaysByYearMonth(2024, 2));
		assertEquals(28, YearMonthGetDays.getDaysByYearMonth(2023, 2));
		assertEquals(31, YearMonthGetDays.getDaysByYearMonth(2023, 12));
		assertEquals(30, YearMonthGetDays.getDaysByYearMonth(2023, 4));
		// the saved birthday is shown on the wheels and the age follows today's date
		java.util.Calendar now = java.util.Calendar.getInstance();
		// The birthday is 12 March of the year forty years back, so the expected age depends on
		// today's date.
		int m = now.get(java.util.Calendar.MONTH) + 1, d = now.get(java.util.Calendar.DAY_OF_MONTH), y = now.get(java.util.Calendar.YEAR) - 40;
		com.renratix.yiliao.domain.UserInfo u = PreferenceManager.getInstance().getSharedKeyUinfo();
		u.setBrithday(y + "/03/12");
		PreferenceManager.getInstance().setSharedKeyUinfo(u);
		open(AgeActivity.class);
		// On 10 March m=3 and d=10, so the age is 40-1=39; from 12 March onward it is 40.
		int age = 40 - (m < 3 || (m == 3 && d < 12) ? 1 : 0);
		assertEquals(String.valueOf(age), text("age_value"));
		tap("age_save");
		assertEquals(y + "/03/12", server.user("10001").getString("brithday"));
		assertEquals(String.valueOf(age), PreferenceManager.getInstance().getSharedKeyUinfo().getAge());
	}

	@Test
	public void notificationSettingAndFeedback() {
		open(MsgNotifyActivity.class);
		tap("msgnoty_tgbutn_sys");
		// Switching system messages off is sent as "2" and confirmed by a toast.
		assertEquals("2", server.user("10001").getString("system_message"));
		assertEquals("已关闭系统消息通知", toast());
		phone.back();
		phone.settle(2000);
		open(SuggestActivity.class);
		tap("suggest_commit");
		assertEquals("信息反馈不能为空", toast());
		phone.type("suggest_edit_hint", "希望增加饮食记录");
		tap("suggest_commit");
		assertEquals("感谢您的反馈", toast());
		// an id the server does not know: its error answer has no data and is shown
		YiLiaoHelper.getInstance().setCurrentUserName("10099");
		open(MsgNotifyActivity.class);
		assertEquals("用户不存在", toast());
	}

	@Test
	public void updateDownloadsTheServedFileAndClearsItsRecords() throws Exception {
		// with the card mounted the package still stays in the app's own storage, handed to the installer by a content uri
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open(SetActivity.class);
		tap("btn_update");
		tap("update_right_now");
		phone.settle(8000);
		// The package lands in the cache's download folder under a name built from APP_VERSION;
		// both this file and the bytes read back through the content uri must be 150000 long.
		File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download/NCI-Surrender_" + com.renratix.yiliao.YiLiaoApplication.APP_VERSION + ".apk");
		assertEquals(150000, apk.length());
		// The last intent sent is the install one; FLAG_GRANT_READ_URI_PERMISSION lets the
		// receiving installer read the content uri.
		Intent install = phone.sentOut.get(phone.sentOut.size() - 1);
		assertEquals("content", install.getData().getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (InputStream in = phone.app.getContentResolver().openInputStream(install.getData())) {
			assertEquals(150000, in.readAllBytes().length);
		}
		// after the install intent the resume records are gone
		assertTrue(YiLiaoDBManager.getInstance().getData("http://static.medapp.example/app/yiliao_9.9.0.apk").isEmpty());
	}

	@Test
	public void downloadResumeRecordsAreKeptPerThread() {
		YiLiaoDBManager db = YiLiaoDBManager.getInstance();
		// The map keys a thread number to its saved offset; the update moves thread 2 to 4096 and
		// keeps thread 1.
		Map<Integer, Long> m = new HashMap<Integer, Long>();
		m.put(1, 0L);
		m.put(2, 0L);
		assertTrue(db.save("http://x/a.apk", m));
		m.put(2, 4096L);
		assertTrue(db.update("http://x/a.apk", m));
		Map<Integer, Long> back = YiLiaoDBManager.getInstance().getData("http://x/a.apk");
		assertEquals(Long.valueOf(4096L), back.get(2));
		assertEquals(2, back.size());
		// Records are kept per URL, so an unsaved URL gives an empty map; clearUpdateTable then
		// removes all saved records.
		assertTrue(YiLiaoDBManager.getInstance().getData("http://x/b.apk").isEmpty());
		YiLiaoDBManager.getInstance().clearUpdateTable();
		assertTrue(YiLiaoDBManager.getInstance().getData("http://x/a.apk").isEmpty());
	}

	@Test
	public void collectionsListAndDelete() {
		open(MyCollectionActivity.class);
		assertEquals("空腹血糖总是偏高，晚上吃什么比较好？", ((TextView) phone.find("info", 0)).getText().toString());
		// A long press on the first collection opens its menu; delete_newfriends removes it, so
		// after reopening the second entry shows first.
		phone.item("lv_mycollections", 0, true);
		phone.menu("delete_newfriends");
		phone.settle(5000);
		phone.back();
		phone.settle(2000);
		open(MyCollectionActivity.class);
		assertEquals("运动前后测血糖，随身带糖果防止低血糖。", ((TextView) phone.find("info", 0)).getText().toString());
		// The adapter count less one leaves one collection after the delete.
		assertEquals(1, ((android.widget.ListView) phone.find("lv_mycollections", -1)).getAdapter().getCount() - 1);
	}

	@Test
	public void serviceCardToDetailsToRecords() {
		open(MyServicesCardsActivity.class);
		phone.item("lv_servicecards", 0, false);
		phone.settle(5000);
		assertEquals("ServiceCardDetailsActivity", front());
		assertEquals("年卡", text("servicecarddetails_type"));
		assertEquals("NO SC2024001", text("servicecarddetails_number"));
		tap("servicecarddetails_record");
		assertEquals("ServiceRecordActivity", front());
		assertEquals("2024-04-15", ((TextView) phone.find("item_servicerecord_date", 0)).getText().toString());
	}
	@Test
	public void avatarUploadAndFollowedIllsShowOnProfile() throws Exception {
		open(UInfoActivity.class);
		// The picture is set up before the avatar row is tapped, so the local pick has an image to
		// upload.
		phone.photo("start/steps/sugar.png");
		tap("uinfo_head_rlay");
		tap("btn_fromLocal");
		assertEquals("头像上传成功", toast());
		// The last upload must be of type "1", and its url must become the small head image in the
		// cached uinfo.
		com.alibaba.fastjson.JSONObject up = server.uploads().get(server.uploads().size() - 1);
		assertEquals("1", up.getString("type"));
		assertEquals(up.getString("url"), PreferenceManager.getInstance().getSharedKeyUinfo().getHeadImg().getSmall());
		// 2型糖尿病 and 高血压 are followed; unticking both is refused, adding 1型糖尿病 is kept
		tap("rl_uinfo_attention");
		phone.click("btn_ill", 1);
		phone.click("btn_ill", 3);
		tap("uinfo_attention_sure");
		assertEquals("请至少选择一种关注疾病", toast());
		tap("rl_uinfo_attention");
		// Only index 0 is clicked this time, and the saved list then holds three diseases.
		phone.click("btn_ill", 0);
		tap("uinfo_attention_sure");
		assertEquals("1型糖尿病 2型糖尿病 高血压 ", text("uinfo_attention"));
		assertEquals("[\"1\",\"2\",\"4\"]", server.user("10001").getJSONArray("ill").toJSONString());
	}

	@Test
	public void qrPopupAboutAndPrivacy() {
		tap("main_tab_me");
		tap("ll_qrcode");
		android.graphics.drawable.Drawable qr = ((android.widget.ImageView) phone.find("qrcode", -1)).getDrawable();
		// A PicassoDrawable shows that the QR image was set through Picasso rather than directly.
		assertEquals("PicassoDrawable", qr.getClass().getSimpleName());
		phone.back();
		tap("minfo_rlay_set");
		tap("set_about");
		assertTrue(text("about_content").startsWith("依聊是糖友的记录与交流工具"));
		phone.back();
		tap("set_privacy");
		assertEquals("PrivacyActivity", front());
	}
}

/*
 * Covers the dynamics feed of the main screen and the screens it opens: the detail, own and
 * friends' pages, the cover change, publishing, and the local queue that holds dynamics until they
 * can be posted. Most tests seed the ApiServer, sign in as uid 10001 and wait for MainActivity,
 * then tap views by id and an optional row index and settle before checking the server's dynamics,
 * users and uploads. Picked pictures reach PublishActivity by a CHOOSE_PHOTO broadcast and sit in
 * its static list, which tests clear; DynaUpDao queues dynamics and UpDynaServices sends them.
 */
package com.renratix.yiliao.ui.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.commbasepro.Constant;
import com.renratix.yiliao.commbasepro.model.ImageItem;
import com.renratix.yiliao.db.DynaUpDao;
import com.renratix.yiliao.domain.DynaComment;
import com.renratix.yiliao.domain.DynamicObj;
import com.renratix.yiliao.domain.UserInfo;
import com.renratix.yiliao.services.UpDynaServices;
import com.renratix.yiliao.start.Phone;
import com.renratix.yiliao.start.StartRunner;
import com.renratix.yiliao.ui.DynamicFragment;
import com.renratix.yiliao.ui.dynamic.publish.PublishActivity;
import com.renratix.yiliao.utils.DynaLocalQuery;
import com.renratix.yiliao.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import apiserver.ApiServer;

/** The dynamics feed, signed in as 李明 (10001), from MainActivity with the API stand-in. */
@RunWith(StartRunner.class)
public class DynamicTest {
	private final ApiServer server = ApiServer.start();
	private final Phone phone = new Phone();

	@Before
	public void setUp() {
		server.reset();
		// Preferences are cleared so a profile or cover stored by an earlier test is not read at
		// launch.
		PreferenceManager.getInstance().clearAll();
	}

	private void signIn() {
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
		// Fails the test when the main screen is still not up after four tries.
		assertEquals("MainActivity", front());
	}

	private String front() {
		return phone.activity().getClass().getSimpleName();
	}

	/**
	 * row picks the list row holding the view; -1 is passed for views outside rows.
	 */
	private void tap(String id, int row) {
		phone.click(id, row);
		phone.settle(5000);
	}

	private String toast() {
		return Phone.toastText(ShadowToast.getLatestToast());
	}

	private String text(String id, int row) {
		return ((TextView) phone.find(id, row)).getText().toString();
	}

	private DynamicFragment feed() {
		// The feed is taken as the first fragment of the main activity.
		return (DynamicFragment) ((FragmentActivity) phone.activity()).getSupportFragmentManager().getFragments().get(0);
	}

	private JSONObject dyna(String id) {
		for (JSONObject d : server.dynamics()) if (d.getString("id").equals(id)) return d;
		return null;
	}

	private JSONObject addDyna(String uid, String type, String content, JSONArray photo) {
		// The true flag keeps keys in insertion order; ids are 500 plus the current size, so each
		// added dynamic gets a new id as long as none is removed.
		JSONObject d = new JSONObject(true);
		d.put("id", String.valueOf(500 + server.dynamics().size()));
		d.put("uid", uid);
		d.put("type", type);
		d.put("content", content);
		// The current time makes it newer than the seeded dynamics, so it heads the feed.
		d.put("time", System.currentTimeMillis());
		d.put("photo", photo);
		d.put("praise", new JSONArray());
		d.put("comment", new JSONArray());
		server.dynamics().add(d);
		return d;
	}

	@Test
	public void feedShowsPageOneOnceThenLoadsMore() {
		// 8 added dynamics plus the 4 seeded make 12.
		for (int i = 0; i < 8; i++) addDyna("10002", "1", "第" + i + "条", new JSONArray());
		signIn();
		ListView list = (ListView) phone.find("dynamic_lisv", -1);
		assertEquals(1, list.getFooterViewsCount());
		assertEquals("李明", text("dynamic_header_nickname", -1));
		// Header, a first page of 10, and the footer.
		assertEquals(1 + 10 + 1, list.getCount());
		// onLoadingMore is called directly on the fragment in place of a scroll.
		feed().onLoadingMore();
		phone.settle(5000);
		// The second page adds the remaining 2; position 12 is the last row, the oldest seeded
		// dynamic with id 1.
		assertEquals(1 + 12 + 1, list.getCount());
		assertEquals("1", ((DynamicObj) list.getItemAtPosition(12)).getId());
		feed().onLoadingMore();
		phone.settle(5000);
		// A third load finds nothing and says so with a toast.
		assertEquals("没有数据了", toast());
	}

	@Test
	public void rowsOpenPicturesLinksAndNotices() {
		// A picture dynamic of type "2", then a link dynamic of type "3" whose content is the link
		// JSON.
		addDyna("10002", "2", "", JSONArray.parseArray("[\"http://static.medapp.example/upload/a.jpg\"]"));
		addDyna("10004", "3", "{\"url\":\"http://www.medapp.example/news/1.html\",\"title\":\"糖尿病饮食指南\",\"ico\":\"http://www.medapp.example/favicon.ico\",\"content\":\"\"}", new JSONArray());
		// A notice queued in YiLiaoHelper before launch shows in the feed header as one new
		// message and is removed once opened.
		YiLiaoHelper.getInstance().addDynamicToastList("{\"headimg\":\"\",\"dynamic_id\":\"3\",\"uid\":\"10004\"}");
		signIn();
		assertEquals("1 条新消息", text("dynamic_header_notifyout", 1));
		tap("dynamic_header_notify_blout", 1);
		assertEquals("DynaSignleRevActivity", front());
		assertEquals("提醒：运动前后都要测一次血糖，避免低血糖。", text("dynasigld_content", -1));
		phone.back();
		phone.settle(2000);
		assertEquals("糖尿病饮食指南", text("dyna_item_title", 1));
		tap("dyna_item_url", 1);
		assertEquals("WebViewActivity", front());
		assertEquals("http://www.medapp.example/news/1.html", Shadows.shadowOf((android.webkit.WebView) phone.find("web_view", -1)).getLastLoadedUrl());
		phone.back();
		phone.settle(2000);
		// The first picture of the picture row opens the preview.
		phone.item("dyna_item_pngs", 0, false);
		phone.settle(2000);
		assertEquals("PrevewPhoto", front());
		assertTrue(YiLiaoHelper.getInstance().getDynamicToastList().isEmpty());
	}

	@Test
	public void likeUnlikeCommentAndDeleteComment() {
		signIn();
		tap("dyna_item_menu", 2); // 陈医生's dynamic 3, which 李明 has liked
		// A dynamic already liked shows 已赞; tapping it removes 10001 from the praise list while
		// the other liker stays named on the row.
		assertEquals("已赞", text("dyna_item_queryzan", -1));
		tap("dyna_item_queryzan", -1);
		assertFalse(dyna("3").getJSONArray("praise").contains("10001"));
		assertEquals("王芳", text("dyna_item_zan", 2));
		// A second toggle adds the like back.
		tap("dyna_item_menu", 2);
		tap("dyna_item_queryzan", -1);
		assertTrue(dyna("3").getJSONArray("praise").contains("10001"));

		tap("dyna_item_menu", 2);
		// The comment entry opens the editor; after sending, the server holds the comment and the
		// feed row's review list shows it.
		tap("dyna_item_queryrev", -1);
		phone.type("dynasigld_edit", "多喝水");
		tap("dynasigld_send", -1);
		JSONObject cm = dyna("3").getJSONArray("comment").getJSONObject(0);
		assertEquals("多喝水", cm.getString("content"));
		assertEquals(1, ((ListView) phone.find("dyna_item_review", 2)).getAdapter().getCount());

		// Tapping the content opens the detail screen of the same dynamic.
		tap("dyna_item_content", 2);
		assertEquals("DynaSignleRevActivity", front());
		phone.item("dynasigld_review", 0, false); // someone else's comment would start a reply; this one is 李明's
		phone.settle(2000);
		// Confirming deletes the own comment on the server.
		tap("set_dialog_clearcache_sure", -1);
		assertTrue(dyna("3").getJSONArray("comment").isEmpty());
		phone.type("dynasigld_edit", "谢谢");
		tap("dynasigld_send", -1);
		assertEquals("评论成功", toast());
		assertEquals("谢谢", dyna("3").getJSONArray("comment").getJSONObject(0).getString("content"));
	}

	@Test
	public void likeAndCommentStayAfterLeavingTheFeed() {
		signIn();
		tap("dyna_item_menu", 1); // 李明's dynamic 5, liked by no one
		tap("dyna_item_queryzan", -1);
		tap("dyna_item_menu", 1);
		tap("dyna_item_queryrev", -1);
		phone.type("dynasigld_edit", "加油");
		tap("dynasigld_send", -1);
		// Going to the own page and back must keep the like and the comment on row 1.
		tap("dynamic_header_head", -1);
		phone.back();
		phone.settle(2000);
		assertEquals("李明", text("dyna_item_zan", 1));
		assertEquals(1, ((ListView) phone.find("dyna_item_review", 1)).getAdapter().getCount());
	}

	@Test
	public void detailDeletesOwnDynamic() {
		signIn();
		tap("dyna_item_content", 1); // 李明's dynamic 5
		assertEquals("DynaSignleRevActivity", front());
		assertEquals("李明", text("dynasigld_name", -1));
		// The delete, after a confirm, removes dynamic 5 on the server and returns to the main
		// screen.
		tap("dynasigld_delete", -1);
		tap("set_dialog_clearcache_sure", -1);
		assertEquals("删除成功", toast());
		assertEquals(null, dyna("5"));
		assertEquals("MainActivity", front());
	}

	@Test
	public void myDynamicsAndAFriendsDynamics() {
		signIn();
		// The header photo opens MyDynaActivity for 10001; there the same id opens the picture
		// full size.
		tap("dynamic_header_head", -1);
		assertEquals("MyDynaActivity", front());
		assertEquals("我的动态", text("mydyna_title", -1));
		assertEquals("晚饭后散步四十分钟", text("dynasigl_item_texv", 1));
		tap("dynamic_header_head", -1);
		assertEquals("EaseShowBigImageActivity", front());
		phone.back();
		phone.back();
		phone.settle(2000);
		// Row 2's head opens that author's dynamics, titled with the author's name.
		tap("dyna_item_head", 2);
		assertEquals("MyDynaActivity", front());
		assertEquals("陈医生", text("mydyna_title", -1));
		assertEquals("提醒：运动前后都要测一次血糖，避免低血糖。", text("dynasigl_item_texv", 1));
	}

	/** A shared link without an icon, and a reply by a friend 李明 gave a remark, in the feed. */
	@Test
	public void linkWithoutIconAndReplierRemark() {
		// A remark for 10002 is stored in 10001's friend list; the comment below must show it in
		// place of the nickname.
		server.friends("10001").put("10002", "芳芳");
		JSONObject d = addDyna("10001", "3", "{\"url\":\"http://www.medapp.example/news/1.html\",\"title\":\"糖尿病饮食指南\",\"ico\":\"\",\"content\":\"\"}", new JSONArray());
		d.getJSONArray("comment").add(JSON.parseObject("{\"id\":\"90\",\"uid\":\"10002\",\"r_uid\":\"10004\",\"content\":\"谢谢\",\"time\":" + System.currentTimeMillis() + "}"));
		signIn();
		assertEquals("糖尿病饮食指南", text("dyna_item_title", 1));
		// The reply line is the remark, 回复, the replied user's name, a colon and the text.
		assertEquals("芳芳回复陈医生:谢谢", text("item_dyna_review_content", 0));
	}

	@Test
	public void changeCover() throws Exception {
		signIn();
		// The cover tap opens a choice whose tv item leads to the cover screen.
		tap("dynamic_header_bgimg", -1);
		tap("tv", -1);
		assertEquals("DynaSetBackActivity", front());
		phone.photo(picture().getPath());
		tap("setback_choose", -1);
		tap("setback_save", -1);
		assertEquals("封面设置成功", toast());
		// The new cover URL is saved on the server user, comes from an upload of type "2", and is
		// written back to the stored profile.
		String url = server.user("10001").getString("background_img");
		assertTrue(url.startsWith("http://static.medapp.example/upload/"));
		assertEquals("2", server.uploads().get(0).getString("type"));
		assertEquals(url, PreferenceManager.getInstance().getSharedKeyUinfo().getBackground_img());
		assertEquals("MainActivity", front());
	}

	private File picture() throws Exception {
		File f = File.createTempFile("cover", ".png");
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	@Test
	public void publishTextPictureAndLink() throws Exception {
		signIn();
		tap("dyna_add", -1);
		tap("dyna_add_method_d", -1);
		assertEquals("PublishActivity", front());
		// An empty commit is refused with a toast.
		tap("dynaaddw_commit", -1);
		assertEquals("请输入信息", toast());
		phone.type("dynaaddw_write", "今天午餐吃了杂粮饭");
		// A text dynamic goes straight to the server, leaving the local queue empty.
		tap("dynaaddw_commit", -1);
		assertEquals("MainActivity", front());
		JSONObject text = server.dynamics().get(server.dynamics().size() - 1);
		assertEquals("今天午餐吃了杂粮饭", text.getString("content"));
		assertTrue(DynaUpDao.getInstance().getDynaList().isEmpty());

		tap("dyna_add", -1);
		tap("dyna_add_method_d", -1);
		phone.photo(picture().getPath());
		// rl_take_photo attaches the file prepared by phone.photo; a dynamic with a picture is
		// stored as type "2" with the upload's URL.
		tap("rl_take_photo", -1);
		tap("dynaaddw_commit", -1);
		JSONObject pic = server.dynamics().get(server.dynamics().size() - 1);
		assertEquals("2", pic.getString("type"));
		assertEquals(server.uploads().get(0).getString("url"), pic.getJSONArray("photo").getString(0));

		tap("dyna_add", -1);
		tap("dyna_add_method_d", -1);
		phone.type("dynaaddw_write", "http://www.medapp.example/news/9.html"); // a page the server does not have
		tap("dynaaddw_commit", -1);
		// The title fetch fails, so nothing is posted and the screen stays open for another try.
		assertEquals("网络连接失败，请稍后重试", toast());
		assertEquals("PublishActivity", front());
		// The leading space is trimmed: the stored link has no space and carries the page's title.
		phone.type("dynaaddw_write", " http://www.medapp.example/news/1.html");
		tap("dynaaddw_commit", -1);
		assertEquals("发布成功", toast());
		JSONObject link = JSON.parseObject(server.dynamics().get(server.dynamics().size() - 1).getString("content"));
		assertEquals("http://www.medapp.example/news/1.html", link.getString("url"));
		assertEquals("糖尿病饮食指南", link.getString("title"));
	}

	/** A picked picture gone from the phone before its upload is left out; the rest is posted. */
	@Test
	public void publishPicturesWhenOneIsGone() throws Exception {
		signIn();
		tap("dyna_add", -1);
		tap("dyna_add_method_d", -1);
		ArrayList<ImageItem> two = new ArrayList<ImageItem>();
		// The first path points to no file, the second to a real temp picture.
		for (String path : new String[]{"/sdcard/DCIM/Camera/gone.jpg", picture().getPath()}) {
			ImageItem item = new ImageItem();
			item.imageId = path;
			item.sourcePath = path;
			two.add(item);
		}
		// The picker result arrives as the CHOOSE_PHOTO broadcast carrying both items.
		phone.activity().sendBroadcast(new Intent(Constant.CHOOSE_PHOTO).putExtra("image_list", two));
		phone.settle(2000);
		phone.type("dynaaddw_write", "早餐后两小时");
		tap("dynaaddw_commit", -1);
		JSONObject pic = server.dynamics().get(server.dynamics().size() - 1);
		assertEquals("早餐后两小时", pic.getString("content"));
		assertEquals(server.uploads().get(0).getString("url"), pic.getJSONArray("photo").getString(0));
		// Only the existing picture is uploaded and listed.
		assertEquals(1, pic.getJSONArray("photo").size());
		assertTrue(DynaUpDao.getInstance().getDynaList().isEmpty());
	}

	/** A rotation recreates the publish screen; the picked picture stays in its grid. */
	@Test
	public void publishKeepsPicturesOnRotation() throws Exception {
		// Built directly with Robolectric and no sign-in, since only the screen's own state is
		// checked.
		ActivityController<PublishActivity> publish = Robolectric.buildActivity(PublishActivity.class).setup();
		ImageItem item = new ImageItem();
		item.sourcePath = picture().getPath();
		ArrayList<ImageItem> one = new ArrayList<ImageItem>();
		one.add(item);
		publish.get().sendBroadcast(new Intent(Constant.CHOOSE_PHOTO).putExtra("image_list", one));
		phone.settle(2000);
		Configuration turned = new Configuration(publish.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// configurationChange with a new orientation recreates the activity; the grid is read from
		// the new instance.
		publish.configurationChange(turned);
		GridView grid = (GridView) publish.get().findViewById(R.id.gridview);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(item.sourcePath, ((ImageItem) grid.getAdapter().getItem(0)).sourcePath);
		PublishActivity.mDataList.clear(); // the list is static: the next tests start without this picture
	}

	@Test
	public void publishRefusesTenPicturesAndOffline() {
		signIn();
		tap("dyna_add", -1);
		tap("dyna_add_method_d", -1);
		ArrayList<ImageItem> ten = new ArrayList<ImageItem>();
		for (int i = 0; i < 10; i++) {
			ImageItem item = new ImageItem();
			// Ten items with paths that need not exist; the count check comes before any upload.
			item.imageId = "" + i;
			item.sourcePath = "/sdcard/DCIM/Camera/" + i + ".jpg";
			ten.add(item);
		}
		phone.activity().sendBroadcast(new Intent(Constant.CHOOSE_PHOTO).putExtra("image_list", ten));
		phone.settle(2000);
		tap("dynaaddw_commit", -1);
		// After the 9-picture refusal the static list is cleared so the next commit is a plain
		// link.
		assertEquals("最多只能上传9张图片", toast());
		com.renratix.yiliao.ui.dynamic.publish.PublishActivity.mDataList.clear();
		// With no active network the link commit is refused and the screen stays.
		Shadows.shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		phone.type("dynaaddw_write", "http://www.medapp.example/news/1.html");
		tap("dynaaddw_commit", -1);
		assertEquals("请检查网络", toast());
		assertEquals("PublishActivity", front());
	}

	/** Offline, a queued text and then a picture dynamic wait for the network and are posted once it is back. */
	@Test
	public void queuedDynamicsWaitForTheNetwork() throws Exception {
		YiLiaoHelper.getInstance().setCurrentUserName("10001");
		phone.settle(2000); // the PublishDynaService the app starts finds nothing queued and stops
		ConnectivityManager cm = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		ShadowConnectivityManager net = Shadows.shadowOf(cm);
		// The loop runs once for a text dynamic and once for one with a picture.
		for (String photo : new String[]{null, picture().getPath()}) {
			DynamicObj d = new DynamicObj();
			d.setUid("10001");
			d.setType(photo == null ? "1" : "2");
			d.setContent("离线时写的");
			d.setPhoto(photo == null ? null : new ArrayList<String>(Collections.singletonList(photo)));
			// saveDyna queues the dynamic locally; the service is then created while offline.
			DynaUpDao.getInstance().saveDyna(d);
			int before = server.dynamics().size();
			net.setActiveNetworkInfo(null);
			Robolectric.buildService(UpDynaServices.class).create(); // no StackOverflowError
			// Restoring the network lets the service's retry post the queued dynamic.
			net.setActiveNetworkInfo(on);
			for (int i = 0; i < 4 && !DynaUpDao.getInstance().getDynaList().isEmpty(); i++) phone.settle(5000); // the retry waits a few seconds
			assertTrue(DynaUpDao.getInstance().getDynaList().isEmpty());
			// Exactly one dynamic reaches the server, with one photo only in the picture case.
			assertEquals(before + 1, server.dynamics().size());
			JSONObject posted = server.dynamics().get(before);
			assertEquals("离线时写的", posted.getString("content"));
			assertEquals(photo == null ? 0 : 1, posted.getJSONArray("photo").size());
		}
	}

	/** The queue: pending dynamics get "#" ids, newest first in the feed, and leave by id. */
	@Test
	public void publishQueueAndLocalPraiseAndComments() {
		signIn();
		// The nickname is stored here because addPraise below builds the liker from the stored
		// profile.
		PreferenceManager.getInstance().setSharedKeyUinfo("{\"uid\":\"10001\",\"nickname\":\"李明\"}");
		DynaUpDao dao = DynaUpDao.getInstance();
		for (String c : new String[]{"一", "二"}) {
			DynamicObj d = new DynamicObj();
			d.setUid("10001");
			d.setType("1");
			d.setContent(c);
			dao.saveDyna(d);
		}
		List<DynamicObj> queued = dao.getDynaList();
		assertEquals(2, queued.size());
		// Queued dynamics get ids starting with #; getDyna and delSiglRev take the id without it.
		assertTrue(queued.get(0).getId().startsWith("#") && queued.get(1).getId().startsWith("#"));
		assertEquals("一", JSON.parseObject(dao.getDyna(queued.get(0).getId().replace("#", "")), DynamicObj.class).getContent());
		// Deleting the first queued dynamic leaves the second at the head.
		dao.delSiglRev(queued.get(0).getId().replace("#", ""));
		assertEquals("二", dao.getDynaList().get(0).getContent());

		// A null praise parses to empty praise and comment lists, not null.
		DynamicObj parsed = JSON.parseObject("{\"id\":\"9\",\"praise\":null}", DynamicObj.class);
		assertTrue(parsed.getPraise().isEmpty() && parsed.getComment().isEmpty());
		// addPraise adds the current user with the stored nickname, and delPraise removes by uid.
		List<UserInfo> praise = DynaLocalQuery.addPraise(parsed.getPraise(), "10001");
		assertEquals("李明", praise.get(0).getNickname());
		assertTrue(DynaLocalQuery.delPraise(praise, "10001").isEmpty());
		List<DynaComment> comments = JSON.parseArray("[{\"id\":\"1\"},{\"id\":\"2\"}]", DynaComment.class);
		// delRev drops the comment with id 1 from dynamic 9's list, leaving id 2.
		assertEquals("2", DynaLocalQuery.delRev(comments, "1", "9").get(0).getId());
	}
}

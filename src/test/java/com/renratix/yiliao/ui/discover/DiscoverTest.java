/*
 * Exercises the discover hub of the app end to end. Each test gets a reset ApiServer and cleared
 * preferences, signs in as uid 10001, launches the app and opens the discover tab before its own
 * steps run. Steps go through Phone, which clicks or types into views found by their id name and
 * then settles the main looper for a given number of milliseconds, so every action is followed by
 * a settle before its effect is checked. Results are read from the activity in front, the latest
 * toast, and the server's tables and user records, which tests also seed or edit directly to set
 * up a case.
 */
package com.renratix.yiliao.ui.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renratix.yiliao.db.AmoyUpDao;
import com.renratix.yiliao.domain.AmoyNewObj;
import com.renratix.yiliao.ui.userinfo.MyCollectionActivity;

import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.start.Phone;
import com.renratix.yiliao.start.StartRunner;
import com.renratix.yiliao.utils.PreferenceAmoyManager;
import com.renratix.yiliao.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import apiserver.ApiServer;

/** The discover area, from the main screen's discover tab, with the API stand-in. */
@RunWith(StartRunner.class)
public class DiscoverTest {
	/**
	 * A new server handle per test instance; setUp resets it before each test, so seeded tables
	 * and gold balances start the same every time.
	 */
	private final ApiServer server = ApiServer.start();
	private final Phone phone = new Phone();

	@Before
	public void setUp() {
		server.reset();
		// Preferences are cleared before the user and profile are stored, and both happen before
		// launch so the app starts already signed in as uid 10001.
		PreferenceManager.getInstance().clearAll();
		YiLiaoHelper.getInstance().setCurrentUserName("10001");
		PreferenceManager.getInstance().setSharedKeyUinfo("{\"uid\":\"10001\",\"nickname\":\"李明\"}");
		phone.launch();
		// The longest wait in the file: it covers the splash screen and the first loads of the
		// main screen.
		phone.settle(20000);
		// -1 is passed for views that are not picked out by a list row.
		phone.click("main_tab_discover", -1);
		phone.settle(6000);
	}

	private String front() {
		return phone.activity().getClass().getSimpleName();
	}

	private String toast() {
		// Returns the most recent toast, which can be one left over from an earlier step, so each
		// toast assertion directly follows the action expected to show a new one.
		return Phone.toastText(ShadowToast.getLatestToast());
	}

	private void tap(String id) {
		phone.click(id, -1);
		// Five seconds covers the screen change or request the click starts; row() below waits the
		// same.
		phone.settle(5000);
	}

	private void row(String list, int n) {
		phone.item(list, n, false);
		phone.settle(5000);
	}

	private String text(String id, int row) {
		return ((TextView) phone.find(id, row)).getText().toString();
	}

	private int rows(String id) {
		ListView l = (ListView) phone.find(id, -1);
		// The adapter count includes the loading footer, so footers are taken off to leave only
		// posts, e.g. 3 on the new list after setUp; header views, if any, would still be counted.
		return l.getAdapter().getCount() - l.getFooterViewsCount();
	}

	/** Row n's post of that list (the pager keeps all five pages shown, so views are looked up by list). */
	private AmoyNewObj at(String list, int n) {
		// The item comes from the adapter, so it is the parsed post object rather than its row
		// view.
		return (AmoyNewObj) ((ListView) phone.find(list, -1)).getItemAtPosition(n);
	}

	private JSONObject post(String table, String id) {
		// Linear scan over the server table; null when no row has the id, which the delete tests
		// assert.
		for (JSONObject o : server.table(table)) if (o.getString("id").equals(id)) return o;
		return null;
	}

	/** Adds n experience posts of 王芳 to the stand-in, newest last (ids 200..). */
	private void addPosts(int n) {
		// With n = 12 the posts get ids 200 to 211 and contents 第0篇 to 第11篇; each takes the
		// current time, so they come ahead of the seeded posts on the new list.
		for (int i = 0; i < n; i++) {
			// Only id, content and time vary per post; the rest is a fixed shape with uid 10002 as
			// the author.
			JSONObject d = JSONObject.parseObject("{\"uid\":\"10002\",\"original\":\"1\",\"url\":\"\",\"photo\":[],\"tags\":[],\"number\":0,\"comments\":[],\"award\":[]}");
			d.put("id", String.valueOf(200 + i));
			d.put("content", "第" + i + "篇");
			d.put("time", System.currentTimeMillis());
			server.table("documents").add(d);
		}
	}

	/** As the list does at its bottom: the scroll listener sees the end, then an idle scroll state. */
	private void scrollToEnd(String id) {
		ListView l = (ListView) phone.find(id, -1);
		// Robolectric does not scroll a list by itself, so the private listener is pulled out by
		// reflection and fed the calls a real scroll would make.
		AbsListView.OnScrollListener s = ReflectionHelpers.getField(l, "mOnScrollListener");
		// The first call reports the top of the list with every child visible.
		s.onScroll(l, 0, l.getChildCount(), l.getCount());
		ReflectionHelpers.setField(l, "mLastPositionDistanceGuess", 0);
		// The second call places the first visible item at the last position, so the idle state
		// change that follows happens at the end of the list, which is when a next page is
		// expected.
		s.onScroll(l, l.getCount() - 1, 1, l.getCount());
		s.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The settle lets the page request finish and the rows get added.
		phone.settle(5000);
	}

	/** A pull to refresh. */
	private void refresh(String id) {
		// The refresh listener is read from the layout's private field and called directly, as a
		// pull gesture would.
		SwipeRefreshLayout sw = (SwipeRefreshLayout) phone.find(id, -1);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(sw, "mListener")).onRefresh();
		phone.settle(5000);
	}

	private File picture() throws Exception {
		File f = File.createTempFile("pic", ".png");
		// An 8 by 8 PNG written to a temp file gives the photo flow, fed through phone.photo, a
		// real readable image.
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	@Test
	public void hubListsNewestPostsAndKeepsAmountsAndTags() {
		// After setUp the hub is in front with the three seeded posts, and loading it has cached
		// the tip amounts and the post tags in PreferenceAmoyManager.
		assertEquals("AmoyExperienceActivity", front());
		ListView list = (ListView) phone.activity().findViewById(com.renratix.yiliao.R.id.amoy_new_lisv);
		assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertTrue(PreferenceAmoyManager.getInstance().getAMOY_OFFWARD_MONEY().contains("\"5\""));
		assertTrue(PreferenceAmoyManager.getInstance().getSharedKeyAmoyTags().contains("饮食"));
	}

	@Test
	public void tipNeedsAnAmountThenMovesGoldToTheAuthor() {
		phone.item("amoy_new_lisv", 0, false);
		phone.settle(5000);
		assertEquals("AmoyNewSiglActivity", front());
		phone.click("amoy_expersigl_offerareward", -1);
		phone.settle(1000);
		// Confirming before an amount is picked is refused with a toast.
		phone.click("amoy_alert_showoffw_sure", -1);
		assertEquals("请选择打赏金币", toast());
		// The fourth amount is picked: the author 10003 goes from its seeded 50 gold to 70 and the
		// reader 10001 from 300 to 280, so 20 moves from one balance to the other.
		phone.item("amoy_alert_showoffw_mgridv", 3, false);
		phone.click("amoy_alert_showoffw_sure", -1);
		phone.settle(5000);
		assertEquals("打赏成功", toast());
		assertEquals(280, server.user("10001").getIntValue("gold"));
		assertEquals(70, server.user("10003").getIntValue("gold"));
	}
	@Test
	public void plusMenuWritesOrScans() {
		tap("amoy_exper_add");
		tap("amoy_addexpert_toweb");
		assertEquals("CaptureActivity", front());
		assertEquals(1, phone.activity().getIntent().getIntExtra("comeFrom", 0));
		// Back returns to the hub so the plus menu can be opened again for its second entry.
		phone.back();
		phone.settle(2000);
		tap("amoy_exper_add");
		tap("amoy_addexpert_offward");
		assertEquals("AmoyWriteOfferwardActivity", front());
	}

	@Test
	public void hotRewardAndMineTabs() {
		tap("amoy_exper_h");
		assertEquals("51", at("amoy_hot_lisv", 0).getId()); // most read
		tap("amoy_exper_o");
		// The reward tab holds the two seeded questions: question 61 of 10001 at row 0 and
		// question 60 of 10002 at row 1, which later tests rely on.
		assertEquals(2, rows("amoy_offward_lisv"));
		assertEquals("1", at("amoy_offward_lisv", 0).getType());
		tap("amoy_exper_m");
		// Mine holds one entry for 10001, and it opens as a question, not as an experience post.
		assertEquals(1, rows("amoy_mine_lisv"));
		row("amoy_mine_lisv", 0);
		assertEquals("AmoyOffwardSiglActivity", front());
	}

	@Test
	public void loadingRowTapOpensNothing() {
		row("amoy_new_lisv", rows("amoy_new_lisv")); // the footer row below the posts
		tap("amoy_exper_h");
		// The footer of the hot list is tapped the same way; neither tap may leave the hub.
		row("amoy_hot_lisv", rows("amoy_hot_lisv"));
		assertEquals("AmoyExperienceActivity", front());
	}

	@Test
	public void hubBackOnMineAfterAQuestionCountsMine() {
		tap("amoy_exper_add");
		tap("amoy_addexpert_offward");
		phone.type("amoy_writeoffward_write", "睡前血糖多少需要加餐？");
		tap("amoy_writeoffward_moneychose");
		tap("amoy_writeoffmoney_50");
		// Statistics recorded while writing the question are cleared so only events sent on the
		// return to the hub are checked.
		server.statistics().clear();
		tap("amoy_writeoffward_pub");
		assertEquals("AmoyExperienceActivity", front());
		String open = null;
		for (JSONObject e : server.statistics()) {
			if (e.getIntValue("source") < 9 || e.getIntValue("source") > 13) continue; // the five tabs
			assertFalse(e.getString("uuid").isEmpty());
			// Type "1" marks a tab being opened; the loop keeps the source of the last such event,
			// while every tab event must carry a non-empty uuid.
			if ("1".equals(e.getString("type"))) open = e.getString("source");
		}
		assertEquals("12", open); // 我的
	}

	@Test
	public void questionReadsAreCounted() {
		tap("amoy_exper_o");
		// Each open of the question counts one read; back returns to the list between the two
		// opens.
		for (int i = 0; i < 2; i++) {
			row("amoy_offward_lisv", 1); // 王芳's question
			phone.back();
			phone.settle(2000);
		}
		// The rows do not change by themselves, so a refresh refetches the list; 2 equals the two
		// opens, so the seeded count starts at 0.
		refresh("amoy_offward_swipe_layout");
		assertEquals("2", at("amoy_offward_lisv", 1).getNumber());
	}

	@Test
	public void filterByChildTag() {
		tap("amoy_exper_f");
		assertEquals(1, rows("amoy_fliter_lisv")); // 饮食 → 主食 (11): 王芳's post
		((ViewGroup) phone.find("view_wordwrap", -1)).getChildAt(1).performClick(); // 运动 → 散步 (21)
		phone.settle(5000);
		assertEquals(2, rows("amoy_fliter_lisv"));
		((ViewGroup) phone.find("view_wordwrap1", -1)).getChildAt(1).performClick(); // 瑜伽 (22)
		phone.settle(5000);
		// A child tag with no posts leaves the list empty rather than keeping the earlier results.
		assertEquals(0, rows("amoy_fliter_lisv"));
	}

	@Test
	public void searchWithSuggestionsOpensThePost() {
		tap("amoy_exper_search");
		// Searching with an empty query leaves the result list empty.
		tap("btn_search");
		assertEquals(0, ((ListView) phone.find("lv_result", -1)).getCount());
		phone.type("edt_query", "血糖");
		// The settle lets the suggestion request finish; suggestions are matched against post
		// text.
		phone.settle(5000);
		assertEquals("运动前后测血糖，随身带糖果防止低血糖。", text("item_amoy_search_assn_text", 0));
		// Picking the suggestion runs the search, then the first result opens the post.
		row("lv_assn", 0);
		row("lv_result", 0);
		assertEquals("AmoyNewSiglActivity", front());
		assertEquals("1", phone.activity().getIntent().getStringExtra("dtype"));
		assertEquals("陈医生", text("amoy_expersigl_author", -1));
	}

	@Test
	public void readPostCommentWithPictureCollectCopyReport() throws Exception {
		// Row 0 of the new list is post 52, the newest seeded post, which the server checks below
		// read.
		row("amoy_new_lisv", 0);
		assertEquals("Zhang Wei", text("amoy_expersigl_author", -1));
		tap("amoy_expersigl_add");
		// The add button opens the picture choice, phone.photo supplies the file and take_photo
		// attaches it, in that order.
		phone.photo(picture().getPath());
		tap("amoy_expersigl_take_photo");
		phone.type("amoy_expersigl_rev", "我也是这样做的");
		tap("amoy_expersigl_send");
		assertEquals("评论成功", toast());
		// The comment is read from the server's post 52; its file list must hold the URL the
		// upload returned, so the picture went up before the comment was sent.
		JSONObject c = post("documents", "52").getJSONArray("comments").getJSONObject(0);
		assertEquals(server.uploads().get(0).getString("url"), c.getJSONArray("file").getString(0));
		assertEquals("我也是这样做的", text("item_amoy_review_content", 0));
		// Each menu action closes the menu, so it is reopened before the next one.
		tap("amoy_expersigl_more");
		tap("amoy_sigl_more_collect");
		assertEquals("收藏成功", toast());
		tap("amoy_expersigl_more");
		tap("amoy_sigl_more_copyurl");
		android.content.ClipboardManager cm = (android.content.ClipboardManager) phone.app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		// The copied address must end with the post's own page path.
		assertTrue(cm.getText().toString().endsWith("/document/52.html"));
		tap("amoy_expersigl_more");
		tap("amoy_sigl_more_jubao");
		// On someone else's post the report item opens ReportActivity with type "3" and the post
		// id; on an own post the same item deletes, as later tests show.
		assertEquals("ReportActivity", front());
		assertEquals("3", phone.activity().getIntent().getStringExtra("type"));
		assertEquals("52", phone.activity().getIntent().getStringExtra("id"));
	}

	@Test
	public void commentsPageAtTheBottom() {
		JSONArray cs = post("documents", "52").getJSONArray("comments");
		// Twelve comments with ids 300 to 311 are added to post 52 before it is opened; the counts
		// below show it had none seeded.
		for (int i = 0; i < 12; i++) cs.add(JSONObject.parseObject("{\"id\":\"" + (300 + i) + "\",\"user\":{\"uid\":\"10002\",\"nickname\":\"王芳\",\"photo\":\"\"},\"addtime\":\"12-01\",\"content\":\"评" + i + "\",\"file\":[]}"));
		row("amoy_new_lisv", 0);
		// The detail loads a first page of 10; one adapter row that is not a comment is taken off.
		assertEquals(10, ((ListView) phone.find("amoy_expersigl_rev_lisv", -1)).getAdapter().getCount() - 1);
		android.widget.ScrollView sv = (android.widget.ScrollView) phone.find("amoy_expersigl_scroll", -1);
		// The largest scroll offset is the content height less the view height, which puts the
		// view at its bottom.
		sv.scrollTo(0, sv.getChildAt(0).getMeasuredHeight() - sv.getHeight());
		// A move event makes the scroll view's touch handling notice the bottom and load the next
		// page, which holds the remaining 2.
		sv.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 0, 0, 0));
		phone.settle(5000);
		assertEquals(12, ((ListView) phone.find("amoy_expersigl_rev_lisv", -1)).getAdapter().getCount() - 1);
	}

	@Test
	public void answerAdoptOnceAndDeleteOwnQuestion() throws Exception {
		tap("amoy_exper_o");
		row("amoy_offward_lisv", 1); // 王芳's question
		// Sending an empty answer is refused with a toast.
		tap("amoy_expersigl_send");
		assertEquals("回复内容不能为空", toast());
		phone.type("amoy_expersigl_rev", "晚餐少吃主食");
		tap("amoy_expersigl_send");
		assertEquals("回复成功", toast());
		// The server keeps answers under "replay" on the question.
		assertEquals("晚餐少吃主食", post("questions", "60").getJSONArray("replay").getJSONObject(0).getString("content"));
		phone.back();
		phone.settle(2000);
		row("amoy_offward_lisv", 0); // his own, answered by 陈医生
		// Opening the answer shows its adopt button; the confirm in the dialog pays the answerer
		// 10004 and records answer 62 as adopted on question 61.
		row("amoy_expersigloff_rev_lisv", 0);
		tap("item_amoy_offward_review_ansok");
		tap("set_dialog_clearcache_sure");
		assertEquals("采纳成功", toast());
		assertEquals(830, server.user("10004").getIntValue("gold"));
		assertEquals("62", post("questions", "61").getString("adopted"));
		// On an own question the last menu item deletes after a confirm and returns to the hub.
		tap("amoy_expersigloff_more");
		tap("amoy_sigl_more_jubao");
		tap("set_dialog_clearcache_sure");
		assertEquals("删除成功", toast());
		assertEquals(null, post("questions", "61"));
		assertEquals("AmoyExperienceActivity", front());
	}

	@Test
	public void shareToFeedQQWeChatAndContacts() {
		// Row 2 of the new list is the oldest seeded post, 50.
		row("amoy_new_lisv", 2);
		tap("amoy_expersigl_more");
		tap("amoy_sigl_more_share");
		tap("amoy_sigl_share_yiliao");
		assertEquals("分享成功", toast());
		// Sharing to the app's feed adds a dynamic of type "5" whose content is JSON naming the
		// post, and records one share.
		JSONObject d = server.dynamics().get(server.dynamics().size() - 1);
		assertEquals("5", d.getString("type"));
		assertEquals("50", JSONObject.parseObject(d.getString("content")).getString("id"));
		assertEquals(1, server.table("shares").size());
		tap("amoy_expersigl_more");
		tap("amoy_sigl_more_share");
		tap("amoy_sigl_share_wx");
		// The WeChat path is checked only through the static flag the share helper sets.
		assertTrue(com.renratix.yiliao.utils.share.WxShare.shareGetMoney);
		tap("amoy_expersigl_more");
		tap("amoy_sigl_more_share");
		tap("amoy_sigl_share_yiliao_friend");
		assertEquals("ShareIMActivity", front());
		java.util.ArrayList<String> to = new java.util.ArrayList<String>();
		to.add("10002");
		// The contact picker's result arrives as a broadcast with one contact; back then brings up
		// the confirm dialog.
		phone.activity().sendBroadcast(new Intent(com.renratix.yiliao.Constant.CHOOSE_CONTACT).putExtra("chatType", 1).putStringArrayListExtra("contacts", to));
		phone.settle(2000);
		phone.back();
		phone.settle(2000);
		tap("set_dialog_clearcache_sure");
		assertEquals("已分享", toast());
		assertEquals(2, server.table("shares").size());
	}

	@Test
	public void writeExperienceIsQueuedPublishedAndShownUnderMine() throws Exception {
		tap("amoy_exper_add");
		tap("amoy_addexpert_loca");
		// Publishing with no text is refused with a toast.
		tap("amoy_writeexper_pub");
		assertEquals("请输入发布内容", toast());
		phone.type("amoy_writeexper_write", "每天记录三餐和血糖");
		phone.photo(picture().getPath());
		tap("amoy_writeexper_take_photo");
		tap("amoy_writeexper_pub");
		assertEquals("AmoyExperienceActivity", front());
		// After publishing the hub is in front and the upload service has already sent the post,
		// so the local queue is empty and the stored photo is the upload's URL.
		JSONObject d = server.table("documents").get(server.table("documents").size() - 1);
		assertEquals("每天记录三餐和血糖", d.getString("content"));
		assertEquals(server.uploads().get(0).getString("url"), d.getJSONArray("photo").getString(0));
		assertTrue(AmoyUpDao.getInstance().getAmoyList().isEmpty());
		refresh("amoy_mine_swipe_layout"); // Mine asked before the service posted; it reads no pending posts
		assertEquals("每天记录三餐和血糖", at("amoy_mine_lisv", 0).getContent());
		// The mine row opens the new post, whose menu deletes it after a confirm; the server then
		// has no document with its id.
		row("amoy_mine_lisv", 0);
		tap("amoy_expersigl_more");
		tap("amoy_sigl_more_jubao");
		tap("set_dialog_clearcache_sure");
		assertEquals("删除成功", toast());
		assertEquals(null, post("documents", d.getString("id")));
	}

	@Test
	public void writeQuestionTakesItsGold() {
		tap("amoy_exper_add");
		tap("amoy_addexpert_offward");
		phone.type("amoy_writeoffward_write", "睡前血糖多少需要加餐？");
		tap("amoy_writeoffward_moneychose");
		tap("amoy_writeoffmoney_50");
		tap("amoy_writeoffward_pub");
		JSONObject q = server.table("questions").get(server.table("questions").size() - 1);
		assertEquals("睡前血糖多少需要加餐？", q.getString("content"));
		assertEquals("50", q.getString("money"));
		assertEquals(250, server.user("10001").getIntValue("gold"));
	}

	@Test
	public void feedRowsAndCollectionsOpenTheDetails() {
		// A feed dynamic of type "6" is added whose JSON content names question 60, so its row
		// opens that question.
		server.dynamics().add(JSONObject.parseObject("{\"id\":\"900\",\"uid\":\"10002\",\"type\":\"6\",\"content\":\"{\\\"url\\\":\\\"u\\\",\\\"title\\\":\\\"问\\\",\\\"ico\\\":\\\"http://static.medapp.example/q.png\\\",\\\"id\\\":\\\"60\\\"}\",\"time\":" + System.currentTimeMillis() + ",\"photo\":[],\"praise\":[],\"comment\":[]}"));
		// Two backs leave the app and a new launch loads the feed with the added dynamic.
		phone.back();
		phone.back();
		phone.settle(1000);
		phone.launch();
		for (int i = 0; i < 4; i++) { // the splash screen waits on a thread; a busy machine takes longer
			phone.settle(5000);
			try {
				if ("MainActivity".equals(front())) break;
			} catch (Phone.StepError e) {
				// between the splash screen and the main screen
			}
		}
		tap("dyna_item_url");
		assertEquals("AmoyOffwardSiglActivity", front());
		assertEquals("空腹血糖总是偏高，晚上吃什么比较好？", text("amoy_expersigloff_content", -1));
		phone.back();
		phone.settle(1000);
		// Collections are opened directly by intent; row 1 there is a seeded collected post.
		phone.activity().startActivity(new Intent(phone.activity(), MyCollectionActivity.class));
		phone.settle(5000);
		row("lv_mycollections", 1);
		assertEquals("AmoyNewSiglActivity", front());
		assertEquals("陈医生", text("amoy_expersigl_author", -1));
	}

	/** Rules: the list's last-id cursor and its end; a tip beyond the balance; the adoption once; the queue's "#n" ids and a refused post staying queued. */
	@Test
	public void newListPagesByLastIdUntilNoMore() {
		// With the 3 seeded posts the documents table now holds 15.
		addPosts(12);
		// Back to the main screen and into the tab again, so the list loads with the added posts.
		phone.back();
		phone.settle(1000);
		tap("main_tab_discover");
		// The first page holds 10: ids 211 down to 202.
		assertEquals(10, rows("amoy_new_lisv"));
		scrollToEnd("amoy_new_lisv");
		// The next page, asked after the last shown id, brings the remaining 5 (201, 200, 52, 51,
		// 50), so row 14 is post 50.
		assertEquals(15, rows("amoy_new_lisv"));
		assertEquals("50", at("amoy_new_lisv", 14).getId());
		// Further loads return nothing, and the list reports the end with a toast.
		scrollToEnd("amoy_new_lisv");
		scrollToEnd("amoy_new_lisv");
		assertEquals("没有数据了", toast());
		// With 211 gone from the server a refresh starts over from the top, so row 0 becomes 210,
		// whose content is 第10篇.
		server.table("documents").remove(post("documents", "211"));
		refresh("amoy_new_swipe_layout");
		assertEquals("第10篇", at("amoy_new_lisv", 0).getContent());
	}

	/** Offline the new list shows the posts that the loads before cached, a refresh among them. */
	@Test
	public void offlineNewListShowsTheCachedPostsAfterARefresh() {
		// The count from setUp's load; the refresh loads the same posts again.
		int shown = rows("amoy_new_lisv");
		refresh("amoy_new_swipe_layout");
		// Null active network info makes the app see no connection.
		Shadows.shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Leaving and reopening the tab reloads the list with no network, so the rows must come
		// from the cache.
		phone.back();
		phone.settle(1000);
		tap("main_tab_discover");
		assertEquals(shown, rows("amoy_new_lisv"));
	}

	@Test
	public void tipBeyondTheBalanceIsRefused() {
		// 3 gold cannot cover the 5 of grid item 1, so neither balance may change.
		server.user("10001").put("gold", 3);
		row("amoy_new_lisv", 0);
		tap("amoy_expersigl_offerareward");
		phone.item("amoy_alert_showoffw_mgridv", 1, false); // 5
		tap("amoy_alert_showoffw_sure");
		assertEquals("金币不足", toast());
		assertEquals(3, server.user("10001").getIntValue("gold"));
		assertEquals(50, server.user("10003").getIntValue("gold"));
	}

	@Test
	public void adoptionHappensOnce() {
		// A second answer 63 is added and 62 is marked adopted already; the answerer 10002 starts
		// at 0 so any payment would show.
		server.user("10002").put("gold", 0);
		JSONObject q = post("questions", "61");
		q.getJSONArray("replay").add(JSONObject.parseObject("{\"id\":\"63\",\"author\":{\"uid\":\"10002\",\"nickname\":\"王芳\",\"photo\":\"\"},\"addtime\":\"12-10\",\"content\":\"多运动\",\"images\":[]}"));
		q.put("adopted", "62");
		tap("amoy_exper_o");
		row("amoy_offward_lisv", 0);
		assertEquals("一般低于7.8就算正常。", text("item_amoy_offward_review_content", 0)); // the adopted one first
		// Opening answer 63 leaves its adopt button hidden, since the question already has an
		// adopted answer.
		row("amoy_expersigloff_rev_lisv", 1);
		ListView answers = (ListView) phone.find("amoy_expersigloff_rev_lisv", -1);
		assertFalse(answers.getChildAt(1).findViewById(com.renratix.yiliao.R.id.item_amoy_offward_review_ansok).isShown());
		assertEquals(0, server.user("10002").getIntValue("gold"));
	}

	@Test
	public void refusedQuestionStaysQueuedAndStallsTheQueue() {
		// 10 gold is less than the 50 offered, so the server refuses the question and the two
		// seeded questions stay the only ones.
		server.user("10001").put("gold", 10);
		tap("amoy_exper_add");
		tap("amoy_addexpert_offward");
		phone.type("amoy_writeoffward_write", "问题一");
		tap("amoy_writeoffward_moneychose");
		tap("amoy_writeoffmoney_50");
		tap("amoy_writeoffward_pub");
		assertEquals(2, server.table("questions").size());
		tap("amoy_exper_add");
		tap("amoy_addexpert_loca");
		phone.type("amoy_writeexper_write", "经验二");
		tap("amoy_writeexper_pub");
		// Both posts wait in the local queue as #1 and #2: the refused question stays first and
		// the experience behind it is not sent, so documents keeps its 3 seeded rows.
		java.util.List<AmoyNewObj> queued = AmoyUpDao.getInstance().getAmoyList();
		assertEquals(2, queued.size());
		assertEquals("#1", queued.get(0).getId());
		assertEquals("#2", queued.get(1).getId());
		assertEquals(10, server.user("10001").getIntValue("gold"));
		assertEquals(3, server.table("documents").size());
	}
}

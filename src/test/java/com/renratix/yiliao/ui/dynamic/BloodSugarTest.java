/*
 * Drives the blood sugar entry screen, its history, the health record tab and the lab sheet screen
 * against a reset ApiServer, signing in as uid 10001 through signIn and waiting for the main
 * screen. Part of the entry screens' state lives in static fields, which setUp clears, and saving
 * is rate limited, so save() waits before tapping. Results are checked in the server's bloodsugar,
 * laboratorysheets and dynamics tables and in the toasts the screens show.
 */
package com.renratix.yiliao.ui.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.domain.DynamicObj;
import com.renratix.yiliao.start.Phone;
import com.renratix.yiliao.start.StartRunner;
import com.renratix.yiliao.ui.healthFile.InputLaboratoryActivity;
import com.renratix.yiliao.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import apiserver.ApiServer;

/** Blood sugar and the health record, signed in as 李明 (10001), with the API stand-in. */
@RunWith(StartRunner.class)
public class BloodSugarTest {
	private final ApiServer server = ApiServer.start();
	private final Phone phone = new Phone();

	@Before
	public void setUp() {
		server.reset();
		PreferenceManager.getInstance().clearAll();
		// bloodImg and mDataList are static and outlive an activity, so without this a picture
		// from an earlier test would still be attached.
		DynaAddBloodActivity.bloodImg = null;
		InputLaboratoryActivity.mDataList.clear();
	}

	private void signIn() {
		YiLiaoHelper.getInstance().setCurrentUserName("10001");
		PreferenceManager.getInstance().setSharedKeyUinfo("{\"uid\":\"10001\"}");
		phone.launch();
		// Up to four settles of 5 s; the loop stops as soon as MainActivity is in front.
		for (int i = 0; i < 4 && !"MainActivity".equals(frontOrNone()); i++) phone.settle(5000);
		assertEquals("MainActivity", front());
	}

	private String frontOrNone() {
		try {
			return front();
		} catch (Phone.StepError e) {
			// An empty string when Phone finds no activity in front, as happens between the splash
			// and main screens.
			return "";
		}
	}

	private String front() {
		return phone.activity().getClass().getSimpleName();
	}

	private void tap(String id) {
		phone.click(id, -1);
		phone.settle(5000);
	}

	/** Taps save after the 800 ms that the screen asks between taps. */
	private String save() throws InterruptedException {
		// 850 ms leaves a margin over the 800 ms gap.
		Thread.sleep(850);
		tap("btn_save");
		return Phone.toastText(ShadowToast.getLatestToast());
	}

	private void openAddBlood() {
		signIn();
		tap("dyna_add");
		tap("dyna_add_method_b");
		assertEquals("DynaAddBloodActivity", front());
	}

	private void takePhoto() throws Exception {
		File f = File.createTempFile("sheet", ".png");
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		phone.photo(f.getPath());
		// phone.photo supplies the file the take_photo tap then picks up.
		tap("rl_take_photo");
	}

	private JSONObject last(String table) {
		List<JSONObject> t = server.table(table);
		return t.get(t.size() - 1);
	}

	@Test
	public void recordReadingWithPhotoSharesItToTheFeed() throws Exception {
		openAddBlood();
		// Counts are taken before saving so the checks do not depend on how many rows the seed
		// holds.
		int readings = server.table("bloodsugar").size(), dynamics = server.dynamics().size();
		phone.type("edt_blood_num", "12.0");
		tap("tv_gettime");
		// The l5 slot; its stored code and its name in the feed are checked after saving.
		tap("l5");
		phone.type("edt_remark", "午饭吃多了");
		takePhoto();
		tap("img_addblood_bloodimg");
		assertEquals("BloodImgPreviewActivity", front());
		phone.back();
		phone.settle(2000);
		String toast = save();
		assertTrue(toast, toast.contains("血糖偏高") && toast.contains("晚餐前血糖"));
		assertEquals(readings + 1, server.table("bloodsugar").size());
		JSONObject b = last("bloodsugar");
		assertEquals("12.0", b.getString("value"));
		assertEquals("4", b.getString("time_area"));
		assertTrue(b.getString("image").startsWith("http://static.medapp.example/upload/"));
		assertEquals(dynamics + 1, server.dynamics().size());
		// The dynamic at the old size is the one this save added.
		JSONObject d = server.dynamics().get(dynamics);
		assertEquals("4", d.getString("type"));
		assertEquals("午餐后2小时血糖", JSON.parseObject(d.getString("content")).getString("time_area"));
		// Saving closes the screen; the loop allows for a slow return to MainActivity.
		for (int i = 0; i < 3 && !"MainActivity".equals(front()); i++) phone.settle(3000);
		assertEquals("MainActivity", front());
		phone.settle(3000);
		// Position 1, because position 0 of the feed list is its header; the new reading heads the
		// feed.
		DynamicObj row = (DynamicObj) ((ListView) phone.find("dynamic_lisv", -1)).getItemAtPosition(1);
		assertEquals(d.getString("id"), row.getId());
	}

	@Test
	public void backKeyDropsThePhoto() throws Exception {
		openAddBlood();
		takePhoto();
		assertTrue(phone.find("img_addblood_bloodimg", -1).isShown());
		// Leaving with back must discard the picture, so the entry screen opened again shows none.
		phone.back();
		phone.settle(2000);
		tap("dyna_add");
		tap("dyna_add_method_b");
		assertEquals("DynaAddBloodActivity", front());
		assertEquals(android.view.View.GONE, phone.activity().findViewById(com.renratix.yiliao.R.id.img_addblood_bloodimg).getVisibility());
	}

	@Test
	public void historyLoadsTheUsersChart() {
		openAddBlood();
		tap("rl_history");
		assertEquals("BloodHistoryActivity", front());
		assertEquals("http://www.medapp.example?uid=10001", Shadows.shadowOf((WebView) phone.find("webView", -1)).getLastLoadedUrl());
	}

	@Test
	public void healthTabShowsTheRecordAndItsMenu() {
		server.table("laboratorysheets").add(JSONObject.parseObject("{\"id\":\"9\",\"uid\":\"10001\",\"type\":\"4\",\"content\":\"总胆固醇5.9\",\"images\":[],\"time\":1715000000000}"));
		signIn();
		tap("main_tab_health");
		assertEquals("HealthRecordActivity", front());
		// page returns the web view's text entries as JSON strings; the lab sheet line is the one
		// right after the lab header entry.
		List<String> page = phone.page((WebView) phone.find("health_record_webv", -1));
		assertEquals("\"2024年05月06日 | 早餐前血糖 | 6.2\"", page.get(4)); // the newest of the seed's readings
		assertEquals("\"血脂 2024年05月06日\"", page.get(page.indexOf("\"化验单\"") + 1));
		tap("health_record_add");
		tap("healthrecord_addblood");
		assertEquals("DynaAddBloodActivity", front());
	}

	@Test
	public void labSheetUploadsItsPicturesAndSaves() throws Exception {
		signIn();
		tap("main_tab_health");
		tap("health_record_add");
		tap("healthrecord_checkbill");
		// The spinner, set next to position 3, is saved as type "4".
		assertEquals("InputLaboratoryActivity", front());
		((Spinner) phone.find("csel_intput_type", -1)).setSelection(3);
		phone.settle(1000);
		// Only three pictures are kept; the fourth is refused with a toast.
		for (int i = 0; i < 4; i++) takePhoto();
		assertEquals("最多拍照3张", Phone.toastText(ShadowToast.getLatestToast()));
		// Grid item 2 opens the zoom screen, whose delete removes that picture and leaves 2 in the
		// static list.
		phone.item("gridview", 2, false);
		phone.settle(2000);
		assertEquals("ImageZoomLaboratoryActivity", front());
		tap("zoom_delete");
		phone.back();
		phone.settle(2000);
		assertEquals(2, InputLaboratoryActivity.mDataList.size());
		phone.type("edt_laboratory", "总胆固醇5.9");
		tap("rl_save_laboratory");
		JSONObject sheet = last("laboratorysheets");
		assertEquals("4", sheet.getString("type"));
		assertEquals("总胆固醇5.9", sheet.getString("content"));
		assertEquals(2, sheet.getJSONArray("images").size());
		assertEquals("HealthRecordActivity", front());
	}

	/** The checks in order, the clamping while typing, the "时间段选择" entry, offline, and a reading not shared. */
	@Test
	public void valueAndTimeSlotRules() throws Exception {
		openAddBlood();
		assertEquals("请输入血糖值", save());
		// A lone point holds no number, so it is refused like an empty field.
		phone.type("edt_blood_num", ".");
		assertEquals("请输入血糖值", save());
		// While typing the value is kept within 1.1 to 33.3: 0.5 becomes 1.1 and 35 becomes 33.3.
		phone.type("edt_blood_num", "0.5");
		assertEquals("1.1", ((TextView) phone.find("edt_blood_num", -1)).getText().toString());
		phone.type("edt_blood_num", "35");
		assertEquals("33.3", ((TextView) phone.find("edt_blood_num", -1)).getText().toString());
		phone.type("edt_blood_num", "1.0");
		// A 1.0 left in the field is still refused on save.
		assertEquals("血糖值应大于等于1.1", save());
		// A second tap right away, without save()'s wait, hits the 800 ms guard.
		tap("btn_save");
		assertEquals("您手速太快了", Phone.toastText(ShadowToast.getLatestToast()));
		// Digits past one decimal are dropped: 5.67 becomes 5.6, not 5.7.
		phone.type("edt_blood_num", "5.67");
		assertEquals("5.6", ((TextView) phone.find("edt_blood_num", -1)).getText().toString());
		tap("tv_gettime");
		// Choosing l1 counts as no slot chosen.
		tap("l1");
		assertEquals("请选择测量时间段", save());
		tap("tv_gettime");
		tap("l2");
		ConnectivityManager cm = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager net = Shadows.shadowOf(cm);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the save stops at the network check; the network is put back
		// right after.
		net.setActiveNetworkInfo(null);
		assertEquals("请检查网络", save());
		net.setActiveNetworkInfo(online);
		// With the share box cleared next, the reading is saved but no dynamic is posted, and slot
		// l2 is stored as time_area "1".
		int dynamics = server.dynamics().size();
		((CheckBox) phone.find("checkbox", -1)).setChecked(false);
		assertTrue(save().contains("血糖控制良好"));
		assertEquals("5.6", last("bloodsugar").getString("value"));
		assertEquals("1", last("bloodsugar").getString("time_area"));
		assertEquals(dynamics, server.dynamics().size());
	}
}

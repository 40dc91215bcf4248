/*
 * Drives the gold exchange screens through Phone against an ApiServer, then checks both what the
 * screens show and what the server's tables hold afterwards. Each test signs a user in by setting
 * the current user name and the stored uinfo before launch. It then opens GoldExchangeActivity
 * directly. The helpers pair each Phone action with a settle so the screen has caught up before
 * anything is asserted. The tests cover listing and viewing products, ordering and deleting,
 * address entry and its checks, the client's own quantity, balance and address checks, and
 * refusals that only the server makes.
 */
package com.renratix.yiliao.ui.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.start.Phone;
import com.renratix.yiliao.start.StartRunner;
import com.renratix.yiliao.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import apiserver.ApiServer;

/** The gold shop: products, orders and shipping addresses, against the API stand-in. */
@RunWith(StartRunner.class)
public class GoldShopTest {
	/**
	 * JUnit builds a new instance for each test, so each test gets its own Phone; setUp resets the
	 * server so orders, gold and stock changed by one test do not reach the next.
	 */
	private final ApiServer server = ApiServer.start();
	private final Phone phone = new Phone();

	@Before
	public void setUp() {
		server.reset();
		// Clears any uinfo left by an earlier test; openShop then writes a fresh one for the
		// chosen uid.
		PreferenceManager.getInstance().clearAll();
	}

	/** Signs in as uid and opens the shop as MInfoFragment's "兑换中心" row does. */
	private void openShop(String uid) {
		// Both the user name and the stored uinfo are set before launch, so the app starts already
		// signed in as uid.
		YiLiaoHelper.getInstance().setCurrentUserName(uid);
		PreferenceManager.getInstance().setSharedKeyUinfo("{\"uid\":\"" + uid + "\"}");
		phone.launch();
		phone.settle(20000);
		// The intent is started from the application context rather than an activity, which
		// Android only allows with FLAG_ACTIVITY_NEW_TASK.
		phone.app.startActivity(new Intent(phone.app, GoldExchangeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		phone.settle(5000);
	}

	private String front() {
		return phone.activity().getClass().getSimpleName();
	}

	private void tap(String id) {
		phone.click(id, -1);
		phone.settle(5000);
	}

	private void row(String list, int n) {
		phone.item(list, n, false);
		phone.settle(5000);
	}

	private String text(String id) {
		return ((TextView) phone.find(id, -1)).getText().toString();
	}

	private boolean shown(String id) {
		android.app.Activity a = phone.activity();
		// Resolves the view by its id name in the front activity's package at run time; INVISIBLE
		// and GONE both count as not shown.
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName())).getVisibility() == View.VISIBLE;
	}

	private String toast() {
		return Phone.toastText(ShadowToast.getLatestToast());
	}

	private int rows(String list) {
		return ((ListView) phone.find(list, -1)).getAdapter().getCount();
	}

	/** Product n of the shop, on to PlaceOrderActivity. */
	private void order(String uid, int n) {
		openShop(uid);
		row("lv_products", n);
		tap("btn_change");
		// Every order test stops here if the product page does not move on to the order form.
		assertEquals("PlaceOrderActivity", front());
	}

	private List<JSONObject> orders() {
		return server.table("orders");
	}

	@Test
	public void shopShowsProductsBalanceAndProduct() {
		openShop("10001");
		assertEquals("GoldExchangeActivity", front());
		assertEquals("300", text("tv_mygold_number"));
		assertEquals(3 + 1, ((ListView) phone.find("lv_products", -1)).getCount()); // and the footer
		row("lv_products", 1);
		assertEquals("ProInfoActivity", front());
		assertEquals("家用电子血压计", text("tv_proName"));
		assertEquals("3", text("tv_stock"));
		assertTrue(phone.find("btn_change", -1).isEnabled());
		phone.back();
		phone.settle(3000);
		tap("tv_howgetgold");
		assertEquals("GetGoldWayActivity", front());
	}

	@Test
	public void exchangeTakesGoldAndStockThenOrderIsShownAndDeleted() {
		order("10002", 0); // 试纸 120 gold; 王芳 has 120 and a default address
		assertTrue(shown("rl_addre"));
		assertFalse(shown("tv_noadd"));
		// One unit at 120 gold gives the total 1x120=120.
		assertEquals("合计：1x120=120金币", text("tv_count"));
		phone.type("ebt_remark", "工作日送货");
		tap("btn_sure_exchange");
		// Confirms the dialog that btn_sure_exchange opens; the order goes through only after this
		// tap.
		tap("set_dialog_clearcache_sure");
		assertEquals("MyOrderActivity", front());
		// The balance of 120 less the price of 120 leaves 0, and the stock of 20 drops to 19.
		assertEquals(0, server.user("10002").getIntValue("gold"));
		assertEquals(19, server.table("products").get(0).getIntValue("stock"));
		assertEquals(1, rows("lv_myorders"));

		row("lv_myorders", 0);
		assertEquals("OrderInfoActivity", front());
		assertEquals("王芳", text("tv_name"));
		assertEquals("上海上海市徐汇区漕溪北路100号", text("tv_address"));
		assertEquals("120", text("tv_money"));
		tap("btn_orderdel");
		tap("set_dialog_clearcache_sure");
		assertEquals("MyOrderActivity", front());
		assertTrue(orders().isEmpty());
		assertEquals(0, rows("lv_myorders"));
	}

	@Test
	public void addressIsCheckedPickedThroughTheAreaChainSavedAndDeleted() {
		openShop("10001");
		phone.back();
		phone.settle(3000);
		phone.app.startActivity(new Intent(phone.app, MyAddressActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		phone.settle(5000);
		assertTrue(shown("rl_nodata"));
		tap("address_add");
		tap("rl_save");
		assertEquals("请录入收货人姓名", toast());
		phone.type("edt_name", "李明");
		phone.type("edt_phone", "1380000000");
		tap("rl_save");
		assertEquals("请录入11位手机号", toast());
		phone.type("edt_phone", "13800000001");
		tap("rl_save");
		assertEquals("请录入详细地址", toast());
		tap("ll_area");
		row("province_list", 9);
		row("city_list", 0);
		row("qu_list", 0);
		assertEquals("NewAddressActivity", front());
		assertEquals("江苏南京市玄武区", text("tv_area"));
		assertEquals("李明", text("edt_name"));
		phone.type("edt_address", "中关村大街1号");
		tap("rl_save");
		assertEquals("MyAddressActivity", front());
		assertEquals(1, rows("lv_myadds"));
		// Index 1 because the table already holds one seeded address at index 0.
		JSONObject saved = server.table("addresses").get(1);
		assertEquals("10001", saved.getString("uid"));
		assertEquals("玄武区", saved.getString("area"));

		phone.click("tv_del", 0);
		phone.settle(3000);
		tap("set_dialog_clearcache_sure");
		// After the delete only the seeded address remains, and the list falls back to its no-data
		// view.
		assertEquals(1, server.table("addresses").size());
		assertTrue(shown("rl_nodata"));
	}

	@Test
	public void quantityStopsAtStockAndTheBalanceAndAddressAreChecked() {
		order("10001", 1); // 血压计 280 gold, stock 3; 李明 has 300 and no address
		assertFalse(shown("rl_addre"));
		assertTrue(shown("tv_noadd"));
		// Four taps from 1 would reach 5, but the count stops at the stock of 3.
		for (int i = 0; i < 4; i++) tap("img_add");
		assertEquals("3", text("tv_num"));
		tap("btn_sure_exchange");
		// 3x280=840 is more than the 300 held; after two minus taps, 1x280=280 fits, so the
		// address check is the next to fail.
		assertEquals("您的金币余额已不够支付本次订单交易，赶紧做任务获取金币吧", toast());
		tap("img_minus");
		tap("img_minus");
		tap("btn_sure_exchange");
		assertEquals("请选择收货地址", toast());
		assertTrue(orders().isEmpty());
	}

	@Test
	public void standInRefusesAnExhaustedStockAndAShortfall() {
		order("10002", 2); // 燕麦片: stock 0, the app still offers 1
		tap("btn_sure_exchange");
		tap("set_dialog_clearcache_sure");
		assertEquals("该商品已兑换完", toast());
		assertEquals("PlaceOrderActivity", front());

		phone.back();
		phone.settle(3000);
		phone.back();
		phone.settle(3000);
		row("lv_products", 0); // 试纸 120; the balance the page read is 120
		tap("btn_change");
		// The page still holds the balance of 120 it read, so the app's own check passes and only
		// the server refuses; its message lacks the app's extra sentence, which tells the two
		// checks apart.
		server.user("10002").put("gold", 100); // spent elsewhere since
		tap("btn_sure_exchange");
		tap("set_dialog_clearcache_sure");
		assertEquals("您的金币余额已不够支付本次订单交易", toast());
		// The refusal leaves the gold, the stock and the orders table unchanged.
		assertEquals(100, server.user("10002").getIntValue("gold"));
		assertEquals(20, server.table("products").get(0).getIntValue("stock"));
		assertTrue(orders().isEmpty());
	}
}

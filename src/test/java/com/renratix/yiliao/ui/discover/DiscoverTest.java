package com.renratix.yiliao.ui.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.start.Phone;
import com.renratix.yiliao.start.StartRunner;
import com.renratix.yiliao.utils.PreferenceAmoyManager;
import com.renratix.yiliao.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** The discover area, from the main screen's discover tab, with the API stand-in. */
@RunWith(StartRunner.class)
public class DiscoverTest {
	private final ApiServer server = ApiServer.start();
	private final Phone phone = new Phone();

	@Before
	public void setUp() {
		server.reset();
		PreferenceManager.getInstance().clearAll();
		YiLiaoHelper.getInstance().setCurrentUserName("10001");
		PreferenceManager.getInstance().setSharedKeyUinfo("{\"uid\":\"10001\",\"nickname\":\"李明\"}");
		phone.launch();
		phone.settle(6000);
		phone.click("main_tab_discover", -1);
		phone.settle(6000);
	}

	private String front() {
		return phone.activity().getClass().getSimpleName();
	}

	private String toast() {
		return Phone.toastText(ShadowToast.getLatestToast());
	}

	@Test
	public void hubListsNewestPostsAndKeepsAmountsAndTags() {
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
		phone.click("amoy_alert_showoffw_sure", -1);
		assertEquals("请选择打赏金币", toast());
		phone.item("amoy_alert_showoffw_mgridv", 3, false);
		phone.click("amoy_alert_showoffw_sure", -1);
		phone.settle(5000);
		assertEquals("打赏成功", toast());
		assertEquals(280, server.user("10001").getIntValue("gold"));
		assertEquals(70, server.user("10003").getIntValue("gold"));
	}
}

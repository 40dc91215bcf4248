/*
 * Checks YiLiaoHelper and PreferenceManager against their storage. The signed-in name lasts until
 * logout, a saved contact list replaces the previous one, groups resolve both by id and by chat
 * id, dynamic notices count until cleared, and stored JSON preferences read back as objects. Two
 * tests begin by asserting that nothing is stored, so each test has to start from empty storage.
 */
package com.renratix.yiliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renratix.yiliao.domain.Group;
import com.renratix.yiliao.domain.User;
import com.renratix.yiliao.start.StartRunner;
import com.renratix.yiliao.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The signed-in user, the contacts and groups kept over YiLiaoDBManager, and the preferences. */
@RunWith(StartRunner.class)
public class YiLiaoHelperTest {
	private final YiLiaoHelper helper = YiLiaoHelper.getInstance();

	private static User user(String uid, String nick) {
		User u = new User(uid);
		u.setNickname(nick);
		return u;
	}

	private static List<String> uids(List<User> users) {
		List<String> l = new ArrayList<String>();
		for (User u : users) {
			l.add(u.getUid());
		}
		return l;
	}

	@Test
	public void currentUserIsKeptUntilLogout() {
		assertFalse(helper.isLoggedIn());
		helper.setCurrentUserName("10001");
		assertTrue(helper.isLoggedIn());
		assertEquals("10001", PreferenceManager.getInstance().getCurrentUsername());
		helper.logout(false, null);
		assertFalse(helper.isLoggedIn());
	}

	@Test
	public void savedContactListReplacesTheOldOne() {
		helper.saveContactList(Arrays.asList(user("1", "李明"), user("2", "王芳")));
		// After the second save only uids 2 and 3 remain; uid 1 from the first list is gone.
		helper.saveContactList(Arrays.asList(user("2", "王芳"), user("3", "张伟")));
		List<String> uids = uids(helper.getContactList());
		assertEquals(2, uids.size());
		assertTrue(uids.containsAll(Arrays.asList("2", "3")));
		assertEquals("张伟", helper.getContact("3").getNickname());
		// An unknown uid yields an empty User rather than null, and getGroup below behaves the
		// same way.
		assertTrue(helper.getContact("1").isEmpty());

		// The one-character search term matches only uid 2's nickname.
		assertEquals(Arrays.asList("2"), uids(helper.searchContactList("王")));
		helper.deleteContact("2");
		assertEquals(Arrays.asList("3"), uids(helper.getContactList()));
	}

	@Test
	public void groupsAreFoundByIdAndByChatId() {
		Group g = new Group();
		g.setId("1");
		g.setImid("20001");
		g.setName("糖友互助群");
		helper.saveGrouptList(Arrays.asList(g));
		assertEquals("20001", helper.getGroup("1").getImid());
		assertEquals("1", helper.getGroupFromImid("20001").getId());
		assertEquals(1, helper.searchGroupList("互助").size());
		assertTrue(helper.getGroup("9").isEmpty());
	}

	@Test
	public void dynamicNoticesCountUntilCleared() {
		// Each call adds one entry, and the unread count is the number of entries.
		helper.addDynamicToastList("{\"uid\":\"10002\"}");
		helper.addDynamicToastList("{\"uid\":\"10003\"}");
		assertEquals(2, helper.getUnreadDynamicCount());
		helper.clearDynamicToastList();
		assertEquals(0, helper.getUnreadDynamicCount());
	}

	@Test
	public void preferencesReadBackWhatWasStored() {
		PreferenceManager pm = PreferenceManager.getInstance();
		assertNull(pm.getSharedKeyUinfo());
		assertTrue(pm.getDisableGroups().isEmpty());
		assertNull(pm.getHotFix());
		pm.setSharedKeyUinfo("{\"uid\":\"10001\",\"nickname\":\"李明\"}");
		// The stored JSON string comes back parsed into a user object.
		assertEquals("李明", pm.getSharedKeyUinfo().getNickname());
		pm.setDisableGrups(Arrays.asList("20001"));
		assertEquals(Arrays.asList("20001"), pm.getDisableGroups());
		pm.setHotFix("{\"patch_version\":\"2\",\"namespace\":\"YQ==\"}");
		assertEquals("2", pm.getHotFix().getPatch_version());
		// After clearAll the user is null again, the same state the test started from.
		pm.clearAll();
		assertNull(pm.getSharedKeyUinfo());
	}
}

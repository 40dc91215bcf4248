// Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.EMGroupManager), written for this project.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user's groups, keyed by group id. The "server" copy is the same in-memory
 * record, so getGroupFromServer answers the known group or a new one with that id.
 */
public class EMGroupManager {
    private static final EMGroupManager INSTANCE = new EMGroupManager();

    private final Map<String, EMGroup> groups = new HashMap<String, EMGroup>();

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    /** The local group, or null when it is not stored here. */
    public synchronized EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    public synchronized EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        checkLogin();
        EMGroup g = groups.get(groupId);
        return g != null ? g : new EMGroup(groupId);
    }

    public synchronized void createOrUpdateLocalGroup(EMGroup group) {
        if (group != null) groups.put(group.groupId, group);
    }

    public void blockGroupMessage(String groupId) throws EaseMobException {
        localGroup(groupId).msgBlocked = true;
    }

    public void unblockGroupMessage(String groupId) throws EaseMobException {
        localGroup(groupId).msgBlocked = false;
    }

    /** Leaves the group: the group and its conversation are removed. */
    public void exitFromGroup(String groupId) throws EaseMobException {
        synchronized (this) {
            checkLogin();
            groups.remove(groupId);
        }
        EMChatManager.getInstance().deleteConversation(groupId);
    }

    /** Groups live in memory only, so there is nothing to load. */
    public void loadAllGroups() {
    }

    synchronized void clear() {
        groups.clear();
    }

    private synchronized EMGroup localGroup(String groupId) throws EaseMobException {
        checkLogin();
        EMGroup g = groups.get(groupId);
        if (g == null) {
            g = new EMGroup(groupId);
            groups.put(groupId, g);
        }
        return g;
    }

    private static void checkLogin() throws EaseMobException {
        if (EMChatManager.getInstance().getCurrentUser() == null) {
            throw new EaseMobException("not logged in");
        }
    }
}

/*
 * A thin facade over YiLiaoDBManager for group records. Every method passes its arguments to
 * YiLiaoDBManager.getInstance() and returns the result unchanged, so the storage rules live in the
 * manager. It holds no state, and the constructor ignores its context.
 */
package com.renratix.yiliao.db;

import android.content.Context;

import com.renratix.yiliao.domain.Group;

import java.util.List;

public class GroupDao {
    /**
     * Table and column names for stored groups.
     */
    public static final String TABLE_NAME = "groups";
    public static final String COLUMN_NAME_ID = "gid";
    public static final String COLUMN_NAME_IMID = "imid";//im group id
    public static final String COLUMN_NAME_GROUPNAME = "groupname";
    public static final String COLUMN_NAME_GROUP = "groupcontent";
    public static final String COLUMN_NAME_LASTSAY = "lastsay";
    public static final String COLUMN_NAME_LASTSAYTIME = "lastsaytime";

    public GroupDao(Context context) {
    }

    /**
     * 保存群组列表
     *
     * @param newGroups
     */
    public void saveGroupList(List<Group> newGroups) {
    	YiLiaoDBManager.getInstance().saveGroupList(newGroups);
    }

    /**
     * 获取群组列表
     *
     * @return
     */
    public List<Group> getGroupList() {
    	return YiLiaoDBManager.getInstance().getGroupList();
    }
    /**
     * 按群组名称查找群组列表
     * @param filter
     * @return
     */
    public List<Group> searchGroupList(String filter){
    	// Passes filter unchanged to the manager's SearchGroupList.
    	return YiLiaoDBManager.getInstance().SearchGroupList(filter);
    }

    /**
     * 删除一个群组
     *
     * @param userName
     */
    public void deleteGroup(String userName) {
    	// The one-argument form removes the group matching the given key; the no-argument overload
    	// below clears all groups through the manager's parameterless deleteGroup.
    	YiLiaoDBManager.getInstance().deleteGroup(userName);
    }
    /**
     * 删除全部群组
     */
    public void deleteGroup()
    {
    	YiLiaoDBManager.getInstance().deleteGroup();
    }

    /**
     * 保存一个群组
     *
     * @param group
     */
    public void saveGroup(Group group) {
    	YiLiaoDBManager.getInstance().saveGroup(group);
    }

    /**
     * 修改一个群组
     * @param id
     * @param group
     */
    public void updateGroup(String id,Group group){
    	YiLiaoDBManager.getInstance().updateGroup(id, group);
    }

    /**
     * 获取群组Bean
     * @param gid
     * @return
     */
    public Group getGroup(String gid) {
        return YiLiaoDBManager.getInstance().getGroup(gid);
    }

    /**
     * 根据imid获取群组Bean
     *
     * @param imid
     * @return
     */
    public Group getGroupFromImid(String imid) {
    	// Looks up a group by its IM group id through the manager's getFromImid.
    	return YiLiaoDBManager.getInstance().getFromImid(imid);
    }

    /**
     * 保存群组的最后发言
     *
     * @param group
     */
    public void saveContactLastSay(Group group) {
    	// Passes the whole group to the manager's saveGroupLastSay.
    	YiLiaoDBManager.getInstance().saveGroupLastSay(group);
    }
}

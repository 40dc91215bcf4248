/*
 * Keeps the app's local SQLite data behind one shared object: contacts in users, groups in groups,
 * friend invitations in new_friends_msgs, and download progress per thread in tb_surpupdate. Every
 * instance method is synchronized on the manager and reaches the database through the DbOpenHelper
 * taken once in the constructor, so calls through one manager never overlap. Contacts are stored
 * column by column. A group is kept whole as a JSON string, with a few fields copied into columns
 * so searches and lookups by gid or imid can use them. Several methods end by calling closeDB,
 * which clears the static instance so the next getInstance call builds a new manager.
 */
package com.renratix.yiliao.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renratix.yiliao.YiLiaoApplication;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.domain.Group;
import com.renratix.yiliao.domain.HeadImg;
import com.renratix.yiliao.domain.InviteMessage;
import com.renratix.yiliao.domain.User;
import com.renratix.yiliao.domain.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YiLiaoDBManager {
    /**
     * Created when the class loads; it becomes null after closeDB, and getInstance then rebuilds
     * it.
     */
    static private YiLiaoDBManager dbMgr = new YiLiaoDBManager();
    private DbOpenHelper dbHelper;

    private YiLiaoDBManager() {
        // The application singleton must already exist, because the helper is obtained from its
        // application context through DbOpenHelper.getInstance rather than constructed here.
        dbHelper = DbOpenHelper.getInstance(YiLiaoApplication.getInstance().getApplicationContext());
    }

    /**
     * Synchronized on the class, so among getInstance callers the null check and the rebuild
     * happen as one step.
     */
    public synchronized static YiLiaoDBManager getInstance() {
        if (dbMgr == null) {
            dbMgr = new YiLiaoDBManager();
        }
        return dbMgr;
    }

    /**
     * 将通讯录写入数据库
     */
    public synchronized void saveContactList(List<User> contactList) {
        /** 先删掉不在当前用户通讯录列表中的联系人 **/
        clsNotInContactList(contactList);
        /** 更新新的用户通讯录中的联系人 **/
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // clsNotInContactList has already dropped local rows missing from the new list, and the
        // delete here then empties users entirely. After the loop, the table holds only rows built
        // from contactList.
        if (db.isOpen()) {
            db.delete("users", null, null);
            for (User user : contactList) {
                ContentValues values = new ContentValues();
                values.put("uid", user.getUid());
                // Empty or null fields are left out of values, so on the freshly emptied table
                // those columns get their default rather than an empty string.
                if (!TextUtils.isEmpty(user.getHeadname())) {
                    values.put("headname", user.getHeadname());
                }
                if (!TextUtils.isEmpty(user.getNickname())) {
                    values.put("nick", user.getNickname());
                }
                if (!TextUtils.isEmpty(user.getRemark())) {
                    values.put("remark", user.getRemark());
                }
                if (!TextUtils.isEmpty(user.getLastSay())) {
                    values.put("lastsay", user.getLastSay());
                }
                if(!TextUtils.isEmpty(user.getSystemid())){
                    values.put("systemid",user.getSystemid());
                }
                if (user.getHeadimg() != null && !TextUtils.isEmpty(user.getNickname())) {
                    values.put("nick", user.getNickname());
                }
                // The three avatar sizes are written only when the small one is present. A user
                // with big and middle avatars but no small one is stored with no avatar columns at
                // all.
                if (user.getHeadimg() != null && !TextUtils.isEmpty(user.getHeadimg().getSmall())) {

                    if (!TextUtils.isEmpty(user.getHeadimg().getBig())) {
                        values.put("bigavatar", user.getHeadimg().getBig());
                    }
                    if (!TextUtils.isEmpty(user.getHeadimg().getMiddle())) {
                        values.put("middleavatar", user.getHeadimg().getMiddle());
                    }
                    if (!TextUtils.isEmpty(user.getHeadimg().getSmall())) {
                        values.put("smallavatar", user.getHeadimg().getSmall());
                    }
                }
                if (user.getUserInfo() != null) {
                    // UserInfo is kept as one JSON string, and the readers below parse it back
                    // with fastjson.
                    values.put("usercontent", JSON.toJSONString(user.getUserInfo()));
                }
                db.replace("users", null, values);
            }

        }
    }

    /**
     * 删除本地不在新通讯录中的联系人
     */
    public synchronized void clsNotInContactList(List<User> contactList) {
        // Compares by uid only, and scans the whole new list for every local row, so the cost
        // grows with the product of the two list sizes.
        List<User> tempContactList = getContactList();
        for (User local : tempContactList) {
            // isIn stays true only when no entry in contactList has the same non-empty uid; a
            // match flips it to false, and a true value deletes the local row. Example: local uids
            // a and b with new uids b and c delete only a.
            boolean isIn = true;
            for (User remote : contactList) {
                if (local != null && !TextUtils.isEmpty(local.getUid())) {
                  if (remote != null && !TextUtils.isEmpty(remote.getUid())) {

                      if (local.getUid().equals(remote.getUid())) {
                          isIn = false;
                      }
                  }

                }
            }
            if (isIn) {
                deleteContact(local.getUid());
            }
        }
    }

    /**
     * 从数据库中读取联系人
     **/
    public synchronized List<User> getContactList() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<User> users = new ArrayList<>();
        if (db.isOpen()) {
            // Ordered by headname as SQLite compares text, so callers receive contacts sorted by
            // that value.
            Cursor cursor = db.rawQuery("select * from users ORDER BY headname", null);
            while (cursor.moveToNext()) {
                // Columns are looked up by name, so a column missing from users makes the lookup
                // fail; SQL NULL values come back as null strings.
                String uid = cursor.getString(cursor.getColumnIndex("uid"));
                String headname = cursor.getString(cursor.getColumnIndex("headname"));
                String nick = cursor.getString(cursor.getColumnIndex("nick"));
                String remark = cursor.getString(cursor.getColumnIndex("remark"));
                String bigavatar = cursor.getString(cursor.getColumnIndex("bigavatar"));
                String middleavatar = cursor.getString(cursor.getColumnIndex("middleavatar"));
                String smallavatar = cursor.getString(cursor.getColumnIndex("smallavatar"));
                String lastsay = cursor.getString(cursor.getColumnIndex("lastsay"));
                String systemid = cursor.getString(cursor.getColumnIndex("systemid"));

                String userInfo = cursor.getString(cursor.getColumnIndex("usercontent"));
                User user = new User(uid);
                // A HeadImg is always attached, even when all three avatar columns are null, so
                // getHeadimg() on a loaded user never returns null.
                HeadImg headImg = new HeadImg();
                user.setHeadname(headname);
                user.setNickname(nick);
                user.setRemark(remark);
                user.setSystemid(systemid);
                headImg.setBig(bigavatar);
                headImg.setMiddle(middleavatar);
                headImg.setSmall(smallavatar);
                user.setLastSay(lastsay);
                user.setHeadimg(headImg);
                // usercontent is parsed only when it is non-empty; otherwise the user's UserInfo
                // is left as the User constructor set it.
                if (!TextUtils.isEmpty(userInfo)) {
                    UserInfo object = JSON.parseObject(userInfo, UserInfo.class);
                    user.setUserInfo(object);
                }
                users.add(user);

            }
            cursor.close();
        }
        return users;
    }

    public synchronized List<User> searchContactList(String keywords) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<User> users = new ArrayList<>();
        if (db.isOpen()) {
            // Wraps the keywords for a substring match, e.g. li becomes %li%. Because the pattern
            // is bound as an argument, quotes in it are matched as text, but % and _ still act as
            // LIKE wildcards. A null keyword becomes the literal text null.
            String like = "%" + keywords + "%";
            // Searches only the nick, remark and lastsay columns; headname and usercontent are not
            // matched, and no order is requested.
            Cursor cursor = db.rawQuery("select * from users where nick like ? or remark like ? or lastsay like ?", new String[]{like, like, like});
            while (cursor.moveToNext()) {
                String uid = cursor.getString(cursor.getColumnIndex("uid"));
                String headname = cursor.getString(cursor.getColumnIndex("headname"));
                String nick = cursor.getString(cursor.getColumnIndex("nick"));
                String remark = cursor.getString(cursor.getColumnIndex("remark"));
                String bigavatar = cursor.getString(cursor.getColumnIndex("bigavatar"));
                String middleavatar = cursor.getString(cursor.getColumnIndex("middleavatar"));
                String smallavatar = cursor.getString(cursor.getColumnIndex("smallavatar"));
                String lastsay = cursor.getString(cursor.getColumnIndex("lastsay"));
                String systemid = cursor.getString(cursor.getColumnIndex("systemid"));

                String userInfo = cursor.getString(cursor.getColumnIndex("usercontent"));
                User user = new User(uid);
                HeadImg headImg = new HeadImg();
                user.setHeadname(headname);
                user.setNickname(nick);
                user.setRemark(remark);
                headImg.setBig(bigavatar);
                headImg.setMiddle(middleavatar);
                headImg.setSmall(smallavatar);
                user.setLastSay(lastsay);
                user.setSystemid(systemid);
                user.setHeadimg(headImg);
                if (!TextUtils.isEmpty(userInfo)) {
                    UserInfo object = JSON.parseObject(userInfo, UserInfo.class);
                    user.setUserInfo(object);
                }
                users.add(user);

            }
            cursor.close();
        }
        return users;
    }


    /**
     * 删除一个联系人
     */
    public synchronized void deleteContact(String username) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // The argument is matched against uid, and the whole row is removed whatever its other
            // fields hold.
            db.delete("users", "uid = ?", new String[]{username});
        }
    }

    /**
     * 删除所有联系人
     */
    public synchronized void deleteContacts() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Clears users inside a transaction, then calls closeDB, which also drops the shared
            // manager instance.
            db.beginTransaction();
            try {
                db.execSQL("delete from users"); //清空表数据
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                closeDB();
            }
        }
    }

    public synchronized void saveContact(User user) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", user.getUid());
        if (!TextUtils.isEmpty(user.getHeadname())) {
            values.put("headname", user.getHeadname());
        }
        if (!TextUtils.isEmpty(user.getNickname())) {
            values.put("nick", user.getNickname());
        }
        if (!TextUtils.isEmpty(user.getRemark())) {
            values.put("remark", user.getRemark());
        }
        if (!TextUtils.isEmpty(user.getLastSay())) {
            values.put("lastsay", user.getLastSay());
        }
        if(!TextUtils.isEmpty(user.getSystemid())){
            values.put("systemid",user.getSystemid());
        }
        // Unlike saveContactList, avatars here are written whenever a HeadImg is present, each
        // size on its own.
        if (user.getHeadimg() != null) {
            if (!TextUtils.isEmpty(user.getHeadimg().getBig())) {
                values.put("bigavatar", user.getHeadimg().getBig());
            }
            if (!TextUtils.isEmpty(user.getHeadimg().getMiddle())) {
                values.put("middleavatar", user.getHeadimg().getMiddle());
            }
            if (!TextUtils.isEmpty(user.getHeadimg().getSmall())) {
                values.put("smallavatar", user.getHeadimg().getSmall());
            }
        }
        if (user.getUserInfo() != null) {
            values.put("usercontent", JSON.toJSONString(user.getUserInfo()));
        }
        if (db.isOpen()) {
            // replace inserts a new row. If the schema makes uid unique, any existing row with
            // that uid is deleted first, so columns omitted above do not keep their earlier
            // values.
            db.replace("users", null, values);
        }
    }

    public synchronized void saveContactLastSay(User user) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", user.getUid());

        if (!TextUtils.isEmpty(user.getLastSay())) {
            values.put("lastsay", user.getLastSay());
        }
        if (db.isOpen()) {
            // Tries an update in place first, so the other columns of an existing contact stay
            // intact. Only when no row has this uid is a new row inserted, holding just uid and
            // lastsay. With an empty lastsay, the update still matches an existing row and changes
            // nothing.
            if (db.update("users", values, "uid = ?", new String[]{String.valueOf(user.getUid())}) == 0) {
                db.replace("users", null, values);
            }
        }
    }

    public synchronized User getContact(String u_id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Returns an empty User, never null, when no row matches; if several rows share the uid,
        // the last one read wins. Unlike the list readers, this method does not copy lastsay onto
        // the result.
        User user = new User();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from users where uid = ?", new String[]{String.valueOf(u_id)});
            while (cursor.moveToNext()) {
                String uid = cursor.getString(cursor.getColumnIndex("uid"));
                String headname = cursor.getString(cursor.getColumnIndex("headname"));
                String nick = cursor.getString(cursor.getColumnIndex("nick"));
                String remark = cursor.getString(cursor.getColumnIndex("remark"));
                String bigavatar = cursor.getString(cursor.getColumnIndex("bigavatar"));
                String middleavatar = cursor.getString(cursor.getColumnIndex("middleavatar"));
                String smallavatar = cursor.getString(cursor.getColumnIndex("smallavatar"));
                String systemid = cursor.getString(cursor.getColumnIndex("systemid"));

                String userInfo = cursor.getString(cursor.getColumnIndex("usercontent"));
                user.setUid(uid);
                HeadImg headImg = new HeadImg();
                user.setHeadname(headname);
                user.setNickname(nick);
                user.setRemark(remark);
                user.setSystemid(systemid);
                headImg.setBig(bigavatar);
                headImg.setMiddle(middleavatar);
                headImg.setSmall(smallavatar);
                user.setHeadimg(headImg);
                if (!TextUtils.isEmpty(userInfo)) {
                    UserInfo object = JSON.parseObject(userInfo, UserInfo.class);
                    user.setUserInfo(object);
                }
            }
            cursor.close();
        }
        return user;
    }


    /**
     * 保存群聊通讯录
     */
    public synchronized void saveGroupList(List<Group> groupList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (db.isOpen()) {
            // Replaces the whole groups table with the given list. Null entries and groups whose
            // isEmpty() returns true are skipped.
            db.delete("groups", null, null);
            for (Group group : groupList) {
                if(null != group && !group.isEmpty()){
                    ContentValues values = new ContentValues();
                    if(!TextUtils.isEmpty(group.getId())){
                        values.put("gid", group.getId());
                    }
                    // The full group goes into groupcontent as JSON, and that column is all the
                    // readers parse. gid, imid, lastsay, groupname and lastsaytime are copied into
                    // columns only for lookups and searches.
                    values.put("groupcontent", JSON.toJSONString(group));
                    if(!TextUtils.isEmpty(group.getImid())){
                        values.put("imid", group.getImid());
                    }
                    if(!TextUtils.isEmpty(group.getLastsay())){
                        values.put("lastsay", group.getLastsay());
                    }
                    if(!TextUtils.isEmpty(group.getName())){
                        values.put("groupname", group.getName());
                    }
                    if(!TextUtils.isEmpty(group.getLastsaytime())){
                        values.put("lastsaytime", group.getLastsaytime());
                    }
                    db.replace("groups", null, values);
                }
            }
        }
    }

    public synchronized List<Group> getGroupList() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<Group> groups = new ArrayList<>();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from groups", null);
            Group group = new Group();
            // Rows with empty groupcontent are skipped, so the list can be shorter than the table;
            // column values such as groupname are not read back.
            while (cursor.moveToNext()) {
                String groupContent = cursor.getString(cursor.getColumnIndex("groupcontent"));
                if (!TextUtils.isEmpty(groupContent)) {
                    group = JSON.parseObject(groupContent, Group.class);
                    groups.add(group);
                }
            }
            cursor.close();
        }
        return groups;
    }

    public synchronized List<Group> SearchGroupList(String keyword){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<Group> groups = new ArrayList<>();
        if (db.isOpen()) {
            String like = "%" + keyword + "%";
            // Matches only the groupname and lastsay columns, which hold the values copied at save
            // time, not the JSON content.
            Cursor cursor = db.rawQuery("select * from groups where groupname like ? or lastsay like ?"
                    , new String[]{like, like});
            Group group = new Group();
             while (cursor.moveToNext()) {
                String groupContent = cursor.getString(cursor.getColumnIndex("groupcontent"));
                if (!TextUtils.isEmpty(groupContent)) {
                    group = JSON.parseObject(groupContent, Group.class);
                    groups.add(group);
                }
            }
            cursor.close();
        }

        return groups;

    }

    public synchronized void deleteGroup(String groupname) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // The argument is compared against gid.
            db.delete("groups", "gid = ?", new String[]{groupname});
        }
    }

    /**
     * 删除所有联群组
     */
    public synchronized void deleteGroup() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Clears every group inside a transaction, then closeDB resets the shared manager as
            // well.
            db.beginTransaction();
            try {
                db.execSQL("delete from groups"); //清空表数据
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                closeDB();
            }
        }
    }

    public synchronized void saveGroup(Group group) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        if(!TextUtils.isEmpty(group.getId())){
            values.put("gid", group.getId());
        }
        if(!TextUtils.isEmpty(group.getImid())){
            values.put("imid", group.getImid());
        }
        if(!TextUtils.isEmpty(group.getLastsay())){
            values.put("lastsay", group.getLastsay());
        }
        if(!TextUtils.isEmpty(group.getName())){
            values.put("groupname", group.getName());
        }
        if(!TextUtils.isEmpty(group.getLastsaytime())){
            values.put("lastsaytime", group.getLastsaytime());
        }
        if(group != null ) {
            String groupContent = JSON.toJSONString(group);
            values.put("groupcontent", groupContent);
        }
        // As in saveContact, replace builds the row only from the values above, so a column left
        // empty here loses any earlier value if the gid conflicts on a unique constraint.
        db.replace("groups", null, values);
    }

    /**
     * 更改某群数据
     */
    public synchronized void updateGroup(String id,Group group) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Rewrites only groupcontent. The copied columns keep their old values, so
            // SearchGroupList and getGroupIdFromImid still see what saveGroup or saveGroupList
            // last stored. Nothing changes when no row has this gid.
            db.execSQL("update groups set groupcontent = ? where gid =?",
                    new Object[]{JSON.toJSONString(group),id});
        }

    }
    public synchronized Group getGroup(String gid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // An empty Group is returned when the gid is not found or its content is empty; with
        // several matches, the last non-empty one wins.
        Group group = new Group();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from groups where gid = ?", new String[]{String.valueOf(gid)});
            while (cursor.moveToNext()) {
                String groupContent = cursor.getString(cursor.getColumnIndex("groupcontent"));
                if (!TextUtils.isEmpty(groupContent)) {
                    group = JSON.parseObject(groupContent, Group.class);
                }
            }
            cursor.close();
        }
        return group;
    }

    public synchronized String getGroupIdFromImid(String imid){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Returns an empty string when nothing matches. The loop stops at the first row with a
        // non-empty gid. If every matching row has an empty gid, the value from the last row,
        // possibly null, is returned. Example: rows with gid null then g1 give g1.
        String groupId = "";
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from groups where imid = ?", new String[]{String.valueOf(imid)});
            while (cursor.moveToNext()) {
                groupId = cursor.getString(cursor.getColumnIndex("gid"));
                if(!TextUtils.isEmpty(groupId)){
                    break;
                }
            }
            cursor.close();
        }
        return groupId;
    }

    public synchronized Group getFromImid(String imid){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Group group = new Group();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from groups where imid = ?", new String[]{String.valueOf(imid)});
            // Stops at the first matching row whose content is non-empty; when there is none, an
            // empty Group is returned.
            while (cursor.moveToNext()) {
                String groupcontent = cursor.getString(cursor.getColumnIndex("groupcontent"));
                if (!TextUtils.isEmpty(groupcontent)) {
                    group = JSON.parseObject(groupcontent, Group.class);
                    break;
                }
            }
            cursor.close();
        }
        return group;
    }

    public synchronized void saveGroupLastSay(Group group) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("gid", group.getId());
        if (!TextUtils.isEmpty(group.getLastsay())) {
            values.put("lastsay", group.getLastsay());
        }
        if (db.isOpen()) {
            // Same pattern as saveContactLastSay, keyed by gid: update first, and insert a row
            // holding only gid and lastsay when nothing matched.
            if (db.update("groups", values, "gid = ?", new String[]{String.valueOf(group.getId())}) == 0) {
                db.replace("groups", null, values);
            }
        }
    }

    /**
     * save message
     */
    public synchronized Integer saveMessage(InviteMessage message) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // -1 is returned when the database is not open.
        int id = -1;
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            String uid = YiLiaoHelper.getInstance().getCurrentUsernName();
            // Rows are tagged with the current user name from YiLiaoHelper when one is known, so
            // getMessagesList can return only that user's invitations.
            if (!TextUtils.isEmpty(uid)) {
                values.put("uid", uid);
            }
            values.put("username", message.getFrom());
            values.put("nickname", message.getNickname());
            values.put("headimg", message.getHeadimg());
            values.put("reason", message.getReason());
            values.put("time", message.getTime());
            // Status is stored as the enum's ordinal, so reordering the InviteMesageStatus
            // constants would change how existing rows are read back.
            values.put("status", message.getStatus().ordinal());
            db.insert("new_friends_msgs", null, values);
            // last_insert_rowid() gives the rowid of the latest insert on this connection. The
            // query yields that same value once per table row, and moveToFirst reads the first.
            Cursor cursor = db.rawQuery("select last_insert_rowid() from new_friends_msgs",null);
            if(cursor.moveToFirst()){
                id = cursor.getInt(0);
            }
            cursor.close();
        }
        return id;
    }

    /**
     * update message
     */
    public synchronized void updateMessage(int msgId, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Matched by id, the value saveMessage returned. The caller chooses which columns
            // change, so a status must be given as its ordinal.
            db.update("new_friends_msgs", values, "id = ?", new String[]{String.valueOf(msgId)});
        }
    }

    /**
     * get messges
     */
    public synchronized List<InviteMessage> getMessagesList() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<InviteMessage> msgs = new ArrayList<>();
        if (db.isOpen()) {
            Cursor cursor;
            String uid = YiLiaoHelper.getInstance().getCurrentUsernName();
            // Filters by the current user when one is known; with no current user, every stored
            // invitation is returned. Newest come first, by id descending.
            if (!TextUtils.isEmpty(uid)) {
                cursor = db.rawQuery("select * from new_friends_msgs where uid = ? order by id desc", new String[]{uid});
            } else {
                cursor = db.rawQuery("select * from new_friends_msgs order by id desc", null);
            }
            while (cursor.moveToNext()) {
                InviteMessage msg = new InviteMessage();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String from = cursor.getString(cursor.getColumnIndex("username"));
                String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                String avatar = cursor.getString(cursor.getColumnIndex("headimg"));
                String reason = cursor.getString(cursor.getColumnIndex("reason"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                long time = cursor.getLong(cursor.getColumnIndex("time"));
                msg.setId(id);
                msg.setFrom(from);
                msg.setNickname(nickname);
                msg.setHeadimg(avatar);
                msg.setReason(reason);
                msg.setTime(time);
                // Only the AGREED, REFUSED and BEAPPLYED ordinals are mapped back; any other
                // stored value leaves the status as a new InviteMessage has it.
                if (status == InviteMessage.InviteMesageStatus.AGREED.ordinal())
                    msg.setStatus(InviteMessage.InviteMesageStatus.AGREED);
                else if (status == InviteMessage.InviteMesageStatus.REFUSED.ordinal())
                    msg.setStatus(InviteMessage.InviteMesageStatus.REFUSED);
                else if (status == InviteMessage.InviteMesageStatus.BEAPPLYED.ordinal())
                    msg.setStatus(InviteMessage.InviteMesageStatus.BEAPPLYED);
                msgs.add(msg);
            }
            cursor.close();
        }
        return msgs;
    }

    /**
     * delete message
     */
    public synchronized void deleteMessage(String from) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Deletes every invitation from this sender, whatever uid the row is tagged with.
            db.delete("new_friends_msgs", "username = ?", new String[]{from});
        }
    }

    /*********************
     * 下面为版本更新业务处理
     ******************************/

    /**
     * 读取各线程已下载的长度
     */
    public synchronized Map<Integer, Long> getData(String path) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        // Stays null if the query throws before the map is made; otherwise, an empty map means
        // nothing is stored for this path. A later row for the same thread id overwrites the
        // earlier one in the map.
        Map<Integer, Long> data = null;
        try {
            cursor = db.rawQuery(
                    "select threadid, downlength from tb_surpupdate where downpath=?",
                    new String[]{path});
            data = new HashMap<Integer, Long>();
            while (cursor.moveToNext()) {
                data.put(cursor.getInt(cursor.getColumnIndex("threadid")),
                        cursor.getLong(cursor.getColumnIndex("downlength")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            // Each progress method closes the database when done, which also resets the shared
            // manager.
            closeDB();
        }
        return data;
    }

    /**
     * 保存下载的具体信息
     */
    public synchronized boolean save(String path, Map<Integer, Long> map) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // All inserts share one transaction: if any one fails, none are kept and false is
        // returned.
        db.beginTransaction();
        boolean isSuccess = false;
        try {
            for (Map.Entry<Integer, Long> entry : map.entrySet()) {
                // A plain insert, so calling save again for a path that already has rows adds
                // further rows rather than replacing them.
                db.execSQL(
                        "insert into tb_surpupdate(downpath, threadid, downlength) values(?,?,?)",
                        new Object[]{path, entry.getKey(), entry.getValue()});
            }
            db.setTransactionSuccessful();
            isSuccess = true;
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        } finally {
            db.endTransaction();
            closeDB();
        }
        return isSuccess;
    }

    /**
     * 实时更新各线程下载的长度
     */
    public synchronized boolean update(String path, Map<Integer, Long> map) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        boolean isSuccess = false;
        try {
            for (Map.Entry<Integer, Long> entry : map.entrySet()) {
                // Changes only rows that save has already inserted; an entry with no matching row
                // changes nothing, and the call still returns true.
                db.execSQL(
                        "update tb_surpupdate set downlength=? where downpath=? and threadid=?",
                        new Object[]{entry.getValue(), path, entry.getKey()});
            }
            db.setTransactionSuccessful();
            isSuccess = true;
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        } finally {
            db.endTransaction();
            closeDB();
        }
        return isSuccess;
    }

    public synchronized boolean clearUpdateTable() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean isSuccess = false;
        db.beginTransaction();
        try {
            // Removes progress for every path, not just one.
            db.execSQL("delete from tb_surpupdate");
            db.setTransactionSuccessful();
            isSuccess = true;
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        } finally {
            db.endTransaction();
            closeDB();
        }
        return isSuccess;
    }

    /**
     * Uses standard Java serialization. If the object graph is not Serializable, the resulting
     * IOException is caught and null is returned.
     */
    public static byte[] toByteArray(Object object) {
        byte[] b = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(object);
            b = bos.toByteArray();
            out.close();
            bos.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return b;
    }

    /**
     * Any failure, including a class that cannot be found or a null array, is caught and turns
     * into a null result.
     */
    public static Object toObject(byte[] bytes) {
        Object obj = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bis);
            obj = ois.readObject();
            ois.close();
            bis.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return obj;
    }


    /**
     * 关闭数据库
     */
    public synchronized void closeDB() {
        // Closing goes through the helper. dbMgr is then cleared, so the next getInstance builds a
        // new manager, while callers still holding this one keep using its dbHelper.
        if (dbHelper != null) {
            dbHelper.closeDB();
        }
        dbMgr = null;
    }
}

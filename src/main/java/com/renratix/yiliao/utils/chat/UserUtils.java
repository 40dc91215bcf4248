/*
 * Resolves the display name and avatar for chat users and groups, drawing on the current user's
 * saved preferences, the contacts kept by YiLiaoHelper, the UserInfoDao table and, when none of
 * these has the user, a Volley GET to the server. Names follow one rule throughout: a non-empty
 * remark wins over the nickname, and the raw username or id is the last fallback. Server replies
 * are parsed with fastjson, and their data is used and stored locally only when the reply's code
 * equals 10000, so later lookups find the local copy. The group lookups share the static group
 * field: getGroupName reads it from local storage and its network callbacks overwrite it later.
 */
package com.renratix.yiliao.utils.chat;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.db.UserInfoDao;
import com.renratix.yiliao.domain.Group;
import com.renratix.yiliao.domain.GroupMember;
import com.renratix.yiliao.domain.User;
import com.renratix.yiliao.domain.UserInfo;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.RequestHelper;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserUtils {

    /**
     * Shared by getGroupName and its response callbacks. Because it is static, overlapping calls
     * for different groups overwrite each other's value.
     */
    public static Group group;

    /**
     * 根据username从本地数据库获取相应用户信息
     */
    public static UserInfo getUserInfo(String username) {
        // Reads only the local database table and makes no network request.
        UserInfo user = UserInfoDao.getInstance().getUserInfo(username);
        return user;

    }

    public static User getUser(String username) {
        // Looks the user up in the contact list held by YiLiaoHelper, which is separate from the
        // UserInfoDao table used above.
        User user = YiLiaoHelper.getInstance().getContact(username);
        return user;
    }

    /**
     * 设置用户头像*
     */
    public static void setUserAvatar(boolean send, final Context context, final String username, final ImageView imageView, final TextView tv_nick) {
        // In this branch the username argument is used only as the fallback label.
        if (send) {//如果是发送消息 就取本地保存的当前用户信息

                // When no user info is saved, neither view is touched, so both keep whatever they
                // showed before.
                if (PreferenceManager.getInstance().getSharedKeyUinfo() != null) {
                    UserInfo uinfo = PreferenceManager.getInstance().getSharedKeyUinfo();
                    // The nickname is applied only when a small avatar URL exists. Otherwise the
                    // username and the default avatar are shown, even if a nickname is saved.
                    if (uinfo != null && uinfo.getHeadImg() != null && !TextUtils.isEmpty(uinfo.getHeadImg().getSmall())) {

                        String nick;
                        // For example, remark "Mom" with nickname "Lily" shows "Mom", and an empty
                        // remark shows "Lily".
                        if (TextUtils.isEmpty(uinfo.getRemark())){
                            nick = uinfo.getNickname();
                        }else {
                            nick = uinfo.getRemark();
                        }
                        tv_nick.setText(nick);
                        Picasso.with(context).load(uinfo.getHeadImg().getSmall()).placeholder(R.drawable.avator_default).into(imageView);
                    } else {
                        Picasso.with(context).load(R.drawable.avator_default).into(imageView);
                        tv_nick.setText(username);
                    }
                }

        } else {

            //如果是对方消息 就取联系人表中的值
            if (username.equals(YiLiaoHelper.getInstance().getCurrentUsernName())) {
                // A received message whose sender is the current user is resolved from the saved
                // preferences, the same way as the send branch, rather than from the contact
                // tables.
                UserInfo userInfo = PreferenceManager.getInstance().getSharedKeyUinfo();
                if (userInfo != null && userInfo.getHeadImg() != null && !TextUtils.isEmpty(userInfo.getHeadImg().getSmall())) {
                    String nick;
                    if (TextUtils.isEmpty(userInfo.getRemark())){
                        nick = userInfo.getNickname();
                    }else {
                        nick = userInfo.getRemark();
                    }
                    tv_nick.setText(nick);
                    Picasso.with(context).load(userInfo.getHeadImg().getSmall()).placeholder(R.drawable.avator_default).into(imageView);
                } else {
                    tv_nick.setText(username);
                    Picasso.with(context).load(R.drawable.avator_default).into(imageView);
                }

            } else {
                // Both stores are read up front. The UserInfoDao record takes priority, and the
                // contact list is used only when that record is empty.
                final UserInfo userInfo = getUserInfo(username);
                final User user = getUser(username);
                if (userInfo.isEmpty()) {
                    if (!user.isEmpty()) {
                        try {

                            String nick;
                            if (TextUtils.isEmpty(user.getRemark())){
                                nick = user.getNickname();
                            }else {
                                nick = user.getRemark();
                            }
                            tv_nick.setText(nick);
                            // If the contact has no small avatar URL, the nickname set just above
                            // is replaced by the username.
                            if (user.getHeadimg()!=null && !TextUtils.isEmpty(user.getHeadimg().getSmall()))
                                Picasso.with(context).load(user.getHeadimg().getSmall()).placeholder(R.drawable.avator_default).
                                        error(R.drawable.avator_default).into(imageView);
                            else {
                                tv_nick.setText(username);
                               Picasso.with(context).load(R.drawable.avator_default).into(imageView);
                            }
                        } catch (Exception e) {
                            // On an exception only the avatar is reset, so the name view may keep
                            // the nickname already set.
                            Picasso.with(context).load(R.drawable.avator_default).into(imageView);
                        }
                    } else {
                        /**如果本地没查到，就去服务器查询*/
                        List<NameValuePair> params = new ArrayList<>();
                        // Neither local store knows this user, so the server is asked. uid is the
                        // current user and fid is the user being looked up.
                        params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
                        params.add(new BasicNameValuePair("fid", username));
                        params.add(new BasicNameValuePair("ill", "1"));
                        // The request is asynchronous: this method returns at once, and the views
                        // are filled later in the listener below.
                        VolleyQueueController.getInstance(context).getRuquestQueue().add(new RequestHelper().GetRequest(InterfaceUrl.USER_URL, params, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String result) {
                                YLog.e("UserUtils   get:", result);
                                JSONObject jsonObject = JSONObject.parseObject(result);
                                int code = jsonObject.getInteger("code");
                                jsonObject.getString("msg");
                                // A reply with any other code leaves both views unchanged.
                                if (code == 10000) {
                                    // 获取该用户信息，将其保存本地数据库
                                    UserInfo userInfo = JSON.parseObject(jsonObject.getString("data"), UserInfo.class);
                                    if (userInfo!= null) {
                                        // The record is stored before it is displayed, so the next
                                        // call for this user takes the UserInfoDao branch and
                                        // skips the network.
                                        UserInfoDao.getInstance().saveUserInfo(userInfo);

                                        String nick;
                                        if (TextUtils.isEmpty(userInfo.getRemark())){
                                            nick = userInfo.getNickname();
                                        }else {
                                            nick = userInfo.getRemark();
                                        }
                                        tv_nick.setText(nick);
                                        if (userInfo.getHeadImg() != null && !TextUtils.isEmpty(userInfo.getHeadImg().getSmall()))
                                            Picasso.with(context).load(userInfo.getHeadImg().getSmall()).placeholder(R.drawable.avator_default)
                                                    .error(R.drawable.avator_default)
                                                    .into(imageView);
                                        else
                                            Picasso.with(context).load(R.drawable.avator_default).into(imageView);
                                    } else {
                                        tv_nick.setText(username);
                                        Picasso.with(context).load(R.drawable.avator_default).into(imageView);
                                    }


                                }

                            }
                        }, new Response.ErrorListener() {
                            // Network errors are ignored, and the views keep what they had.
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {

                            }
                        }));

                    }
                } else {
                    // The UserInfoDao record exists, so it is shown directly without checking the
                    // contact list.
                    try {
                        String nick;
                        if (TextUtils.isEmpty(userInfo.getRemark())){
                            nick = userInfo.getNickname();
                        }else {
                            nick = userInfo.getRemark();
                        }
                        tv_nick.setText(nick);
                        if (userInfo.getHeadImg() != null && !TextUtils.isEmpty(userInfo.getHeadImg().getSmall()))
                            Picasso.with(context).load(userInfo.getHeadImg().getSmall()).placeholder(R.drawable.avator_default).
                                    error(R.drawable.avator_default).into(imageView);
                        else {
                            // The same username fallback as in the contact branch: a record
                            // without an avatar URL shows the username in place of the nickname.
                            tv_nick.setText(username);
                            Picasso.with(context).load(R.drawable.avator_default).into(imageView);
                        }
                    } catch (Exception e) {
                        Picasso.with(context).load(userInfo.getHeadImg().getSmall()).placeholder(R.drawable.avator_default).
                                error(R.drawable.avator_default).into(imageView);
                    }
                }
            }
        }
    }

    /**
     * 设置用户昵称
     */
    public static void setUserNick(final String username, final TextView textView) {
        // A null view makes the call a no-op.
        if (textView != null) {
            User user = getUser(username);
            // The priority here is the reverse of setUserAvatar: the contact list comes first, and
            // a contact counts only if it has a nickname. For example, a contact with an empty
            // nickname falls through to the UserInfoDao record.
            if (user.isEmpty() || TextUtils.isEmpty(user.getNickname())) {
                UserInfo userInfo = getUserInfo(username);
                // When neither store has a nickname, the raw username is shown.
                if (userInfo.isEmpty() || TextUtils.isEmpty(userInfo.getNickname()))
                    textView.setText(username);
                else
                    textView.setText(TextUtils.isEmpty(userInfo.getRemark()) ? userInfo.getNickname()
                                    : userInfo.getRemark()
                    );
            } else {
                textView.setText(TextUtils.isEmpty(user.getRemark()) ? user.getNickname()
                                : user.getRemark()

                );
            }
        }
    }

    /**
     * 获取用户昵称
     */
    public static String getUserNick(final String username) {
        // Uses the same resolution as setUserNick but returns the text. For example, a contact
        // with nickname "Lily" and no remark gives "Lily", and when neither store has a nickname
        // the username itself is returned.
        User user = getUser(username);
        if (user.isEmpty() || TextUtils.isEmpty(user.getNickname())) {
            UserInfo userInfo = getUserInfo(username);
            if (userInfo.isEmpty() || TextUtils.isEmpty(userInfo.getNickname()))
                return username;
            else
                return TextUtils.isEmpty(userInfo.getRemark()) ? userInfo.getNickname()
                        : userInfo.getRemark();

        } else {
            return TextUtils.isEmpty(user.getRemark()) ? user.getNickname()
                    : user.getRemark();
        }
    }




    /**从服务器获取群组头像和名称，并保存到本地*/
    public static void getGroupAvatar(final Context ctx, String imid, final ImageView groupavatar, final TextView name) {
        // Always queries the server by imid, without checking local storage first. The views
        // change only when the response arrives.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
        params.add(new BasicNameValuePair("imid", imid));
        VolleyQueueController.getInstance(ctx).getRuquestQueue().add(new RequestHelper().GetRequest(InterfaceUrl.GroupInfo, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                JSONObject jsonObject = JSONObject.parseObject(result);
                final   int code = jsonObject.getInteger("code");
                jsonObject.getString("msg");
                if (code == 10000) {
                  final Group group = JSON.parseObject(jsonObject.getString("data"), Group.class);
                    final List<GroupMember> list = group.getMember();

                    // Uses the group's header URL if present, otherwise the default group
                    // drawable.
                    if (!TextUtils.isEmpty(group.getHeader())) {
                        Picasso.with(ctx).load(group.getHeader()).placeholder(R.drawable.group).into(groupavatar);
                    }else {
                        Picasso.with(ctx).load(R.drawable.group).into(groupavatar);
                    }
                    // Falls back to the imid when the group has no name.
                    name.setText(TextUtils.isEmpty(group.getName())?imid:group.getName());
                    // The Handler is bound to the looper of the thread running this callback, so
                    // the save runs as a later message after the views are set. Groups whose
                    // member list is null are shown but not stored.
                    new android.os.Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (list != null) {
                                YiLiaoHelper.getInstance().saveGroup(group);
                            }

                        }
                    });
                }

            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }));
    }

    /**
     * Returns whatever local storage holds, which may be null or empty. When nothing is found, a
     * server fetch is started that fills the static field and the local store later, so a
     * subsequent call can find the group locally. A groupid takes precedence over an imid.
     */
    public static Group getGroupName(final Context ctx, String imid, String groupid) {
        group = YiLiaoHelper.getInstance().getGroup(groupid);
        if ((group == null || group.isEmpty())) {// 本地没有 从服务器获取
            // With a groupid, the request is keyed by gid rather than imid.
            if (!TextUtils.isEmpty(groupid)) {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("gid", groupid));
                params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
                VolleyQueueController.getInstance(ctx).getRuquestQueue().add(new RequestHelper().GetRequest(InterfaceUrl.GroupInfo, params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        int code = jsonObject.getInteger("code");
                        jsonObject.getString("msg");
                        if (code == 10000) {
                            // Overwrites the shared static field. The fetched copy is captured so
                            // that the posted save stores this exact group even if group is
                            // reassigned before the Runnable runs.
                            group = JSON.parseObject(jsonObject.getString("data"), Group.class);
                            final Group fetched = group;
                            final List<GroupMember> list = group.getMember();
                            //存入数据库
                            new android.os.Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (list != null) {
                                        // 保存本地数据库代码
                                        YiLiaoHelper.getInstance().saveGroup(fetched);
                                    }

                                }
                            });
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }));
            } else {// 根据imid 从服务器获取群组
                // If both ids are empty, no request is made and the empty local result is
                // returned.
                if (!TextUtils.isEmpty(imid)) {
                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
                    params.add(new BasicNameValuePair("imid", imid));
                    VolleyQueueController.getInstance(ctx).getRuquestQueue().add(new RequestHelper().GetRequest(InterfaceUrl.GroupInfo, params, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            JSONObject jsonObject = JSONObject.parseObject(result);
                            int code = jsonObject.getInteger("code");
                            jsonObject.getString("msg");
                            if (code == 10000) {
                                // This works like the gid branch: it overwrites the shared field,
                                // captures the value for the deferred save, and stores the group
                                // only if it has a member list.
                                group = JSON.parseObject(jsonObject.getString("data"), Group.class);
                                final Group fetched = group;
                                final List<GroupMember> list = group.getMember();

                                //存入数据库
                                new android.os.Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (list != null) {
                                            // 保存本地数据库代码
                                            YiLiaoHelper.getInstance().saveGroup(fetched);
                                        }

                                    }
                                });

                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                        }
                    }));
                }
            }
        }

        // The response arrives asynchronously, so in the fetch case this normally returns the
        // local lookup result rather than the group fetched from the server.
        return group;

    }
}

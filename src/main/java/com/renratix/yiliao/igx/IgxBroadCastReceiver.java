/*
 * Receives push broadcasts and acts on their extras. Action 10001 carries a JSON payload whose
 * "type" and "send_type" select a handler, and action 10002 carries a client id that is saved and
 * sent to the server. Payload handlers update friend-request messages, contacts and dynamic
 * notices through YiLiaoHelper and the preferences, then send broadcasts with action constants
 * from Constant. Contact types also queue a friend-list request whose Volley response saves the
 * list later, and type 11 compares patch versions before handing a download to
 * DownloadFileService. All lasting state lives in those shared singletons; the receiver itself
 * keeps only its log tag.
 */
package com.renratix.yiliao.igx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.Constant;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.db.InviteMessgeDao;
import com.renratix.yiliao.domain.HotFix;
import com.renratix.yiliao.domain.InviteMessage;
import com.renratix.yiliao.domain.User;
import com.renratix.yiliao.services.DownloadFileService;
import com.renratix.yiliao.ui.NewFriendsActivity;
import com.renratix.yiliao.ui.SplashActivity;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.RequestHelper;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.easemob.chat.EMChatManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class IgxBroadCastReceiver extends BroadcastReceiver {
    /**
     * The simple class name serves as the log tag for every log call here except the one that logs
     * the push-id parameters.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * The system needs a public no-argument constructor to create the receiver when it is declared
     * in the manifest.
     */
    public IgxBroadCastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The int extra "action" selects the branch; any action other than the two handled reaches
        // default and is ignored.
        Bundle bundle = intent.getExtras();
        switch (bundle.getInt("action")) {
//            getui sdk 透传消息
            case 10001:
                // The bytes are decoded with the platform default charset and must form a JSON
                // object with integer "type" and "send_type" keys, which are unboxed into ints.
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    String data = new String(payload);
                    JSONObject jsonObject = JSON.parseObject(data);
                    int type = jsonObject.getInteger("type");
                    int send_type = jsonObject.getInteger("send_type");
                    // type picks what changed and send_type picks the reaction; an unlisted
                    // send_type skips only the inner reaction, and an unlisted type reaches the
                    // payload log with no other effect.
                    switch (type) {
                        //加好友
                        case 1:
                            jsonObject = jsonObject.getJSONObject("data");
                            switch (send_type) {
                                case 1:
                                    // Starting an activity from a receiver's context needs
                                    // FLAG_ACTIVITY_NEW_TASK because there is no calling activity
                                    // task; EXCLUDE_FROM_RECENTS keeps the screen out of the
                                    // recents list.
                                    Intent intent1 = new Intent(context, NewFriendsActivity.class);
                                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    context.startActivity(intent1);
                                    break;
                                //好友请求
                                case 2:
                                    // The integer fid becomes a string by concatenation, so sender
                                    // 42 becomes "42", the form stored as the message sender and
                                    // compared in the loop below.
                                    String fid = "" + jsonObject.getInteger("fid");
                                    String nickname = jsonObject.getString("nickname");
                                    String headimg = jsonObject.getString("headimg");
                                    String remark = jsonObject.getString("remark");

                                    //删除原来的消息
                                    InviteMessgeDao inviteMessgeDao = new InviteMessgeDao();
                                    List<InviteMessage> msgs = inviteMessgeDao.getMessagesList();
                                    // Stored requests from the same sender are removed so the new
                                    // request replaces them; deleteMessage is keyed by fid, so it
                                    // runs once per matching entry.
                                    for (InviteMessage inviteMessage : msgs){
                                        if(inviteMessage.getFrom().equals(fid)){
                                            inviteMessgeDao.deleteMessage(fid);
                                        }
                                    }
                                    //重新添加
                                    InviteMessage msg = new InviteMessage();
                                    msg.setFrom(fid);
                                    msg.setNickname(nickname);
                                    msg.setHeadimg(headimg);
                                    msg.setReason(remark);
                                    YLog.e(TAG, nickname + "请求加你为好友,reason: " + remark);
                                    // 设置相应status
                                    msg.setStatus(InviteMessage.InviteMesageStatus.BEAPPLYED);
                                    // After the helper receives the message, a broadcast and the
                                    // unread-message preference flag signal the pending request.
                                    YiLiaoHelper.getInstance().notifyNewIviteMessage(msg);

                                    Intent intent2 = new Intent(Constant.ADDFRIEND_TOAST);
                                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    context.sendBroadcast(intent2);
                                    PreferenceManager.getInstance().setUnReadMess(true);
                                    break;
                            }
                            break;
                        //添加联系人
                        case 2:
                            // The contact list is fetched again for every send_type; the call only
                            // queues the request, so saving happens later in its response
                            // callback.
                            getContactList(context);
                            switch (send_type) {
                                case 2:
                                    //刷新联系人列表
                                    Intent intent2 = new Intent(Constant.CONTACT_LIST);
                                    // Every contact-list refresh sent from this receiver carries
                                    // statu 0, both for added and for deleted contacts.
                                    intent2.putExtra("statu", 0);
                                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    context.sendBroadcast(intent2);
                                    break;
                            }
                            break;
                        //点赞
                        case 3:
                            jsonObject = jsonObject.getJSONObject("data");
                            switch (send_type) {
                                case 2:
                                    // The notice is kept as its JSON text, and the unread count
                                    // sent with the broadcast is read after the new notice is
                                    // added.
                                    String newToast = jsonObject.toJSONString();
                                    YiLiaoHelper.getInstance().addDynamicToastList(newToast);
                                    Intent intent2 = new Intent(Constant.DYNAMIC_TOAST);
                                    intent2.putExtra("unreadCound", YiLiaoHelper.getInstance().getUnreadDynamicCount());
                                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    context.sendBroadcast(intent2);
                                    break;
                            }
                            break;
                        //评论
                        case 4:
                            // Handled exactly like type 3: the same storage call, the same
                            // broadcast and the same extra.
                            jsonObject = jsonObject.getJSONObject("data");
                            switch (send_type) {
                                case 2:
                                    String newToast = jsonObject.toJSONString();
                                    YiLiaoHelper.getInstance().addDynamicToastList(newToast);
                                    Intent intent2 = new Intent(Constant.DYNAMIC_TOAST);
                                    intent2.putExtra("unreadCound", YiLiaoHelper.getInstance().getUnreadDynamicCount());
                                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    context.sendBroadcast(intent2);
                                    break;
                            }
                            break;

                        //删除，同时删除对应的环信聊天记录
                        case 6:
                            jsonObject = jsonObject.getJSONObject("data");
                            // The conversation and the contact are removed for every send_type;
                            // only send_type 2 also sends the contact-list refresh broadcast.
                            String fid = "" + jsonObject.getInteger("fid");
                            EMChatManager.getInstance().clearConversation(fid);
                            YiLiaoHelper.getInstance().deleteContact(fid);
                            switch (send_type) {
                                case 2:
                                    //刷新联系人列表
                                    Intent intent2 = new Intent(Constant.CONTACT_LIST);
                                    intent2.putExtra("statu", 0);
                                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    context.sendBroadcast(intent2);
                                    break;
                            }
                            break;
                        //补丁更新
                        case 11:
                            jsonObject = jsonObject.getJSONObject("data");
                            // The whole data object is kept as text to pass to the download
                            // service, while version, patch_version and url drive the checks.
                            String hot = jsonObject.toJSONString();
                            String version = jsonObject.getString("version");
                            String patch_version = jsonObject.getString("patch_version");
                            String url = jsonObject.getString("url");
                            // A patch applies only when a url is given and version equals the
                            // running APP_VERSION, so a patch for any other app version is ignored
                            // however new it is.
                            if(!TextUtils.isEmpty(url) && version.equals(com.renratix.yiliao.YiLiaoApplication.APP_VERSION)){
                                //比较该版本的补丁版本
                                HotFix hotFix = PreferenceManager.getInstance().getHotFix();
                                if(hotFix == null || TextUtils.isEmpty(hotFix.getPatch_version())){
                                    //无对应版本的补丁，直接下载
                                    download_dex(context,url,hot);
                                }else{
                                    // compareVersion gets the stored patch version first and the
                                    // incoming one second, and only a negative result downloads;
                                    // with no stored patch or an empty stored version, the
                                    // download happens directly.
                                    int res = SplashActivity.compareVersion(hotFix.getPatch_version(), patch_version);
                                    //更新不是最新的补丁
                                    if(res < 0){
                                        download_dex(context,url,hot);
                                    }
                                }
                            }
                            break;
                    }
                    // Logged after every type, including unrecognised ones.
                    YLog.e(TAG, "Got Payload:" + data);
                }
                break;
            //getui sdk
            case 10002:
                // The client id is saved locally before the server call, so the preference holds
                // it whatever the request's outcome.
                String cid = bundle.getString("clientid");
                PreferenceManager.getInstance().setPushId(cid);
                // The PUT body maps uid to the current user name and pushid to the new client id.
                Map<String, String> params = new HashMap<>();
                params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
                params.put("pushid", cid);
                YLog.e("params", "uid: " + YiLiaoHelper.getInstance().getCurrentUsernName() + ",pushid: " + cid);
                // The request goes through the shared Volley queue; neither the parsed response
                // nor an error changes any state here.
                VolleyQueueController.getInstance(context).getRuquestQueue().add(new RequestHelper().PutRequest(InterfaceUrl.USER_EDIT_INFO_URL, params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        int code = jsonObject.getInteger("code");
                        String msg = jsonObject.getString("msg");
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }));

                // Reads back the preference just written so the log shows both the received and
                // the stored id.
                String pushid = PreferenceManager.getInstance().getPushId();
                YLog.e(TAG, "Got ClientID:" + cid + "本地的id:" + pushid);
                break;
            default:
                break;
        }
    }

    /**
     * Queues a GET of the current user's friend list; when the response code is 10000, the "data"
     * array is parsed into User objects and saved through the helper, and any other code or a
     * network error leaves the stored contacts unchanged.
     */
    private void getContactList(final Context context) {
        final List<User> list = new ArrayList<>();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
        VolleyQueueController.getInstance(context).getRuquestQueue().add(new RequestHelper().GetRequest(InterfaceUrl.FRIEND_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                YLog.e(TAG, result);
                JSONObject jsonObject = JSONObject.parseObject(result);
                int code = jsonObject.getInteger("code");
                String msg = jsonObject.getString("msg");
                if (code == 10000) {
                    final List<User> list = JSON.parseArray(jsonObject.getString("data"), User.class);
                    // new Handler() binds to the looper of the thread running onResponse, which is
                    // the main thread under Volley's default delivery, so saving runs as a later
                    // main-thread task.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // A null parse result is skipped rather than saved.
                            if (list != null) {
                                YiLiaoHelper.getInstance().saveContactList(list);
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

    //开启服务去下载文件
    private void download_dex(Context context,String url,String hot){
        // The service receives the patch url, the patch JSON under "hotfix", and "notifacation"
        // set to false, so it must read these same key names.
        Intent downloadIntent = new Intent(context,DownloadFileService.class);
        Bundle b = new Bundle();
        b.putString("url",url);
        b.putString("hotfix",hot);
        b.putBoolean("notifacation",false);
        downloadIntent.putExtras(b);
        context.startService(downloadIntent);
    }
}

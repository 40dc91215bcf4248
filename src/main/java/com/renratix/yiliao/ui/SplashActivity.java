/*
 * Shows a fading splash screen, then on a background thread prefetches data and sends the user
 * either to the main screen or to login. Tag and activity lists and a hot-fix patch check are
 * requested on every start. When a logged-in user with a name and a stored profile string exists,
 * it also loads groups and conversations, queues user, contact, group and feed requests, and
 * starts a publish service before opening MainActivity. Each request goes through the shared
 * Volley queue, and its listener writes the parsed reply into preferences, DynaDao or YiLiaoHelper
 * while swallowing failures. The screen stays up for at least sleepTime milliseconds before it
 * navigates away and finishes itself.
 */
package com.renratix.yiliao.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoApplication;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.db.DynaDao;
import com.renratix.yiliao.db.WxData;
import com.renratix.yiliao.domain.DynamicObj;
import com.renratix.yiliao.domain.Group;
import com.renratix.yiliao.domain.HotFix;
import com.renratix.yiliao.domain.User;
import com.renratix.yiliao.services.DownloadFileService;
import com.renratix.yiliao.services.PublishAmoyService;
import com.renratix.yiliao.utils.PreferenceAmoyManager;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.utils.share.WxShare;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.RequestHelper;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Splash entry point; onCreate sets up the view and SDK registrations, and onStart does the
 * prefetching and routing.
 */
public class SplashActivity extends BaseActivity {

    private String TAG = "SplashActivity";
    private Context mContext;
    /**
     * Minimum time in milliseconds the splash stays visible; onStart subtracts the time already
     * spent loading from it.
     */
    private static final int sleepTime = 2000;
    private RelativeLayout rootLayout;
    /**
     * Shared helper that builds the GET requests for most of the fetches here; getContactList
     * builds its own instance instead.
     */
    private RequestHelper requestHelper;

    @Override
    protected void onCreate(Bundle arg0) {
        setContentView(R.layout.activity_splash);
        super.onCreate(arg0);
        mContext = this;
        rootLayout = (RelativeLayout) findViewById(R.id.splash_root);
        // Fades the root layout from 30% to full opacity over 1.5 s, which is shorter than
        // sleepTime, so the fade ends before navigation.
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(1500);
        rootLayout.startAnimation(animation);
        requestHelper = new RequestHelper();
        // Sets the application-wide tips flag to true on every launch of this screen.
        YiLiaoApplication.setIsTips(true);
        // Calls regToWx and then regToQQ on the WxData singleton for this context.
        WxData.getInstanceWxData(mContext).regToWx();
        WxData.getInstanceWxData(mContext).regToQQ();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs the prefetching and routing off the main thread, so the sleeps and the group and
        // conversation loading don't block the UI. startActivity and finish are called from this
        // thread.
        new Thread(new Runnable() {
            public void run() {
                // These three requests are queued for every user, logged in or not, before the
                // login check.
                preTAGsViewData();
                checkHotFix();
                getActivitys();
                // Auto-login needs all three: an active session, a non-empty current user name and
                // a stored user-info string. If any is missing, the else branch sends the user to
                // LoginActivity.
                if (YiLiaoHelper.getInstance().isLoggedIn()&& !TextUtils.isEmpty(YiLiaoHelper.getInstance().getCurrentUsernName())&& !TextUtils.isEmpty(PreferenceManager.getInstance().getUinfoStr())) {
                    // auto login mode, make sure all group and conversation is loaed before enter the main screen
                    long start = System.currentTimeMillis();
                    // ** manually load all groups and conversations
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                    //从服务器下载用户资料
                    getUserInfo();
                    //获取联系人列表
                    getContactList(SplashActivity.this);
                    //获取群列表
                    getGroupList();
                    //预加载动态列表
                    preViewData();

                    //启动动态发现动态发布服务
                    startService(new Intent(getApplicationContext(),PublishAmoyService.class));
                    // wait
                    long costTime = System.currentTimeMillis() - start;
                    // wait for less than 2s
                    if (sleepTime - costTime > 0) {
                        // Example: if loading took 600 ms, the thread sleeps 1400 ms, and if it
                        // took 2500 ms there is no sleep. The network calls above only add
                        // requests to the queue, so their replies can arrive after MainActivity
                        // has opened.
                        try {
                            Thread.sleep(sleepTime - costTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Forwards the launching intent's userId and chatType extras to MainActivity.
                    // When the launcher supplied none, userId is null and chatType is -1.
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    String message_chatId = getIntent().getStringExtra("userId");
                    int message_chatType = getIntent().getIntExtra("chatType",-1);
                    intent.putExtra("userId", message_chatId);
                    intent.putExtra("chatType", message_chatType);
                    startActivity(intent);
                    // Finishing removes the splash from the back stack, so Back from the next
                    // screen does not return here.
                    finish();
                } else {
                    // Not logged in: wait the full sleepTime, then open the login screen. An
                    // interrupt only ends the wait early.
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                    }
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                }
            }
        }).start();
    }

    /**
     * 获取联系人信息列表
     */
    private void getContactList(Context ctx) {
        List<User> userList = new ArrayList<>();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
        // Queues a GET to the friend endpoint with the current user as uid; the reply feeds
        // YiLiaoHelper's stored contact list.
        VolleyQueueController.getInstance(ctx).getRuquestQueue().add(new RequestHelper()
                .GetRequest(InterfaceUrl.FRIEND_URL, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jsonObject = JSONObject.parseObject(result);
                            int code = jsonObject.getInteger("code");
                            String msg = jsonObject.getString("msg");
                            // Only code 10000 leads to a save. Any other code, malformed JSON or a
                            // missing code field ends in the empty catch, and the stored contacts
                            // are left untouched.
                            if (code == 10000) {
                                final List<User> list = JSON.parseArray(jsonObject.getString("data"), User.class);
                                // The save is posted to a Handler bound to the looper of the
                                // thread running this callback, so it runs after the callback
                                // returns.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A null list is skipped, so saveContactList never
                                        // receives null.
                                        if (list != null) {
                                            YiLiaoHelper.getInstance().saveContactList(list);
                                        }
                                    }
                                });
                            }
                        } catch (Exception ex) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }));
    }

    /**
     * 获取群组列表
     */
    private void getGroupList() {
        // Without a network connection no request is made at all, and the cached group list stays
        // as it is.
        if (EaseCommonUtils.isNetWorkConnected(this)) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
            YLog.e("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
            // Queues a GET to the group endpoint for the current user; on code 10000 the data
            // array is parsed as Group objects.
            VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.MYGROUP_URL, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(s);
                        int code = jsonObject.getInteger("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 10000) {
                            final List<Group> groupList = JSON.parseArray(jsonObject.getString("data"), Group.class);
                            // As with contacts, the save is posted to a Handler, and a null list
                            // is skipped.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (groupList != null) {
                                        YiLiaoHelper.getInstance().saveGrouptList(groupList);
                                    }
                                }
                            });
                        }
                    } catch (Exception ex) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            }));
        }
    }

    /**
     * 动态列表预加载
     */
    private void preViewData() {
        // Requests the first page of ten feed items for the current user.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("size", "10"));
        params.add(new BasicNameValuePair("page", "1"));
        params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
        VolleyQueueController.getInstance(mContext).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.DYNAMIC_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject resJson = JSON.parseObject(s);
                    int code = resJson.getInteger("code");
                    String msg = resJson.getString("msg");
                    String dataString = resJson.getString("data");
                    // A reply without a data field or with a code other than 10000 is ignored.
                    if (code == 10000 && dataString != null) {
                        List<DynamicObj> tmpList = JSON.parseArray(dataString, DynamicObj.class);
                        // Only a non-empty list is saved, so an empty page never reaches DynaDao.
                        // The true flag is passed through to saveDynaList.
                        if (tmpList != null && tmpList.size() != 0) {
                            DynaDao.getInstance().saveDynaList(tmpList, true);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }));
    }

    /**
     * 获取用户资料
     */
    private void getUserInfo() {
        // Asks for the current user's own profile: uid and fid are both set to the current user
        // name.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
        params.add(new BasicNameValuePair("fid", YiLiaoHelper.getInstance().getCurrentUsernName()));
        params.add(new BasicNameValuePair("ill", "1"));
        VolleyQueueController.getInstance(mContext).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.USER_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject resJson = JSON.parseObject(s);
                    int code = resJson.getInteger("code");
                    String msg = resJson.getString("msg");
                    String dataString = resJson.getString("data");
                    // The raw data JSON string is stored as-is. onStart checks getUinfoStr before
                    // it allows auto-login.
                    if (code == 10000 && !TextUtils.isEmpty(dataString)) {
                        PreferenceManager.getInstance().setSharedKeyUinfo(dataString);
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }));
    }

    /**
     * 检查热修复补丁
     */
    private void checkHotFix() {
        // Builds the patch-description address from APP_VERSION, so each app version reads its own
        // JSON file. This request is a plain StringRequest rather than one from RequestHelper.
        String httpUrl = "http://patch.example/api/" + YiLiaoApplication.APP_VERSION + ".json";
        StringRequest stringRequest = new StringRequest(httpUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    int code = jsonObject.getInteger("code");
                    String msg = jsonObject.getString("msg");
                    // Only code 10000 is processed. The nested data object then replaces
                    // jsonObject for the field reads below.
                    if (code == 10000) {
                        jsonObject = jsonObject.getJSONObject("data");
                        // The whole data object is kept as a JSON string and passed to the
                        // download service as the hotfix extra.
                        String hot = jsonObject.toJSONString();
                        String version = jsonObject.getString("version");
                        String patch_version = jsonObject.getString("patch_version");
                        String url = jsonObject.getString("url");
                        // A patch is considered only when it has a non-empty url and its version
                        // equals the running APP_VERSION exactly.
                        if (!TextUtils.isEmpty(url)) {
                            if (version.equals(YiLiaoApplication.APP_VERSION)) {
                                //判断补丁版本
                                HotFix hotFix = PreferenceManager.getInstance().getHotFix();
                                // If a patch version is stored, download only when the server's
                                // patch_version is newer. For example, stored 1.0.1 against server
                                // 1.0.2 gives -1 and downloads, while equal versions give 0 and
                                // skip. Without a stored record, a matching patch is always
                                // downloaded.
                                if (hotFix != null && !TextUtils.isEmpty(hotFix.getPatch_version())) {
                                    int res = compareVersion(hotFix.getPatch_version(), patch_version);
                                    if (res < 0) {
                                        //修复包就版本低,下载dex文件
                                        download_dex(url, hot);
                                    }
                                } else {
                                    download_dex(url, hot);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        //定义请求队列
        RequestQueue requestQueue = VolleyQueueController.getInstance(mContext).getRuquestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Compares dotted version strings numerically part by part and returns -1, 0 or 1. Missing
     * parts count as 0, so "1.0" equals "1", and "1.2" against "1.10" compares 2 with 10 and
     * returns -1.
     */
    public static int compareVersion(String a, String b) {
        try {
            String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
            // The loop runs over the longer of the two part lists, so trailing parts of either
            // string still take part in the comparison.
            for (int i = 0; i < Math.max(x.length, y.length); i++) {
                long p = i < x.length ? Long.parseLong(x[i].trim()) : 0;
                long q = i < y.length ? Long.parseLong(y[i].trim()) : 0;
                if (p != q) {
                    return p < q ? -1 : 1;
                }
            }
            return 0;
        } catch (NumberFormatException e) {
            // If any part is not a number, the whole strings are compared with String.compareTo.
            // For example, "1.a" against "1.b" returns that lexicographic difference, which is not
            // limited to -1, 0 or 1.
            return a.compareTo(b);
        }
    }

    /**
     * 启动下载dex文件服务
     *
     * @param url
     */
    private void download_dex(String url, String hot) {
        // Puts the patch url, the full hot-fix JSON and a notifacation flag of false into one
        // bundle and starts DownloadFileService with it.
        Intent intent = new Intent(SplashActivity.this, DownloadFileService.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("hotfix", hot);
        bundle.putBoolean("notifacation", false);
        intent.putExtras(bundle);
        startService(intent);
    }

    /**
     * 获取标签列表
     */
    private void preTAGsViewData() {
        // Fetches the tag list with null params passed straight to RequestHelper.GetRequest.
        VolleyQueueController.getInstance(mContext).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.DOCUMENTS_TAGS_URL, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject resJson = JSON.parseObject(s);
                    // A missing code, msg or data falls back to 0 or an empty string instead of
                    // throwing.
                    int code = resJson.getInteger("code") == null ? 0 : resJson.getInteger("code");
                    String msg = Validator.isEmpty(resJson.getString("msg")) ? "" : resJson.getString("msg");
                    String dataString = Validator.isEmpty(resJson.getString("data")) ? "" : resJson.getString("data");
                    //更新安悦标签
                    if (!TextUtils.isEmpty(dataString)) {
                        PreferenceAmoyManager.getInstance().setSharedKeyAmoyTags(dataString);
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }));
    }

    /**
     * 获取活动
     */
    private void getActivitys() {
        // Fetches the activity list with no parameters; the reply is stored in PreferenceManager.
        VolleyQueueController.getInstance(mContext).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.ACTIVITY_URL, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject resJson = JSON.parseObject(s);
                    int code = resJson.getInteger("code") == null ? 0 : resJson.getInteger("code");
                    String msg = Validator.isEmpty(resJson.getString("msg")) ? "" : resJson.getString("msg");
                    String dataString = Validator.isEmpty(resJson.getString("data")) ? "" : resJson.getString("data");
                    //更新活动
                    if (code == 10000) {
                        PreferenceManager.getInstance().setActivitys(dataString);
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }));
        // The flag is reset right after the request is queued, not when the reply arrives.
        WxShare.shareGetMoney = false;
    }
}

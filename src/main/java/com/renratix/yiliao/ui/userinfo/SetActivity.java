/*
 * A settings screen that sends taps on its rows to other screens, clears cached files and chat
 * history, logs the user out and installs app updates. An update starts in checkUpdate, which asks
 * the server for a download url; toUpdate asks the user to confirm, then creates a single
 * AutoUpdate bound to finishHandler, starts the download and shows a progress dialog.
 * finishHandler then acts on message codes: it updates progress, launches the installer, or
 * reports a failure and closes the dialog. Logging out clears preferences, refetches the activity
 * list and signs out of chat, then returns to LoginActivity.
 */
package com.renratix.yiliao.ui.userinfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.Constant;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoApplication;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.db.YiLiaoDBManager;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.ui.LoginActivity;
import com.renratix.yiliao.ui.hotfixdemo.DownTestActivity;
import com.renratix.yiliao.utils.ConstUtils;
import com.renratix.yiliao.utils.Path;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.utils.share.WxShare;
import com.renratix.yiliao.utils.update.AutoUpdate;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SetActivity extends BaseActivity implements
        View.OnClickListener {

    private RelativeLayout butnMsgNotify;
    private RelativeLayout butnPrivacy;
    private RelativeLayout butnAbout;
    private RelativeLayout butnLogOut;
    private RelativeLayout butnClearCache;
    private RelativeLayout btn_update;
    private RelativeLayout hotfix_test;
    private Dialog dialog_clear;
    private Dialog dialog_logout;
    private AutoUpdate update;
    /**
     * Shared database manager: it is passed to AutoUpdate and its download call, and its update
     * table is cleared after the installer is launched or on message 3.
     */
    YiLiaoDBManager sqlite = YiLiaoDBManager.getInstance();

    /**
     * Created by showWaitDialog, so it is null until the first download starts; every handler case
     * checks both null and isShowing before touching it.
     */
    private ProgressDialog dialog;
    private int progress = 0;
    private AlertDialog myDialog = null;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so every
     * case below runs on the UI thread and may touch dialogs and start activities. Every case
     * except 3 and default reads update, so those codes are only valid once toUpdate has created
     * it.
     */
    Handler finishHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // The percent is read from update rather than from the message. ProgressDialog's
                // default maximum is 100, so a reading of 42 fills the bar to 42%.
                case -1:
                    progress = update.getDownloadPercent();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.setProgress(progress);
                    }
                    break;

                case 0:

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // Cases 0, 1 and 2 each close the wait dialog first and then clear the run
                    // flag on update.
                    update.setRun(false);


                    File f = update.getSaveFile();
                    Intent intent = new Intent();
                    // NEW_TASK lets the installer start as its own task, apart from this
                    // activity's stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    String type = Constant.getMIMEType(f);
                    // 设置intent的data和Type属性：7.0起经FileProvider授权读取，之前的安装器只收file:地址，文件和目录须对它可读
                    Uri uri = Uri.fromFile(f);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The authority must match a FileProvider declared under packageName +
                        // ".fileprovider". If it does not, getUriForFile throws
                        // IllegalArgumentException and the installer never starts.
                        uri = FileProvider.getUriForFile(SetActivity.this, getPackageName() + ".fileprovider", f);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        f.setReadable(true, false);
                        f.getParentFile().setExecutable(true, false);
                    }
                    intent.setDataAndType(uri, type);
                    // 跳转
                    startActivity(intent);

                    // The update table is cleared as soon as the installer is launched, whether or
                    // not the user finishes installing.
                    sqlite.clearUpdateTable();

                    break;
                case 1:

                    // toUpdate also posts this code itself when starting the download throws.
                    showMyToast(SetActivity.this, "文件下载失败！");
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    update.setRun(false);

                    break;

                case 2:
                    showMyToast(SetActivity.this, "服务器地址无响应！");
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    update.setRun(false);
                    break;
                case 3:

                    // Code 3 only clears the update table and leaves any dialog open.
                    sqlite.clearUpdateTable();

                    break;
                default:
                    break;

            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);

        initWidget();

        setWidgetListener();

    }

    private void initWidget() {
        butnMsgNotify = (RelativeLayout) findViewById(R.id.set_msg_notify);
        butnPrivacy = (RelativeLayout) findViewById(R.id.set_privacy);
        butnAbout = (RelativeLayout) findViewById(R.id.set_about);
        butnClearCache = (RelativeLayout) findViewById(R.id.set_clear_cache);
        butnLogOut = (RelativeLayout) findViewById(R.id.set_logout);
        btn_update = (RelativeLayout) findViewById(R.id.btn_update);
        hotfix_test= (RelativeLayout) findViewById(R.id.hotfix_test);
    }

    /**
     * All seven rows share this activity as their listener, and onClick tells them apart by view
     * id.
     */
    private void setWidgetListener() {
        butnMsgNotify.setOnClickListener(this);
        butnPrivacy.setOnClickListener(this);
        butnAbout.setOnClickListener(this);
        butnClearCache.setOnClickListener(this);
        butnLogOut.setOnClickListener(this);
        btn_update.setOnClickListener(this);
        hotfix_test.setOnClickListener(this);
    }

    /**
     * Shows a confirmation dialog. Only after the user confirms does it delete every file under
     * the app's resource path and remove all conversations held by the chat SDK.
     */
    private void clearCache() {
        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.alert_clear_cache, null);
        commDialog("将清空所有个人与群的聊天记录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCommDialog();

                // 清楚缓存文件
                ConstUtils
                        .delAllFile(Path.getInstance(SetActivity.this,
                                Constant.ROOT_NAME).getResourcePath());
                EMChatManager.getInstance().deleteAllConversation();
                showMyToast(SetActivity.this, "缓存已清理");
            }
        }, true);

    }

    /**
     * On confirm, preferences are wiped first, then the activity list request is queued, then the
     * chat logout starts.
     */
    private void logout() {
        commDialog(
                "您确定退出系统吗？",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferenceManager.getInstance().clearAll();
                        // The request is asynchronous, so setActivitys writes its result into
                        // preferences that clearAll has already emptied.
                        getActivitys();
                        logout2();
                    }
                }, true);

    }

    /**
     * Logs out through YiLiaoHelper with false as its first argument. The callbacks switch to the
     * UI thread before touching views. On success it closes the confirm dialog, finishes all
     * activities and opens the login screen; on error it only shows a toast and leaves the dialog
     * as it is.
     */
    void logout2(){
        YiLiaoHelper.getInstance().logout(false, new EMCallBack() {

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        dismissCommDialog();
                        finishAll();
                        startActivity(new Intent(SetActivity.this,LoginActivity.class));
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        showMyToast(SetActivity.this, "退出登陆失败");
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_msg_notify:
                startActivity(new Intent(SetActivity.this,
                        MsgNotifyActivity.class));
                break;
            case R.id.set_privacy:
                startActivity(new Intent(SetActivity.this, PrivacyActivity.class));
                break;
            case R.id.set_clear_cache:
                clearCache();
                break;
            case R.id.btn_update:
                checkUpdate();
                break;
            case R.id.hotfix_test:
                startActivity(new Intent(SetActivity.this, DownTestActivity.class));
                break;
            case R.id.set_about:
                startActivity(new Intent(SetActivity.this, AboutActivity.class));
                break;
            case R.id.set_logout:
                logout();
                break;
            default:
                break;
        }
    }

    /**
     * Reads this package's meta-data, then sends a GET carrying the current version as "v". If
     * NameNotFoundException is thrown, only the stack trace is printed and no request is sent.
     */
    private void checkUpdate() {

        ApplicationInfo appInfo = null;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            appInfo.metaData.getString("API_TOKEN_FIR");

            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("v", YiLiaoApplication.APP_VERSION));

            RequestQueue queue = VolleyQueueController.getInstance(this)
                    .getRuquestQueue();
            queue.add(requestHelper.GetRequest(InterfaceUrl.MAIN_UPDATE_APPURL, pairs,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                            JSONObject resJson = JSON.parseObject(response);
                            int code = 0;
                            String data = "";
                            // A missing "code" becomes 0 instead of unboxing null, so the response
                            // is treated as not successful.
                            if (resJson.getInteger("code") == null) {
                                code = 0;
                            } else {
                                code = resJson.getInteger("code");
                            }
                            if (!Validator.isEmpty(resJson.getString("data"))) {
                                data = resJson.getString("data");
                            }
                            // Only code 10000 with a non-empty data string goes on. For example,
                            // {"code":10000,"data":"{\"url\":\"\"}"} shows "already the latest
                            // version", and any other code shows nothing.
                            if (code == 10000
                                    && !TextUtils.isEmpty(data)) {
                                JSONObject dataJson = JSON.parseObject(data);
                                String url = dataJson.getString("url");

                                if (TextUtils.isEmpty(url)) {
                                    showMyToast(SetActivity.this, "当前已是最新版本");
                                } else {
                                    // The url is also kept in Constant.updateURL before the
                                    // confirmation dialog appears.
                                    Constant.updateURL = url;
                                    toUpdate(url);
                                }
                            }
                            } catch (Exception e) {
                                // Any parse failure, such as a response that is not JSON, ends in
                                // this single "check failed" toast.
                                showMyToast(SetActivity.this, "检查更新失败");
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    showMyToast(SetActivity.this, "服务器地址无响应！");
                }
            }));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * show() comes before setContentView because AlertDialog builds its own content when it is
     * first shown, which would replace a layout set earlier.
     */
    private void toUpdate(final String url) {
        myDialog = new AlertDialog.Builder(this).create();
        myDialog.show();

        myDialog.getWindow().setContentView(R.layout.update_app_alert);

        myDialog.getWindow().findViewById(R.id.update_right_now)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();

                        try {
                            // Created only once and reused for later downloads, bound to
                            // finishHandler with 1 as its last argument.
                            if (update == null) {
                                update = new AutoUpdate(SetActivity.this,
                                        sqlite, finishHandler, 1);

                            }
                            try {

                                update.download(url, sqlite);
                            } catch (Exception e) {
                                // This click runs on the UI thread and the message is only queued,
                                // so case 1 is handled after showWaitDialog below has run, and it
                                // closes the dialog that has just appeared.
                                Message msg = new Message();
                                msg.what = 1;
                                finishHandler.sendMessage(msg);
                                YLog.e("MainActivity",
                                        "download Exception==>>" + e.getMessage());
                            }
                            showWaitDialog();

                        } catch (Exception e) {

                            // The outer catch covers failures in creating AutoUpdate or showing
                            // the wait dialog. It shows a toast, posts failure code 1 and clears
                            // the run flag if update exists.
                            showMyToast(SetActivity.this,
                                    "下载安装包出错！" + e.getMessage());
                            Message msg = new Message();
                            msg.what = 1;
                            finishHandler.sendMessage(msg);

                            if (update != null) {
                                update.setRun(false);
                            }
                            e.printStackTrace();

                        }
                    }
                });

        myDialog.getWindow().findViewById(R.id.update_notright_now)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                    }
                });
    }

    /**
     * Each call replaces the field with a new dialog. It is determinate, horizontal and cannot be
     * cancelled, so only handler cases 0, 1 and 2 close it.
     */
    public void showWaitDialog() {

        dialog = new ProgressDialog(this);
        dialog.setMessage("正在下载安装包,请稍等...");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_test, menu);
        return true;
    }

    /**
     * Sends a GET with no parameters. On code 10000 it stores data in preferences, which is an
     * empty string if data is missing. Error responses and parse exceptions are ignored without
     * any message.
     */
    private void getActivitys() {
        RequestQueue queue = VolleyQueueController.getInstance(this)
                .getRuquestQueue();
        queue.add(requestHelper.GetRequest(InterfaceUrl.ACTIVITY_URL, null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject resJson = JSON.parseObject(response);
                            int code = 0;
                            String msg = "";
                            String data = "";
                            if (resJson.getInteger("code") == null) {
                                code = 0;
                            } else {
                                code = resJson.getInteger("code");
                            }
                            if (!Validator.isEmpty(resJson.getString("msg"))) {
                                msg = resJson.getString("msg");
                            }
                            if (!Validator.isEmpty(resJson.getString("data"))) {
                                data = resJson.getString("data");
                            }
                            if (code == 10000) {
                                PreferenceManager.getInstance().setActivitys(data);
                            }
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
        // Runs right after the request is queued, without waiting for the response.
        WxShare.shareGetMoney = false;
    }
}

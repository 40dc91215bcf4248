/*
 * Drives a manual patch-download screen. The download button fetches patch metadata for the
 * running app version. If the server's patch_version differs from the one saved in
 * PreferenceManager in the way compareVersion checks, it starts DownloadFileService with the patch
 * URL and the metadata JSON. A receiver registered in onCreate and removed in onDestroy waits for
 * the completion broadcast and saves the "hotfix" extra through PreferenceManager. Other buttons
 * report whether the versioned jar exists, delete it while clearing the saved metadata, or toast
 * the strings from Utils.getLog and BugDemo.getLog.
 */
package com.renratix.yiliao.ui.hotfixdemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.Constant;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoApplication;
import com.renratix.yiliao.domain.HotFix;
import com.renratix.yiliao.services.DownloadFileService;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.ui.SplashActivity;
import com.renratix.yiliao.ui.hotfixdemo.utils.BugDemo;
import com.renratix.yiliao.utils.Path;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.VolleyQueueController;

import java.io.File;

public class DownTestActivity extends BaseActivity implements View.OnClickListener {
    final String TAG = DownTestActivity.class.getSimpleName();
    private Button btn_download, btn_check,btn_hotfix,btn_del_hotfix,btn_hotfix1;
    Path path;
    BroadcastReceiver receiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check and delete buttons read the download directory from this object, so it must be
        // set before any click can happen.
        path = Path.getInstance(this, Constant.ROOT_NAME);
        setContentView(R.layout.activity_down_test);

        btn_download = (Button) findViewById(R.id.btn_download);
        btn_download.setOnClickListener(this);
        btn_check = (Button) findViewById(R.id.btn_check);
        btn_check.setOnClickListener(this);

        btn_hotfix = (Button) findViewById(R.id.btn_hotfix);
        btn_hotfix.setOnClickListener(this);
        btn_del_hotfix = (Button) findViewById(R.id.btn_del_hotfix);
        btn_del_hotfix.setOnClickListener(this);
        btn_hotfix1 = (Button) findViewById(R.id.btn_hotfix1);
        btn_hotfix1.setOnClickListener(this);

        // Only broadcasts carrying exactly this action string reach the receiver below.
        IntentFilter intentFilter = new IntentFilter("com.test.downloadComplete");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intent.getStringExtra("downloadFile");
                // The saved string is what getHotFix later reads when the download button compares
                // patch versions.
                String hotfix = intent.getStringExtra("hotfix");
                PreferenceManager.getInstance().setHotFix(hotfix);

                showMyToast(DownTestActivity.this, "下载结束，保存版本号及修改类列表" + hotfix);
                YLog.e(TAG, "下载结束，保存版本号及修改类列表" + hotfix);
            }
        };
        // From API 33 the exported flag can be passed, and RECEIVER_NOT_EXPORTED limits delivery
        // to broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download:
                // The manifest name embeds APP_VERSION, so each app version queries its own patch
                // description.
                String hotFixUrl = "http://patch.example/api/" + YiLiaoApplication.APP_VERSION + ".json";
                VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.GetRequest(hotFixUrl, null, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jsonObject = JSONObject.parseObject(result);
                            // A missing "code" field makes the Integer unbox throw, so control
                            // goes to the catch below, which only logs.
                            int code = jsonObject.getInteger("code");
                            jsonObject.getString("msg");
                                if (code == 10000) {
                                    jsonObject = jsonObject.getJSONObject("data");
                                    // The whole data object is serialized back to a string and
                                    // handed to the service unchanged.
                                    String hot = jsonObject.toJSONString();
                                    String version = jsonObject.getString("version");
                                    String patch_version = jsonObject.getString("patch_version");
                                    String url = jsonObject.getString("url");

                                    // A manifest whose version differs from the running
                                    // APP_VERSION is ignored without any message.
                                    if (version.equals(YiLiaoApplication.APP_VERSION)) {
                                        HotFix hotFix = PreferenceManager.getInstance().getHotFix();
                                        if (hotFix != null && !TextUtils.isEmpty(hotFix.getPatch_version())) {
                                            // The download starts only when compareVersion(saved,
                                            // server) returns a negative value. Equal or positive
                                            // results skip it.
                                            if (SplashActivity.compareVersion(hotFix.getPatch_version(), patch_version) < 0) {
                                                download_dex(url, hot);
                                            }
                                        } else {
                                            // If nothing is saved yet, or the saved patch_version
                                            // is empty, any matching manifest triggers a download.
                                            download_dex(url, hot);
                                        }

                                    }
                                }
                        } catch (Exception e) {
                            YLog.e(TAG, "热修复信息解析失败：" + e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }));
                break;
            case R.id.btn_check:
                // The expected jar name is APP_VERSION followed by "_yiliao.jar". For example,
                // version "1.2" gives <downloadPath>/1.2_yiliao.jar.
                File file = new File(path.getDownloadPath() + File.separator + YiLiaoApplication.APP_VERSION + "_yiliao.jar");
                YLog.e(TAG, "文件地址：" + file.getAbsolutePath());
                if (file.exists()) {
                    showMyToast(this, "已经下载下来了，长度：" + file.length()+"地址："+file.getAbsolutePath());
                    YLog.e(TAG, "已经下载下来了，长度：" + file.length()+"地址："+file.getAbsolutePath());
                } else {
                    showMyToast(this, "还没下载下来");
                }
                break;
            case R.id.btn_del_hotfix:
                File file1 = new File(path.getDownloadPath() + File.separator + YiLiaoApplication.APP_VERSION + "_yiliao.jar");
                file1.delete();
                // Clearing the saved string together with the file stops the stored metadata from
                // describing a jar that no longer exists.
                PreferenceManager.getInstance().setHotFix("");
                break;
            case R.id.btn_hotfix1:
                showMyToast(this,Utils.getLog());
                break;
            case R.id.btn_hotfix:
                showMyToast(this, BugDemo.getLog());
                break;
        }
    }

    /**
     * Packs the URL, the raw metadata and a false notification flag as extras. The key names,
     * including the spelling "notifacation", must match what DownloadFileService reads.
     */
    private void download_dex(String url, String hotfix) {
        Intent downloadIntent = new Intent(this, DownloadFileService.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("hotfix", hotfix);
        bundle.putBoolean("notifacation",false);
        downloadIntent.putExtras(bundle);
        startService(downloadIntent);
    }

    @Override
    protected void onDestroy() {
        // The null check covers an onCreate that failed before the receiver was created.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}

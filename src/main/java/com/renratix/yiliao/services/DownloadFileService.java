/*
 * Downloads the file at the intent's url into the app's download directory as APP_VERSION +
 * "_yiliao.jar", on the IntentService worker thread. When the notifacation extra is true,
 * onHandleIntent first shows notification 0 with a progress bar. On a 200 response downloadFile
 * then starts the run task, which refreshes that bar every second from the shared fileLength and
 * downloadLength fields until onHandleIntent or onDestroy removes it. A 200 response with data
 * saves the hotfix extra to preferences; an empty body, another status or an exception deletes the
 * file and clears the saved hotfix. If the file exists afterwards, a com.test.downloadComplete
 * broadcast carries its path and hotfix.
 */
package com.renratix.yiliao.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.renratix.yiliao.Constant;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoApplication;
import com.renratix.yiliao.utils.Path;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.log.YLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * 下载文件
 *
 */
public class DownloadFileService extends IntentService {

    private static final String TAG=DownloadFileService.class.getSimpleName();

    /**
     * Total size from the Content-Length header, or 0 when that header is absent or empty.
     */
    private int fileLength;
    /**
     * Bytes written so far; reset to 0 at the start of each downloadFile call.
     */
    private int downloadLength;

    /**
     * Bound to the looper of the thread that constructs the service, the main thread, so run does
     * not execute on the download worker thread.
     */
    private Handler handler=new Handler();

    private Notification notification;

    private NotificationManager notificationManager;

    private RemoteViews rViews;
    /**
     * Repaints notification 0 with the current percentage and reposts itself every 1000 ms until
     * removed. For example, 300000 of 1200000 bytes gives 300000*100/1200000 = 25, and an unknown
     * length shows 0. It uses rViews and notification, so it is posted only when notice is true.
     */
    private Runnable run=new Runnable() {
        @Override
        public void run() {
            //设置进度
            rViews.setProgressBar(R.id.downloadFile_pb, 100, fileLength > 0 ? downloadLength * 100 / fileLength : 0, false);

            //更新通知的视图
            notification.contentView = rViews;
            //显示通知
            notificationManager.notify(0, notification);
            handler.postDelayed(run,1000);
        }
    };

    public DownloadFileService() {
        super("com.renratix.yiliao.download");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        //下载文件的路径
        Path path=Path.getInstance(DownloadFileService.this,Constant.ROOT_NAME);


        //获取下载文件的地址以及下载状态
        Bundle bundle=intent.getExtras();
        // May be null; it is saved as the hotfix preference after a successful download and
        // forwarded in the completion broadcast.
        String hotfix=bundle.getString("hotfix");
        String downloadUrl=bundle.getString("url");



        //用于保存下载文件
        File file= new File(path.getDownloadPath()+File.separator+
                YiLiaoApplication.APP_VERSION + "_yiliao.jar");

        // The key is spelled notifacation; callers must use that exact key, and a missing key
        // means no notification.
        boolean notice=bundle.getBoolean("notifacation",false);
        //开启下载
        if (notice){

            //获取notification管理者对象
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            //创建Notification对象
            notification = new Notification(R.drawable.ic_launcher, "版本更新下载", System.currentTimeMillis());

            //指定跳转activity
            Intent intentNotifi = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // Tapping the notification opens the app's launch activity; the request code and flags
            // are 0.
            PendingIntent pendingIntent = PendingIntent.getActivity(DownloadFileService.this, 0, intentNotifi, 0);

            //指定clickpendingIntent对象/
            notification.contentIntent = pendingIntent;

            //设置通知的其它相关属性
            //初始化自定义view对象
            rViews = new RemoteViews(getPackageName(), R.layout.downloadfile_layout);
            //设置进度条初始化状态
            rViews.setProgressBar(R.id.downloadFile_pb, 100, 0, false);

            notification.contentView = rViews;
            //显示在状态栏上
            notificationManager.notify(0, notification);

            // Runs synchronously on the worker thread, so the progress task is removed and the
            // notification cancelled only after the download ends.
            downloadFile(downloadUrl, file,notice, hotfix);

            //下载结束，取消通知
            handler.removeCallbacks(run);
            notificationManager.cancel(0);
        }else{
            downloadFile(downloadUrl, file,notice, hotfix);
        }
        // A missing file here means the download failed or was empty, and no broadcast is sent.
        if (file.exists()) {
            Intent sendIntent=new Intent("com.test.downloadComplete");
            sendIntent.putExtra("downloadFile", file.getPath());
            sendIntent.putExtra("hotfix", hotfix);
            sendBroadcast(sendIntent);
        }
    }

    private void downloadFile(String downloadUrl, File file,Boolean notice, String hotfix) {
        FileOutputStream fos=null;
        downloadLength=0;
        try {
            // Opening the stream creates or truncates the file. If opening fails, fos stays null,
            // the body is read but nothing is written, and the zero-length check below clears the
            // hotfix.
            fos=new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            YLog.e(TAG, "找不到保存下载文件的目录");
            e.printStackTrace();
        }

        InputStream inputStream=null;
        try {
            URL url=new URL(downloadUrl);
            HttpURLConnection connection= (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("GET");
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(3000);

            // A missing or empty header leaves fileLength at 0, so run shows 0% for the whole
            // download.
            if(!TextUtils.isEmpty(connection.getHeaderField("Content-Length"))){
                fileLength=Integer.valueOf(connection.getHeaderField("Content-Length"));
            }else{
                fileLength=0;
            }

            // For error statuses such as 404, getInputStream throws an IOException, so those cases
            // reach the IOException catch rather than the status check below.
            inputStream=connection.getInputStream();

            //请求码
            int code=connection.getResponseCode();

            // Any status other than 200, other 2xx codes included, discards the file.
            if(code==200){
                //请求成功

                //通知下载进度
                if (notice){
                    handler.post(run);
                }

                //实例化一个字节数组，用于保存从输入流中读取出来的数据
                byte[] buffer=new byte[1024*8];
                //相应的长度
                int len=0;
                //不断的循环读取，知道读到文件末尾
                while((len=inputStream.read(buffer))!=-1){
                    //判断
                    if(fos!=null && buffer!=null){
                        fos.write(buffer, 0, len);
                        // Written on the worker thread and read by run on the handler's thread.
                        downloadLength=downloadLength+len;
                    }
                }

                // A 200 response with an empty body leaves a zero-length file, which is handled
                // the same way as discardDownload.
                if(file.length()==0){
                    YLog.e(TAG, "下载失败");
                    file.delete();
                    PreferenceManager.getInstance().setHotFix("");
                }else{
                    YLog.e(TAG,"下载完了，文件大小："+file.length()+"地址："+file.getAbsolutePath());
                }

                // Reached with an existing file only when some bytes were kept, or when the delete
                // above did not succeed.
                if (file.exists()) {
                    YLog.e(TAG,"文件是存在的");
                    //保存hotfix
                    PreferenceManager.getInstance().setHotFix(hotfix);
                }

            }else{
                YLog.e(TAG,"服务器返回码"+code);
                discardDownload(file);
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
            discardDownload(file);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            discardDownload(file);
        } catch (IOException e) {
            e.printStackTrace();
            discardDownload(file);
        }finally {
            // fos is closed first; if closing it throws, inputStream is not closed.
            try {
                if(fos!=null){
                    fos.close();
                }
                if(inputStream!=null){
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes any partial file and clears the stored hotfix, so no earlier hotfix value outlives a
     * failed download.
     */
    private void discardDownload(File file) {
        YLog.e(TAG, "下载失败");
        file.delete();
        PreferenceManager.getInstance().setHotFix("");
    }

    @Override
    public void onDestroy() {
        // Stops the repeating progress task if the service is destroyed while that task is still
        // scheduled.
        handler.removeCallbacks(run);
        super.onDestroy();
    }
}

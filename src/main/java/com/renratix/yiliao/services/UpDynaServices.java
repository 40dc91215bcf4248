/*
 * Uploads dynamics queued in the local DynaUpDao store, one at a time, and stops itself once the
 * store is empty. upDynaTask takes the first record and either posts it directly or, for type "2",
 * compresses and uploads each photo through upNextImg and uploadImgs before upDynaAddWrite posts
 * the text with the returned URLs. The dynamic is passed along as an argument, and records are
 * removed with DeleteFirst, so the chain assumes the dynamic it is working on stays first in the
 * store. Before each request, a match with the static upDynaId skips the dynamic and reloads the
 * queue, and a missing network connection schedules a retry after RETRY_DELAY.
 */
package com.renratix.yiliao.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.commbasepro.utils.mutilPhotoPicker.ImageCompress;
import com.renratix.yiliao.db.DynaUpDao;
import com.renratix.yiliao.domain.DynamicObj;
import com.renratix.yiliao.domain.UploadType;
import com.renratix.yiliao.utils.ConstUtils;
import com.renratix.yiliao.utils.FormatUtils;
import com.renratix.yiliao.utils.base64.BASE64;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.RequestHelper;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpDynaServices extends Service {
    private static final String TAG = UpDynaServices.class.getSimpleName();
    /*** 失败后等待多久再重试（毫秒） */
    private static final int RETRY_DELAY = 3000;
    /**
     * Created with the thread that creates the service; every retry is posted here and all are
     * removed in onDestroy.
     */
    private Handler handler = new Handler();
    RequestHelper requestHelper;
    BASE64 base64;
    /*** 等待上传的动态列表 */
    List<DynamicObj> dynamicObjList = new ArrayList<>();
    /**
     * Server URLs of images already uploaded for the current dynamic, sent as the images
     * parameter.
     */
    private List<String> prePhotoList = new ArrayList<>();
    /**
     * Photos still to upload, head first. It is the list returned by getPhoto(), so removals also
     * change the dynamic's list.
     */
    private List<String> photoList = new ArrayList<>();

    /*** 记录删除的动态id，上传时若动态是已经删除的便跳过 */
    public static String upDynaId = "";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service is started and never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        requestHelper = new RequestHelper();
        base64 = new BASE64();
        // The chain starts once per service instance.
        upDynaTask();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns the default start mode; no work starts here, so further startService calls while
        // running do not start a second chain.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Prevents scheduled retries from running after the service is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 获取是否有动态可上传
     */
    private void upDynaTask() {
        dynamicObjList = DynaUpDao.getInstance().getDynaList();
        if (dynamicObjList != null && dynamicObjList.size() > 0) {
            DynamicObj dynamicObj = dynamicObjList.get(0);
            // Only type "2" has photos; other types are posted straight away without images.
            if (dynamicObj.getType().equals("2")) {
                getPreList();
                photoList = dynamicObj.getPhoto();
                if (photoList != null && photoList.size() > 0) {
                    //动态最多9张图
                    if (photoList.size() > 9) {
                        // Keeps the first 9 photos: with 11, the entries at index 9 are passed to
                        // FileHelper.delDataFile and removed twice, leaving 9.
                        while (photoList.size() > 9) {
                            FileHelper.getInstance(this).delDataFile(photoList.get(9));
                            photoList.remove(9);
                        }
                    }
                    upNextImg(dynamicObj);
                } else {
                    // A picture dynamic without photos is removed from the head of the store and
                    // the next one loaded.
                    DynaUpDao.getInstance().DeleteFirst();
                    upDynaTask();
                }
            } else {
                upDynaAddWrite(dynamicObj);
            }
        } else {
            // A second read of the store; if it is still empty, the service stops and the dynamic
            // image folder is deleted.
            dynamicObjList = DynaUpDao.getInstance().getDynaList();
            if (dynamicObjList != null && dynamicObjList.size() > 0) {
                upDynaTask();
            } else {
                stopSelf();
                //删除所有动态图片
                ConstUtils.delAllFile("/mnt/sdcard/YiLiao/dyna");
            }
        }

    }

    /**
     * 上传下一张图片
     */
    private void upNextImg(final DynamicObj dynamicObj) {
        if (photoList.size() == 0) {
            // Posted with the images that were uploaded. With none, DeleteFirst removes whatever
            // is first in the DAO, so this relies on the head still being the dynamic being
            // uploaded.
            if (prePhotoList.size() > 0) {
                upDynaAddWrite(dynamicObj);
            } else {
                DynaUpDao.getInstance().DeleteFirst();
                upDynaTask();
            }
        } else {
            // Compressed file paths are cached by original path on the dynamic, so later retries
            // reuse the same compressed file.
            Map<String, String> comPhotoPath = dynamicObj.getComPhotoPath();
            if (comPhotoPath == null) {
                comPhotoPath = new HashMap<>();
            }
            File file;
            String filePath = comPhotoPath.get(photoList.get(0));
            if(!TextUtils.isEmpty(filePath)){
                file = new File(filePath);
            } else {
                try {
                    file = ImageCompress.getInstance().getCompressImgFile(photoList.get(0));
                    comPhotoPath.put(photoList.get(0), file.getAbsolutePath());
                    dynamicObj.setComPhotoPath(comPhotoPath);
                } catch (Exception e){
                    // Photos that fail to compress are skipped rather than blocking the dynamic.
                    photoList.remove(0);
                    upNextImg(dynamicObj);
                    return;
                }
            }
            // A missing compressed file is compressed again. If that fails, the photo is dropped.
            if (file.exists()) {
                uploadImgs(dynamicObj, file);
            } else {
                try {
                    file = ImageCompress.getInstance().getCompressImgFile(photoList.get(0));
                    comPhotoPath.put(photoList.get(0), file.getAbsolutePath());
                    dynamicObj.setComPhotoPath(comPhotoPath);
                } catch (Exception e){
                    if (photoList.size() > 0) {
                        photoList.remove(0);
                    }
                }
                upNextImg(dynamicObj);
            }
        }
    }

    /**
     * 发表有条文动态
     */
    private void upDynaAddWrite(final DynamicObj dynamicObj) {
        // A dynamic marked in upDynaId is not posted. The flag is reset and the queue reloaded;
        // this method does not delete the record itself.
        if (dynamicObj.getId().equals(upDynaId)) {
            upDynaId = "";
            upDynaTask();
            return;
        }
        // When offline, the post is retried after RETRY_DELAY without sending a request.
        if (!EaseCommonUtils.isNetWorkConnected(UpDynaServices.this)) {
            YLog.e(TAG, "没有网络，重试上传");
            retryAddWrite(dynamicObj);
            return;
        }
        String content = "";
        if (!TextUtils.isEmpty(dynamicObj.getContent())) {
            try {
                // Content is Base64 of the default-charset bytes, with the raw text sent if
                // encoding throws.
                content = BASE64.encode(dynamicObj.getContent().getBytes());
            } catch (Exception e) {
                content = dynamicObj.getContent();
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "" + dynamicObj.getType());
        params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
        params.put("content", content);
        // The type must be numeric text here; the URL list is cut to 9 entries before it is
        // joined.
        if (Integer.valueOf(dynamicObj.getType()) == 2) {
            if (prePhotoList.size() > 9) {
                while (prePhotoList.size() > 9) {
                    FileHelper.getInstance(this).delDataFile(prePhotoList.get(9));
                    prePhotoList.remove(9);
                }
            }
            params.put("images", FormatUtils.stringListToString(prePhotoList));
        }
        VolleyQueueController.getInstance(UpDynaServices.this).getRuquestQueue().add(requestHelper.PostRequest(InterfaceUrl.DYNAMIC_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = JSONObject.parseObject(response);
                int code = jsonObject.getInteger("code");
                String msg = jsonObject.getString("msg");
                // Only 10000 counts as success; any other code resends the same dynamic after
                // RETRY_DELAY.
                if (code != 10000) {

                    YLog.e(TAG, "发布动态失败，尝试重试      错误信息：" + msg);
                    //失败重传
                    retryAddWrite(dynamicObj);
                } else if (code == 10000) {
                    //移除正在任务
                    DynaUpDao.getInstance().DeleteFirst();
                    if (prePhotoList != null) {
                        prePhotoList.clear();
                    }
                    upDynaTask();
                    YLog.e(TAG, "成功了一条");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //失败重传
                YLog.e(TAG, "发布动态失败，尝试重试");
                retryAddWrite(dynamicObj);
            }
        }));
    }

    /**
     * 等待 RETRY_DELAY 后重新发表
     */
    private void retryAddWrite(final DynamicObj dynamicObj) {
        // Resends the same dynamic object, which the runnable has captured, after RETRY_DELAY.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                upDynaAddWrite(dynamicObj);
            }
        }, RETRY_DELAY);
    }


    /**
     * 上传单张图片
     */
    private void uploadImgs(final DynamicObj dynamicObj, final File file) {

        YLog.e(TAG, "开始上传" + file.getAbsolutePath());

        // The same upDynaId check as before posting, applied before each image upload.
        if (dynamicObj.getId().equals(upDynaId)) {
            upDynaId = "";
            upDynaTask();
            return;
        }
        // Offline uploads wait RETRY_DELAY and go back through upNextImg for the same head image.
        if (!EaseCommonUtils.isNetWorkConnected(UpDynaServices.this)) {
            YLog.e(TAG, "没有网络，重试上传");
            retryNextImg(dynamicObj);
            return;
        }
        String partName = "file";
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", UploadType.getInstane().DynamicraphG);
        params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
        YLog.e("params", "type: 1,uid: " + YiLiaoHelper.getInstance().getCurrentUsernName() + "");
        // Retry policy (5000, 1, 1f): a 5 s timeout plus one retry at 10 s. Every failure returns
        // to upNextImg after RETRY_DELAY, which retries the same head image.
        VolleyQueueController.getInstance(UpDynaServices.this).getRuquestQueue().add(requestHelper.singleMultipartRequest(InterfaceUrl.UPLOAD_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = JSONObject.parseObject(response);
                int code = jsonObject.getInteger("code");
                String msg = jsonObject.getString("msg");
                if (code != 10000) {
                    YLog.e(TAG, "重试上传      错误信息：" + msg);
                    retryNextImg(dynamicObj);
                } else {
                    // On success, data holds the uploaded image URL, which is appended in upload
                    // order.
                    String imgUrl = jsonObject.getString("data");
                    prePhotoList.add(imgUrl);
                    //移除上传成功的
                    if (photoList.size() > 0) {
                        photoList.remove(0);
                    }
                    // The compressed copy is deleted after a successful upload; its photo has
                    // already been removed, so its cached path is not used again.
                    file.delete();
                    YLog.e(TAG, "上传成功" + imgUrl);
                    if (photoList.size() == 0) {
                        upDynaAddWrite(dynamicObj);
                    } else {
                        upNextImg(dynamicObj);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                YLog.e(TAG, "重试上传");
                retryNextImg(dynamicObj);
            }
        }, partName, file, params).setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f)));

    }

    /**
     * 等待 RETRY_DELAY 后重新上传图片
     */
    private void retryNextImg(final DynamicObj dynamicObj) {
        // Retrying through upNextImg checks the compressed file again and recompresses it if it
        // has been removed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                upNextImg(dynamicObj);
            }
        }, RETRY_DELAY);
    }

    /**
     * Creates the URL list if it is null, otherwise empties it, so each picture dynamic starts
     * with no URLs.
     */
    private void getPreList() {
        if (prePhotoList == null) {
            prePhotoList = new ArrayList<>();
        } else {
            prePhotoList.clear();
        }
    }

}

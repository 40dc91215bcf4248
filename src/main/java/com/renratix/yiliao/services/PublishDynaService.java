/*
 * Publishes dynamics queued in the local DynaUpDao store, one at a time, then stops itself and
 * clears the dynamic image folder once the store is empty. upDynaTask takes the first stored
 * dynamic. A type other than "2" is posted at once. Type "2" first has each photo compressed and
 * uploaded through upNextImg and uploadImgs, which collect the returned URLs in prePhotoList.
 * upDynaAddWrite then posts the text and URLs, deletes the record on success and calls upDynaTask
 * again, so the chain runs until the store is empty. The current dynamic, photoList and
 * prePhotoList are fields shared across the asynchronous callbacks, and failed requests are
 * retried after RETRY_DELAY through the handler.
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
import com.renratix.yiliao.domain.UserInfo;
import com.renratix.yiliao.utils.ConstUtils;
import com.renratix.yiliao.utils.FormatUtils;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.base64.BASE64;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.RequestHelper;
import com.renratix.yiliao.volley.VolleyQueueController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishDynaService extends Service {
    private static final String TAG = PublishDynaService.class.getSimpleName();
    /*** 失败后等待多久再重试（毫秒） */
    private static final int RETRY_DELAY = 3000;
    /**
     * Bound to the looper of the thread that creates the service; every delayed retry is posted
     * here, so onDestroy can cancel them all at once.
     */
    private Handler handler = new Handler();
    RequestHelper requestHelper;
    BASE64 base64;
    //待发表的动态缓存
    private static List<DynamicObj> dynamicObjList = new ArrayList<>();
    //当前正在上传的动态
    private DynamicObj dynamicObj;
    /**
     * Server URLs of the images already uploaded for the current dynamic, in upload order. They
     * are sent as the images parameter, and getPreList resets them for each new picture dynamic.
     */
    private List<String> prePhotoList = new ArrayList<>();
    /**
     * Photos still waiting to upload; the head is the one in progress. It is assigned from
     * dynamicObj.getPhoto(), so it is the same list object and each removal also changes the
     * dynamic's own list.
     */
    private List<String> photoList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        requestHelper = new RequestHelper();
        base64 = new BASE64();
        // Starts the upload chain; onCreate runs once per service instance, so a second start
        // while running does not begin a second chain.
        upDynaTask();
        YLog.e(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        // Drops pending retry runnables so no post or upload is retried after the service is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, never bound.
        return null;
    }


    /**
     * 获取是否有动态可上传
     */
    private void upDynaTask() {
        if (dynamicObjList != null && dynamicObjList.size() > 0) {
            // The static cache is cleared and then replaced by a fresh read from the DAO, so each
            // pass works on the stored records and not on stale entries.
            dynamicObjList.clear();
        }
        dynamicObjList = DynaUpDao.getInstance().getDynaList();
        if (dynamicObjList != null && dynamicObjList.size() > 0) {
            dynamicObj = dynamicObjList.get(0);
            if (dynamicObj == null) {
                upDynaTask();
                return;
            }
            // Only type "2" carries pictures; any other type is posted without an images
            // parameter.
            if (!dynamicObj.getType().equals("2")){
                upDynaAddWrite();
                return;
            }
            // Empties the URLs of the previous dynamic so they are not posted with this one.
            getPreList();
            photoList = dynamicObj.getPhoto();

            if (photoList != null && photoList.size() > 0) {
                //动态最多9张图
                if (photoList.size() > 9) {
                    // Keeps the first 9 photos: with 12, the entries at index 9 are passed to
                    // FileHelper.delDataFile and removed three times, leaving indices 0 to 8.
                    while (photoList.size() > 9) {
                        FileHelper.getInstance(this).delDataFile(photoList.get(9));
                        photoList.remove(9);
                    }
                }
                upNextImg();
            } else {
                // A picture dynamic with no photos is removed by id and the next record is loaded.
                DynaUpDao.getInstance().delSiglRev(dynamicObj.getId());
                upDynaTask();
            }
        } else {
            // The DAO is read once more; if records have appeared the chain restarts, otherwise
            // the service stops and the image folder is deleted.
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
    private void upNextImg() {
        // No photos left means every image was uploaded or dropped, so the dynamic is posted with
        // the images that were uploaded. With none uploaded it cannot be posted as a picture
        // dynamic, so the record is deleted and the next dynamic is loaded.
        if (photoList.size() == 0) {
            if (prePhotoList.size() > 0) {
                upDynaAddWrite();
            } else {
                DynaUpDao.getInstance().delSiglRev(dynamicObj.getId());
                upDynaTask();
            }
        } else {
            // Compressed paths are cached by original photo path and stored back on the dynamic,
            // so a retry reuses the compressed file instead of compressing again.
            Map<String, String> comPhotoPath = dynamicObj.getComPhotoPath();
            if (comPhotoPath == null) {
                comPhotoPath = new HashMap<>();
            }
            File file;
            String filePath = comPhotoPath.get(photoList.get(0));
            if (!TextUtils.isEmpty(filePath)) {
                file = new File(filePath);
            } else {
                try {
                    file = ImageCompress.getInstance().getCompressImgFile(photoList.get(0));
                    comPhotoPath.put(photoList.get(0), file.getAbsolutePath());
                    dynamicObj.setComPhotoPath(comPhotoPath);
                } catch (Exception e) {
                    // A photo that cannot be compressed is dropped and the next one is tried.
                    photoList.remove(0);
                    upNextImg();
                    return;
                }
            }
            // When the cached compressed file no longer exists it is compressed again and the
            // method recurses, finding the new path in the map; if compression fails the photo is
            // dropped instead.
            if (file.exists()) {
                uploadImgs(dynamicObj, file);
            } else {
                try {
                    file = ImageCompress.getInstance().getCompressImgFile(photoList.get(0));
                    comPhotoPath.put(photoList.get(0), file.getAbsolutePath());
                    dynamicObj.setComPhotoPath(comPhotoPath);
                } catch (Exception e) {
                    if (photoList.size() > 0) {
                        photoList.remove(0);
                    }
                }
                upNextImg();
            }
        }
    }

    /**
     * 发表动态
     */
    private void upDynaAddWrite() {
        // The record is looked up again by id with '#' removed. An empty result means it is no
        // longer stored, so nothing is posted and the queue is reloaded.
        String dynaStr = DynaUpDao.getInstance().getDyna(dynamicObj.getId().replace("#", ""));
        if (TextUtils.isEmpty(dynaStr)){
            upDynaTask();
            return;
        }
        String content = "";
        if (!TextUtils.isEmpty(dynamicObj.getContent())) {
            try {
                // Content is sent as Base64 of the platform-default-charset bytes; if encoding
                // throws, the raw text is sent.
                content = BASE64.encode(dynamicObj.getContent().getBytes());
            } catch (Exception e) {
                content = dynamicObj.getContent();
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "" + dynamicObj.getType());
        params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
        params.put("content", content);
        // The type is parsed as an integer here, so it must be numeric text; the URL list is cut
        // to 9 in the same way as the photo list.
        if (Integer.valueOf(dynamicObj.getType()) == 2) {
            if (prePhotoList.size() > 9) {
                while (prePhotoList.size() > 9) {
                    FileHelper.getInstance(this).delDataFile(prePhotoList.get(9));
                    prePhotoList.remove(9);
                }
            }
            params.put("images", FormatUtils.stringListToString(prePhotoList));
        }
        VolleyQueueController.getInstance(PublishDynaService.this).getRuquestQueue().add(requestHelper.PostRequest(InterfaceUrl.DYNAMIC_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = JSONObject.parseObject(response);
                int code = jsonObject.getInteger("code");
                String msg = jsonObject.getString("msg");
                // 10000 is the only success code; any other code sends the post again after
                // RETRY_DELAY.
                if (code != 10000) {

                    YLog.e(TAG, "发布动态失败，尝试重试      错误信息：" + msg);
                    //失败重传
                    retryAddWrite();
                } else if (code == 10000) {
                    //移除正在任务
                    DynaUpDao.getInstance().delSiglRev(dynamicObj.getId());
                    // Clears the current dynamic before upDynaTask picks the next one.
                    dynamicObj = null;
                    if (prePhotoList != null) {
                        prePhotoList.clear();
                    }
                    YLog.e(TAG, "成功了一条");
                    upDynaTask();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //失败重传

                YLog.e(TAG, "发布动态失败，尝试重试");
                retryAddWrite();
            }
        }));
    }

    /**
     * 等待 RETRY_DELAY 后重新发表
     */
    private void retryAddWrite() {
        // The runnable reads the dynamicObj field when it runs, not when it is posted.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                upDynaAddWrite();
            }
        }, RETRY_DELAY);
    }

    /**
     * 上传单张图片
     */
    private void uploadImgs(final DynamicObj dynamicObj, final File file) {
        // Uploads the head of photoList. On success the returned URL is appended, the head is
        // removed and the compressed file deleted. Then the next image is uploaded, or the post is
        // sent once none are left. Any failure goes back through upNextImg after RETRY_DELAY, which
        // retries the same head.
        YLog.e(TAG, "开始上传" + file.getAbsolutePath());

        // Same check as in upDynaAddWrite: an upload for a record no longer stored is skipped and
        // the queue reloaded.
        String dynaStr = DynaUpDao.getInstance().getDyna(dynamicObj.getId().replace("#", ""));
        if (TextUtils.isEmpty(dynaStr)){
            upDynaTask();
            return;
        }
        String partName = "file";
        String uid = YiLiaoHelper.getInstance().getCurrentUsernName();
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", UploadType.getInstane().DynamicraphG);
        // Without a current user name, the uid saved in preferences is used; if that is missing
        // too, uid stays null.
        if (uid == null) {
            UserInfo userInfo = PreferenceManager.getInstance().getSharedKeyUinfo();
            if (userInfo != null) {
                uid = userInfo.getUid();
            }
        }
        params.put("uid", uid);
        YLog.e("params", "type: 1,uid: " + YiLiaoHelper.getInstance().getCurrentUsernName() + "");
        // Volley retry policy (5000, 1, 1f): a 5 s timeout, then one retry whose timeout grows by
        // 5000 × 1 to 10 s.
        VolleyQueueController.getInstance(PublishDynaService.this).getRuquestQueue().add(requestHelper.singleMultipartRequest(InterfaceUrl.UPLOAD_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = JSONObject.parseObject(response);
                int code = jsonObject.getInteger("code");
                String msg = jsonObject.getString("msg");
                if (code != 10000) {
                    YLog.e(TAG, "重试上传      错误信息：" + msg);
                    retryNextImg();
                } else {
                    // On success, data holds the URL of the uploaded image.
                    String imgUrl = jsonObject.getString("data");
                    prePhotoList.add(imgUrl);
                    //移除上传成功的
                    if (photoList.size() > 0) {
                        photoList.remove(0);
                    }
                    // The compressed file is removed once uploaded; its map entry remains but is
                    // not read again because the photo has left photoList.
                    file.delete();
                    YLog.e(TAG, "上传成功" + imgUrl);
                    if (photoList.size() == 0) {
                        upDynaAddWrite();
                    } else {
                        upNextImg();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                YLog.e(TAG, "重试上传");
                retryNextImg();
            }
        }, partName, file, params).setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f)));

    }

    /**
     * 等待 RETRY_DELAY 后重新上传图片
     */
    private void retryNextImg() {
        // Retries go back through upNextImg rather than uploadImgs, so the compressed file's
        // existence is checked again before uploading.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                upNextImg();
            }
        }, RETRY_DELAY);
    }

    /**
     * Creates the URL list if null, otherwise empties it.
     */
    private void getPreList() {
        if (prePhotoList == null) {
            prePhotoList = new ArrayList<>();
        } else {
            prePhotoList.clear();
        }
    }

}

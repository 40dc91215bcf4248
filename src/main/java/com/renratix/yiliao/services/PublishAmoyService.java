/*
 * Runs as a started, unbound service that works through a local queue of pending experience posts
 * from AmoyUpDao, one entry at a time. For the head entry it compresses and uploads each photo in
 * turn through a multipart request, and collects the returned image URLs in prePhotoList. It then
 * posts the text and those URLs to one of two endpoints, chosen by the entry type. The current
 * entry and both photo lists are fields shared by the asynchronous Volley callbacks, so each step
 * starts the next one only from its callback. A successful post deletes the entry from the store
 * and restarts the loop; a server rejection or an empty store stops the service, and network
 * errors are retried after RETRY_DELAY.
 */
package com.renratix.yiliao.services;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.commbasepro.utils.mutilPhotoPicker.ImageCompress;
import com.renratix.yiliao.db.AmoyUpDao;
import com.renratix.yiliao.domain.AmoyNewObj;
import com.renratix.yiliao.domain.UploadType;
import com.renratix.yiliao.domain.UserInfo;
import com.renratix.yiliao.utils.ConstUtils;
import com.renratix.yiliao.utils.FormatUtils;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.RequestHelper;
import com.renratix.yiliao.volley.VolleyQueueController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//用于上传经验文章

public class PublishAmoyService extends Service{

    /**
     * Snapshot of pending entries read from AmoyUpDao; each pass handles only the first element,
     * and the list is reloaded after every successful post.
     */
    List<AmoyNewObj> amoyList = new ArrayList<>();
    /**
     * Entry being uploaded now; every callback reads it, and it is set to null after its
     * successful post.
     */
    private AmoyNewObj amoyNewObj;
    private  final  static  String TAG = "PublishAmoyService";
    //失败后等待多久再重试（毫秒）
    private  final  static  int RETRY_DELAY = 3000;
    /**
     * Runs the delayed retries for both photo uploads and posts; onDestroy cancels any that are
     * still pending.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        YLog.e(TAG, "start upAmoyTask onCreate");
        requestHelper = new RequestHelper();
        // Processing starts as soon as the service is created; onBind returns null, so nothing is
        // passed in through a binding.
        upAmoyTask();
    }

    @Override
    public void onDestroy() {
        // Drops pending retry runnables so no queued upNextImg or upAmoyAddWrite runs after the
        // service is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();


    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds the POST and multipart requests; it is set in onCreate before upAmoyTask runs.
     */
    RequestHelper requestHelper;

    /**
     * Picks the next stored entry and routes it: entries with photos go through upNextImg first,
     * others go straight to upAmoyAddWrite. It is entered again after each successful post and
     * whenever the current entry is no longer in the store.
     */
    private void upAmoyTask()
    {
            YLog.e(TAG,"start upAmoyTask");
            if (amoyList != null && amoyList.size() > 0) {
                amoyList.clear();
            }
            amoyList = AmoyUpDao.getInstance().getAmoyList();
            if (amoyList != null && amoyList.size() > 0) {
                amoyNewObj = amoyList.get(0);
                if (amoyNewObj == null) {
                    upAmoyTask();
                } else if (amoyNewObj.getPhoto() != null && amoyNewObj.getPhoto().size() > 0) {
                    // Empties prePhotoList so URLs uploaded for a previous entry are not sent with
                    // this one.
                    getPreList();
                    // photoList holds what getPhoto returns; upNextImg and uploadImgs remove its
                    // head as each photo is finished or dropped.
                    photoList = amoyNewObj.getPhoto();
                    if (photoList != null && photoList.size() > 0) {
                        //最多9张图片，多余的删除
                        if (photoList.size() > 9) {
                            // Keeps the first nine photos: with 12, the paths at indexes 9, 10 and
                            // 11 are passed to delDataFile and removed, always from index 9, until
                            // the size is 9.
                            while (photoList.size() > 9) {
                                FileHelper.getInstance(PublishAmoyService.this).delDataFile(photoList.get(9));
                                photoList.remove(9);
                            }
                        }
                        upNextImg();
                    }
                } else {
                    getPreList();
                    upAmoyAddWrite();
                }
            } else {
                // The store is read a second time before giving up; if it now has entries the task
                // restarts, otherwise the service stops and clears both local image folders.
                amoyList = AmoyUpDao.getInstance().getAmoyList();
                if (amoyList != null && amoyList.size() > 0) {
                    //已经获取了，再来一次 覆盖
                    upAmoyTask();
                } else {
                    stopSelf();
                   ConstUtils.delAllFile(Environment.getExternalStorageDirectory()+"/myimage/");
                  ConstUtils.delAllFile( "/mnt/sdcard/YiLiao/amoy");
                }
            }

    }


    /**
     * Handles the head of photoList: it reuses the compressed copy recorded in comPhotoPath for
     * that source path, or else compresses the photo and records the result, so a retry of the
     * same photo does not compress it again.
     */
    private void upNextImg()
    {
        File file;
        if(photoList.size()==0)
        {
            // Every photo was uploaded or dropped, so the entry is posted with the images that
            // were uploaded.
            upAmoyAddWrite();
        }
        else
        {
            Map<String, String> comPhotoPath = amoyNewObj.getComPhotoPath();
            // With no map yet, a new one is made; setComPhotoPath stores it on the entry once a
            // compression succeeds.
            if (comPhotoPath == null) {
                comPhotoPath = new HashMap<>();
            }
            String filePath = comPhotoPath.get(photoList.get(0));
            if (!TextUtils.isEmpty(filePath)) {
                file = new File(filePath);
            } else {
                try {
                    file = ImageCompress.getInstance().getCompressImgFile(photoList.get(0));
                    comPhotoPath.put(photoList.get(0), file.getAbsolutePath());
                    amoyNewObj.setComPhotoPath(comPhotoPath);
                } catch (Exception e) {
                    // A photo that cannot be compressed is dropped and the next one tried; if it
                    // was the last one, the recursive call finds photoList empty and posts the
                    // entry.
                    photoList.remove(0);
                    upNextImg();
                    return;
                }
            }
            // A recorded path can name a file that no longer exists; then the photo is compressed
            // again instead of uploaded.
            if (file.exists()) {
                uploadImgs(amoyNewObj, file);
            } else {
                try {
                    file = ImageCompress.getInstance().getCompressImgFile(photoList.get(0));
                    comPhotoPath.put(photoList.get(0), file.getAbsolutePath());
                    amoyNewObj.setComPhotoPath(comPhotoPath);
                } catch (Exception e) {
                    // On failure the photo is dropped; on success it stays at the head, and the
                    // recursive call below picks up the newly recorded path.
                    if (photoList.size() > 0) {
                        photoList.remove(0);
                    }
                }
                if (photoList.size() == 0) {
                    upAmoyAddWrite();
                } else {
                    upNextImg();
                }
            }
        }

    }



    private List<String> prePhotoList = new ArrayList<>();
    private List<String> photoList = new ArrayList<>();



    /**
     * Posts the current entry: type "1" goes to commitAmoyOffward, any other type goes to
     * DOCUMENTS_DETAILS_URL. It first checks that the store still holds the entry, looked up by
     * its id with every '#' removed; if not, it moves on to the next entry.
     */
    private void upAmoyAddWrite()
    {
        YLog.e(TAG,"上传类型="+amoyNewObj.getType());
        if (amoyNewObj.getType().equals("1")) {
            commitAmoyOffward();
        } else {
            String amoyStr = AmoyUpDao.getInstance().getAmoy(amoyNewObj.getId().replace("#", ""));
            if (TextUtils.isEmpty(amoyStr)) {
                upAmoyTask();
            } else {
                String content = "";
                if (!TextUtils.isEmpty(amoyNewObj.getContent())) {
                    content = amoyNewObj.getContent();
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
                params.put("content", content);
                params.put("file", FormatUtils.stringListToString(prePhotoList));
                params.put("original", Validator.isEmpty(amoyNewObj.getOriginal())?"":amoyNewObj.getOriginal());
                params.put("url", Validator.isEmpty(amoyNewObj.getReprint())?"":amoyNewObj.getReprint());
                params.put("remark", "");
                if (prePhotoList != null && prePhotoList.size() > 0) {
                    //最多3张图片，多余的删除
                    if (prePhotoList.size() > 3) {
                        // Only the first three uploaded URLs are sent as images: with five, the
                        // entries at index 3 and then the next one shifted into index 3 are passed
                        // to delDataFile and removed.
                        while (prePhotoList.size() > 3) {
                            FileHelper.getInstance(PublishAmoyService.this).delDataFile(prePhotoList.get(3));
                            prePhotoList.remove(3);
                        }
                    }

                    params.put("images", FormatUtils.stringListToString(prePhotoList));
                }

                VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.PostRequest(InterfaceUrl.DOCUMENTS_DETAILS_URL, params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = JSONObject.parseObject(s);
                            int code = jsonObject.getInteger("code");
                            String msg = jsonObject.getString("msg");
                            // Only code 10000 counts as success. Any other code is logged and
                            // stops the service, and the entry stays in the store.
                            if (code != 10000) {
                                YLog.e(TAG, "发布经验失败，尝试重试      错误信息：" + msg);
                                stopSelf();
                            } else if (code == 10000) {
                                // Success removes the entry by its id as stored and clears the
                                // per-entry state, then upAmoyTask loads the next entry.
                                AmoyUpDao.getInstance().delSiglRev(amoyNewObj.getId());
                                amoyNewObj = null;
                                if (prePhotoList != null) {
                                    prePhotoList.clear();
                                }
                                YLog.e(TAG, "成功了一条");
                                upAmoyTask();
                            }
                        } catch (Exception e) {
                            // A parse failure, including a missing code field whose null Integer
                            // cannot unbox to int, stops the service and leaves the entry stored.
                            YLog.e(TAG, "发布经验返回解析失败：" + e);
                            stopSelf();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        YLog.e(TAG, "发布经验失败，尝试重试");
                        // A network error posts the same entry again after RETRY_DELAY.
                        retryAddWrite();
                    }
                }));


            }
        }

    }

    /**
     * Follows the same flow as the other branch of upAmoyAddWrite but posts uid, content, money
     * and up to three image URLs to DOCUMENTS_QUESTION_URL. Success, rejection, parse failure and
     * network errors are handled the same way.
     */
    public void commitAmoyOffward() {


        String amoyStr = AmoyUpDao.getInstance().getAmoy(amoyNewObj.getId().replace("#", ""));

        if (TextUtils.isEmpty(amoyStr)) {
            upAmoyTask();
        } else {
            String content = "";
            if (!TextUtils.isEmpty(amoyNewObj.getContent())) {
                content = amoyNewObj.getContent();
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
            params.put("content", content);

            params.put("money", amoyNewObj.getMoney());

            if (prePhotoList != null && prePhotoList.size() > 0) {

                //最多3张图片，多余的删除
                if (prePhotoList.size() > 3) {
                    while (prePhotoList.size() > 3) {
                        FileHelper.getInstance(PublishAmoyService.this).delDataFile(prePhotoList.get(3));
                        prePhotoList.remove(3);
                    }
                }

                params.put("images", FormatUtils.stringListToString(prePhotoList));
            }


            VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.PostRequest(InterfaceUrl.DOCUMENTS_QUESTION_URL, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(s);
                        int code = jsonObject.getInteger("code");
                        String msg = jsonObject.getString("msg");
                        if (code != 10000) {
                            YLog.e(TAG, "发布经验失败，尝试重试      错误信息：" + msg);
                            stopSelf();
                        } else if (code == 10000) {
                            // The entry is deleted only after the server returns code 10000; any
                            // other code stops the service with the entry still queued for a later
                            // start.
                            AmoyUpDao.getInstance().delSiglRev(amoyNewObj.getId());
                            amoyNewObj = null;
                            if (prePhotoList != null) {
                                prePhotoList.clear();
                            }
                            YLog.e(TAG, "成功了一条");
                            upAmoyTask();
                        }
                    } catch (Exception e) {
                        YLog.e(TAG, "发布经验返回解析失败：" + e);
                        stopSelf();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    YLog.e(TAG, "发布经验失败，尝试重试");
                    // upAmoyAddWrite sends type "1" back to commitAmoyOffward, so this repeats the
                    // same post after RETRY_DELAY.
                    retryAddWrite();
                }
            }));

        }

    }

    //等待 RETRY_DELAY 后重新发表
    private void retryAddWrite()
    {
        // Calls upAmoyAddWrite rather than upAmoyTask, so the same entry and the URLs already in
        // prePhotoList are reused without uploading the photos again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                upAmoyAddWrite();
            }
        }, RETRY_DELAY);
    }

    //把图片路径拼成以逗号分隔的字符串
    private String photoStrings(AmoyNewObj amoyNewObjcon)
    {
        // Joins the photo paths that Validator accepts as non-empty, then strips the trailing
        // comma: ["a", "b"] builds "a,b," and returns "a,b". A null entry, a null list or an empty
        // list gives an empty string.
        StringBuffer pStrings = new StringBuffer();
        String s;
        if (amoyNewObjcon == null) {
            s = "";
        } else if (amoyNewObjcon.getPhoto() == null) {
            s = "";
        } else if (amoyNewObjcon.getPhoto().size() == 0) {
            s = "";
        } else if (amoyNewObjcon.getPhoto().size() > 0) {
            for (String str : amoyNewObjcon.getPhoto()) {
                if (!Validator.isEmpty(str)) {
                    pStrings.append(str + ",");
                }
            }
            s = pStrings.toString().endsWith(",") ? pStrings.toString().substring(0, pStrings.length() - 1) : pStrings.toString();
        } else {
            s = "";
        }
        return s;
    }

    /**
     * Uploads one compressed file as the multipart part "file" with type and uid fields, after
     * confirming the entry is still stored. On success the returned data URL is appended to
     * prePhotoList, the head of photoList is removed and the compressed file is deleted; then the
     * next photo or the post follows.
     */
    private void uploadImgs(AmoyNewObj amoyNewObj, final File fileu)
    {
        YLog.e(TAG, "开始上传" + fileu.getAbsolutePath() + ",file.size=" + fileu.length() + "B,kb=" + fileu.length() / 1024L + ",mb=" + fileu.length() / 1024L / 1024L);
        String amoyStr = AmoyUpDao.getInstance().getAmoy(amoyNewObj.getId().replace("#", ""));
        if (TextUtils.isEmpty(amoyStr)) {
            upAmoyTask();
        } else {
            String filePartName = "file";
            String uid = YiLiaoHelper.getInstance().getCurrentUsernName();
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", UploadType.getInstane().DynamicraphG);
            // uid falls back to the one in the saved UserInfo when the helper returns null; it
            // stays null if no UserInfo is saved.
            if (uid == null) {
                UserInfo userInfo = PreferenceManager.getInstance().getSharedKeyUinfo();
                if (userInfo != null) {
                    uid = userInfo.getUid();
                }
            }
            params.put("uid", uid);
            YLog.e("params", "type: 1,uid: " + YiLiaoHelper.getInstance().getCurrentUsernName());
            // DefaultRetryPolicy(5000, 1, 1.0F) gives a 5000 ms timeout, one Volley retry and a
            // backoff multiplier of 1.0, so the second try also waits 5000 ms. After that, the
            // error listener's own delayed retry takes over.
            VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.singleMultipartRequest(InterfaceUrl.UPLOAD_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(s);
                        int code = jsonObject.getInteger("code");
                        String msg = jsonObject.getString("msg");
                        if (code != 10000) {
                            YLog.e(TAG, "重试上传      错误信息：" + msg);
                            // A rejected upload is retried, unlike a rejected post, which stops
                            // the service; retryNextImg repeats the same head photo.
                            retryNextImg();
                        } else {
                            String imgUrl = jsonObject.getString("data");
                            prePhotoList.add(imgUrl);
                            if (photoList.size() > 0) {
                                photoList.remove(0);
                            }
                            // Deletes the compressed copy that was just sent; the source photo
                            // path was already removed from photoList above.
                            fileu.delete();
                            YLog.e(TAG, "上传成功" + imgUrl);
                            if (photoList.size() == 0) {
                                upAmoyAddWrite();
                            } else {
                                upNextImg();
                            }
                        }
                    } catch (Exception e) {
                        YLog.e(TAG, "上传返回解析失败：" + e);
                        // Stops the service without retrying, so the entry stays in the store.
                        stopSelf();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    YLog.e(TAG, "重试上传");
                    retryNextImg();
                }
            }, filePartName, fileu, params).setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F)));
        }
    }

    //等待 RETRY_DELAY 后重新上传图片
    private void retryNextImg()
    {
        // upNextImg finds the same photo still at the head and reuses its recorded compressed path
        // if that file still exists.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                upNextImg();
            }
        }, RETRY_DELAY);
    }

    /**
     * Makes prePhotoList non-null and empty at the start of each entry; both photo and no-photo
     * routes in upAmoyTask call it before any upload or post.
     */
    private void getPreList()
    {
        if (prePhotoList == null) {
            prePhotoList = new ArrayList<>();
        } else {
            prePhotoList.clear();
        }
    }

}

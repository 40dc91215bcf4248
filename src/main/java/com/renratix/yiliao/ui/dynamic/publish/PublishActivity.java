/*
 * Lets the user compose a post of text, up to nine images, or a single link, and hands it off for
 * publishing. Picked images live in the static mDataList, which the grid adapter displays and
 * which is saved to shared preferences as JSON on pause, so a draft survives the activity being
 * recreated. New images arrive from the camera through onActivityResult or from picker screens
 * through a CHOOSE_PHOTO broadcast. On commit, text and image posts are saved locally by saveDyna
 * for a background service to upload. A link is first fetched to read its title and icon, then
 * sent directly through upDyna.
 */
package com.renratix.yiliao.ui.dynamic.publish;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.commbasepro.Constant;
import com.renratix.yiliao.commbasepro.adapter.ImagePublishNoLastAdapter;
import com.renratix.yiliao.commbasepro.model.ImageItem;
import com.renratix.yiliao.commbasepro.net.RequestHelper;
import com.renratix.yiliao.commbasepro.net.VolleyQueueController;
import com.renratix.yiliao.commbasepro.utils.ConstUtils;
import com.renratix.yiliao.db.DynaUpDao;
import com.renratix.yiliao.domain.DynamicObj;
import com.renratix.yiliao.domain.UploadType;
import com.renratix.yiliao.domain.UserInfo;
import com.renratix.yiliao.services.PublishDynaService;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.ui.MainActivity;
import com.renratix.yiliao.utils.GetHtmlTitleIcon;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = PublishActivity.class.getSimpleName();
    /**
     * Request code used by takePhoto and matched in onActivityResult to recognise the camera
     * result.
     */
    private static final int TAKE_PICTURE = 0x000000;

    private ImagePublishNoLastAdapter mAdapter;
    /**
     * Static, so one list is shared by every instance of this screen and outlives it. The adapter
     * and the zoom screen are handed this same reference, and getTempFromPref can replace it with
     * a new list object.
     */
    public static List<ImageItem> mDataList = new ArrayList<>();   // 数据源（图片）
    private Context mContext;
    private GridView mGridView;
    private MyBroadcastReceiver myReceiver;
    private ProgressDialog proDialog;
    private LinearLayout rl_take_photo, rl_photo;
    private RelativeLayout dynaaddw_commit;
    private EditText dynaaddw_write;
    private long startTime = 0, endTime = 0;
    /**
     * Full path of the file the camera was told to write, set in takePhoto and read back in
     * onActivityResult.
     */
    private String path = "";
    /**
     * Image address string returned by the upload call in upImgs, read by upDyna when it builds
     * the images parameter.
     */
    private String imgList = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_publish);
        initView();
        initBroadcast();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persisting on every pause keeps the draft images if the process is killed while a picker
        // or the camera is in front.
        saveTempToPref();
        statistics("2", "2");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveTempToPref();
    }

    /**
     * Serialises the whole image list with fastjson under one preference key. commit() writes
     * synchronously, so the data is on disk before the activity can be stopped.
     */
    private void saveTempToPref() {
        SharedPreferences sp = getSharedPreferences("myApp", Context.MODE_PRIVATE);
        String prefStr = JSON.toJSONString(mDataList);
        sp.edit().putString("pref_temp_images", prefStr).commit();
    }

    /**
     * Replaces mDataList with a freshly parsed list only when a saved value exists. With no saved
     * draft the current list, and the adapter's reference to it, is left as is.
     */
    private void getTempFromPref() {
        SharedPreferences sp = getSharedPreferences("myApp", Context.MODE_PRIVATE);
        String prefStr = sp.getString("pref_temp_images", null);
        if (!TextUtils.isEmpty(prefStr)) {
            List<ImageItem> tempImages = JSON.parseArray(prefStr, ImageItem.class);
            mDataList = tempImages;
        }
    }

    /**
     * Clears both the stored draft and the in-memory list. The list is cleared in place, so the
     * adapter sees the same emptied list.
     */
    private void removeTempFromPref() {
        SharedPreferences sp = getSharedPreferences("myApp", Context.MODE_PRIVATE);
        sp.edit().remove("pref_temp_images").commit();
        if (mDataList != null) {
            mDataList.clear();
        }
    }

    /**
     * Restores any saved draft first, then appends images passed in the launching intent under
     * image_list, so both sources end up in one list.
     */
    private void initData() {
        // 得到之前的数据（如果有的话）
        getTempFromPref();
        List<ImageItem> incomingDataList = (List<ImageItem>) getIntent().getSerializableExtra("image_list");
        if (incomingDataList != null) {
            mDataList.addAll(incomingDataList);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // When returning from the camera, onActivityResult runs before onResume, so this refresh
        // is what makes a newly taken photo appear in the grid.
        notifyDataChanged();
        statistics("1", "2");
    }

    /**
     * Binds the views and builds a new adapter around whatever list mDataList points to at that
     * moment. The receiver calls it again for that reason after the list may have been replaced.
     */
    public void initView() {
        mContext = this;
        dynaaddw_write = (EditText) findViewById(R.id.dynaaddw_write);
        rl_take_photo = (LinearLayout) findViewById(R.id.rl_take_photo);
        rl_take_photo.setOnClickListener(this);
        rl_photo = (LinearLayout) findViewById(R.id.rl_photo);
        rl_photo.setOnClickListener(this);
        mGridView = (GridView) findViewById(R.id.gridview);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mAdapter = new ImagePublishNoLastAdapter(this, mDataList);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a thumbnail opens the zoom screen with the whole list and the tapped
                // position.
                Intent intent = new Intent(PublishActivity.this, ImageZoomActivity.class);
                intent.putExtra("image_list", (Serializable) mDataList);     // 传递图片数据源
                intent.putExtra("current_img_position", position);
                startActivity(intent);
            }
        });

        dynaaddw_commit = (RelativeLayout) findViewById(R.id.dynaaddw_commit);
        dynaaddw_commit.setOnClickListener(this);
    }

    private int getDataSize() {
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * Number of picker slots left under the nine-image cap, clamped at zero. With 7 images this
     * gives 2, and with 11 it gives 0 rather than -2.
     */
    private int getAvailableSize() {
        int availSize = 9 - mDataList.size();
        if (availSize < 0) {
            availSize = 0;
        }
        return availSize;
    }

    public String getString(String text) {
        String result = null;
        if (text == null) {
            result = "";
        } else {
            for (int i = text.length() - 1; i > 0; i--) {
                char ctmp = text.charAt(i);
            }
        }
        return result;
    }

    /**
     * 拍照
     */
    public void takePhoto() {
        // 跳转到系统的拍照界面
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定图片存放位置，指定文件名称,设置标记,方便在onActivityResult中得到图片(这里设置了照相后显示的图片来源)
        File vFile = new File(Environment.getExternalStorageDirectory() + "/myimage/", String.valueOf(System.currentTimeMillis()) + ".jpg");
        // For a new timestamped name the parent directory is created so the camera app can write
        // into it. An existing file of that name is deleted first.
        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        } else {
            if (vFile.exists()) {
                vFile.delete();
            }
        }
        // Saved in a field because the camera result intent does not carry the output path back.
        path = vFile.getPath();
        Uri cameraUri = Uri.fromFile(vFile);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    /**
     * 拍照回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                // The photo is added only if the list holds fewer than nine, the user confirmed
                // the shot, and a target path was recorded. The grid is refreshed later by
                // onResume.
                if (mDataList.size() < 9 && resultCode == RESULT_OK && !TextUtils.isEmpty(path)) {
                    ImageItem item = new ImageItem();
                    item.sourcePath = path;
                    mDataList.add(item);
                }
                break;
        }
    }

    /**
     * notify data changed
     */
    private void notifyDataChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 上传图片
     *
     * @param files
     * @param content
     */
    private void upImgs(List<File> files, final String content) {
        // Images are sent as a multipart request, each file under the part name file, together
        // with the upload type and current user id.
        String filePartName = "file";
        Map<String, String> params = new HashMap<>();
        params.put("type", UploadType.getInstane().DynamicraphG);
        params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
        VolleyQueueController.getInstance(this).getRuquestQueue().add(
                new RequestHelper().moreMultipartRequest(InterfaceUrl.UPLOAD_URL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String result) {
                                dismissProgress();
                                endTime = System.currentTimeMillis();
                                YLog.e("时间差", "" + (endTime - startTime));
                                YLog.e(TAG, "请求接口返回数据=" + result);
                                // The server replies with JSON whose code field is 10000 on
                                // success, and msg carries the text shown otherwise.
                                JSONObject jsonObject = JSONObject.parseObject(result);
                                int code = jsonObject.getInteger("code");
                                String msg = jsonObject.getString("msg");
                                if (code == 10000) {
                                    // The returned address string is stored before upDyna runs,
                                    // because upDyna reads imgList rather than taking it as an
                                    // argument.
                                    imgList = jsonObject.getString("data");
                                    if (!TextUtils.isEmpty(imgList)) {
                                        upDyna(content);
                                    }
                                    // After a successful upload the saved draft and the compressed
                                    // copies in the cache folder are removed.
                                    removeTempFromPref();
                                    ConstUtils.delAllFile("/mnt/sdcard/YiLiao/dyna");  //清除缓存文件夹中的压缩文件
                                } else {
                                    showMyToast(PublishActivity.this, msg);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                dismissProgress();
                                showMyToast(PublishActivity.this, "上传图片失败");
                            }
                        }, filePartName, files, params));
    }

    /**
     * 发布动态
     */
    private void upDyna(String content) {
        // 检查网络
        if (!EaseCommonUtils.isNetWorkConnected(PublishActivity.this)) {
            showMyToast(this, "请检查网络");
        } else {
            showProgress();
            Map<String, String> params = new HashMap<>();
            params.put("type", judgeType() + "");
            params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
            params.put("content", content);
            //图片动态附带已上传成功的图片地址（images键值）
            if (judgeType() == 2) {
                // Checked after the progress dialog is shown, so hitting this limit returns with
                // the dialog still visible.
                if (mDataList.size() > 9) {
                    showMyToast(mContext, "每次最多能传9张图片");
                    return;
                }
                if (!TextUtils.isEmpty(imgList))
                    params.put("images", imgList);  // 总图片项
            }

            VolleyQueueController.getInstance(this).getRuquestQueue().add(
                    requestHelper.PostRequest(InterfaceUrl.DYNAMIC_URL, params,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String result) {
                                    dismissProgress();
                                    JSONObject jsonObject = JSONObject.parseObject(result);
                                    int code = jsonObject.getInteger("code");
                                    String msg = jsonObject.getString("msg");
                                    if (code != 10000) {
                                        showMyToast(mContext, msg);

                                    } else if (code == 10000) {
                                        showMyToast(mContext, "发布成功");
                                        Intent intent = new Intent(mContext, MainActivity.class);
                                        intent.putExtra("type", 1);
                                        finishAll();
                                        startActivity(intent);
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    dismissProgress();
                                    showMyToast(mContext, getResources().getString(R.string.no_net));
                                }
                            }));
        }
    }

    /**
     * 是否所有上传图片已经上传成功，成功返回true 失败false
     */
    private boolean allImgUpOK() {
        for (ImageItem item : mDataList) {
        }
        return true;
    }

    /**
     * 多张图片转换为一个字符串的格式
     */
    private String Img2ImgStr() {
        String imgs = "";
        for (ImageItem item : mDataList) {
        }
        if (mDataList.size() > 1) {
            imgs = imgs.substring(0, imgs.length() - 1);
        }
        return imgs;
    }

    /**
     * Reuses one dialog instance. The custom loading layout is set after show() so it replaces the
     * layout ProgressDialog installs when it is first shown.
     */
    @Override
    public void showProgress() {
        if (proDialog == null) {
            proDialog = new ProgressDialog(this, R.style.classdialog);
        }
        View v = getLayoutInflater().inflate(R.layout.loading_window, null);
        proDialog.show();
        proDialog.setContentView(v);
        proDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void dismissProgress() {
        // Guarded so a response arriving when no dialog was ever shown, or after it closed, does
        // nothing.
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
        }
    }

    /**
     * Full-screen popup anchored at the bottom of parent, offering camera, album, or cancel. It
     * shows itself from its constructor, so creating one is enough to display it.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, View parent) {

            View view = View
                    .inflate(mContext, R.layout.item_popupwindow, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in_2));

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt1 = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);

            bt1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    takePhoto();
                    dismiss();
                }
            });
            // The album option opens the bucket chooser and tells it how many more images fit
            // under the nine-image cap.
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(PublishActivity.this,
                            ImageBucketChooseActivity.class);
                    intent.putExtra("can_add_image_size",
                            getAvailableSize());
                    startActivity(intent);
                    dismiss();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });

        }
    }

    public void setMyReceiver(MyBroadcastReceiver myReceiver) {
        this.myReceiver = myReceiver;
    }

    /**
     * The receiver is registered in onCreate and unregistered in onDestroy, so picker screens can
     * deliver selections only while this activity exists.
     */
    private void initBroadcast() {
        myReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.CHOOSE_PHOTO);
        registerReceiver(myReceiver, filter);
        setMyReceiver(myReceiver);
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the saved draft, which may replace mDataList with a new object, appends the
            // chosen images, then rebuilds the views so the adapter points at the current list.
            if (intent.getAction().equals(Constant.CHOOSE_PHOTO)) {
                // 得到之前的数据（如果有的话）
                getTempFromPref();
                List<ImageItem> incomingDataList = (List<ImageItem>) intent.getSerializableExtra("image_list");
                if (incomingDataList != null) {
                    mDataList.addAll(incomingDataList);
                }
                initView();
                notifyDataChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The draft is discarded only when the activity is really finishing. A destroy caused by a
        // configuration change keeps it for the recreated activity.
        if (isFinishing()) {
            removeTempFromPref();
        }
        if (myReceiver != null)
            unregisterReceiver(myReceiver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dynaaddw_commit:
                hideSoftKeyboard();
                String tmpContent = dynaaddw_write.getText().toString();
                // Non-empty text that is a URL, with no images attached, is treated as a link
                // post. Any other non-empty text is saved as a text post, or as an image post when
                // images exist and there are at most nine.
                if (!Validator.isEmpty(tmpContent)) {
                    if (Validator.isUrl(tmpContent.trim()) && (mDataList == null || mDataList.size() == 0)) {
                        //上传链接
                        upLink(tmpContent.trim());
                    } else {
                        if (judgeType() == 2) {
                            if (mDataList.size() <= 9) {
                                if (judgeType() == 2) {
                                    //上传图片的动态
                                    if (mDataList.size() <= 9) {
                                        saveDyna(tmpContent);
                                    } else {
                                        showMyToast(mContext, "最多只能上传9张图片");
                                    }
                                }
                            } else {
                                showMyToast(mContext, "最多只能上传9张图片");
                            }
                        } else {
                            saveDyna(tmpContent);
                        }
                    }
                } else {
                    // With no text, a post is allowed only when images are attached. Plain empty
                    // input gets a prompt to enter something.
                    if (judgeType() == 2) {
                        if (mDataList.size() <= 9) {
                            if (judgeType() == 2) {
                                //上传图片的动态
                                if (mDataList.size() <= 9) {
                                    saveDyna(tmpContent);
                                } else {
                                    showMyToast(mContext, "最多只能上传9张图片");
                                }
                            }
                        } else {
                            showMyToast(mContext, "最多只能上传9张图片");
                        }
                    } else {
                        showMyToast(mContext, "请输入信息");
                    }
                }
                break;
            case R.id.rl_take_photo://拍照
                // Only an exact count of nine blocks the camera. Below that the photo is taken,
                // and onActivityResult enforces the limit again.
                if (mDataList.size() == 9) {  //最大能拍摄照片的张数
                    showMyToast(this, "最多拍摄9张");
                } else {
                    takePhoto();
                }
                break;
            case R.id.rl_photo://选择照片
                Intent intent = new Intent(this, ImageChooseActivity.class);
                intent.putExtra("can_add_image_size",
                        getAvailableSize());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void back(View view) {
        // Leaves at once when there is neither text nor images. Otherwise the user must confirm
        // discarding, which also clears the stored draft.
        if (Validator.isEmpty(dynaaddw_write.getText().toString()) && mDataList.size() == 0) {
            finish();
        } else {
            commDialog("放弃此次编辑？", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    removeTempFromPref();
                }
            }, false);
        }
    }

    /**
     * 判断动态类型
     *
     * @return
     */
    public int judgeType() {
        // Any attached image makes the type 2 (image post). Without images, text that
        // Validator.isUrl accepts gives 3 (link), and anything else gives 1 (text). For example, a
        // URL typed alongside two images still yields 2.
        int jtype;
        if (mDataList == null || mDataList.size() == 0) {
            if (Validator.isUrl(dynaaddw_write.getText().toString().trim())) {
                jtype = 3;
            } else {
                jtype = 1;
            }
        } else {
            jtype = 2;
        }
        return jtype;
    }

    /**
     * 上传一个链接内容  先拿到链接页面数据，并解析得到图标和标题
     *
     * @param url
     */
    private void upLink(final String url) {
        // 使用StringRequest对象请求一个字符串
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            public void onResponse(final String result) {
                String title = new GetHtmlTitleIcon().getTitle(result);
                String ico = new GetHtmlTitleIcon().getHostIcon(url);
                com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                jsonObject.put("url", url);
                jsonObject.put("title", title);
                jsonObject.put("ico", ico);
                jsonObject.put("content", "");
                upDyna(jsonObject.toJSONString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showMyToast(mContext, getResources().getString(R.string.no_net));
            }
        });
        // 将StringRequest对象添加到RequestQueue里面
        VolleyQueueController.getInstance(this).getRuquestQueue().add(stringRequest);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, so holding the key does not open several discard
        // dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (Validator.isEmpty(dynaaddw_write.getText().toString()) && mDataList.size() == 0) {
                finish();
            } else {
                commDialog("放弃此次编辑？", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                        removeTempFromPref();
                        // Discarding here also deletes the compressed image copies in the cache
                        // folder, which the toolbar back button does not do.
                        ConstUtils.delAllFile("/mnt/sdcard/YiLiao/dyna");  //清除缓存文件夹中的压缩文件
                    }
                }, false);
            }
        }
        // Returns false for every key, so the event is reported as not consumed.
        return false;
    }

    /**
     * 保存要发布的动态到本地数据库 （并启动后台上传服务）
     */
    private void saveDyna(String tmpContent) {
        List<String> photoList = new ArrayList<>();
        Map<String, String> thumbnailPath = new HashMap<>();
        Date date = new Date();
        // Display time built from hours and minutes without zero padding. At 9:05 this gives
        // 今天9:5.
        String writeTiem = "今天" + date.getHours() + ":" + date.getMinutes();
        // The user info is read from preferences and its uid is used directly, so a logged-in user
        // record must exist here.
        UserInfo userInfo = PreferenceManager.getInstance().getSharedKeyUinfo();
        DynamicObj dynamicObj = new DynamicObj();
        dynamicObj.setAddtime(writeTiem);
        dynamicObj.setUserinfo(userInfo);
        dynamicObj.setContent(tmpContent);
        dynamicObj.setUid(userInfo.getUid());
        //图片动态保存本地图片路径及缩略图路径
        if (judgeType() == 2) {
            for (ImageItem item : mDataList) {
                photoList.add(item.sourcePath);     // 本地原图地址
                // Keys the thumbnail map by source path, so two items with the same source path
                // keep only the last thumbnail.
                thumbnailPath.put(item.sourcePath, item.thumbnailPath);   // 本地缩略图地址（封面）
            }
            dynamicObj.setPhoto(photoList);
            dynamicObj.setThumbnailPath(thumbnailPath);
        }
        dynamicObj.setType(judgeType() + "");
        // 保存一条新的动态到数据库
        DynaUpDao.getInstance().saveDyna(dynamicObj);
        startService(new Intent(getApplicationContext(), PublishDynaService.class));  // 启动服务
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("type", 1);
        // All activities are finished before the main screen starts, so this screen cannot be
        // returned to with Back.
        finishAll();
        startActivity(intent);       //“快速”回到主页面
    }
}

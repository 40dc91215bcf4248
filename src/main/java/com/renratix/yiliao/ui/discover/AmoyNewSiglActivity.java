/*
 * Shows one article fetched by the id passed in the intent, with its author, time, rich text,
 * images, comments and the list of users who rewarded it, and lets the user comment with up to 3
 * photos, give a reward, collect, delete or report, copy the link and share it to QQ, QZone,
 * WeChat, the in-app feed or chat contacts. onCreate reads the extras, marks the article read,
 * binds the views and fires preViewData, whose response fills everything in through
 * showCurPageData. Sending a comment chains uploadImgs across Volley responses, one image per
 * round trip, using pngupDown as the cursor and downPngurls as the collected result, and then
 * calls sendDocComment. Pending photos live in the static mDataList, which the camera result, the
 * picker broadcast and a preferences copy all feed. isCouldLoading gates the scroll-to-bottom
 * paging of both comments and rewards, so only one page request runs at a time.
 */
package com.renratix.yiliao.ui.discover;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoApplication;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.adapter.DynaSiglPngAdapter;
import com.renratix.yiliao.adapter.amoy.AmoyDocRevAdapter;
import com.renratix.yiliao.adapter.amoy.AmoyOffwardListAdapter;
import com.renratix.yiliao.adapter.amoy.AmoyOffwardMoneyAdapter;
import com.renratix.yiliao.adapter.amoy.AmoyOffwardPngAdapter;
import com.renratix.yiliao.commbasepro.Constant;
import com.renratix.yiliao.commbasepro.adapter.ImagePublishNoLastAdapter;
import com.renratix.yiliao.commbasepro.model.ImageItem;
import com.renratix.yiliao.commbasepro.utils.ConstUtils;
import com.renratix.yiliao.commbasepro.utils.mutilPhotoPicker.ImageCompress;
import com.renratix.yiliao.db.AmoyDocumentDao;
import com.renratix.yiliao.db.AmoyMineDao;
import com.renratix.yiliao.domain.AmoyDocRevObj;
import com.renratix.yiliao.domain.AmoyNewObj;
import com.renratix.yiliao.domain.AmoyOfferRewardObj;
import com.renratix.yiliao.domain.UploadType;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.ui.PrevewPhoto;
import com.renratix.yiliao.ui.ReportActivity;
import com.renratix.yiliao.ui.UserInfoActivity;
import com.renratix.yiliao.ui.dynamic.publish.ImageChooseActivity;
import com.renratix.yiliao.ui.dynamic.publish.ImageZoomActivity;
import com.renratix.yiliao.ui.share.ShareIMActivity;
import com.renratix.yiliao.utils.FormatUtils;
import com.renratix.yiliao.utils.PreferenceAmoyManager;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.utils.share.BaseUiListener;
import com.renratix.yiliao.utils.share.WxShare;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.renratix.yiliao.widget.circleImageView.CircleImageView;
import com.renratix.yiliao.widget.myGridView.MyGridView;
import com.renratix.yiliao.widget.noScrollListView.NoScorllListView;
import com.renratix.yiliao.widget.richText.RichText;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 文章详情
 */
public class AmoyNewSiglActivity extends BaseActivity implements OnClickListener {
    /**
     * Pending photos for the next comment. The field is static, so it outlives the activity;
     * onCreate clears it, a successful comment clears it, and getTempFromPref may replace it with
     * a new list. The camera path and the picker both keep it at 3 items or fewer.
     */
    public static List<ImageItem> mDataList = new ArrayList<>();
    private Context mContext;
    private RelativeLayout moreButn;
    private CircleImageView imgvHead;
    private TextView nickname;
    private TextView pubtime;
    private TextView tooffward;
    private RelativeLayout sendRev;
    private TextView sendTEXV;
    private EditText sendEditContent;
    private RelativeLayout sendAddPngs;
    private LinearLayout sendAddTake;
    private LinearLayout sendAddPhoto;
    private MyGridView amoyTmpGriv;
    private TextView type;
    private RichText content;
    private NoScorllListView ansLisv;
    public PopupWindow mPopupWindow;
    public PopupWindow mOffwardPopupWindow;
    private View viewPopuView;
    private View viewsharePopuView;
    public PopupWindow mSharePopupWindow;
    private MyGridView offwardGriv;
    private List<AmoyOfferRewardObj> auOffWardList;
    private TextView moreOffTexv;
    private MyGridView contentGriv;
    private AmoyOffwardPngAdapter amoyOffwardPngAdapter;
    private AmoyDocRevAdapter amoyDocRevAdapter;
    private AmoyOffwardListAdapter amoyOffwardListAdapter;
    private DynaSiglPngAdapter contentPngAdapter;
    private ScrollView scrollViewContent;
    private LinearLayout sendLinLayout;
    private List<AmoyDocRevObj> amoyDocRevList;
    private List<String> contentPngsUrlList;
    private LayoutInflater inflater;
    private View view;
    /**
     * Measured width and height of the three popups, recorded each time the matching popup view is
     * built and measured with UNSPECIFIED specs.
     */
    int mOffwardPopupWindowWidth;
    int mOffwardPopupWindowHeight;
    int mShowMorePopupWindowWidth;
    int mShowMorePopupWindowHeight;
    int mSharePopupWindowWidth;
    int mSharePopupWindowHeight;
    private View footerView;
    private int footerViewHeight;
    private Dialog dialogShowOffward;
    private TextView tvAmoyNoRevTips;
    private TextView tvAmoyNoRevAllTips;
    private View lineAmoyNoRevAllTips;
    /**
     * Article id from the intent. An id containing "#" counts as unpublished in isPublishSuccess,
     * which blocks collect, share, copy-link, delete and report.
     */
    private String docid = "";
    /**
     * Defaults to "1" when the extra is absent; it is sent as the "content" field when collecting
     * and passed into each chat share message.
     */
    private String dtype = "";
    private String dcontent = "";
    private String mcid = "";
    /**
     * Absolute path of the file the camera was told to write, set by takePhoto and read back in
     * onActivityResult.
     */
    private String path = "";
    private AmoyNewObj amoyNewObj;
    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    private static final int TAKE_PICTURE = 0x000000;
    private String TAG = "AmoyNewSiglActivity";
    /**
     * Image URLs returned by the upload endpoint, in upload order; an URL already present is not
     * added again. sendDocComment joins them into the "file" field.
     */
    private List<String> downPngurls = new ArrayList<>();
    /**
     * Index of the next image to upload in mDataList. It is -1 when no upload chain is running,
     * and every failure path and a successful comment set it back to -1.
     */
    int pngupDown = -1;
    /**
     * Paging gate: false while a comment or reward page request is in flight, set back to true
     * when that request ends either way, so a second bottom-scroll does not start a duplicate
     * request.
     */
    private boolean isCouldLoading = true;
    boolean isScrollToTop, isScrollToBottom;
    private boolean isLoadingMore = false;
    Tencent mTencent;
    private MyBroadcastReceiver myReceiver;
    private Dialog shareImDialog;
    private ImagePublishNoLastAdapter mtAdapter;
    /**
     * Share icon bitmap, loaded asynchronously after the details arrive and passed to both WeChat
     * share calls; it stays null until that load completes.
     */
    private Bitmap firstPng;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the article id must be read before setReadedTag and preViewData use it,
        // and the views must be bound before the detail response arrives.
        super.onCreate(savedInstanceState);
        mContext = this;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.activity_amoy_new_sigl, null, false);
        setContentView(view);
        // getExtras() is used directly, so the activity expects an extras bundle; missing keys
        // fall back to "" for id and content and to "1" for dtype.
        docid = this.getIntent().getExtras().getString("id", "");
        dtype = this.getIntent().getExtras().getString("dtype", "1");
        dcontent = this.getIntent().getExtras().getString("dcontent", "");

        // finish() only schedules the close, so the rest of onCreate still runs with the empty id.
        if (Validator.isEmpty(docid)) {
            finish();
        }

        // The list is static, so photos left from an earlier page are dropped before this page
        // starts.
        if (mDataList != null) {
            mDataList.clear();
        }

        if (mtAdapter != null) {
            mtAdapter.notifyDataSetChanged();
        }

        // QQ
        if (mTencent == null) {
            // The QQ SDK instance is created once per activity and given the token and open id
            // kept in the "savemsg" preferences, with " " and "" as defaults.
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
            SharedPreferences qqpreferences = getSharedPreferences("savemsg", Context.MODE_PRIVATE);
            String expires = qqpreferences.getString("expires", "-1");
            // expires is read as epoch milliseconds; expire becomes the remaining lifetime in
            // seconds, for example a stored value 7,200,000 ms ahead of now gives "7200". The
            // default "-1" leaves expire unset.
            if (!expires.equals("-1")) {
                expire = (Long.parseLong(expires) - System.currentTimeMillis()) / 1000 + "";
            }
            mTencent.setAccessToken(qqpreferences.getString("token", " "), expires);
            mTencent.setOpenId(qqpreferences.getString("openid", ""));
        }

        // Marks the article read in the local store as soon as it is opened, before its details
        // have loaded.
        setReadedTag();// 设置此文章为已读

        // initWidget binds views and disables the action buttons, initData gives the lists empty
        // defaults until the response replaces them, preViewData fires the detail request, and
        // initBroadcast starts listening for picker and contact results.
        initWidget();
        initData();
        preViewData();
        initBroadcast();

    }

    private void setReadedTag() {
        // Records the article id as read in the local AmoyDocumentDao store.
        AmoyDocumentDao.getInstance().setDocReadedId(docid);
    }

    private void getTempFromPref() {
        // Reads the JSON copy of the pending images kept under "pref_temp_images" in the "myApp"
        // preferences. When it is null or empty, mDataList is left as it was; otherwise the whole
        // static list is replaced by the parsed one.
        String serJson = getSharedPreferences("myApp", Context.MODE_PRIVATE).getString("pref_temp_images", null);
        if (!TextUtils.isEmpty(serJson)) {
            List<ImageItem> ites = JSON.parseArray(serJson, ImageItem.class);
            mDataList = ites;
        }
    }

    public void setMyReceiver(MyBroadcastReceiver myReceiver) {
        this.myReceiver = myReceiver;
    }

    private void initBroadcast() {
        // The receiver stays registered for the life of the activity and is unregistered in
        // onDestroy. The two actions come from two different Constant classes.
        myReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.CHOOSE_PHOTO);
        filter.addAction(com.renratix.yiliao.Constant.CHOOSE_CONTACT);

        registerReceiver(myReceiver, filter);
        setMyReceiver(myReceiver);
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        /**
         * Handles the two results that come back by broadcast instead of onActivityResult: photos
         * chosen in the picker and contacts chosen for an in-app chat share.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constant.CHOOSE_PHOTO)) {
                // The list may first be replaced from preferences and only then extended, so with
                // one item stored and two in the intent the pending list ends up with three.
                getTempFromPref();
                List<ImageItem> incomingDataList = (List<ImageItem>) intent.getSerializableExtra("image_list");
                if (incomingDataList != null) {
                    mDataList.addAll(incomingDataList);
                }
                // initWidget is run again because getTempFromPref may have swapped mDataList for a
                // new list; the rebuilt adapter is bound to that current list before the grid is
                // refreshed.
                initWidget();
                notifyDataChanged();
            } else if (intent.getAction().equals(com.renratix.yiliao.Constant.CHOOSE_CONTACT)) {
                // chatType defaults to 1 when absent. An empty or missing contact list does
                // nothing, so the share popup stays open.
                int chatType = intent.getIntExtra("chatType", 1);
                List<String> contacts = intent.getStringArrayListExtra("contacts");
                if (contacts != null && contacts.size() > 0) {
                    // The share popup is closed before the confirm dialog opens, so only the
                    // dialog is on screen.
                    disSharePop();
                    shareImDia(chatType, contacts);
                }
            }
        }
    }

    private void notifyDataChanged() {
        // coudSend(true) re-enables the send button along with the other action buttons, so this
        // also ends any disabled state left from a send.
        coudSend(true);

        // The pending-image grid is shown only while at least one photo is queued.
        if (mDataList != null && mDataList.size() > 0) {
            amoyTmpGriv.setVisibility(View.VISIBLE);
        } else {
            amoyTmpGriv.setVisibility(View.GONE);
        }
        mtAdapter.notifyDataSetChanged();
        // This replaces the listener initWidget set, so after this runs a tap opens
        // AmoyNewImageZoomActivity instead of ImageZoomActivity, with the tapped position as the
        // start image.
        amoyTmpGriv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(AmoyNewSiglActivity.this, AmoyNewImageZoomActivity.class);
                intent.putExtra("image_list", (Serializable) mDataList);
                intent.putExtra("current_img_position", position);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化UI
     */
    private void initWidget() {
        // Runs from onCreate and again on every photo-picker broadcast, so every lookup and
        // listener here must be safe to repeat.
        moreButn = (RelativeLayout) findViewById(R.id.amoy_expersigl_more);
        moreButn.setOnClickListener(this);
        imgvHead = (CircleImageView) findViewById(R.id.amoy_expersigl_head);
        nickname = (TextView) findViewById(R.id.amoy_expersigl_author);
        pubtime = (TextView) findViewById(R.id.amoy_expersigl_pubtime);
        tooffward = (TextView) findViewById(R.id.amoy_expersigl_offerareward);
        sendRev = (RelativeLayout) findViewById(R.id.amoy_expersigl_send);
        sendTEXV = (TextView) findViewById(R.id.amoy_expersigl_sendtv);
        sendEditContent = (EditText) findViewById(R.id.amoy_expersigl_rev);
        sendAddPngs = (RelativeLayout) findViewById(R.id.amoy_expersigl_add);
        sendAddTake = (LinearLayout) findViewById(R.id.amoy_expersigl_take_photo);
        sendAddPhoto = (LinearLayout) findViewById(R.id.amoy_expersigl_photo);
        sendLinLayout = (LinearLayout) inflater.inflate(R.layout.amoy_document_revlayout, null);
        amoyTmpGriv = (MyGridView) findViewById(R.id.amoy_expersigl_mygridv);
        type = (TextView) findViewById(R.id.amoy_expersigl_pubtype);
        content = (RichText) findViewById(R.id.amoy_expersigl_content);
        ansLisv = (NoScorllListView) findViewById(R.id.amoy_expersigl_rev_lisv);
        tvAmoyNoRevTips = (TextView) findViewById(R.id.amoy_expersigl_rev_tips);
        tvAmoyNoRevAllTips = (TextView) findViewById(R.id.amoy_expersigl_allrev_tips);
        lineAmoyNoRevAllTips = findViewById(R.id.amoy_expersigl_allrev_tipsline);
        offwardGriv = (MyGridView) findViewById(R.id.amoy_expersigl_offerareward_lisv);
        moreOffTexv = (TextView) findViewById(R.id.amoy_expersigl_offerareward_more);
        contentGriv = (MyGridView) findViewById(R.id.amoy_expersigl_contentpngs);
        scrollViewContent = (ScrollView) findViewById(R.id.amoy_expersigl_scroll);
        // On a repeated call the footer added the last time is removed first, because
        // initFooterView adds a new one at the end of this method.
        if (footerView != null) {
            ansLisv.removeFooterView(footerView);
        }
        footerView = inflater.inflate(R.layout.amoy_singl_rauoff_footer, null, false);
        // Touches on the main scroll view drive comment paging; see TouchListenerImpl.
        scrollViewContent.setOnTouchListener(new TouchListenerImpl());
        tooffward.setOnClickListener(this);
        sendRev.setOnClickListener(this);
        moreOffTexv.setOnClickListener(this);
        sendAddTake.setOnClickListener(this);
        sendAddPhoto.setOnClickListener(this);
        sendAddPngs.setOnClickListener(this);
        imgvHead.setOnClickListener(this);

        // The camera and gallery buttons stay hidden until the add button is tapped.
        sendAddPhoto.setVisibility(View.GONE);
        sendAddTake.setVisibility(View.GONE);

        // Action buttons start disabled; coudSend and showCurPageData turn them back on.
        showLocalData(false);

        amoyTmpGriv.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去掉默认选中样式
        // A new adapter is made on every call so it holds whichever list mDataList refers to now.
        mtAdapter = new ImagePublishNoLastAdapter(this, mDataList);
        amoyTmpGriv.setAdapter(mtAdapter);

        amoyTmpGriv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the zoom view on the full pending list, starting at the tapped photo.
                Intent intent = new Intent(AmoyNewSiglActivity.this, ImageZoomActivity.class);
                intent.putExtra("image_list", (Serializable) mDataList);
                intent.putExtra("current_img_position", position);
                startActivity(intent);
            }
        });
        // Must run after ansLisv is bound, since it adds the footer to that list.
        initFooterView();
    }

    public void initData() {
        // Empty lists keep size() and addAll safe before the detail response arrives;
        // showCurPageData later replaces all three with the lists from the response, which may be
        // null.
        auOffWardList = new ArrayList<>();
        amoyDocRevList = new ArrayList<>();
        contentPngsUrlList = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        // Single dispatcher for every button that registers this activity as its click listener.
        switch (v.getId()) {
            case R.id.amoy_expersigl_more:
                showPopupWindow(v);
                break;
            case R.id.amoy_expersigl_head:
                // The avatar does nothing until the article details have loaded, since the
                // author's uid comes from them.
                if (amoyNewObj == null) {
                    break;
                }
                Intent intentui = new Intent(this, UserInfoActivity.class);// 跳转到用户资料

                intentui.putExtra("fid", amoyNewObj.getUser().getUid());

                startActivity(intentui);
                break;
            case R.id.amoy_expersigl_offerareward:
                try {
                    // The selectable reward amounts come as a JSON array of strings kept in
                    // preferences; if reading or parsing throws, the exception is swallowed and no
                    // dialog opens.
                    String amm = PreferenceAmoyManager.getInstance().getAMOY_OFFWARD_MONEY();
                    List<String> ammlis = JSON.parseArray(amm, String.class);
                    showOffWard(ammlis);
                } catch (Exception e) {
                }
                break;
            case R.id.amoy_expersigl_offerareward_more:
                showOffward();
                break;
            case R.id.amoy_expersigl_add:// 上传图片按钮
                // 显示附加按钮 调用相机或者图库
                showLocalData(true);
                sendAddPhoto.setVisibility(View.VISIBLE);
                sendAddTake.setVisibility(View.VISIBLE);
                sendAddPngs.setVisibility(View.VISIBLE);
                break;
            case R.id.amoy_expersigl_send:// 发送回复
                // The progress spinner goes up before the network check, so the no-network branch
                // has to take it down again.
                showProgress();
                if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
                    showMyToast(mContext, "当前网络不稳定，请稍后再试");
                    dismissProgress();
                    return;
                }
                // Send is disabled for the whole upload and post so a second tap cannot start a
                // parallel chain; every end path calls coudSend(true).
                coudSend(false);
                // With photos queued, the cursor is reset to 0 and old URLs cleared before the
                // chain starts. For 2 photos the chain runs uploadImgs(0), uploadImgs(1), then
                // uploadImgs(2), where the index equals the size and the comment is posted.
                if (mDataList != null && mDataList.size() != 0) {
                    if (mDataList.size() > 0) {
                        pngupDown = 0;
                        downPngurls.clear();
                    }
                    uploadImgs(pngupDown);
                } else {
                    sendDocComment();
                }
                break;
            case R.id.amoy_expersigl_take_photo:// 调用相机拍照
                // The camera path refuses a fourth photo; the picker path limits itself through
                // getAvailableSize.
                if (mDataList.size() == 3) {
                    showMyToast(this, "最多拍照3张");
                    return;
                }
                takePhoto();
                break;
            case R.id.amoy_expersigl_photo:
                Intent intent = new Intent(this, ImageChooseActivity.class);
                // Tells the picker how many slots are left, for example 1 queued photo leaves 2.
                intent.putExtra("can_add_image_size", getAvailableSize());
                startActivity(intent);
                break;
            case R.id.amoy_sigl_share_cancel:
                disSharePop();
                break;
        }
    }

    private void resetSendContent() {
        // Called on every touch of either scroll view, so scrolling hides the attachment choices
        // and the keyboard.
        sendAddPhoto.setVisibility(View.GONE);
        sendAddTake.setVisibility(View.GONE);
        hideSoftKeyboard();
    }

    private int getAvailableSize() {
        // Remaining photo slots out of 3, never below 0; with 3 or more queued it returns 0.
        int availSize = 3 - mDataList.size();
        if (availSize < 0) {
            availSize = 0;
        }
        return availSize;
    }

    public void takePhoto() {
        // The camera writes to a new file named by the current time in milliseconds under a
        // "myimage" folder in external storage.
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File vFile = new File(Environment.getExternalStorageDirectory() + "/myimage/", String.valueOf(System
                .currentTimeMillis()) + ".jpg");
        // When the file is new its parent folders are created; when a file with that name already
        // exists it is deleted so the camera writes a fresh one.
        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        } else {
            if (vFile.exists()) {
                vFile.delete();
            }
        }
        // The path is kept in a field because the camera result intent is not relied on to carry
        // it; onActivityResult reads this field.
        path = vFile.getPath();
        Uri cameraUri = Uri.fromFile(vFile);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    /**
     * 展示更多对话框
     * 
     * @param spview
     */
    private void showPopupWindow(View spview) {

        // A new popup is built on every tap, with the keyboard closed first.
        hideSoftKeyboard();

        viewPopuView = inflater.inflate(R.layout.popupwindow_amoysign_more, null, false);
        viewPopuView.setFocusable(true); // 设置PopupWindow可获得焦点
        viewPopuView.setFocusableInTouchMode(true); // 设置PopupWindow可触摸
        // The last argument makes the popup focusable, so it receives key events and closes on
        // outside touches.
        mPopupWindow = new PopupWindow(viewPopuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Any key, including back, closes the popup and is consumed.
        viewPopuView.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                disPop();
                return true;
            }
        });
        // A touch on the popup's own root closes it and drops the reference; returning false lets
        // the touch still reach the buttons.
        viewPopuView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;

                }
                return false;
            }
        });
        viewPopuView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        mShowMorePopupWindowWidth = viewPopuView.getMeasuredWidth();
        mShowMorePopupWindowHeight = viewPopuView.getMeasuredHeight();

        Button collectButn, juButn;
        collectButn = (Button) viewPopuView.findViewById(R.id.amoy_sigl_more_collect);// 收藏按钮
        juButn = (Button) viewPopuView.findViewById(R.id.amoy_sigl_more_jubao);// 举报或删除按钮

        // The owner of the article sees a delete action with a delete icon instead of report;
        // ownership is a match between the author's uid and the current username.
        if (amoyNewObj != null
                && amoyNewObj.getUser().getUid().equals(PreferenceManager.getInstance().getCurrentUsername())) {
            juButn.setText("删除");
            juButn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.amoy_del), null, null,
                    null);
        }
        // A collect_state of "2" marks the article as already collected, shown with a different
        // icon.
        if (amoyNewObj != null && amoyNewObj.getCollect_state().equals("2")) {
            // 已收藏
            collectButn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.amoy_collected),
                    null, null, null);
        }

        // Each option closes the popup first and then acts only when the article id shows it was
        // published.
        viewPopuView.findViewById(R.id.amoy_sigl_more_collect).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                disPop();
                if (isPublishSuccess()) {
                    toCollect();
                }
            }
        });
        viewPopuView.findViewById(R.id.amoy_sigl_more_share).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                disPop();
                if (isPublishSuccess()) {
                    showShare();
                }
            }
        });
        viewPopuView.findViewById(R.id.amoy_sigl_more_copyurl).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                disPop();
                if (isPublishSuccess()) {
                    ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the article's share URL to the clipboard through the older text
                    // ClipboardManager.
                    cmb.setText(amoyNewObj.getShare().getUrl());
                }
            }
        });
        juButn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // For an unpublished id the tap only closes the popup.
                if (!isPublishSuccess()) {

                } else {

                    if (amoyNewObj != null
                            && amoyNewObj.getUser().getUid().equals(PreferenceManager.getInstance().getCurrentUsername())) {
                        // Deleting needs a second confirm in the common dialog; the dialog closes
                        // before delAmoy runs.
                        commDialog(getResources().getString(R.string.amoy_del_theamoy), new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dismissCommDialog();
                                delAmoy();
                            }
                        }, true);
                    } else {
                        // Non-owners go to the report screen with type "3" and this article's id.
                        startActivity(new Intent(AmoyNewSiglActivity.this, ReportActivity.class).putExtra("type", "3")
                                .putExtra("id", docid));
                    }
                }
                disPop();
            }
        });

        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                disPop();
            } else {
                // The new popup opens just below the more button with no offset.
                mPopupWindow.showAsDropDown(spview, 0, 0);
            }
        }
    }

    private void initFooterView() {
        // The footer is kept in the list at all times and shown or hidden through its top padding:
        // a negative padding equal to its measured height, for example -120 for a 120 px footer,
        // pushes it fully out of view.
        footerView = View.inflate(mContext, R.layout.listview_footer, null);
        footerView.measure(0, 0);
        footerViewHeight = footerView.getMeasuredHeight();
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        ansLisv.addFooterView(footerView);
    }

    public void hideFooterView() {
        // Hides the loading footer again and clears the loading-more flag; every end of a comment
        // page load comes through here.
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        isLoadingMore = false;
    }

    private void delAmoy() {
        // Without a network the request is not sent and only a toast is shown.
        if (!isConnectNet()) {
            showMyToast(mContext, getResources().getString(R.string.no_net));
            return;
        }
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
        params.add(new BasicNameValuePair("id", docid));
        // A DELETE request with the current user's id and the article id; error responses are
        // ignored silently.
        VolleyQueueController.getInstance(mContext).getRuquestQueue().add(
                requestHelper.DeleteRequest(InterfaceUrl.DOCUMENTS_DEL_AMOY_URL, params, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String result) {
                        YLog.e(TAG, "d论==" + result);
                        JSONObject resJson = JSON.parseObject(result);
                        int code = resJson.getInteger("code");
                        String msg = resJson.getString("msg");
                        // The response code 10000 is the success value this screen checks against
                        // everywhere.
                        if (code == 10000) {
                            showMyToast(mContext, "删除成功");
                            // On success the local copy is removed, this page closes, any open
                            // AmoyExperienceActivity is finished, and a new one starts with type
                            // 3.
                            AmoyDocumentDao.getInstance().delSiglAmoyNewObj(docid);
                            mPopupWindow.dismiss();
                            finish();
                            Intent intent = new Intent(AmoyNewSiglActivity.this, AmoyExperienceActivity.class);
                            intent.putExtra("type", 3);
                            finishAmoyExperience();
                            startActivity(intent);
                        } else {
                            showMyToast(mContext, msg);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }));
    }

    private void uploadImgs(int pos) {
        // Runs once per image: each successful upload response calls it again with the next index,
        // so the images go up one at a time and in order.
        try {
            // No images, an idle cursor of -1, or an index equal to the list size all mean the
            // upload chain is finished, so the comment is posted with whatever URLs were
            // collected.
            if (mDataList == null || mDataList.size() == 0 || pos == -1 || mDataList.size() == pos) {
                YLog.e(TAG, "没有传图片");
                sendDocComment();
                return;
            }
            if (pos >= mDataList.size()) {
                sendDocComment();
            }
            String filePath = mDataList.get(pos).sourcePath;
            File file = null;
            // The image is compressed to a new file before upload; any exception from preparing or
            // logging it falls to the catch block below.
            if (!TextUtils.isEmpty(filePath))
                file = ImageCompress.getInstance().getCompressImgFile(filePath);
            YLog.e(TAG, "开始上传" + file.getAbsolutePath() + ",size=" + file.length() + "B,kb=" + file.length() / 1024
                    + ",mb=" + file.length() / 1024 / 1024);
            // Without a network the chain stops quietly, leaving the queued photos in place and
            // the send button enabled.
            if (!EaseCommonUtils.isNetWorkConnected(this)) {
                mtAdapter.refresh(mDataList);
                coudSend(true);
                return;
            }

            // Multipart upload with the file under the "file" part plus an upload type and the
            // user id.
            String filePartName = "file";
            Map<String, String> params = new HashMap<>();
            params.put("type", UploadType.getInstane().DynamicraphG);
            params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
            VolleyQueueController.getInstance(this).getRuquestQueue().add(
                    requestHelper.singleMultipartRequest(InterfaceUrl.UPLOAD_URL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            JSONObject jsonObject = JSONObject.parseObject(result);
                            int code = jsonObject.getInteger("code");
                            String msg = jsonObject.getString("msg");
                            // Any code other than 10000 ends the chain: cursor reset to -1,
                            // spinner down, message shown, send enabled again.
                            if (code != 10000) {
                                YLog.e(TAG, "上传失败：" + msg);
                                pngupDown = -1;
                                dismissProgress();
                                showMyToast(mContext, msg);
                                mtAdapter.refresh(mDataList);
                                coudSend(true);
                                return;
                            } else {
                                String imgUrl = jsonObject.getString("data");
                                if (mDataList.size() > 0) {
                                    // The cursor moves forward only on success, so a failed image
                                    // is never counted as uploaded.
                                    pngupDown++;
                                }
                                YLog.e(TAG, "上传成功" + imgUrl);
                                if (!downPngurls.contains(imgUrl)) {
                                    downPngurls.add(imgUrl);
                                }
                                // Continues with the next index; the guard at the top of the
                                // method decides when that index is past the end and the comment
                                // should be posted.
                                if (mDataList.size() > 0) {
                                    uploadImgs(pngupDown);
                                } else {
                                    sendDocComment();
                                }

                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError vError) {
                            // A network error ends the chain the same way a server failure does,
                            // with a fixed network warning.
                            YLog.e(TAG, "上传失败");
                            pngupDown = -1;
                            dismissProgress();
                            mtAdapter.refresh(mDataList);
                            coudSend(true);
                            showMyToast(mContext, "当前网络不稳定，请稍后再试");
                        }
                    }, filePartName, file, params).setRetryPolicy(
                            new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)));
        } catch (Exception e) {
            // Any exception while preparing or sending ends the chain and resets the cursor so the
            // next send starts from the first image.
            mtAdapter.refresh(mDataList);
            YLog.e(TAG, "图片处理失败" + e.getMessage());
            pngupDown = -1;
            dismissProgress();
            coudSend(true);
            showMyToast(mContext, "图片处理失败，请重试");

        }

    }

    private void sendDocComment() {
        // Posts the comment text with the collected image URLs joined into the "file" field, or an
        // empty "file" when no images were uploaded.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
        params.put("document_id", docid);
        params.put("content", sendEditContent.getText().toString());
        if (downPngurls != null && downPngurls.size() != 0) {
            params.put("file", FormatUtils.stringListToString(downPngurls));
        } else {
            params.put("file", "");
        }
        // Clears and unfocuses the comment box and hides the keyboard; the text has already been
        // copied into params above, so the post is unaffected.
        toShowABC(false);
        VolleyQueueController.getInstance(mContext).getRuquestQueue().add(
                requestHelper.PostRequest(InterfaceUrl.DOCUMENTS_WRITEREV_URL, params,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String result) {
                                YLog.e(TAG, "sendDocComment result=" + result);
                                try {
                                    JSONObject resJson = JSON.parseObject(result);
                                    int code = resJson.getInteger("code");
                                    String msg = resJson.getString("msg");
                                    // A comment counts as sent only when the code is 10000 and the
                                    // response carries the new comment in "data".
                                    if (code == 10000 && !Validator.isEmpty(resJson.getString("data"))) {
                                        // The first page holds 10 comments, so a new comment is
                                        // appended only while fewer than 10 are shown; beyond that
                                        // it is saved on the server but not added here.
                                        if (amoyDocRevList.size() < 10) {
                                            // 评论列表一次性加载10条数据，如果已大于10条数据后就不再新增评论 只显示提示信息
                                            amoyDocRevList.add(JSON.parseObject(resJson.getString("data"),
                                                    AmoyDocRevObj.class));
                                        }
                                        // The queue, the URL list and the cursor are reset
                                        // together so the next send starts from nothing.
                                        mDataList.clear();
                                        downPngurls.clear();
                                        pngupDown = -1;
                                        mtAdapter.notifyDataSetChanged();
                                        notifyDataSetChangedRevLisv(amoyDocRevList);
                                        showMyToast(mContext, msg);
                                        disPop();
                                    } else {
                                        showMyToast(mContext, msg);
                                        disPop();
                                    }
                                } catch (Exception e) {
                                    // If parsing the response throws, the send button is
                                    // re-enabled and the spinner is dismissed below.
                                    coudSend(true);
                                }
                                // These run after every response, success or not, so the spinner
                                // always comes down and send is enabled again.
                                dismissProgress();
                                coudSend(true);
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                disPop();
                                coudSend(true);
                                dismissProgress();
                            }
                        }));
    }

    private void coudSend(boolean is) {
        // Turns all action buttons on, then sets just the send button to the given state, so
        // coudSend(false) disables only send.
        showLocalData(true);
        sendRev.setEnabled(is);
    }

    /**
     * 分享到其他指定页面
     */
    private void showShare() {
        // A full-width popup at the bottom of the screen; every share target first checks
        // isCouldShare and shows a toast instead when the article cannot be shared.
        viewsharePopuView = inflater.inflate(R.layout.dialog_amoysign_share, null, false);
        viewsharePopuView.setFocusable(true); // 设置PopupWindow可获得焦点
        viewsharePopuView.setFocusableInTouchMode(true); // 设置PopupWindow可触摸
        mSharePopupWindow = new PopupWindow(viewsharePopuView, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mSharePopupWindow.setFocusable(true);

        // Any key, including back, closes the share popup and is consumed.
        viewsharePopuView.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                disSharePop();
                return true;
            }
        });
        // A touch on the popup root closes it and drops the reference but lets the touch continue
        // to the buttons.
        viewsharePopuView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mSharePopupWindow != null && mSharePopupWindow.isShowing()) {
                    mSharePopupWindow.dismiss();
                    mSharePopupWindow = null;

                }
                return false;
            }
        });
        viewsharePopuView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        mSharePopupWindowWidth = viewsharePopuView.getMeasuredWidth();
        mSharePopupWindowHeight = viewsharePopuView.getMeasuredHeight();

        viewsharePopuView.findViewById(R.id.amoy_sigl_share_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                disSharePop();
                return;
            }
        });

        viewsharePopuView.findViewById(R.id.amoy_sigl_share_yiliao).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isCouldShare()) {
                    // Builds the JSON card posted to the in-app feed: share URL, title, the icon
                    // URL with a fixed image query appended, empty content and the article id.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("url", amoyNewObj.getShare().getUrl());
                    jsonObject.put("title", amoyNewObj.getShare().getTitle());
                    jsonObject.put("ico", amoyNewObj.getShare().getIco() + "?imageView/1/w/100/h/100");
                    jsonObject.put("content", "");
                    jsonObject.put("id", amoyNewObj.getId());
                    upDyna(jsonObject.toJSONString());
                } else {
                    showMyToast(mContext, "此文章不可以分享");
                }

                disSharePop();
            }
        });

        // 分享给QQ好友
        viewsharePopuView.findViewById(R.id.amoy_sigl_share_qq).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isCouldShare()) {
                    shareQQ();
                } else {
                    showMyToast(mContext, "此文章不可以分享");
                }
                disSharePop();
            }
        });

        // 分享到微信
        viewsharePopuView.findViewById(R.id.amoy_sigl_share_wx).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isCouldShare()) {
                    try {
                        // The shareGetMoney flag is raised before the WeChat call and lowered
                        // again only if the call throws.
                        WxShare.shareGetMoney = true;
                        WxShare.getInstanceWxShare(mContext).shareWxFri(
                                Validator.isEmpty(amoyNewObj.getShare().getUrl()) ? "" : amoyNewObj.getShare().getUrl(),
                                Validator.isEmpty(amoyNewObj.getShare().getTitle()) ? "" : amoyNewObj.getShare()
                                        .getTitle(), firstPng);
                    } catch (Exception e) {
                        WxShare.shareGetMoney = false;
                    }
                } else {
                    showMyToast(mContext, "此文章不可以分享");
                }
                disSharePop();
            }
        });

        viewsharePopuView.findViewById(R.id.amoy_sigl_share_yiliao_friend)
                .setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Closes the more popup as well, then opens the contact picker; the chosen
                        // contacts come back through the CHOOSE_CONTACT broadcast and open
                        // shareImDia.
                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                        disSharePop();
                        if (isCouldShare()) {
                            startActivity(new Intent(mContext, ShareIMActivity.class));
                        } else {
                            showMyToast(mContext, "此文章不可以分享");
                        }
                    }
                });

        // 分享到QZone
        viewsharePopuView.findViewById(R.id.amoy_sigl_share_qqzone).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isCouldShare()) {
                    shareQQZone();
                } else {
                    showMyToast(mContext, "此文章不可以分享");
                }
                disSharePop();
            }
        });

        // 微信朋友圈
        viewsharePopuView.findViewById(R.id.amoy_sigl_share_wxr).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isCouldShare()) {
                    try {
                        WxShare.shareGetMoney = true;
                        // Same as the WeChat friend share above, but through the moments call,
                        // with the same flag handling.
                        WxShare.getInstanceWxShare(mContext).shareWxFris(
                                Validator.isEmpty(amoyNewObj.getShare().getUrl()) ? "" : amoyNewObj.getShare().getUrl(),
                                Validator.isEmpty(amoyNewObj.getShare().getTitle()) ? "" : amoyNewObj.getShare()
                                        .getTitle(), firstPng);
                    } catch (Exception e) {
                        WxShare.shareGetMoney = false;
                    }
                } else {
                    showMyToast(mContext, "此文章不可以分享");
                }
                disSharePop();
            }
        });
        if (mSharePopupWindow != null) {
            if (mSharePopupWindow.isShowing()) {
                disSharePop();
            } else {
                // Slides in from the bottom of the root view using the shared popup animation
                // style.
                mSharePopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
                mSharePopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            }
        }
    }

    private boolean isCouldShare() {
        // An article can be shared only once its details are loaded and its state is "2"; a null
        // state counts as not shareable.
        return amoyNewObj != null && amoyNewObj.getState() != null && amoyNewObj.getState().equals("2");
    }

    private void upDyna(String content) {

        // Without a network, a toast is shown and nothing is sent.
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            showMyToast(this, "当前网络不稳定，请稍后再试");
            dismissProgress();
            return;
        }
        showProgress();
        // Posts the share card as a feed entry of type "5" for the current user; on code 10000 the
        // share is also reported through shareSuccess.
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "5");
        params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());

        params.put("content", content);
        // This uses the VolleyQueueController from the commbasepro.net package, not the one used
        // elsewhere in this activity.
        com.renratix.yiliao.commbasepro.net.VolleyQueueController.getInstance(this).getRuquestQueue()
                .add(requestHelper.PostRequest(InterfaceUrl.DYNAMIC_URL, params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        dismissProgress();
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        int code = jsonObject.getInteger("code");
                        String msg = jsonObject.getString("msg");
                        if (code != 10000) {
                            dismissProgress();
                            showMyToast(mContext, msg);
                            return;
                        } else {
                            if (code == 10000) {
                                shareSuccess();
                                dismissProgress();
                                showMyToast(mContext, "分享成功");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgress();
                        showMyToast(mContext, getResources().getString(R.string.no_net));
                    }
                }));
    }

    /**
     * 显示打赏人列表
     */
    private void showOffward() {

        // The reward-giver popup fills the screen width with a fixed height of 650 pixels and
        // opens from the bottom.
        View viewOffwardPopuView = inflater.inflate(R.layout.dialog_amoysign_offward, null, false);
        viewOffwardPopuView.setFocusable(true); // 设置PopupWindow可获得焦点
        viewOffwardPopuView.setFocusableInTouchMode(true); // 设置PopupWindow可触摸
        mOffwardPopupWindow = new PopupWindow(viewOffwardPopuView, ViewGroup.LayoutParams.FILL_PARENT, 650, true);
        mOffwardPopupWindow.setFocusable(true);
        final ScrollView scrollView = (ScrollView) viewOffwardPopuView.findViewById(R.id.amoy_sigl_offwrd_scroll);
        final NoScorllListView noScorllListView = (NoScorllListView) viewOffwardPopuView
                .findViewById(R.id.amoy_sigl_offwrd_data);

        // Any key, including back, closes this popup and is consumed.
        viewOffwardPopuView.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                disOffwardPop();
                return true;
            }
        });
        // A touch on the popup root closes it and drops the reference but does not consume the
        // touch.
        viewOffwardPopuView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mOffwardPopupWindow != null && mOffwardPopupWindow.isShowing()) {
                    mOffwardPopupWindow.dismiss();
                    mOffwardPopupWindow = null;

                }
                return false;
            }
        });
        viewOffwardPopuView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        mOffwardPopupWindowWidth = viewOffwardPopuView.getMeasuredWidth();
        mOffwardPopupWindowHeight = viewOffwardPopuView.getMeasuredHeight();

        // 显示打赏人列表
        notifyAmoyOffwardListAdapter(auOffWardList, noScorllListView, false);
        // This footer belongs only to the popup's list and shadows the activity's footerView
        // field; tapping it closes the popup.
        final View footerView = inflater.inflate(R.layout.amoy_singl_rauoff_footer, null, false);

        footerView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOffwardPopupWindow != null && mOffwardPopupWindow.isShowing()) {
                    disOffwardPop();

                }
            }
        });
        noScorllListView.addFooterView(footerView);
        scrollView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // 判断当前scrollView是否到底部了
                        int scrollY = v.getScrollY();
                        int height = v.getHeight();
                        int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();

                        if ((scrollY + height) == scrollViewMeasuredHeight && isCouldLoading) {

                            // 滑到底部时加载更多打赏数据
                            footerView.setPadding(0, 0, 0, 0);
                            // Pages from the id of the last loaded reward. The "more" label that
                            // opens this popup shows only with more than 5 entries, so the list is
                            // not empty here.
                            preOfferWardData(auOffWardList.get(auOffWardList.size() - 1).getId(), noScorllListView);
                        }

                        break;
                }
                // Every touch in the popup also hides the attachment buttons and the keyboard
                // behind it.
                resetSendContent();
                return false;
            }
        });

        if (mOffwardPopupWindow != null) {
            if (mOffwardPopupWindow.isShowing()) {
                disOffwardPop();
            } else {
                mOffwardPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
                mOffwardPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            }
        }
    }

    private void notifyAmoyOffwardListAdapter(List<AmoyOfferRewardObj> list, NoScorllListView noScorllListView,
            boolean isLoadingMore) {
        // false installs a new adapter on the given list view; true refreshes the adapter from an
        // earlier false call, so paging needs showOffward to have run first.
        if (!isLoadingMore) {
            amoyOffwardListAdapter = null;
            amoyOffwardListAdapter = new AmoyOffwardListAdapter(mContext, list);
            noScorllListView.setAdapter(amoyOffwardListAdapter);
        } else {
            amoyOffwardListAdapter.refresh(list);
        }
    }

    private void showOffWard(final List<String> offmoneylist) {
        // Amount picker dialog: the grid lists the amounts from preferences, and tapping one marks
        // it selected in the adapter.
        dialogShowOffward = new Dialog(this, R.style.classdialog);
        View view = getLayoutInflater().inflate(R.layout.alert_amoy_showoffward, null);
        MyGridView mshowoffward = (MyGridView) view.findViewById(R.id.amoy_alert_showoffw_mgridv);
        final AmoyOffwardMoneyAdapter amoyOffwardPngAdapter = new AmoyOffwardMoneyAdapter(mContext, offmoneylist);
        mshowoffward.setAdapter(amoyOffwardPngAdapter);
        mshowoffward.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                amoyOffwardPngAdapter.setSeclection(position);
                amoyOffwardPngAdapter.notifyDataSetChanged();
            }
        });

        view.findViewById(R.id.amoy_alert_showoffw_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogShowOffward.dismiss();
            }
        });

        view.findViewById(R.id.amoy_alert_showoffw_sure).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm sends the reward only when an amount is selected; otherwise it asks the
                // user to pick one and keeps the dialog open.
                if (!Validator.isEmpty(amoyOffwardPngAdapter.getSeclection())) {
                    toGiveMoney(amoyOffwardPngAdapter.getSeclection());
                    dialogShowOffward.dismiss();
                } else {
                    showMyToast(mContext, "请选择打赏金币");
                }
            }
        });

        dialogShowOffward.setContentView(view);
        dialogShowOffward.setCanceledOnTouchOutside(true);

        dialogShowOffward.show();
    }

    /**
     * 赠送悬赏金额
     * 
     * @param money
     */
    private void toGiveMoney(String money) {
        // Reward request of type "1" for this article, sending the chosen amount and the author's
        // uid with an empty remark; amoyNewObj must be loaded, since the author comes from it.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
        params.put("type", "1");
        params.put("project_id", docid);
        params.put("money", money);
        params.put("author", amoyNewObj.getUser().getUid());
        params.put("remark", "");
        // Clears the comment box and hides the keyboard before the request goes out.
        toShowABC(false);
        VolleyQueueController.getInstance(mContext).getRuquestQueue().add(
                requestHelper.PostRequest(InterfaceUrl.DOCUMENTS_REWARD_URL, params,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String result) {
                                YLog.e(TAG, "giveMoney=" + result);
                                JSONObject resJson = JSON.parseObject(result);
                                int code = resJson.getInteger("code");
                                String msg = resJson.getString("msg");
                                if (code == 10000 && !Validator.isEmpty(resJson.getString("data"))) {

                                    AmoyOfferRewardObj tmpGive = null;
                                    try {
                                        // If the returned record fails to parse, the exception is
                                        // swallowed and tmpGive stays null.
                                        tmpGive = JSON.parseObject(resJson.getString("data"),
                                                AmoyOfferRewardObj.class);
                                    } catch (Exception e) {
                                    }
                                    // The new reward goes to index 0 so the latest giver is listed
                                    // first.
                                    auOffWardList.add(0, tmpGive);

                                    // 刷新打赏人列表
                                    if (amoyOffwardPngAdapter == null) {
                                        amoyOffwardPngAdapter = new AmoyOffwardPngAdapter(mContext, auOffWardList);
                                        offwardGriv.setAdapter(amoyOffwardPngAdapter);
                                    } else {
                                        amoyOffwardPngAdapter.notifyDataSetChanged();
                                    }
                                    // The "more" label appears once there are more than 5 givers,
                                    // for example on the 6th.
                                    if (auOffWardList != null && auOffWardList.size() > 5) {
                                        moreOffTexv.setVisibility(View.VISIBLE);
                                    }
                                    // 弹框提示打赏成功
                                    showMyToast(mContext, msg);
                                    disPop();
                                    // Rebuilds the giver grid adapter on the updated list after
                                    // the block above.
                                    notifyDataSetChangedPngsGriv();
                                } else {
                                    // 弹框提示打赏失败
                                    showMyToast(mContext, msg);
                                    disPop();
                                }

                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                disPop();
                            }
                        }));
    }

    private void notifyDataSetChangedPngsGriv() {
        YLog.e(TAG, "刷新打赏人的悬赏列表");
        // A new adapter each time, bound to the current auOffWardList.
        amoyOffwardPngAdapter = new AmoyOffwardPngAdapter(mContext, auOffWardList);
        offwardGriv.setAdapter(amoyOffwardPngAdapter);
    }

    private void notifyDataSetChangedRevLisv(List<AmoyDocRevObj> list) {
        // Switches between the list and the "no comments" tip: a null or empty list hides the list
        // and the all-comments tip and line, otherwise the reverse.
        YLog.e(TAG, "刷新评论列表 size=" + (list == null ? 0 : list.size()));
        if (list == null || list.size() == 0) {
            ansLisv.setVisibility(View.GONE);
            tvAmoyNoRevTips.setVisibility(View.VISIBLE);
            tvAmoyNoRevAllTips.setVisibility(View.GONE);
            lineAmoyNoRevAllTips.setVisibility(View.GONE);
        } else {
            ansLisv.setVisibility(View.VISIBLE);
            tvAmoyNoRevTips.setVisibility(View.GONE);
            tvAmoyNoRevAllTips.setVisibility(View.VISIBLE);
            lineAmoyNoRevAllTips.setVisibility(View.VISIBLE);
        }
        // The adapter is made once and refreshed after that, so later calls keep the same adapter
        // with new data.
        if (amoyDocRevAdapter == null) {
            amoyDocRevAdapter = new AmoyDocRevAdapter(mContext, list);
            ansLisv.setAdapter(amoyDocRevAdapter);
        } else {
            amoyDocRevAdapter.refresh(list);
        }
        // Every comment list refresh also ends any running page load: the footer is hidden and
        // paging is allowed again.
        hideFooterView();
        isCouldLoading = true;
    }

    public void disPop() {
        // Closes the popup only if it is open and keeps the reference, so repeated calls are
        // harmless.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public void disSharePop() {
        if (mSharePopupWindow != null && mSharePopupWindow.isShowing()) {
            mSharePopupWindow.dismiss();
        }
    }

    public void disOffwardPop() {
        if (mOffwardPopupWindow != null && mOffwardPopupWindow.isShowing()) {
            mOffwardPopupWindow.dismiss();
        }
    }

    // 弹出或隐藏软键盘
    public void toShowABC(boolean isShow) {
        // true focuses the comment box and opens the keyboard 50 ms later on a Timer thread,
        // giving focus time to settle; false empties the box and its hint, drops focus and hides
        // the keyboard.
        if (isShow) {
            sendEditContent.setFocusable(true);
            sendEditContent.setFocusableInTouchMode(true);
            sendEditContent.requestFocus();
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) sendEditContent.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(sendEditContent, 0);
                }
            }, 50);

        } else {
            sendEditContent.setText("");
            sendEditContent.setHint("");
            sendEditContent.clearFocus();
            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(sendEditContent.getWindowToken(), 0);
        }
    }

    /**
     * 收藏文章
     */
    private void toCollect() {
        // Collects the article for the current user, sending dtype as "content" and an empty
        // "file"; success and failure both just show the server message and close the popup.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
        params.put("document_id", docid);
        params.put("content", dtype);
        params.put("file", "");
        VolleyQueueController.getInstance(mContext).getRuquestQueue().add(
                requestHelper.PostRequest(InterfaceUrl.DOCUMENTS_COLLECTION_URL, params,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String result) {
                                JSONObject resJson = JSON.parseObject(result);
                                int code = resJson.getInteger("code");
                                String msg = resJson.getString("msg");
                                if (code == 10000) {
                                    showMyToast(mContext, msg);
                                    disPop();
                                } else {
                                    showMyToast(mContext, msg);
                                    disPop();
                                }

                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                disPop();
                            }
                        }));
    }

    private void preViewData() {
        // Asks for the article with the first 10 comments and 10 rewards, for the current user; a
        // failed request is ignored and leaves the page empty.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("document_id", docid));// 文章id
        params.add(new BasicNameValuePair("comments_sazi", "10"));
        params.add(new BasicNameValuePair("reward_sazi", "10"));
        params.add(new BasicNameValuePair("uid", PreferenceManager.getInstance().getCurrentUsername()));
        VolleyQueueController
                .getInstance(mContext)
                .getRuquestQueue()
                .add(requestHelper.GetRequest(InterfaceUrl.DOCUMENTS_DETAILS_URL, params,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String result) {
                                showCurPageData(result, true);
                            }

                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }

                        }));
    }

    /**
     * net is true for server responses; with false nothing is parsed and only the buttons are
     * re-enabled.
     */
    private void showCurPageData(String data, boolean net) {
        YLog.e(TAG, "net = " + net + ",data=" + data);
        if (net) {
            try {
                JSONObject resJson = JSON.parseObject(data);
                // A missing code counts as 0, which is not 10000, so such a response closes the
                // page with the default failure message.
                int code = 0;
                if (resJson.getInteger("code") != null) {
                    code = resJson.getInteger("code");
                }
                String msg = "";
                if (!Validator.isEmpty(resJson.getString("msg"))) {
                    msg = resJson.getString("msg");
                }
                data = "";
                if (Validator.isEmpty(resJson.getString("data"))) {

                } else {
                    data = resJson.getString("data");
                }

                // Code 50000 means the article no longer exists: it is removed from both local
                // stores and the page closes.
                if (code == 50000) {
                    showMyToast(mContext, "该文章不存在");
                    AmoyDocumentDao.getInstance().delSiglAmoyNewObj(docid);
                    AmoyMineDao.getInstance().delSiglAmoyNewObj(docid);
                    finish();
                    return;
                } else if (code != 10000) {
                    showMyToast(mContext, Validator.isEmpty(msg) ? "加载失败，请稍后再试" : msg);
                    finish();
                    return;
                }

                // At this point code can only be 10000. The comment, reward and image lists come
                // straight from the article object, and any of them may be null.
                amoyNewObj = JSON.parseObject(data, AmoyNewObj.class);
                amoyDocRevList = amoyNewObj.getDocuments();
                auOffWardList = amoyNewObj.getAward();
                contentPngsUrlList = amoyNewObj.getPhoto();

                if (code == 10000) {
                    notifyDataSetChangedRevLisv(amoyDocRevList);
                    // The giver grid and its "more" label are set up only when there are rewards;
                    // with 6 givers the label shows, with 5 or fewer it stays hidden.
                    if (auOffWardList != null && auOffWardList.size() != 0) {
                        amoyOffwardPngAdapter = new AmoyOffwardPngAdapter(mContext, auOffWardList);
                        offwardGriv.setAdapter(amoyOffwardPngAdapter);

                        if (auOffWardList.size() > 5) {
                            moreOffTexv.setVisibility(View.VISIBLE);
                        } else {
                            moreOffTexv.setVisibility(View.GONE);
                        }
                    } else {
                        moreOffTexv.setVisibility(View.GONE);
                    }
                }
                // 用户头像
                if (!Validator.isEmpty(amoyNewObj.getUser().getPhoto()))
                    Picasso.with(mContext).load(amoyNewObj.getUser().getPhoto()).error(R.drawable.avator_default)
                            .into(imgvHead);

                nickname.setText(amoyNewObj.getUser().getNickname());
                pubtime.setText(amoyNewObj.getTime());
                // "1" labels the article as original and "2" as a repost; other values leave the
                // label as it was.
                if (amoyNewObj.getOriginal().equals("1")) {
                    type.setText("原创");
                } else if (amoyNewObj.getOriginal().equals("2")) {
                    type.setText("转载");
                }
                content.setRichText(amoyNewObj.getContent());
                // Tapping an image inside the rich text opens the photo viewer on all of that
                // text's image URLs, starting at the tapped one.
                content.setOnImageClickListener(new RichText.OnImageClickListener() {
                    @Override
                    public void imageClicked(List<String> imageUrls, int position) {
                        Intent intent = new Intent(mContext, PrevewPhoto.class);
                        intent.putExtra("photo", JSON.toJSONString(imageUrls));
                        intent.putExtra("current", position);
                        mContext.startActivity(intent);
                    }
                });

                // The content image grid is set up once, and only when the article has images.
                if (contentPngsUrlList != null && contentPngsUrlList.size() != 0 && contentPngAdapter == null) {
                    contentPngAdapter = new DynaSiglPngAdapter(mContext, contentPngsUrlList);
                    contentGriv.setAdapter(contentPngAdapter);
                }

                showLocalData(true);

                // 分享图标
                String tpngurl = amoyNewObj.getShare().getIco();
                // The share icon is loaded at 100x100 in RGB_565 and cached in memory and on disk;
                // the result is kept in firstPng for the WeChat share.
                ImageSize mImageSize = new ImageSize(100, 100);
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                ImageLoader.getInstance().loadImage(tpngurl, mImageSize, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        YLog.e(TAG, "图片加载完成 tpngurl =" + tpngurl);
                        firstPng = loadedImage;
                    }
                });

            } catch (Exception e) {
                // 加载数据出错
                YLog.e(TAG, "加载文章详情出错" + e.getMessage());
                showLocalData(true);
                showMyToast(mContext, "加载失败，请稍后再试");
                finish();
            }
        }
        // Runs for both paths, so the action buttons are on after any response that did not close
        // the page.
        showLocalData(true);
    }

    @Override
    protected void onResume() {
        // onActivityResult runs before onResume, so a photo just taken is already in the list when
        // the grid is shown here.
        super.onResume();
        if (mDataList != null && mDataList.size() > 0) {
            amoyTmpGriv.setVisibility(View.VISIBLE);
        } else {
            amoyTmpGriv.setVisibility(View.GONE);
        }
        // The "more" label follows the same rule as elsewhere: visible with more than 5 givers,
        // hidden otherwise.
        if (auOffWardList != null && auOffWardList.size() != 0 && auOffWardList.size() > 5) {
            if (auOffWardList.size() > 5) {
                moreOffTexv.setVisibility(View.VISIBLE);
            }
        } else {
            moreOffTexv.setVisibility(View.GONE);
        }
        // Also re-enables the action buttons and sets the AmoyNewImageZoomActivity tap listener on
        // the pending grid.
        notifyDataChanged();
    }

    /**
     * 预加载打赏数据
     * 
     * @param oid 最后一条打赏的id
     */
    @SuppressWarnings("deprecation")
    private void preOfferWardData(String oid, final NoScorllListView noScorllListView) {
        // Without a network, it shows a warning and hides the loading footer, and nothing is sent.
        if (!isConnectNet()) {
            showMyToast(mContext, "当前网络不稳定，请稍后再试");
            hideFooterView();
            return;
        }
        // Blocks further bottom-scroll loads until this request ends; both the success and the
        // error path set it back to true.
        isCouldLoading = false;

        // Pages rewards of type "1" for this article after the given id, 10 at a time, with sort
        // 2.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("ex_id", docid));// 文章id
        params.add(new BasicNameValuePair("type", "1"));
        params.add(new BasicNameValuePair("id", oid));// 最后一条的id
        params.add(new BasicNameValuePair("sort", 2 + ""));
        params.add(new BasicNameValuePair("pagesize", "10"));
        VolleyQueueController.getInstance(mContext).getRuquestQueue().add(
                requestHelper.GetRequest(InterfaceUrl.DOCUMENTS_REWARDS_URL, params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject resJson = JSON.parseObject(result);
                            int code = 0;
                            if (resJson.getInteger("code") != null) {
                                code = resJson.getInteger("code");
                            }
                            String msg = "";
                            if (!Validator.isEmpty(resJson.getString("msg"))) {
                                msg = resJson.getString("msg");
                            }
                            String data = "";
                            if (Validator.isEmpty(resJson.getString("data"))) {

                            } else {
                                data = resJson.getString("data");
                            }
                            if (code == 10000) {
                                if (!Validator.isEmpty(data)) {
                                    List<AmoyOfferRewardObj> tmpAorObjs = JSON.parseArray(data,
                                            AmoyOfferRewardObj.class);

                                    // A non-empty page is appended and the popup list is refreshed
                                    // in place; an empty page means no more data and hides the
                                    // footer.
                                    if (tmpAorObjs != null && tmpAorObjs.size() > 0) {
                                        auOffWardList.addAll(tmpAorObjs);
                                        notifyAmoyOffwardListAdapter(auOffWardList, noScorllListView, true);
                                    } else {
                                        hideFooterView();
                                    }

                                }
                            }
                        } catch (Exception e) {
                            hideFooterView();
                        }

                        isCouldLoading = true;

                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isCouldLoading = true;
                        hideFooterView();
                    }
                }));
    }

    /**
     * 预加载评论数据
     * 
     * @param id 最后一条评论的id,
     */
    @SuppressWarnings("deprecation")
    private void preRevData(final String id) {
        // Without a network the footer is hidden and a warning shown, and no request is made.
        if (!isConnectNet()) {
            hideFooterView();
            showMyToast(mContext, "当前网络不稳定，请稍后再试");
            return;
        }
        isCouldLoading = false;

        // Pages comments for this article after the given id, 10 at a time, with sort 2, for the
        // current user.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("document_id", docid));// 文章id
        params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
        params.add(new BasicNameValuePair("id", id));// 最后一条的id
        params.add(new BasicNameValuePair("sort", 2 + ""));
        params.add(new BasicNameValuePair("pagesize", "10"));
        VolleyQueueController.getInstance(mContext).getRuquestQueue()
                .add(requestHelper.GetRequest(InterfaceUrl.DOCUMENTS_REV_URL, params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {

                            YLog.e(TAG, "onResponse=" + result);
                            JSONObject resJson = JSON.parseObject(result);
                            int code = 0;
                            if (resJson.getInteger("code") != null) {
                                code = resJson.getInteger("code");
                            }
                            String msg = "";
                            if (!Validator.isEmpty(resJson.getString("msg"))) {
                                msg = resJson.getString("msg");
                            }
                            String data = "";
                            if (Validator.isEmpty(resJson.getString("data"))) {

                            } else {
                                data = resJson.getString("data");

                            }
                            if (code == 10000) {
                                if (!Validator.isEmpty(data)) {
                                    List<AmoyDocRevObj> tmpDev = new ArrayList<>();
                                    tmpDev = JSON.parseArray(data, AmoyDocRevObj.class);
                                    // New comments are appended to the shown list and the refresh
                                    // also hides the footer; an empty page just hides the footer.
                                    if (tmpDev != null && tmpDev.size() != 0) {
                                        amoyDocRevList.addAll(tmpDev);
                                        notifyDataSetChangedRevLisv(amoyDocRevList);
                                    } else {
                                        hideFooterView();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        // Paging is allowed again after any response, even when parsing threw.
                        isCouldLoading = true;
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideFooterView();
                        isCouldLoading = true;
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code -1 or 10103 counts as a completed share, which is reported through
        // shareSuccess.
        switch (requestCode) {
            case -1:
            case 10103:
                coudSend(true);
                shareSuccess();
                break;
            case TAKE_PICTURE:
                coudSend(true);
                // The photo is queued only if the camera returned RESULT_OK, a path was set, and
                // fewer than 3 photos are queued; send is re-enabled either way.
                if (mDataList.size() < 3 && resultCode == RESULT_OK && !TextUtils.isEmpty(path)) {
                    ImageItem item = new ImageItem();
                    item.sourcePath = path;
                    YLog.e(TAG, "path=" + path);
                    mDataList.add(item);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Remaining QQ token lifetime in seconds, computed in onCreate.
     */
    String expire;

    public void shareQQ() {

        // Shares the article's title, summary, link and icon to QQ; the result is reported to a
        // new BaseUiListener. amoyNewObj and its share data must be loaded first.
        final Bundle bundle = new Bundle();
        bundle.clear();
        bundle.putInt("req_type", 1);
        bundle.putInt("cflag", 2);
        bundle.putString("title", amoyNewObj.getShare().getTitle());
        bundle.putString("summary", amoyNewObj.getShare().getContent());
        bundle.putString("targetUrl", amoyNewObj.getShare().getUrl());
        bundle.putString("imageUrl", amoyNewObj.getShare().getIco());
        mTencent.shareToQQ(AmoyNewSiglActivity.this, bundle, new BaseUiListener());

    }

    public void shareQQZone() {

        // Same bundle as shareQQ except for the cflag value, with an extra log of the icon URL.
        final Bundle bundle = new Bundle();
        bundle.clear();
        bundle.putInt("req_type", 1);
        bundle.putInt("cflag", 1);
        bundle.putString("title", amoyNewObj.getShare().getTitle());
        bundle.putString("summary", amoyNewObj.getShare().getContent());
        bundle.putString("targetUrl", amoyNewObj.getShare().getUrl());
        YLog.e(TAG, "amoyNewObj.getShare().getIco()=" + amoyNewObj.getShare().getIco());
        bundle.putString("imageUrl", amoyNewObj.getShare().getIco());
        mTencent.shareToQQ(AmoyNewSiglActivity.this, bundle, new BaseUiListener());

    }

    private void showLocalData(boolean is) {
        // One switch for every action button; coudSend then sets send on its own.
        moreButn.setEnabled(is);
        tooffward.setEnabled(is);
        sendRev.setEnabled(is);
        sendAddTake.setEnabled(is);
        sendAddPhoto.setEnabled(is);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initBroadcast.
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
    }

    private boolean isPublishSuccess() {
        // Ids containing "#" count as not yet published; for example "12" passes and "a#1" does
        // not.
        return !docid.contains("#") ? true : false;
    }

    public void shareImDia(final int chatType, final List<String> contacts) {
        // Confirm dialog for sharing to chat contacts, showing the share icon (hidden when there
        // is none) and the article profile, plus an optional message box.
        shareImDialog = new Dialog(this, R.style.classdialog);
        View view = getLayoutInflater().inflate(R.layout.share_dialog, null);
        TextView butnCancel = (TextView) view.findViewById(R.id.set_dialog_clearcache_cancel);// 取消
        TextView butnSure = (TextView) view.findViewById(R.id.set_dialog_clearcache_sure);// 确定

        ImageView img_photo = (ImageView) view.findViewById(R.id.img_photo);
        TextView tv_intro = (TextView) view.findViewById(R.id.tv_intro);
        final EditText edt_speak = (EditText) view.findViewById(R.id.edt_speak);

        String ph = "";
        if (amoyNewObj.getShare() != null && !TextUtils.isEmpty(amoyNewObj.getShare().getIco())) {
            ph = amoyNewObj.getShare().getIco();
            Picasso.with(mContext).load(ph).placeholder(R.color.dyna_loading_color).error(R.color.dyna_loading_color)
                    .into(img_photo);
        } else {
            img_photo.setVisibility(View.GONE);
        }

        final String intro = amoyNewObj.getProfile();
        tv_intro.setText(intro);

        final String photo = ph;
        final String id = amoyNewObj.getId();

        butnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareImDialog.dismiss();

            }
        });
        // For each contact a share message is sent, followed by a text message when the user typed
        // one; the share is then reported once, whatever the number of contacts.
        butnSure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (contacts != null && contacts.size() > 0) {
                    String sayOther = edt_speak.getText().toString();
                    for (String contact : contacts) {
                        sendShareMessage(chatType, contact, id, dtype, photo, intro);
                        if (!TextUtils.isEmpty(sayOther)) {
                            sendTextMessage(chatType, contact, sayOther);
                        }
                    }
                }
                showMyToast(mContext, "已分享");
                shareSuccess();
                shareImDialog.dismiss();

            }
        });
        shareImDialog.setContentView(view);
        WindowManager.LayoutParams lp = shareImDialog.getWindow().getAttributes();
        // The dialog is sized to 280 by 180 dp, converted to pixels, and does not close on outside
        // touches.
        lp.width = ConstUtils.dp2px(this, 280);
        lp.height = ConstUtils.dp2px(this, 180);
        shareImDialog.getWindow().setAttributes(lp);
        shareImDialog.setCanceledOnTouchOutside(false);

        shareImDialog.show();
    }

    private void shareSuccess() {
        // Reports a completed share for the current user; the response and any error are ignored.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());

        VolleyQueueController.getInstance(mContext).getRuquestQueue()
                .add(requestHelper.PostRequest(InterfaceUrl.INVI_SHARE, params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }));
    }

    public void finishAmoyExperience() {
        // Finishes every open activity in YiLiaoApplication.acm whose simple class name matches
        // AmoyExperienceActivity and that is not already finishing, then finishes this one.
        if (YiLiaoApplication.acm.size() != 0) {
            for (int i = 0; i < YiLiaoApplication.acm.size(); i++) {
                if (!YiLiaoApplication.acm.get(i).isFinishing()
                        && YiLiaoApplication.acm.get(i).getClass().getSimpleName()
                                .equals(AmoyExperienceActivity.class.getSimpleName()))
                    YiLiaoApplication.acm.get(i).finish();
            }
        }
        finish();
    }

    /* 滑动到底自动加载评论 */
    private class TouchListenerImpl implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // 判断当前scrollView是否到底部了
                    int scrollY = v.getScrollY();
                    int height = v.getHeight();
                    int scrollViewMeasuredHeight = scrollViewContent.getChildAt(0).getMeasuredHeight();

                    // The bottom is reached when offset plus view height equals the child's
                    // measured height; a page is requested only if at least one comment is shown
                    // and no page load is running.
                    if ((scrollY + height) == scrollViewMeasuredHeight && amoyDocRevList != null
                            && amoyDocRevList.size() > 0 && isCouldLoading) {

                        // 滑到底部时加载更多评论
                        YLog.e(TAG, "去加载评论" + amoyDocRevList.get(amoyDocRevList.size() - 1).getId());
                        // Shows the loading footer and moves the list to its end before asking for
                        // comments after the last shown id.
                        footerView.setPadding(0, 0, 0, 0);
                        ansLisv.setSelection(ansLisv.getCount());
                        preRevData(amoyDocRevList.get(amoyDocRevList.size() - 1).getId());
                    }

                    break;
            }
            // Every touch also hides the attachment buttons and keyboard; returning false leaves
            // normal scrolling intact.
            resetSendContent();
            return false;
        }
    }
}

/*
 * Lets the user compose a reward post from text, an amount picked in a popup menu, and images from
 * the camera or a gallery picker, then queues it for publishing. The images live in the static
 * mDataList, which is shared by the grid adapter, the zoom screen (passed as an extra), the camera
 * result handler and the broadcast receiver that merges picker results. Publishing builds an
 * AmoyNewObj, saves it through AmoyUpDao and starts PublishAmoyService. It then closes any open
 * AmoyExperienceActivity and opens a new one. The camera file path survives activity recreation
 * through saved instance state, and the temporary image list is dropped only when the screen
 * really finishes.
 */
package com.renratix.yiliao.ui.discover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoApplication;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.commbasepro.Constant;
import com.renratix.yiliao.commbasepro.adapter.ImagePublishNoLastAdapter;
import com.renratix.yiliao.commbasepro.model.ImageItem;
import com.renratix.yiliao.db.AmoyUpDao;
import com.renratix.yiliao.domain.AmoyNewObj;
import com.renratix.yiliao.domain.UserInfo;
import com.renratix.yiliao.services.PublishAmoyService;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.ui.dynamic.publish.ImageChooseActivity;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.utils.base64.BASE64;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.widget.myGridView.MyGridView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc 写悬赏
 */
public class AmoyWriteOfferwardActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "AmoyWriteOfferwardActivity";
    private Context mContext;
    private BASE64 base64;
    private LayoutInflater inflater;
    private View view;
    private EditText amoyContent;
    private LinearLayout amoyMoneyShow;
    private TextView amoyMoneyValue;
    private RelativeLayout amoyCommit;
    private LinearLayout amoyLinTakephoto;
    private LinearLayout amoyLinPhoto;

    private MyGridView myGridView;
    /**
     * Static, so the selected images outlive this activity instance and are visible to other
     * screens; getTempFromPref can replace this reference, after which the adapter must be rebuilt
     * around the new list.
     */
    public static List < ImageItem > mDataList = new ArrayList < ImageItem >();
    private ImagePublishNoLastAdapter mAdapter;

    //自定义弹出窗体
    public PopupWindow mPopupWindow;
    private View viewPopuView;
    //标识
    public int doctype = 1;
    /**
     * Measured natural size of the popup content, refreshed each time the popup is built.
     */
    int mShowMorePopupWindowWidth;
    int mShowMorePopupWindowHeight;
    /**
     * Request code matched in onActivityResult to recognise the camera result.
     */
    private static final int TAKE_PICTURE = 0x000000;
    /**
     * Set just before the camera is launched and read when its result returns; it is saved in
     * onSaveInstanceState because this activity may be recreated while the camera is in front.
     */
    private String path = "";//拍照图片路径
    private MyBroadcastReceiver myReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path", "");
        }
        mContext = this;
        inflater =    (LayoutInflater) mContext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.activity_amoy_write_offerward, null, false);
        setContentView(view);
        // initWidget runs before initBroadcast so the adapter exists before the receiver can call
        // notifyDataChanged on it.
        initWidget();
        initBroadcast();
    }

    /**
     * Runs from onCreate and again from the receiver; each run rebinds views and listeners and
     * wraps whatever list mDataList currently points to in a new adapter.
     */
    private void initWidget(){
        mContext = this;
        amoyCommit = (RelativeLayout) findViewById(R.id.amoy_writeoffward_pub);
        amoyContent = (EditText) findViewById(R.id.amoy_writeoffward_write);
        amoyMoneyShow = (LinearLayout) findViewById(R.id.amoy_writeoffward_moneychose);
        amoyMoneyValue = (TextView) findViewById(R.id.amoy_writeoffward_moneyvalue);
        amoyLinTakephoto = (LinearLayout) findViewById(R.id.amoy_writeoffward_take_photo);
        amoyLinPhoto = (LinearLayout)findViewById(R.id.amoy_writeoffward_photo);
        myGridView = (MyGridView)findViewById(R.id.amoy_writeoffward_pngs);
        amoyCommit.setOnClickListener(this);
        amoyMoneyShow.setOnClickListener(this);
        amoyLinTakephoto.setOnClickListener(this);
        amoyLinPhoto.setOnClickListener(this);

        myGridView.setSelector(new ColorDrawable(0));
        mAdapter = new ImagePublishNoLastAdapter(this,mDataList);
        myGridView.setAdapter(mAdapter);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Hands the zoom screen the whole list plus the tapped index so it can page
                // through all images.
                Intent intent = new Intent(AmoyWriteOfferwardActivity.this,
                        AmoyWhiteOfferImageZoomActivity.class);
                intent.putExtra("image_list", (Serializable)mDataList);
                intent.putExtra("current_img_position", i);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.amoy_writeoffward_pub:
                // Only non-empty text is required to publish; the amount and the images are
                // optional.
                hideSoftKeyboard();
                String tmpContent = amoyContent.getText().toString();
                if(Validator.isEmpty(tmpContent)){
                    showMyToast(mContext,"请输入发布内容");
                    return;
                }
                saveAmoy();
                break;
            case R.id.amoy_writeoffward_moneychose:
                showPopupWindow(view);
                break;
            case R.id.amoy_writeoffward_take_photo:
                // The camera button is refused once three images are held.
                if (mDataList.size()==3){
                    showMyToast(this,"最多拍照3张");
                    return;
                }
               takePhoto();
                break;
            case R.id.amoy_writeoffward_photo:
                Intent intent = new Intent(this, ImageChooseActivity.class);
                // The picker is told how many slots remain, e.g. one image held gives 2.
                intent.putExtra("can_add_image_size",getAvailableSize());
                startActivity(intent);
                break;
        }
    }

    /**
     * Scans the application's activity list and finishes every AmoyExperienceActivity that is not
     * already finishing, matching by simple class name, then finishes this screen too.
     */
    public void finishAmoyExperience(){
        if(YiLiaoApplication.acm.size() != 0){
            for(int i = 0 ;i <YiLiaoApplication.acm.size();i++)
            {
                if(!YiLiaoApplication.acm.get(i).isFinishing()&& (YiLiaoApplication.acm.get(i).getClass().getSimpleName().equals(AmoyExperienceActivity.class.getSimpleName())))
                {
                    YiLiaoApplication.acm.get(i).finish();
                }
            }
        }
        finish();
    }

    /**
     * 自定义popupView
     * @param spview
     */
    private void showPopupWindow(View spview){
        // A new popup is inflated and wired on every call, so no state carries over from a
        // previous opening.
        hideSoftKeyboard();
        viewPopuView = inflater.inflate(R.layout.popupwindow_amoywriteoff_money,null,false);
        viewPopuView.setFocusable(true);
        viewPopuView.setFocusableInTouchMode(true);
        // The final true makes the popup focusable, so it receives key events and an outside touch
        // dismisses it.
        mPopupWindow = new PopupWindow(viewPopuView,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setFocusable(true);
        // Any key event, not just Back, closes the popup and is consumed.
        viewPopuView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                disPop();
                return true;
            }
        });

        // Touches that reach the popup's root view close it and clear the field; returning false
        // leaves the event unconsumed.
        viewPopuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mPopupWindow!=null&&mPopupWindow.isShowing()){
                    mPopupWindow.dismiss();

                    mPopupWindow = null;
                }
                return false;
            }
        });
        // Measures the content at its natural size before it is shown.
        viewPopuView.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
        mShowMorePopupWindowWidth = viewPopuView.getMeasuredWidth();
        mShowMorePopupWindowHeight = viewPopuView.getMeasuredHeight();
        // 初始化 每项事件
        viewPopuView.findViewById(R.id.amoy_writeoffmoney_0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each option stores its amount in the label and closes the popup; the choices
                    // run from 0 to 50 in steps of 10.
                    setMoneyValue(0);
                    disPop();
                }
            });
        viewPopuView.findViewById(R.id.amoy_writeoffmoney_10).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMoneyValue(10);
                    disPop();
                }
            });
        viewPopuView.findViewById(R.id.amoy_writeoffmoney_20).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMoneyValue(20);
                    disPop();
                }
            });
        viewPopuView.findViewById(R.id.amoy_writeoffmoney_30).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMoneyValue(30);
                    disPop();
                }
            });
        viewPopuView.findViewById(R.id.amoy_writeoffmoney_40).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMoneyValue(40);
                    disPop();
                }
            });
        viewPopuView.findViewById(R.id.amoy_writeoffmoney_50).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMoneyValue(50);
                    disPop();
                }
            });
        // The window was just created, so the usual outcome is showAsDropDown below the anchor,
        // shifted 70 pixels left.
        if(null!=mPopupWindow){
            if(mPopupWindow.isShowing()){
                disPop();
            }else{
                mPopupWindow.showAsDropDown(spview,-70, 0);
            }
        }
    }

    /**
     * The label text is the only store of the chosen amount; saveAmoy reads it back as a string.
     */
    private void setMoneyValue(int moneyValue){
        amoyMoneyValue.setText(moneyValue+"");
    }

    /**
     * Unlike the touch listener, this keeps the field set after dismissing.
     */
    private void disPop(){
        if(mPopupWindow!=null&&mPopupWindow.isShowing()){
            mPopupWindow.dismiss();

        }
    }

    /**
     * Remaining image slots out of three, clamped at zero, e.g. 3 held gives 0 and 1 held gives 2.
     */
    private int getAvailableSize() {
        int availSize = 3 - mDataList.size();
        if (availSize < 0) {
            availSize = 0;
        }
        return availSize;
    }

    /**
     * The camera writes straight to a timestamp-named file under the external storage "myimage"
     * folder. Its path is kept in the path field so onActivityResult can add it to the list.
     */
    public void takePhoto() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //指定调用相机拍照后照片的储存路径
        File vFile = new File(Environment.getExternalStorageDirectory() + "/myimage/",
                String.valueOf(System.currentTimeMillis()) + ".jpg");
        // A new name normally does not exist yet, so the folder is created; if a file with that
        // name is already there, it is deleted first.
        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        } else {
            if (vFile.exists()) {
                vFile.delete();
            }
        }
        path = vFile.getPath();
        Uri cameraUri = Uri.fromFile(vFile);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

        /**
         * 保存数据并且上传
         */
    public void saveAmoy(){
        // The photo list keeps source paths in order, and the map links each source path to its
        // thumbnail; a repeated source path appears twice in the list but only once in the map.
        List<String> photoList = new ArrayList<>();
        Map<String,String> thumbnailPath = new HashMap<>();
        String strContenta = amoyContent.getText().toString();
        // The author nickname comes from the user info stored in preferences, and the uid comes
        // from the current login name.
        UserInfo userInfo = PreferenceManager.getInstance().getSharedKeyUinfo();
        AmoyNewObj amoyNewObj = new AmoyNewObj();
        amoyNewObj.setAuthor(userInfo.getNickname());
        amoyNewObj.setUid(YiLiaoHelper.getInstance().getCurrentUsernName());
        amoyNewObj.setType("1");//主题分类
        amoyNewObj.setMoney(amoyMoneyValue.getText().toString());
        amoyNewObj.setContent(strContenta);
        //添加发布时间
        Calendar calendar = Calendar.getInstance();
        StringBuffer stringBuffer = new StringBuffer();

        // Builds a yyyy-MM-dd date with zero-padded fields. Calendar months start at 0, so month
        // index 2 and day 5 append "-03-05".
        stringBuffer.append(calendar.get(Calendar.YEAR));

        stringBuffer.append(calendar.get(Calendar.MONTH)+1 < 10? "-0"+(calendar.get(Calendar.MONTH)+1):"-"+(calendar.get(Calendar.MONTH)+1));
        stringBuffer.append(calendar.get(Calendar.DAY_OF_MONTH) < 10? "-0"+(calendar.get(Calendar.DAY_OF_MONTH)):"-"+(calendar.get(Calendar.DAY_OF_MONTH)));
        amoyNewObj.setTime(stringBuffer.toString());
        //设置阿么类别
        amoyNewObj.setType("1");
        //设置图片信息
        if(mDataList!=null&&mDataList.size()>0){
            for (ImageItem imageItem:mDataList) {
                photoList.add(imageItem.sourcePath);
                thumbnailPath.put(imageItem.sourcePath,imageItem.thumbnailPath);
            }
            amoyNewObj.setPhoto(photoList);
            amoyNewObj.setThumbnailPath(thumbnailPath);
        }
        // The post is saved locally before the service is started, and the experience screens are
        // closed before the new one is launched with type 3.
        AmoyUpDao.getInstance().saveAmoy(amoyNewObj);
        startService(new Intent(getApplicationContext(), PublishAmoyService.class));
        Intent intent = new Intent(mContext,AmoyExperienceActivity.class);
        intent.putExtra("type", 3);
        finishAmoyExperience();
        startActivity(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the grid on every return, which shows camera images added in onActivityResult,
        // because that callback runs before onResume.
        notifyDataChanged();
        // Paired with the onPause call, which passes "2" as its first argument with the same
        // second argument.
        statistics("1","15");
    }

    @Override
    protected void onPause() {
        super.onPause();
        statistics("2", "15");
    }

    private void notifyDataChanged() {
        YLog.e(TAG,"mDataList.length="+mDataList.size());
        mAdapter.notifyDataSetChanged();
    }

    public void setMyReceiver(MyBroadcastReceiver myReceiver) {
        this.myReceiver = myReceiver;
    }

    /**
     * Listens for Constant.CHOOSE_PHOTO broadcasts sent when the gallery picker returns images.
     */
    private void initBroadcast(){
        myReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.CHOOSE_PHOTO);
        registerReceiver(myReceiver, filter);
        setMyReceiver(myReceiver);
    }

    /**
     * Replaces mDataList with the JSON image array stored under "pref_temp_images"; a missing or
     * empty value leaves the list unchanged.
     */
    private void getTempFromPref(){
        String prefStr = getSharedPreferences("myApp", Context.MODE_PRIVATE).getString(
                "pref_temp_images", null);
        if (!TextUtils.isEmpty(prefStr)) {
            List<ImageItem> tempImages =null;
            tempImages = JSON.parseArray(prefStr, ImageItem.class);
            mDataList = tempImages;
        }
    }
    /**
     * commit writes the removal synchronously, and the shared list is cleared in place so the
     * adapter, which holds the same object, sees it empty.
     */
    private void removeTempFromPref(){
        SharedPreferences sp = getSharedPreferences("myApp", Context.MODE_PRIVATE);
        sp.edit().remove("pref_temp_images").commit();
        if (mDataList!=null){
            mDataList.clear();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 调用相机拍照
            case TAKE_PICTURE:
                // A camera result is added only while fewer than three images are held, and only
                // when the capture succeeded and a path was recorded; the item carries just its
                // source path.
                if(mDataList.size()<3){
                    if (resultCode == RESULT_OK && (!TextUtils.isEmpty(path))) {
                        ImageItem item = new ImageItem();
                        item.sourcePath = path;
                        mDataList.add(item);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation only when text or images would be lost; otherwise it simply finishes.
     */
    @Override
    public void back(View view) {

        if (!Validator.isEmpty(amoyContent.getText().toString()) || mDataList.size() != 0) {
            commDialog("放弃此次编辑？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Discarding also wipes the stored temp images and the shared list, so the
                    // next visit starts empty.
                    finish();
                    removeTempFromPref();
                }
            }, false);
            return;
        }

        finish();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera path across process or configuration recreation.
        outState.putString("path", path);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Temp images are dropped only on a real finish; on recreation, for example rotation, the
        // static list keeps the selection.
        if (isFinishing()) {
            removeTempFromPref();
        }
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
    }

    /**
     * On a picker broadcast, it loads the stored list, which may replace mDataList, then appends
     * the "image_list" extra. It then rebuilds the adapter so the grid is bound to the current
     * list object.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constant.CHOOSE_PHOTO)) {
                getTempFromPref();
                List<ImageItem> incomingDataList = (List<ImageItem>) intent.getSerializableExtra("image_list");
                if (incomingDataList != null) {
                    mDataList.addAll(incomingDataList);
                }
                initWidget();
                notifyDataChanged();
            }
        }
    }
}

/*
 * Lets the user record one blood-glucose reading (a value from 1.1 to 33.3, a measurement date, a
 * time-slot code from "1" to "9", an optional remark and an optional camera photo) and posts it to
 * the server. onCreate finds the views, attaches listeners, and then fills in defaults: today's
 * date and a time slot guessed from the current hour. Saving checks the fields in order. If the
 * static bloodImg holds a photo, a compressed copy is uploaded first and the returned URL is
 * passed to saveBloodSugar; otherwise that method is called with an empty image. After a
 * successful save the form is locked, a suggestion toast is shown, and a background thread leaves
 * the screen 3.6 seconds later.
 */
package com.renratix.yiliao.ui.dynamic;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.commbasepro.model.ImageItem;
import com.renratix.yiliao.commbasepro.utils.mutilPhotoPicker.ImageCompress;
import com.renratix.yiliao.commbasepro.utils.mutilPhotoPicker.ImageDisplayer;
import com.renratix.yiliao.domain.UploadType;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.ui.MainActivity;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DynaAddBloodActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = DynaAddBloodActivity.class
            .getSimpleName();
    private RelativeLayout rl_num, rl_history, rl_save;// 血糖值 历史记录 保存
    private EditText edt_blood_num;// 血糖数字
    private TextView tv_getdate, tv_gettime;
    private EditText edt_remark;// 备注
    private CheckBox share;// 是否分享到动态
    private LinearLayout ll_back;
    private Button btn_save;
    private boolean fromChat = false;
    /**
     * Time-slot code sent as time_area: "1" to "9", or empty when the user picks the placeholder
     * row. getCurrentTime sets it at start-up and the popup rows change it afterwards.
     */
    private String time = "";
    private String remark = "";
    private String value = "";
    /**
     * Measurement date as formatted by SDF, sent as check_time; initData sets it to today and
     * dateSetListener replaces it.
     */
    private String date = "";
    /**
     * Sent as is_dynamic; saveBloodSugar sets it to 1 when the share box is checked and 2 when it
     * is not.
     */
    private int isShare = 1;

    DateFormat fmtDateAndTime = DateFormat.getDateTimeInstance();
    TextView dateAndTimeLabel = null;
    /**
     * Seeds the date picker's initial day and stores the last picked day, so reopening the dialog
     * starts where the user left off.
     */
    Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
    private ImageView img_addblood_bloodimg;
    private RelativeLayout rl_take_photo;
    /**
     * Stays true until a save succeeds; onKeyDown handles the back key only while it is true, so
     * the screen cannot be left by back during the exit delay.
     */
    private boolean hasResult = true;
    private static final int TAKE_PICTURE = 0x000000;
    /**
     * File path the camera was asked to write to; onActivityResult copies it into bloodImg only
     * when the capture succeeds.
     */
    private String path = "";
    /**
     * Static, so the debounce timestamps are shared by every instance of this screen rather than
     * reset per instance.
     */
    protected static long lastClickTime, lastClickPopTime;

    /**
     * Static holder for the pending photo. A non-empty sourcePath means a photo is waiting to be
     * uploaded. It is set to null once its file is deleted, which is why every reader checks for
     * null first.
     */
    public static ImageItem bloodImg = new ImageItem();

    /**
     * Formats as four-digit year, two-digit month and two-digit day, each followed by its Chinese
     * unit character; the same format feeds both the label and the date request field.
     */
    private SimpleDateFormat SDF = new SimpleDateFormat("yyyy年MM月dd日");
    private Context mContext;
    private Date nowDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dyna_add_blood);
        // Order matters: initListener and initData both use the views that initView looks up, so
        // they must run after it.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        rl_num = (RelativeLayout) findViewById(R.id.rl_num);
        rl_history = (RelativeLayout) findViewById(R.id.rl_history);
        rl_save = (RelativeLayout) findViewById(R.id.rl_save);
        edt_blood_num = (EditText) findViewById(R.id.edt_blood_num);
        tv_getdate = (TextView) findViewById(R.id.tv_getdate);
        tv_gettime = (TextView) findViewById(R.id.tv_gettime);
        btn_save = (Button) findViewById(R.id.btn_save);
        edt_remark = (EditText) findViewById(R.id.edt_remark);
        share = (CheckBox) findViewById(R.id.checkbox);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        img_addblood_bloodimg = (ImageView) findViewById(R.id.img_addblood_bloodimg);
        rl_take_photo = (RelativeLayout) findViewById(R.id.rl_take_photo);
    }

    private void initData() {
        fromChat = getIntent().getBooleanExtra("fromChat", false);
        mContext = this;
        // nowDate must be set before getCurrentTime runs below, because that method reads its
        // hour.
        nowDate = new Date();
        date = SDF.format(nowDate);
        tv_getdate.setText(SDF.format(nowDate));
        // getCurrentTime also sets the time field as a side effect, so the default slot shown here
        // is the one that would be sent.
        tv_gettime.setText(getCurrentTime());
    }

    private void initListener() {
        tv_getdate.setOnClickListener(this);
        tv_gettime.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        rl_history.setOnClickListener(this);
        rl_save.setOnClickListener(this);
        rl_num.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        rl_take_photo.setOnClickListener(this);
        img_addblood_bloodimg.setOnClickListener(this);

        // Keeps the typed value inside the allowed range and to one decimal place. For example,
        // "0.5" becomes "1.1", "40" becomes "33.3", and "5.67" is split into "5" and "67" and
        // rebuilt as "5.6". Each setText fires this watcher again, but the new text is already in
        // range and short enough, so it stops there. Text that does not parse, such as a lone ".",
        // throws and is left unchanged. Values from 1.0 up to 1.1 pass here and are rejected only
        // on save.
        edt_blood_num.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!TextUtils.isEmpty(s.toString()) && s.toString().length() > 0) {
                    try {
                        float num = Float.valueOf(s.toString());
                        if (num < 1.0f) {
                            edt_blood_num.setText("1.1");
                            edt_blood_num.setSelection("1.1".length());
                        } else if (num > 33.3) {
                            edt_blood_num.setText("33.3");
                            edt_blood_num.setSelection("33.3".length());
                        } else {
                            String str = s.toString();
                            if (str.contains(".")) {
                                String[] parts = str.split("\\.");
                                if (parts.length > 1 && parts[1].length() > 1) {
                                    str = parts[0] + "." + parts[1].substring(0, 1);
                                    edt_blood_num.setText(str);
                                    edt_blood_num.setSelection(str.length());
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private PopupWindow popupWindow;

    /**
     * Dismisses only a popup that is showing and keeps the reference, so a later call is harmless.
     */
    private void disPop() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Builds a new focusable popup on every call and centres it on mainLayout. Its ten rows l1 to
     * l10 are routed to onClick, which sets the time slot. Touches that no row consumes reach the
     * content view's touch listener, which dismisses the popup and drops the reference. The
     * content view is made focusable in touch mode so that its key listener receives keys; that
     * listener consumes any key, back included, and closes the popup.
     */
    public void initPopWindow() {
        View view = getLayoutInflater().inflate(R.layout.blood_time_pop, null,
                false);
        view.setBackgroundResource(R.drawable.comm_dialog_bg);
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        LinearLayout l1 = (LinearLayout) view.findViewById(R.id.l1);
        l1.setOnClickListener(this);
        LinearLayout l2 = (LinearLayout) view.findViewById(R.id.l2);
        l2.setOnClickListener(this);
        LinearLayout l3 = (LinearLayout) view.findViewById(R.id.l3);
        l3.setOnClickListener(this);
        LinearLayout l4 = (LinearLayout) view.findViewById(R.id.l4);
        l4.setOnClickListener(this);
        LinearLayout l5 = (LinearLayout) view.findViewById(R.id.l5);
        l5.setOnClickListener(this);
        LinearLayout l6 = (LinearLayout) view.findViewById(R.id.l6);
        l6.setOnClickListener(this);
        LinearLayout l7 = (LinearLayout) view.findViewById(R.id.l7);
        l7.setOnClickListener(this);
        LinearLayout l8 = (LinearLayout) view.findViewById(R.id.l8);
        l8.setOnClickListener(this);
        LinearLayout l9 = (LinearLayout) view.findViewById(R.id.l9);
        l9.setOnClickListener(this);
        LinearLayout l10 = (LinearLayout) view.findViewById(R.id.l10);
        l10.setOnClickListener(this);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.showAtLocation((View) findViewById(R.id.mainLayout), Gravity.CENTER, 0, 0);
        view.setOnTouchListener(new View.OnTouchListener() {// 点击消失

            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

                return false;
            }
        });
        popupWindow.setFocusable(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                disPop();
                return true;
            }
        });
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
    }

    /**
     * Single click handler for the form controls and the popup rows; onKeyDown also calls it with
     * ll_back to reuse the discard-and-finish path.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                // TODO 返回要保留图片吗？
                if (bloodImg != null && !TextUtils.isEmpty(bloodImg.sourcePath)) {
                    File file = new File(bloodImg.sourcePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    bloodImg = null;
                }
                finish();
                break;
            case R.id.rl_take_photo://拍照
                hideSoftKeyboard();
                takePhoto();
                break;
            case R.id.rl_history:
                startActivity(new Intent(this, BloodHistoryActivity.class));
                break;
            // Checks run in a fixed order and each failure shows a toast and stops: double click,
            // empty value, unparseable value, below 1.1, above 33.3, missing time slot, missing
            // date. For example, "1.05" gets past the text watcher but stops at the 1.1 check.
            case R.id.rl_save:
            case R.id.btn_save:
                if (isFastDoubleClick()) {
                    showMyToast(this, "您手速太快了");
                    break;
                }
                remark = edt_remark.getText().toString();
                value = edt_blood_num.getText().toString();
                if (TextUtils.isEmpty(value)) {
                    showMyToast(this, "请输入血糖值");
                    break;
                }
                double num;
                try {
                    num = Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    showMyToast(this, "请输入血糖值");
                    break;
                }
                if (num < 1.1) {
                    showMyToast(this, "血糖值应大于等于1.1");
                    break;
                }
                if (num > 33.3) {
                    showMyToast(this, "血糖值应小于等于33.3");
                    break;
                }
                if (TextUtils.isEmpty(time)) {
                    showMyToast(this, "请选择测量时间段");
                    break;
                }
                if (TextUtils.isEmpty(date)) {
                    showMyToast(this, "请选择测量日期");
                    break;
                }
                hideSoftKeyboard();
                // With a photo, saving becomes two requests: upload the compressed file, then save
                // with the returned URL. Without one, the reading is saved straight away with an
                // empty image field.
                if (bloodImg != null && !TextUtils.isEmpty(bloodImg.sourcePath)) {
                    File file = ImageCompress.getInstance().getCompressImgFile(bloodImg.sourcePath);
                    uploadBloodImg(file);
                } else {
                    saveBloodSugar("");
                }
                break;
            case R.id.rl_num:
                hideSoftKeyboard();
                break;
            case R.id.tv_gettime:
                // The 1-second guard stops a quick double tap from stacking two popups.
                if (!isFastClickPop()) {
                    initPopWindow();
                    hideSoftKeyboard();
                }
                break;
            case R.id.tv_getdate:
                // The dialog opens on dateAndTime, which is today at first and then the last
                // picked day.
                new DatePickerDialog(DynaAddBloodActivity.this, dateSetListener,
                        dateAndTime.get(Calendar.YEAR), dateAndTime
                        .get(Calendar.MONTH), dateAndTime
                        .get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.img_addblood_bloodimg:
                startActivity(new Intent(mContext, BloodImgPreviewActivity.class));
                break;
            // Each choice maps to a time_area code from "1" to "9". The "时间段选择" entry
            // clears the code, so save asks for a time slot.
            case R.id.l1:
                disPop();
                tv_gettime.setText("时间段选择");
                time = "";
                break;
            case R.id.l2:
                disPop();
                tv_gettime.setText("早餐前血糖");
                time = "1";
                break;
            case R.id.l3:
                disPop();
                tv_gettime.setText("早餐后2小时血糖");
                time = "2";
                break;
            case R.id.l4:
                disPop();
                tv_gettime.setText("午餐前血糖");
                time = "3";
                break;
            case R.id.l5:
                disPop();
                tv_gettime.setText("午餐后2小时血糖");
                time = "4";
                break;
            case R.id.l6:
                disPop();
                tv_gettime.setText("晚餐前血糖");
                time = "5";
                break;
            case R.id.l7:
                disPop();
                tv_gettime.setText("晚餐后2小时血糖");
                time = "6";
                break;
            case R.id.l8:
                disPop();
                tv_gettime.setText("睡前血糖");
                time = "7";
                break;
            case R.id.l9:
                disPop();
                tv_gettime.setText("凌晨血糖");
                time = "8";
                break;
            case R.id.l10:
                disPop();
                tv_gettime.setText("随机血糖");
                time = "9";
                break;

            default:
                break;
        }
    }

    /**
     * Sends the reading built from the fields captured on save: date, time, value and remark. The
     * value goes out as the raw edit-text string. The remark is added only when it is non-empty,
     * while image is always present, possibly empty. Only a response code of 10000 counts as
     * success; any other code shows the server's msg and leaves the form editable so the user can
     * try again.
     */
    private void saveBloodSugar(String imgUrl) {
        if (share.isChecked()) {
            isShare = 1;
        } else {
            isShare = 2;
        }
        // This check is repeated even on the upload path, because uploadBloodImg calls this method
        // again after its own request has finished.
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            showMyToast(this, "请检查网络");
        } else {
            showProgress();
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
            params.put("check_time", date);
            params.put("time_area", time);
            params.put("value", value);
            params.put("is_dynamic", isShare + "");
            params.put("image", imgUrl);
            if (!TextUtils.isEmpty(remark)) {
                params.put("remark", remark);
            }
            VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.PostRequest(InterfaceUrl.LoodSuga_URL, params,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String result) {
                            dismissProgress();
                            YLog.e(TAG, result);
                            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(result);
                            int code = jsonObject.getInteger("code");
                            String msg = jsonObject.getString("msg");
                            if (code != 10000) {
                                showMyToast(DynaAddBloodActivity.this, msg);
                            } else {
                                // On success, the data object supplies the suggestion and
                                // next-time texts for showToast.
                                jsonObject = jsonObject.getJSONObject("data");
                                String suggest = jsonObject.getString("suggest");
                                String next_time = jsonObject.getString("next_time");
                                jsonObject.getString("value");
                                // Every navigation and input control is locked, and hasResult is
                                // cleared, so nothing can resubmit or leave during the exit delay.
                                rl_history.setEnabled(false);
                                tv_getdate.setEnabled(false);
                                tv_gettime.setEnabled(false);
                                ll_back.setEnabled(false);
                                btn_save.setEnabled(false);
                                hasResult = false;
                                showToast(suggest, next_time);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            dismissProgress();
                            // A transport failure shows the generic no-network string; the entered
                            // values stay so the user can save again.
                            showMyToast(DynaAddBloodActivity.this, DynaAddBloodActivity.this.getResources().getString(R.string.no_net));
                        }
                    }));
        }
    }

    /**
     * Picks a default slot from the current local hour. The first matching range wins, so shared
     * boundary hours go to the earlier slot: hour 8 gives "1", hour 10 gives "2" and hour 13 gives
     * "3". Hours that match no range, namely 1 to 5 and 16, keep the random-reading default "9".
     * Hour 0 gives "8". The method writes time as well as returning the label.
     */
    private String getCurrentTime() {
        String get_time = "随机血糖";
        time = "9";
        if ((nowDate.getHours() >= 6) && (nowDate.getHours() <= 8)) {
            time = "1";
            get_time = "早餐前血糖";
        } else if (nowDate.getHours() >= 8 && nowDate.getHours() <= 10) {
            time = "2";
            get_time = "早餐后2小时血糖";
        } else if (nowDate.getHours() >= 10 && nowDate.getHours() <= 13) {
            time = "3";
            get_time = "午餐前血糖";
        } else if (nowDate.getHours() >= 13 && nowDate.getHours() <= 15) {
            time = "4";
            get_time = "午餐后2小时血糖";
        } else if (nowDate.getHours() >= 17 && nowDate.getHours() <= 19) {
            time = "5";
            get_time = "晚餐前血糖";
        } else if (nowDate.getHours() >= 19 && nowDate.getHours() <= 21) {
            time = "6";
            get_time = "晚餐后2小时血糖";
        } else if (nowDate.getHours() >= 21 && nowDate.getHours() <= 23) {
            time = "7";
            get_time = "睡前血糖";
        } else if (nowDate.getHours() == 0) {
            time = "8";
            get_time = "凌晨血糖";
        }
        return get_time;
    }

    /**
     * Shows the server's suggestion and next-check text in a centred custom-layout toast. It then
     * sleeps 3600 ms on a new thread before leaving the screen. If the screen was opened with
     * fromChat set, it just finishes. Otherwise finishAll closes the other screens and
     * MainActivity is started with type 1.
     */
    public void showToast(String suggestion, String next_time) {
        Toast toast = new Toast(this);
        View view = getLayoutInflater().inflate(R.layout.blood_suggest_dialog, null, false);
        TextView tv_suggest = (TextView) view.findViewById(R.id.tv_suggest);
        tv_suggest.setText(suggestion);
        TextView tv_next_time = (TextView) view.findViewById(R.id.tv_next_time);
        tv_next_time.setText(next_time);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
        btn_save.setEnabled(false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(3600);
                    if (fromChat) {
                        finish();
                    } else {
                        Intent intent = new Intent(DynaAddBloodActivity.this,
                                MainActivity.class);
                        intent.putExtra("type", 1);
                        finishAll();
                        startActivity(intent);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reports a click as too fast when it comes less than 800 ms after the last accepted click.
     * Only accepted clicks move the timestamp. For example, with an accepted click at 0 ms, a tap
     * at 500 ms is rejected and a tap at 900 ms is accepted and becomes the new reference. A zero
     * or negative gap, as on the very first tap or after the clock moves back, is treated as not
     * too fast.
     */
    @Override
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Same rule as isFastDoubleClick, but with a 1000 ms window and its own timestamp, so popup
     * taps and save taps do not block each other.
     */
    public boolean isFastClickPop() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickPopTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickPopTime = time;
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back-key event, ignoring repeats, and only before a successful
        // save. An open popup is closed first; otherwise the same discard-and-finish path as the
        // back button runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0) && hasResult) {
            if (popupWindow != null && popupWindow.isShowing()) {
                disPop();
            } else {
                onClick(ll_back);
            }

        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android delivers onActivityResult before onResume, so a photo just taken is already in
        // bloodImg when this refreshes the preview.
        showImage();
        statistics("1", "3");
    }

    @Override
    protected void onPause() {
        super.onPause();
        statistics("2", "3");
    }

    /**
     * Shows the preview image only when a photo is pending and hides it otherwise, so after a
     * successful upload or a discard the image view disappears.
     */
    private void showImage() {
        if (bloodImg != null && !TextUtils.isEmpty(bloodImg.sourcePath)) {
            ImageDisplayer.getInstance(mContext).displayBmp(img_addblood_bloodimg,
                    bloodImg.thumbnailPath, bloodImg.sourcePath);
            img_addblood_bloodimg.setVisibility(View.VISIBLE);
        } else {
            img_addblood_bloodimg.setVisibility(View.GONE);
        }
    }

    /**
     * 开启相机
     */
    private void takePhoto() {
        // The output file is named after the current time in milliseconds inside the myimage
        // folder on external storage. The folder is created when the file does not exist yet. A
        // file that already exists under the same name is deleted so the camera writes a fresh
        // one.
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File vFile = new File(Environment.getExternalStorageDirectory() + "/myimage/",
                String.valueOf(System.currentTimeMillis()) + ".jpg");

        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        } else {
            if (vFile.exists()) {
                vFile.delete();
            }
        }
        // path must be stored before the camera starts, because onActivityResult reads it to learn
        // where the picture was written.
        path = vFile.getPath();
        Uri cameraUri = Uri.fromFile(vFile);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                // A cancelled capture changes nothing, so any earlier photo stays pending.
                if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(path)) {
                    // A retake deletes the earlier photo file and reuses the same ImageItem, so
                    // only one photo is ever held; only sourcePath is replaced.
                    if (bloodImg != null && !TextUtils.isEmpty(bloodImg.sourcePath)) {
                        File file = new File(bloodImg.sourcePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    } else {
                        bloodImg = new ImageItem();
                    }
                    bloodImg.sourcePath = path;
                }
                break;
        }
    }

    /**
     * Uploads the compressed photo as the multipart part named file, together with the type and
     * uid fields. The request times out after 5000 ms and is retried once with a backoff
     * multiplier of 1.0. On success, the compressed copy and the original photo are both deleted
     * and bloodImg is cleared before the reading is saved with the returned URL. The progress
     * indicator stays up until saveBloodSugar's own response closes it. On a failure code the
     * photo is kept, so saving again uploads it once more.
     */
    private void uploadBloodImg(final File file) {
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            showMyToast(this, "请检查网络");
        } else {
            showProgress();
            String filePartName = "file";

            Map<String, String> params = new HashMap<String, String>();
            params.put("type", UploadType.getInstane().DynamicraphG);
            params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
            YLog.e(TAG, "type: 1" + ",uid: " + YiLiaoHelper.getInstance().getCurrentUsernName());

            VolleyQueueController.getInstance(this)
                    .getRuquestQueue()
                    .add(requestHelper
                            .singleMultipartRequest(
                                    InterfaceUrl.UPLOAD_URL,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String result) {
                                            YLog.e(TAG, result);

                                            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(result);

                                            int code = jsonObject.getInteger("code");
                                            String msg = jsonObject.getString("msg");
                                            if (code != 10000) {
                                                dismissProgress();
                                                showMyToast(mContext, msg);
                                            } else {
                                                String imgUrl = jsonObject.getString("data");
                                                file.delete();
                                                if (bloodImg != null && !TextUtils.isEmpty(bloodImg.sourcePath)) {
                                                    File file = new File(bloodImg.sourcePath);
                                                    if (file.exists()) {
                                                        file.delete();
                                                    }
                                                    bloodImg = null;
                                                }
                                                saveBloodSugar(imgUrl);
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                            dismissProgress();
                                            YLog.e(TAG, "error=" + volleyError.getMessage() + "");
                                            showMyToast(mContext, getResources().getString(R.string.no_net));
                                        }
                                    }, filePartName, file, params)).setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        }
    }

    /**
     * Stores the picked day in dateAndTime so the next dialog opens there, then reformats it into
     * the date field and the label. monthOfYear is zero-based like Calendar.MONTH, so it is stored
     * unchanged.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            date = SDF.format(dateAndTime.getTime()).toString();
            tv_getdate.setText(SDF.format(dateAndTime.getTime()).toString());
        }
    };
}

/*
 * Previews the blood glucose photo held in the static field DynaAddBloodActivity.bloodImg and lets
 * the user go back or delete the photo. onCreate binds the views, displays the image if one is
 * set, and attaches click handling to both buttons. Deleting removes the file at the photo's
 * source path when that file exists, clears the shared static field, and closes the screen.
 */
package com.renratix.yiliao.ui.dynamic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renratix.yiliao.R;
import com.renratix.yiliao.commbasepro.utils.mutilPhotoPicker.ImageDisplayer;
import com.renratix.yiliao.commbasepro.widget.photoview.PhotoView;

import java.io.File;

/**
 * 血糖添加图片预览
 */

public class BloodImgPreviewActivity extends Activity implements View.OnClickListener {
    private final String TAG = BloodImgPreviewActivity.class.getSimpleName();// log tag
    private Context mContext;
    private LinearLayout ll_back; //返回
    private Button photo_bt_del;
    private PhotoView img_bloodphoto; //血糖图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_img_preview);
        initView();
        initData();
        initListener();
    }

    private void initView(){
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        photo_bt_del = (Button) findViewById(R.id.photo_bt_del);
        img_bloodphoto = (PhotoView) findViewById(R.id.img_bloodphoto);
    }

    private void initData(){
        mContext = this;

        // The image is displayed only when a photo is set and its source path is non-empty;
        // otherwise nothing is loaded. The displayer receives both the thumbnail path and the
        // source path.
        if (DynaAddBloodActivity.bloodImg != null && !TextUtils.isEmpty(DynaAddBloodActivity.bloodImg.sourcePath)) {
            ImageDisplayer.getInstance(mContext).displayBmp(img_bloodphoto, DynaAddBloodActivity.bloodImg.thumbnailPath, DynaAddBloodActivity.bloodImg.sourcePath);
        }
    }

    private void initListener(){
        ll_back.setOnClickListener(this);
        photo_bt_del.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.photo_bt_del:
                // The file is deleted only when the path is non-empty and the file exists. The
                // field below is cleared even when no photo or file was found, so the adding
                // screen's shared photo is always gone after this button is pressed.
                if (DynaAddBloodActivity.bloodImg != null && !TextUtils.isEmpty(DynaAddBloodActivity.bloodImg.sourcePath)) {
                    File delFile = new File(DynaAddBloodActivity.bloodImg.sourcePath);
                    if (delFile.exists()) {
                        delFile.delete();
                    }
                }
                DynaAddBloodActivity.bloodImg = null;
                finish();
                break;
            default:
                break;
        }
    }
}

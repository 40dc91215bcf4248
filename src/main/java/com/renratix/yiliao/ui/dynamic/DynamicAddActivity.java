/*
 * Shows a menu for adding a post. The write option opens PublishActivity, the blood option opens
 * DynaAddBloodActivity, and the cancel control closes this screen.
 */
package com.renratix.yiliao.ui.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renratix.yiliao.R;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.ui.dynamic.publish.PublishActivity;

/**
 * 动态添加界面
 */
public class DynamicAddActivity extends BaseActivity implements View.OnClickListener {
    TextView addWrite,addBlood;  //手写或血糖
    RelativeLayout butnCancel; //取消
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_add);
        initWidget();
    }

    private void initWidget(){
        addWrite= (TextView) findViewById(R.id.dyna_add_write);
        addBlood= (TextView) findViewById(R.id.dyna_add_blood);
        butnCancel= (RelativeLayout) findViewById(R.id.dyna_add_del);
        addWrite.setOnClickListener(this);
        addBlood.setOnClickListener(this);
        butnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dyna_add_del:
                // Only the cancel control finishes this screen. The two add options start their
                // own screen and leave this menu on the back stack, so returning from either one
                // lands here again.
                finish();
                break;
            case R.id.dyna_add_write:
                startActivity(new Intent(this, PublishActivity.class));
                break;
            case R.id.dyna_add_blood:
                startActivity(new Intent(this, DynaAddBloodActivity.class));
                break;
        }
    }
}

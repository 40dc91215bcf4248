/*
 * Shows the static layout for the screen that explains how to earn gold; it has no logic of its
 * own.
 */
package com.renratix.yiliao.ui.exchange;

import android.os.Bundle;

import com.renratix.yiliao.R;
import com.renratix.yiliao.ui.BaseActivity;

/**
 * 如何获取金币界面
 */
public class GetGoldWayActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_gold_way);
    }
}

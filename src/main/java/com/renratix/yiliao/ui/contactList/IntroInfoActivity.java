/*
 * Displays the static activity_intro_info layout and adds no behaviour beyond what BaseActivity
 * provides.
 */
package com.renratix.yiliao.ui.contactList;

import android.os.Bundle;

import com.renratix.yiliao.R;
import com.renratix.yiliao.ui.BaseActivity;

public class IntroInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_info);
    }
}

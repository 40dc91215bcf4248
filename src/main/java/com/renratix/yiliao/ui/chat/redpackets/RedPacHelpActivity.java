/*
 * Shows the static red-packet help layout and has no logic of its own. InputRedPacGroupActivity
 * opens it.
 */
package com.renratix.yiliao.ui.chat.redpackets;

import android.os.Bundle;

import com.renratix.yiliao.R;
import com.renratix.yiliao.ui.BaseActivity;

/**
 * 红包帮助界面
 * 
 */
public class RedPacHelpActivity  extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_pac_help);
	}


}

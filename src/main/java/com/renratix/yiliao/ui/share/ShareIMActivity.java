/*
 * Offers two entries for sharing into chat: one opens the contact chooser and the other opens the
 * group list. This screen only starts them and does no sharing itself.
 */
package com.renratix.yiliao.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renratix.yiliao.R;
import com.renratix.yiliao.ui.BaseActivity;

/**
 * 分享到依聊：选择联系人或群聊。选好后由 ChooseContactActivity / GroupsActivity 发出
 * Constant.CHOOSE_CONTACT 广播（chatType、contacts），并关闭本页面。
 */
public class ShareIMActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_im);
		findViewById(R.id.rl_choose_contact).setOnClickListener(this);
		findViewById(R.id.rl_choose_group).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Neither branch finishes this screen, so it stays under the started chooser.
		switch (v.getId()) {
		case R.id.rl_choose_contact:
			startActivity(new Intent(this, ChooseContactActivity.class));
			break;
		case R.id.rl_choose_group:
			startActivity(new Intent(this, GroupsActivity.class));
			break;
		default:
			break;
		}
	}
}

/*
 * Handles incoming-call broadcasts: when the helper reports a logged-in user it reads the intent's
 * from and type extras and logs the arrival; otherwise it does nothing.
 */
package com.renratix.yiliao.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renratix.yiliao.YiLiaoHelper;
import com.easemob.util.EMLog;

/**
 * 电话状态监听
 *
 */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (YiLiaoHelper.getInstance().isLoggedIn()){
            String from = intent.getStringExtra("from");
            String type = intent.getStringExtra("type");
            EMLog.d("CallReceiver", "app received a incoming call");
		}
	}
}

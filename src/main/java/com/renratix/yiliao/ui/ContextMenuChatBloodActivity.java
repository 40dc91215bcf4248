/*
 * Shows a popup from the chat_sel_blood_pop layout and reports the chosen option as the result
 * code. A touch that reaches onTouchEvent closes the popup with no result set.
 */
package com.renratix.yiliao.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.renratix.yiliao.R;

/**
 * Context menu for blood, offering two ways of sending blood.
 */
public class ContextMenuChatBloodActivity extends BaseActivity {


    /**
     * Callers tell these two codes apart in onActivityResult; closing the popup by touch returns
     * neither of them.
     */
    public final static int RESULT_CODE_POST_BLOOD =100;
    public final static int RESULT_CODE_SEND_BLOOD =101;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_sel_blood_pop);
    }

    /**
     * 触屏关闭Activity
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }


    public void postBlood(View v){
        setResult(RESULT_CODE_POST_BLOOD);
        finish();
    }
    public void sendBlood(View v){
        setResult(RESULT_CODE_SEND_BLOOD);
        finish();
    }


}

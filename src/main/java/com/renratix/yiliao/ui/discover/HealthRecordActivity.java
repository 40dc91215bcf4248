/*
 * Shows the current user's health record as a web page and offers an add button that opens a
 * drop-down menu for choosing between adding a blood glucose record and entering a lab sheet.
 * onCreate binds the views, loads the page and routes the add button's clicks through onClick to
 * toChoiseMethod. toChoiseMethod builds a fresh popup each time and stores it in mPopupWindow,
 * which disPop and the menu's touch listener share. Showing the menu dims the background and
 * rotates the add icon, and dismissing it undoes both.
 */
package com.renratix.yiliao.ui.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.ui.dynamic.DynaAddBloodActivity;
import com.renratix.yiliao.ui.healthFile.InputLaboratoryActivity;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.widget.webview.ProgressWebView;

/**
 * 健康档案
 */
public class HealthRecordActivity extends BaseActivity implements View.OnClickListener {

    private LayoutInflater inflater;
    RelativeLayout rlayAdd;
    Context mContext;
    /**
     * Natural size of the menu view, filled in each time toChoiseMethod measures it.
     */
    int mShowMorePopupWindowWidth, mShowMorePopupWindowHeight; // 展开更多操作的宽度和高度
    private View viewsharePopuView;
    ProgressWebView progressWebView; // 健康档案WebView

    private ImageView cancelImg;

    /**
     * The currently open add menu. It is replaced on every toChoiseMethod call and set to null by
     * the menu's touch listener.
     */
    public PopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_record);
        mContext = this;
        progressWebView = (ProgressWebView) findViewById(R.id.health_record_webv);
        rlayAdd = (RelativeLayout) findViewById(R.id.health_record_add);
        cancelImg = (ImageView) findViewById(R.id.health_record_addimg);
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rlayAdd.setOnClickListener(this);

        // The uid query parameter is the helper's current user name, so the page is requested for
        // that user.
        progressWebView.loadUrl(InterfaceUrl.BloodDomainName + "?uid="+ YiLiaoHelper.getInstance().getCurrentUsernName());
    }

    /**
     * 选择添加方式（血糖记录和化验单）
     */
    private void toChoiseMethod() {
        hideSoftKeyboard();

        // A new view and window are built on every call, so the listeners attached below always
        // refer to this call's window.
        viewsharePopuView = inflater.inflate(R.layout.healthrecord_add_method, null, false);
        viewsharePopuView.setAlpha(0.8F);
        darkenBackgroud(0.4F);
        viewsharePopuView.setFocusable(true);
        viewsharePopuView.setFocusableInTouchMode(true);
        // The final true makes the window focusable so its content can receive key events, which
        // the key listener below depends on.
        mPopupWindow = new PopupWindow(viewsharePopuView, MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        viewsharePopuView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Any key event, whether down or up and for any key, closes the menu and is
                // consumed.
                disPop();

                return true;
            }
        });
        viewsharePopuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Touching the content view dismisses the menu and clears the field. Returning
                // false leaves the event to the view's own handling.
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }

                return false;
            }
        });
        // UNSPECIFIED specs measure the view at its natural width and height, with no limit from
        // any parent.
        viewsharePopuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        mShowMorePopupWindowWidth = viewsharePopuView.getMeasuredWidth();
        mShowMorePopupWindowHeight = viewsharePopuView.getMeasuredHeight();

        viewsharePopuView.findViewById(R.id.healthrecord_addblood).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent (HealthRecordActivity.this, DynaAddBloodActivity.class));
            }
        });
        viewsharePopuView.findViewById(R.id.healthrecord_checkbill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 输入化验单
                startActivity(new Intent (HealthRecordActivity.this, InputLaboratoryActivity.class));
            }
        });
        // The window was just created and has not been shown, so this takes the else branch. The
        // icon rotates from 0 to 45 degrees and the menu drops below the add button with no
        // offset.
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                disPop();
            } else {
                rotate(0, 45);
                mPopupWindow.showAsDropDown(rlayAdd, 0, 0);
            }
        }
        // On any dismissal (disPop, the touch listener or an outside tap), the 0.4 dimming goes
        // back to 1 and the icon rotates from 45 back to 0.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackgroud(1f);
                rotate(45, 0);
            }
        });
    }

    /**
     * Does nothing when no menu exists or the menu is already hidden, so extra calls have no
     * effect.
     */
    public void disPop() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private void rotate(int rota, int rotaend) {
        // Rotates around the icon's own centre, at half its width and half its height, over 100
        // ms. fillAfter keeps the end angle once the animation stops, so the icon stays at 45
        // degrees while the menu is open.
        RotateAnimation rotateAnimation = new RotateAnimation(rota, rotaend, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setDuration(100);
        rotateAnimation.setFillAfter(true);
        cancelImg.startAnimation(rotateAnimation);
    }

    @Override
    public void onClick(View v) {
        // The add button is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.health_record_add:
                toChoiseMethod();
                break;
        }
    }
}

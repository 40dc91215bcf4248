// Stand-in for EaseUI 2.x (com.easemob.easeui.ui.EaseBaseActivity), written for this project.
package com.easemob.easeui.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

public class EaseBaseActivity extends FragmentActivity {
    /** The title bar's back button (android:onClick="back"): closes the screen. */
    public void back(View view) {
        finish();
    }
}

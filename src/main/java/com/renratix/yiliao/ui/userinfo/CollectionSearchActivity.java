/*
 * Shows the activity_collection_search layout and holds no state, listeners or network calls of
 * its own.
 */
package com.renratix.yiliao.ui.userinfo;

import android.os.Bundle;

import com.renratix.yiliao.R;
import com.renratix.yiliao.ui.BaseActivity;

public class CollectionSearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_search);
    }
}

/*
 * Builds one radio button for each entry in REASONS. It then posts the chosen reason, an optional
 * remark, the current uid, and the type and id from the launching intent to the report endpoint.
 * The screen closes only when the server reports success.
 */
package com.renratix.yiliao.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;

import java.util.HashMap;
import java.util.Map;

/**
 * 举报：extras type（"1" 群，"2" 用户，"3" 文章，"4" 悬赏问题）和 id，选一个原因后提交 REPORT_URL
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Order matters: each button's id is its index plus 1, and onClick maps the checked id back
     * into this array.
     */
    private static final String[] REASONS = {"色情低俗", "广告骚扰", "政治敏感", "欺诈骗钱", "其他"};

    private RadioGroup rg_reason;
    private EditText edt_reason;
    private String type;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");
        rg_reason = (RadioGroup) findViewById(R.id.rg_reason);
        edt_reason = (EditText) findViewById(R.id.edt_reason);
        RelativeLayout rl_sure = (RelativeLayout) findViewById(R.id.rl_sure);
        rl_sure.setOnClickListener(this);
        for (int i = 0; i < REASONS.length; i++) {
            RadioButton rb = new RadioButton(this);
            // Ids start at 1 and stay positive, because getCheckedRadioButtonId returns -1 when
            // nothing is checked; the checked <= 0 test relies on this.
            rb.setId(i + 1);
            rb.setText(REASONS[i]);
            rg_reason.addView(rb);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_sure) {
            int checked = rg_reason.getCheckedRadioButtonId();
            // -1 means no reason was picked; a remark alone is not enough to submit.
            if (checked <= 0) {
                showMyToast(this, "请选择举报原因");
                return;
            }
            // Example: id 2 gives REASONS[1], the second reason. The remark may be empty.
            report(REASONS[checked - 1], edt_reason.getText().toString().trim());
        }
    }

    private void report(String reason, String remark) {
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            showMyToast(this, "请检查网络");
            return;
        }
        showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
        // type and id are passed unchanged from the intent extras read in onCreate.
        params.put("type", type);
        params.put("id", id);
        params.put("content", reason);
        params.put("remark", remark);
        VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.PostRequest(InterfaceUrl.REPORT_URL,
                params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        dismissProgress();
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        // The server's msg is shown for success and failure alike. Only code 10000
                        // closes the screen, so the user can try again otherwise.
                        showMyToast(ReportActivity.this, jsonObject.getString("msg"));
                        if (jsonObject.getInteger("code") == 10000) {
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissProgress();
                        showMyToast(ReportActivity.this, getResources().getString(R.string.no_net));
                    }
                }));
    }
}

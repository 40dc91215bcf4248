/*
 * Lets the user send one red packet of coins with an optional message, checking the amount as it
 * is typed and then posting it to the server. onCreate finds the views, reads the "fid" extra and
 * then attaches listeners, and the amount watcher enables sending only for values from 1 to 600.
 * On send, an empty message is replaced by a string resource, and ssueWallet posts the amount with
 * number "1" and type "1". A response code of 10000 hands the new packet id and the message back
 * to the caller through setResult and finishes; any other code shows the server's msg, and a
 * request error shows a no-network toast.
 */
package com.renratix.yiliao.ui.chat.redpackets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 输入红包界面
 */
public class InputRedPacActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag used when logging the raw server response.
     */
    private String TAG = InputRedPacActivity.class.getSimpleName();
    private Context mContext;
    private TextView tv_statement;//声明
    private TextView tv_notice;   //红包领取时间和金额描述语（随机更换相应的文字）
    private EditText edt_count;   //红包金额
    private EditText edt_message; //红包描述
    private Button btn_send;      //发送红包
    private TextView tv_amount;   //红包总金额
    private LinearLayout ll_main;
    private RelativeLayout rl_help;
    /**
     * Sent as the m_id parameter; initData overwrites the empty default with the "fid" extra,
     * which is null if the caller did not put one.
     */
    private String fid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_red_pac);
        // Views must be found before initListener attaches to them, and fid must be read before
        // any send can happen.
        initView();
        initData();
        initListener();
    }


    private void initView() {
        mContext = this;
        tv_statement = (TextView) findViewById(R.id.tv_statement);
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        edt_count = (EditText) findViewById(R.id.edt_count);
        edt_message = (EditText) findViewById(R.id.edt_message);
        btn_send = (Button) findViewById(R.id.btn_send);
        rl_help = (RelativeLayout) findViewById(R.id.rl_help);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        // Puts the cursor at the end of any text already in both fields; this runs once, at
        // creation.
        setLastSelect();
        showNotice();
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
    }

    private void initData() {
        fid = getIntent().getStringExtra("fid");
    }


    private void initListener() {
        btn_send.setOnClickListener(this);
        rl_help.setOnClickListener(this);
        // Recomputes the total label, the limit message and the send button state after every edit
        // of the amount.
        edt_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    try {
                        // The total label echoes the raw text before parsing, so input that is not
                        // a number, such as "1.2", still appears in it.
                        tv_amount.setText("共" + s.toString() + "金币");
                        // The limit message is hidden first and shown again only when the amount
                        // is out of range.
                        tv_statement.setVisibility(View.INVISIBLE);
                        // Text that does not parse as a number throws here and is caught, which
                        // disables the button.
                        float num = Float.valueOf(s.toString());
                        // Only 1 <= num <= 600 enables sending. For example, 600 passes, 600.5 is
                        // rejected with the over-limit message, and 0.5 is rejected.
                        if (num >= 1 && num <= 600) {
                            edt_count.setTextColor(getResources().getColor(R.color.black));
                            btn_send.setEnabled(true);
                            btn_send.setBackgroundResource(R.drawable.red_btn_bg);
                        } else {
                            // "NaN" parses without throwing but matches neither branch, so the
                            // button is disabled with no message.
                            if (num > 600) {
                                tv_statement.setVisibility(View.VISIBLE);
                                tv_statement.setText("单个红包金额不可超过600金币");
                            } else if (num < 1) {
                                tv_statement.setVisibility(View.VISIBLE);
                                tv_statement.setText("单个红包金额不可低于1金币");
                            }
                            edt_count.setTextColor(getResources().getColor(R.color.gold_cxchange_red));
                            btn_send.setEnabled(false);
                            btn_send.setBackgroundResource(R.drawable.red_btn_bg_sel);
                        }
                    } catch (Exception e) {
                        btn_send.setEnabled(false);
                        btn_send.setBackgroundResource(R.drawable.red_btn_bg_sel);
                    }
                } else {
                    // Clearing the field resets the total to 0 and disables sending.
                    tv_amount.setText("共0金币");
                    btn_send.setEnabled(false);
                    btn_send.setBackgroundResource(R.drawable.red_btn_bg_sel);
                    tv_statement.setVisibility(View.INVISIBLE);
                }
            }
        });


        // Touching the main layout hides the keyboard; returning false leaves the touch to any
        // other handlers.
        ll_main.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                return false;
            }
        });


    }

    private void setLastSelect() {
        edt_count.setSelection(edt_count.getText().toString().length());
        edt_message.setSelection(edt_message.getText().toString().length());
    }

    private void showNotice() {
        // A new Random is made each time, so each creation shows one of the two notices with equal
        // chance.
        Random random = new Random();
        if (random.nextBoolean()) {
            tv_notice.setText("未领取的红包，将于24小时后发起退款");
        } else {
            tv_notice.setText("对方可领取的红包金额为1~600个金币");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_help:
                Intent intent = new Intent(mContext, RedPacHelpActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_send:
                // The amount goes to the server as the typed string, not a parsed number; the
                // watcher's enabled state is what limits it to 1 to 600.
                String amount = edt_count.getText().toString();
                String message = edt_message.getText().toString();
                if (TextUtils.isEmpty(message)) {
                    message = getResources().getString(R.string.red_pac_message);
                }
                // With an empty amount a click does nothing, and no request or toast follows.
                if (!TextUtils.isEmpty(amount)) {
                    ssueWallet(amount, message);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 发出红包
     */
    private void ssueWallet(final String money, final String remark) {
        // The network is checked before the progress dialog appears, so returning early leaves no
        // dialog open.
        if (!EaseCommonUtils.isNetWorkConnected(InputRedPacActivity.this)) {
            showMyToast(InputRedPacActivity.this, "请检查网络");
            return;
        }
        showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
        params.put("money", money);
        // Fixed at one packet per send, matching the per-packet limit checked in the watcher.
        params.put("number", "1");
        params.put("m_id", fid);
        params.put("type", "1");
        params.put("remark", remark);
        VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.PostRequest(InterfaceUrl.ISSUEWALLET_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgress();
                YLog.e(TAG, response);
                // The code field is unboxed into an int, so the response must contain it.
                JSONObject jo = JSONObject.parseObject(response);
                int code = jo.getInteger("code");
                String msg = jo.getString("msg");
                if (code == 10000) {
                    //获取红包id,返回至聊天页面
                    String id = jo.getJSONObject("data").getString("id");
                    Intent intent = new Intent();
                    intent.putExtra("redId", TextUtils.isEmpty(id) ? "" : id);
                    // The message extra falls back to the same default string resource that
                    // onClick uses for an empty message.
                    intent.putExtra("message", TextUtils.isEmpty(remark) ? getResources().getString(R.string.red_pac_message) : remark);
                    setResult(RESULT_OK, intent);
                    finish();
                    // The toast is shown after finish through mContext, so it appears as the
                    // activity closes.
                    showMyToast(mContext, "已发送");
                } else {
                    showMyToast(mContext, msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress dialog is dismissed on failure as well as on success.
                dismissProgress();
                showMyToast(mContext, getResources().getString(R.string.no_net));
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called with "1" here and "2" in onPause, with the same "5" as the second argument.
        statistics("1", "5");
    }

    @Override
    protected void onPause() {
        super.onPause();
        statistics("2", "5");
    }
}

/*
 * Edits a single text value and saves it with a PUT whose target is chosen by the "type" extra:
 * "1" a friend's remark, "2" a group's name, "3" the user's own nickname in a group. onCreate
 * reads type, id and the starting remark from the intent. It prefills the field cut to 12
 * characters, sets the title for types 2 and 3, and keeps a clear button shown only while the
 * field has text. Tapping save copies the field into remark and calls setRemark, reName or
 * reRemark. Each sends the current user's uid with id and the new text, and on code 10000 returns
 * RESULT_OK with the text under "remark" and finishes.
 */
package com.renratix.yiliao.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.utils.ConstUtils;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.util.HashMap;
import java.util.Map;

public class SetRemarkActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SetRemarkActivity.class.getSimpleName();
    private RelativeLayout rl_save;
    private TextView tv_title;
    private EditText edt_setremark;
    /**
     * Selects which of the three requests save sends; any value other than "1", "2" or "3" makes
     * save do nothing.
     */
    String type = "";
    /**
     * Target id, sent as "fid" for type 1 and as "gid" for types 2 and 3.
     */
    String id = "";
    /**
     * Starts as the prefill text and is overwritten with the field's text on save; both the
     * request and the result intent read it.
     */
    String remark = "";

    private ImageButton clearSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_remark);

        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");
        remark = getIntent().getStringExtra("remark");

        clearSearch = (ImageButton) findViewById(R.id.search_clear);
        tv_title = (TextView) findViewById(R.id.tv_title);
        edt_setremark = (EditText) findViewById(R.id.edt_setremark);
        rl_save = (RelativeLayout) findViewById(R.id.rl_save);
        rl_save.setOnClickListener(this);

        // The prefill is cut to its first 12 characters; for example, a 15-character remark keeps
        // characters 0 to 11. Only the prefill is cut here; text typed later is not checked in
        // this class.
        if (remark.length() > 12) {
            remark = remark.substring(0, 12);
        }
        ConstUtils.setEdtLast(edt_setremark, remark);

        // Type 1 keeps the title from the layout; types 2 and 3 replace it.
        if (type.equals("2")) {//修改群名称
            tv_title.setText("修改群名称");
        } else if (type.equals("3")) {//修改群成员昵称
            tv_title.setText("修改我在群聊中的昵称");

        }

        // The text watcher is attached only further down, after the prefill, so it never sees the
        // initial text; the clear button's starting state is set here by hand to match.
        if (!TextUtils.isEmpty(remark)) {
            clearSearch.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift as
            // the button toggles.
            clearSearch.setVisibility(View.INVISIBLE);
        }

        edt_setremark.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Runs on every edit, including the clear below, so the button hides as soon as
                // the field becomes empty.
                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                } else {
                    clearSearch.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires onTextChanged with empty text, which hides this button.
                edt_setremark.getText().clear();
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_save:
                // The field is read only here, at save time; an empty field is sent as an empty
                // value.
                remark = edt_setremark.getText().toString();
                YLog.e("type:", type);
                if (type.equals("1")) {
                    setRemark();
                } else if (type.equals("2")) {
                    reName();
                } else if (type.equals("3")) {
                    reRemark();
                }
                break;
        }
    }

    /**
     * 设置好友备注
     */
    private void setRemark() {
        // Type 1 sends a PUT to FRIENDREMARK_URL with uid, fid and remark. When offline, a toast
        // is shown and nothing is sent.
        if (!EaseCommonUtils.isNetWorkConnected(SetRemarkActivity.this)) {
            showMyToast(SetRemarkActivity.this, "请检查网络");
        } else {
            showProgress();
            Map<String, String> params = new HashMap<>();
            params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
            params.put("fid", id);
            params.put("remark", remark);
            YLog.e("params", "uid: " + YiLiaoHelper.getInstance().getCurrentUsernName() + ",fid: " + id + ",remark:" + remark);
            VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.PutRequest(InterfaceUrl.FRIENDREMARK_URL,
                    params, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            YLog.e(TAG + "   post:", result);
                            dismissProgress();
                            JSONObject jsonObject = JSONObject.parseObject(result);
                            int code = jsonObject.getInteger("code");
                            String msg = jsonObject.getString("msg");
                            // Any code other than 10000 shows the server's msg and keeps the
                            // screen open so the user can save again.
                            if (code != 10000) {
                                showMyToast(SetRemarkActivity.this, msg);
                            } else {
                                // The result carries the text that was sent, not a value read back
                                // from the reply. reName and reRemark return under the same
                                // "remark" key, so a caller reads one key for all three types.
                                SetRemarkActivity.this.setResult(Activity.RESULT_OK, new Intent().putExtra("remark", remark));
                                SetRemarkActivity.this.finish();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Request failures show the no_net string and also keep the screen open.
                    dismissProgress();
                    showMyToast(SetRemarkActivity.this, getResources().getString(R.string.no_net));
                }
            }));
        }
    }

    /**
     * 设置群名称
     */
    private void reName() {
        // Type 2 follows the same flow as setRemark, but the id is sent as "gid" and the text as
        // "title", to GROUPSET_URL.
        if (!EaseCommonUtils.isNetWorkConnected(SetRemarkActivity.this)) {
            showMyToast(SetRemarkActivity.this, "请检查网络");
        } else {
            showProgress();
            Map<String, String> params = new HashMap<>();
            params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
            params.put("gid", id);
            params.put("title", remark);
            YLog.e("params", "uid: " + YiLiaoHelper.getInstance().getCurrentUsernName() + ",gid: " + id + ",title: " + remark);
            VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.PutRequest(InterfaceUrl.GROUPSET_URL,
                    params, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            YLog.e(TAG + "   PUT:", result);
                            dismissProgress();
                            JSONObject jsonObject = JSONObject.parseObject(result);
                            int code = jsonObject.getInteger("code");
                            String msg = jsonObject.getString("msg");
                            if (code != 10000) {
                                showMyToast(SetRemarkActivity.this, msg);
                            } else {
                                // The new group name goes back under "remark", the key all three
                                // types share.
                                SetRemarkActivity.this.setResult(Activity.RESULT_OK, new Intent().putExtra("remark", remark));
                                SetRemarkActivity.this.finish();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dismissProgress();
                    showMyToast(SetRemarkActivity.this, getResources().getString(R.string.no_net));
                }
            }));
        }
    }

    /**
     * 设置我在群聊中的名称
     */
    private void reRemark() {
        // Type 3 follows the same flow again, sending "gid" and the text as "nickname" to
        // GROUPNICKNAME_URL.
        if (!EaseCommonUtils.isNetWorkConnected(SetRemarkActivity.this)) {
            showMyToast(SetRemarkActivity.this, "请检查网络");
        } else {
            showProgress();
            Map<String, String> params = new HashMap<>();
            params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
            params.put("gid", id);
            params.put("nickname", remark);
            YLog.e("params", "uid: " + YiLiaoHelper.getInstance().getCurrentUsernName() + ",gid: " + id + ",nickname: " + remark);
            VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.PutRequest(InterfaceUrl.GROUPNICKNAME_URL,
                    params, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            YLog.e(TAG + "   PUT:", result);
                            dismissProgress();
                            JSONObject jsonObject = JSONObject.parseObject(result);
                            int code = jsonObject.getInteger("code");
                            String msg = jsonObject.getString("msg");
                            if (code != 10000) {
                                showMyToast(SetRemarkActivity.this, msg);
                            } else {
                                // On success the nickname also goes back under "remark", then the
                                // screen closes.
                                SetRemarkActivity.this.setResult(Activity.RESULT_OK, new Intent().putExtra("remark", remark));
                                SetRemarkActivity.this.finish();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // As in the other two requests, a failure dismisses progress before the toast
                    // and leaves the edited text in place.
                    dismissProgress();
                    showMyToast(SetRemarkActivity.this, getResources().getString(R.string.no_net));
                }
            }));
        }
    }
}

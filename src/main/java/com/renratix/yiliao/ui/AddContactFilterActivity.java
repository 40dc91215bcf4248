/*
 * Filter screen that loads illness types from the server into a grid and lets the user pick one
 * sex option and one age band. Tapping the confirm row returns the choices to the caller as "iid",
 * "sex" and "age" string extras with RESULT_OK. sex and age hold the code of the last tapped
 * button and start at "0"; iid is read from the grid adapter only on confirm. Each button's
 * selected state is kept in its view tag as "0" or "1", and the sex and age helpers reset a whole
 * group before marking the tapped button.
 */
package com.renratix.yiliao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.adapter.IllTypeAdapter;
import com.renratix.yiliao.domain.IllType;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class AddContactFilterActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AddContactFilterActivity.class.getSimpleName();
    public static int FILTERS = 0;//筛选标记
    /**
     * 疾病GridView,提交按钮
     */
    private GridView gv_illType;//疾病GridView
    private RelativeLayout rl_sure;

    //性别,年龄按钮
    private Button btn_sexAll;
    private Button btn_male;
    private Button btn_femal;
    private Button btn_ageAll;
    private Button btn_age1;
    private Button btn_age2;
    private Button btn_age3;
    private Button btn_age4;
    private Button btn_age5;
    private IllTypeAdapter adapter;
    private String iid = "";
    /**
     * Both start at "0", the same code the "all" buttons set, so confirming without tapping sends
     * "0" for each.
     */
    private String sex = "0";
    private String age = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact_filter);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        rl_sure = (RelativeLayout)findViewById(R.id.rl_sure);
        gv_illType = (GridView)findViewById(R.id.gv_illType);
        btn_sexAll = (Button)findViewById(R.id.btn_sexAll);
        btn_male = (Button)findViewById(R.id.btn_male);
        btn_femal = (Button)findViewById(R.id.btn_femal);
        btn_ageAll = (Button)findViewById(R.id.btn_ageAll);
        btn_age1 = (Button)findViewById(R.id.btn_age1);
        btn_age2 = (Button)findViewById(R.id.btn_age2);
        btn_age3 = (Button)findViewById(R.id.btn_age3);
        btn_age4 = (Button)findViewById(R.id.btn_age4);
        btn_age5 = (Button)findViewById(R.id.btn_age5);
    }

    private void initListener() {
        rl_sure.setOnClickListener(this);
        btn_sexAll.setOnClickListener(this);
        btn_male.setOnClickListener(this);
        btn_femal.setOnClickListener(this);
        btn_ageAll.setOnClickListener(this);
        btn_age1.setOnClickListener(this);
        btn_age2.setOnClickListener(this);
        btn_age3.setOnClickListener(this);
        btn_age4.setOnClickListener(this);
        btn_age5.setOnClickListener(this);
    }

    private void initData() {
        getIllType();
    }

    /**
     * GET with no parameters. When offline it returns before the progress indicator is shown;
     * otherwise the indicator is dismissed on both response and error.
     */
    private void getIllType() {
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            showMyToast(this, "请检查网络");
            return;
        }
        showProgress();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.ILL_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                dismissProgress();
                JSONObject jsonObject = JSONObject.parseObject(result);
                int code = jsonObject.getInteger("code");
                String msg = jsonObject.getString("msg");
                if (code != 10000) {
                    showMyToast(AddContactFilterActivity.this, msg);
                } else {
                    List<IllType> illTypes = new ArrayList<IllType>();
                    illTypes = JSON.parseArray(jsonObject.getString("data"), IllType.class);
                    // The grid is bound only on a success code; on failure the adapter stays null,
                    // and confirm then sends an empty iid.
                    adapter = new IllTypeAdapter(AddContactFilterActivity.this, illTypes,1);
                    gv_illType.setAdapter(adapter);
                    YLog.e(TAG+"   get:",result);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgress();
                showMyToast(AddContactFilterActivity.this, getResources().getString(R.string.no_net));
            }
        }));

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_sure://确定
                    // adapter is null until the illness list has loaded, for example when offline,
                    // and iid becomes "" in that case.
                    iid = adapter != null ? adapter.getCheckedIllType() : "";
                    // Drops the last character of the adapter's string when it is longer than one
                    // character; a one-character value is sent unchanged.
                    if(!TextUtils.isEmpty(iid)&&iid.length()>1){
                        iid = iid.substring(0,iid.length()-1);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("iid",iid);
                    intent.putExtra("sex",sex);
                    intent.putExtra("age",age);
                    // The result is set before finish so that the caller's onActivityResult sees
                    // RESULT_OK together with these extras.
                    setResult(RESULT_OK, intent);
                    finish();
                break;

            case R.id.btn_sexAll://性别设置 性别:male:1,female:2
                changeSexTypeButton(btn_sexAll, "0");
                break;
            case R.id.btn_male:
                changeSexTypeButton(btn_male, "1");
                break;
            case R.id.btn_femal:
                changeSexTypeButton(btn_femal, "2");
                break;

            case R.id.btn_ageAll://年龄段筛选
                // The age codes are passed through unchanged to the caller, which sends them to
                // the server as "age".
                changeAgeTypeButton(btn_ageAll,"0");
                break;
            case R.id.btn_age1:
                changeAgeTypeButton(btn_age1,"1_20");
                break;
            case R.id.btn_age2:
                changeAgeTypeButton(btn_age2,"20_30");
                break;
            case R.id.btn_age3:
                changeAgeTypeButton(btn_age3,"30_40");
                break;
            case R.id.btn_age4:
                changeAgeTypeButton(btn_age4,"40_50");
                break;
            case R.id.btn_age5:
                changeAgeTypeButton(btn_age5,"50_");
                break;
        }

    }

    //切换选中图片
    private void changeAttiontionTypeButton(Button btn) {
        // Toggles between tag "0" (unselected style) and "1" (selected style); any tag other than
        // "0" is treated as selected and switched off.
        if (btn.getTag().equals("0")) {
            //未选中，切换为选中样式
            btn.setTag("1");
            btn.setTextColor(getResources().getColor(R.color.white));
            btn.setBackgroundResource(R.drawable.filter_sel);
        } else {
            //已选中，切换为未选中样式
            btn.setTag("0");
            btn.setTextColor(getResources().getColor(R.color.common_textColor));
            btn.setBackgroundResource(R.drawable.filter_nor);
        }
    }

    //性别：切换选中图片
    private void changeSexTypeButton(Button btn,String sex) {
        // Setting the tag to "1" and then toggling forces each sex button to the unselected style
        // with tag "0". For example, tapping male resets all three, then marks male selected and
        // stores sex "1".
        btn_sexAll.setTag("1");
        changeAttiontionTypeButton(btn_sexAll);
        
        btn_male.setTag("1");
        changeAttiontionTypeButton(btn_male);

        btn_femal.setTag("1");
        changeAttiontionTypeButton(btn_femal);

        btn.setTag("1");
        btn.setTextColor(getResources().getColor(R.color.white));
        btn.setBackgroundResource(R.drawable.filter_sel);
        // this. is needed because the parameter shadows the field that onClick later puts in the
        // result.
        this.sex = sex;
    }

    //年龄：切换选中图片
    private void changeAgeTypeButton(Button btn,String age) {
        // The same reset-then-select pattern as for sex, applied to all six age buttons, so
        // exactly one age band looks selected.
        btn_ageAll.setTag("1");
        changeAttiontionTypeButton(btn_ageAll);

        btn_age1.setTag("1");
        changeAttiontionTypeButton(btn_age1);

        btn_age2.setTag("1");
        changeAttiontionTypeButton(btn_age2);

        btn_age3.setTag("1");
        changeAttiontionTypeButton(btn_age3);

        btn_age4.setTag("1");
        changeAttiontionTypeButton(btn_age4);

        btn_age5.setTag("1");
        changeAttiontionTypeButton(btn_age5);

        btn.setTag("1");
        btn.setTextColor(getResources().getColor(R.color.white));
        btn.setBackgroundResource(R.drawable.filter_sel);
        this.age = age;
    }
}

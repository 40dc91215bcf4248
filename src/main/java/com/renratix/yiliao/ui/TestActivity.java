/*
 * Provides a manual test screen whose buttons send fixed GET, POST, PUT and DELETE requests
 * through RequestHelper and the shared Volley queue. Each reply or error is logged and shown in a
 * toast. onCreate connects every button to onClick, which chooses the request by view id, and each
 * listener hides the progress bar again. Another button sends a GET to the URL typed into the edit
 * field and shows a title text from GetHtmlTitleIcon. When the screen opens, it also displays the
 * MD5 of a fixed string.
 */
package com.renratix.yiliao.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.utils.GetHtmlTitleIcon;
import com.renratix.yiliao.utils.Md5;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.RequestHelper;
import com.renratix.yiliao.volley.VolleyQueueController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements View.OnClickListener so all buttons share the single onClick dispatcher below.
 */
public class TestActivity extends Activity implements View.OnClickListener {
    private String TAG = "TestActivity";
    RequestHelper requestHelper;
    Button get;
    Button getNoValue;
    ProgressBar pb;
    Button post;
    Button put;
    Button delete;
    Button btn_getTitle;
    private EditText edt_html;
    private ImageView img_webIcon;
    private TextView tv_title;
    private TextView tv_html;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        requestHelper = new RequestHelper();
        pb = (ProgressBar) findViewById(R.id.pb);
        get = (Button) findViewById(R.id.get);
        getNoValue = (Button) findViewById(R.id.getNoValue);
        post = (Button) findViewById(R.id.post);
        put = (Button) findViewById(R.id.put);
        delete = (Button) findViewById(R.id.delete);
        btn_getTitle= (Button) findViewById(R.id.btn_getTitle);
        img_webIcon= (ImageView) findViewById(R.id.img_webIcon);
        tv_title= (TextView) findViewById(R.id.tv_title);
        edt_html= (EditText) findViewById(R.id.edt_html);
        tv_html= (TextView) findViewById(R.id.tv_html);

        get.setOnClickListener(this);
        getNoValue.setOnClickListener(this);
        post.setOnClickListener(this);
        put.setOnClickListener(this);
        delete.setOnClickListener(this);
        btn_getTitle.setOnClickListener(this);

        // Shows the Md5.md5 hash of a fixed string when the screen opens.
        TextView md5 = (TextView) findViewById(R.id.md5);
        md5.setText(Md5.md5("依聊依聊依聊依聊依聊依聊依聊依聊依聊依聊依聊依聊依聊依聊"));
    }

    /**
     * GET to the user endpoint with null params. The progress bar stays visible until a reply or
     * an error hides it.
     */
    private void sendGetRequestNoValue() {
        pb.setVisibility(View.VISIBLE);
        VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.USER_URL, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                pb.setVisibility(View.GONE);
                YLog.e(TAG + "   getNoValue:", s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                pb.setVisibility(View.GONE);
                Toast.makeText(TestActivity.this, volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }));
    }

    private void sendGetRequest() {
        List<NameValuePair> params = new ArrayList<>();
        // The uid value carries the two comma-separated ids 1 and 2 as a single parameter.
        params.add(new BasicNameValuePair("uid", "1,2"));
        params.add(new BasicNameValuePair("fid", "2"));
        VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.USER_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                pb.setVisibility(View.GONE);
                YLog.e(TAG, "   get:" + s);
                Toast.makeText(TestActivity.this, s, Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                YLog.e(TAG, "volleyError.error=" + volleyError.toString());
                pb.setVisibility(View.GONE);
                Toast.makeText(TestActivity.this, volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /**
     * POST takes a Map of fields rather than a NameValuePair list, which matches PostRequest's
     * parameter type.
     */
    private void sendPOSTRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "1");
        params.put("fid", "li");
        VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.PostRequest(InterfaceUrl.FRIEND_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                pb.setVisibility(View.GONE);
                YLog.e(TAG, "   post:" + s);
                Toast.makeText(TestActivity.this, s, Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                pb.setVisibility(View.GONE);
                Toast.makeText(TestActivity.this, volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /**
     * PUT also takes a Map and sends an id and a name to the user endpoint.
     */
    private void sendPUTRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("id", "1");
        params.put("name", "li");
        VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.PutRequest(InterfaceUrl.USER_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                pb.setVisibility(View.GONE);
                YLog.e(TAG + "   post:", s);
                Toast.makeText(TestActivity.this, s, Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                pb.setVisibility(View.GONE);
                Toast.makeText(TestActivity.this, volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }));
    }

    private void sendDELETERequest() {
        List<NameValuePair> param = new ArrayList<>();
        // DELETE takes NameValuePair parameters: a comma-separated fields list and an id.
        param.add(new BasicNameValuePair("fields", "id,title,url"));
        param.add(new BasicNameValuePair("id", "1"));
        VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.DeleteRequest(InterfaceUrl.USER_URL,
                param, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                pb.setVisibility(View.GONE);
                YLog.e(TAG + "   del:", s);
                Toast.makeText(TestActivity.this, s, Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                pb.setVisibility(View.GONE);
                Toast.makeText(TestActivity.this, volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }));
    }

    @Override
    public void onClick(View view) {
        // Chooses the action by the clicked view's id; an id without a case does nothing.
        switch (view.getId()) {
            case R.id.get:
                sendGetRequest();
                break;
            case R.id.getNoValue:
                sendGetRequestNoValue();
                break;
            case R.id.post:
                sendPOSTRequest();
                break;
            case R.id.put:
                sendPUTRequest();
                break;
            case R.id.delete:
                sendDELETERequest();
                break;
            case R.id.btn_getTitle:
                // Uses the typed text as the request address, and tv_html echoes it.
                String url=edt_html.getText().toString();
                tv_html.setText(url);
                VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.GetRequest(url, null, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if(!TextUtils.isEmpty(s)){

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }));
                // The title text comes from getHostIcon on the URL. It is set immediately and does
                // not depend on the GET reply.
                tv_title.setText(new GetHtmlTitleIcon().getHostIcon(url));

                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_test, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }
}

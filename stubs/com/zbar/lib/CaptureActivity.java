// Stand-in for the ZBar QR scanner screen (com.zbar.lib.CaptureActivity), written for this project. The camera is
// a device: the decoded text is typed into a field in its place, then the scan is handled as the app does it.
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.RequestHelper;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.zbar.lib.result.ScanResultActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class CaptureActivity extends Activity {
    private EditText captureText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        captureText = (EditText) findViewById(R.id.capture_text);
        findViewById(R.id.capture_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = captureText.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(CaptureActivity.this, "未扫描到内容", Toast.LENGTH_SHORT).show();
                } else {
                    handleDecode(text);
                }
            }
        });
    }

    /** A decoded text: a service card (a URL with card_number) is checked first, then a URL, else plain text. */
    public void handleDecode(final String result) {
        String cardNumber = null;
        if (URLUtil.isNetworkUrl(result)) {
            cardNumber = Uri.parse(result).getQueryParameter("card_number");
        }
        if (!TextUtils.isEmpty(cardNumber)) {
            checkCard(result, cardNumber);
            return;
        }
        Intent intent = new Intent(this, ScanResultActivity.class);
        intent.putExtra("result", result);
        intent.putExtra("isUrl", URLUtil.isNetworkUrl(result));
        startActivity(intent);
        finish();
    }

    /** CARDSTATE_URL: 10000 means the card can be activated (invalid 1); otherwise its msg is the result. */
    private void checkCard(final String result, final String cardNumber) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
        params.add(new BasicNameValuePair("card_number", cardNumber));
        VolleyQueueController.getInstance(this).getRuquestQueue().add(new RequestHelper().GetRequest(InterfaceUrl.CARDSTATE_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                JSONObject json = JSONObject.parseObject(s);
                int code = json.getIntValue("code");
                Intent intent = new Intent(CaptureActivity.this, ScanResultActivity.class);
                intent.putExtra("service_card", true);
                intent.putExtra("card_number", cardNumber);
                intent.putExtra("invalid", code == 10000 ? 1 : code);
                intent.putExtra("result", code == 10000 ? result : json.getString("msg"));
                startActivity(intent);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(CaptureActivity.this, R.string.no_net, Toast.LENGTH_SHORT).show();
            }
        }));
    }
}

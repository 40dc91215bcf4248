/*
 * Lets the user pick a cover picture from the gallery and saves it with two chained requests.
 * upBack sends the file as a multipart upload, and on success saveBack posts the returned address
 * as background_img. The cached UserInfo is updated and the screen closed only after the second
 * request succeeds. The progress dialog opened in upBack stays up across both requests and is
 * dismissed by whichever step ends the chain.
 */
package com.renratix.yiliao.ui.dynamic;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.domain.UploadType;
import com.renratix.yiliao.domain.UserInfo;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.renratix.yiliao.ui.BaseActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 更换动态封面：从相册选一张图片，上传（UploadType.BackgroundHMap）后保存为封面，
 * 并写入本地缓存的 UserInfo.background_img，动态页头部 onResume 时读取
 */
public class DynaSetBackActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code that onActivityResult matches to recognise the gallery result.
	 */
	private static final int CHOOSE_PICTURE = 1;
	private ImageView imgvBack;
	/**
	 * The picked cover file. It stays null until a gallery pick resolves to an existing file, and
	 * save refuses to upload while it is null.
	 */
	private File backFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dyna_set_back);
		imgvBack = (ImageView) findViewById(R.id.setback_img);
		findViewById(R.id.setback_choose).setOnClickListener(this);
		findViewById(R.id.setback_save).setOnClickListener(this);
		// Shows the current cover from the cached user info, falling back to the bundled default
		// when none is set.
		String bg = PreferenceManager.getInstance().getSharedKeyUinfo().getBackground_img();
		if (bg != null && bg.length() > 0) {
			Picasso.with(this).load(bg).placeholder(R.drawable.uinfo_back).into(imgvBack);
		} else {
			imgvBack.setImageResource(R.drawable.uinfo_back);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setback_choose:
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
					CHOOSE_PICTURE);
			break;
		case R.id.setback_save:
			if (backFile == null) {
				showMyToast(this, "请选择封面图片");
			} else if (!isConnectNet()) {
				showMyToast(this, getResources().getString(R.string.no_net));
			} else {
				upBack();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, and results without a uri, leave the previous choice unchanged.
		if (requestCode == CHOOSE_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String path = getPath(data.getData());
			// Only a path that resolves to an existing regular file is kept. Otherwise backFile
			// and the preview keep the earlier pick.
			if (path != null && new File(path).isFile()) {
				backFile = new File(path);
				Picasso.with(this).load(backFile).into(imgvBack);
			}
		}
	}

	/**
	 * Turns a gallery uri into a file path. A file: uri carries the path directly, and a content
	 * uri is looked up in MediaStore's DATA column. Returns null when the resolver gives no cursor
	 * or no row.
	 */
	private String getPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor == null) {
			return null;
		}
		// The cursor is closed whether or not a row was read.
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 上传图片，得到地址后保存为封面
	 */
	private void upBack() {
		// Shown here and dismissed in saveBack's listener or in the error listener, so it spans
		// both requests.
		showProgress();
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", UploadType.getInstane().BackgroundHMap);
		params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
		VolleyQueueController.getInstance(this).getRuquestQueue().add(
				requestHelper.singleMultipartRequest(InterfaceUrl.UPLOAD_URL, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						JSONObject json = JSONObject.parseObject(result);
						// 10000 is the success code. "data" then holds the uploaded picture's
						// address, which is handed on to saveBack.
						if (json.getIntValue("code") == 10000) {
							saveBack(json.getString("data"));
						} else {
							// An upload failure ends the chain here, so the dialog must be closed
							// on this branch.
							dismissProgress();
							showMyToast(DynaSetBackActivity.this, json.getString("msg"));
						}
					}
				}, errorListener, "file", backFile, params));
	}

	private void saveBack(final String url) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
		params.put("background_img", url);
		VolleyQueueController.getInstance(this).getRuquestQueue().add(
				requestHelper.PostRequest(InterfaceUrl.BACKGROUND_URL, params, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						dismissProgress();
						JSONObject json = JSONObject.parseObject(result);
						if (json.getIntValue("code") == 10000) {
							// The cached copy changes only after the server accepts the address,
							// so the local cover and the server cover stay in step.
							UserInfo uinfo = PreferenceManager.getInstance().getSharedKeyUinfo();
							uinfo.setBackground_img(url);
							PreferenceManager.getInstance().setSharedKeyUinfo(uinfo);
							showMyToast(DynaSetBackActivity.this, "封面设置成功");
							finish();
						} else {
							showMyToast(DynaSetBackActivity.this, json.getString("msg"));
						}
					}
				}, errorListener));
	}

	/**
	 * Shared by both requests. Any network failure closes the dialog and shows the no-network
	 * message, whichever step failed.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			dismissProgress();
			showMyToast(DynaSetBackActivity.this, getResources().getString(R.string.no_net));
		}
	};
}

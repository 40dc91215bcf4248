/*
 * Shows one image full size with zoom. It loads from a local file when the "uri" extra points at
 * an existing file, otherwise from the "remotepath" url, and otherwise shows the default avatar. A
 * tap on the photo closes the screen.
 */
package com.renratix.yiliao.ui.chat;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.renratix.yiliao.R;
import com.renratix.yiliao.commbasepro.widget.photoview.PhotoView;
import com.renratix.yiliao.commbasepro.widget.photoview.PhotoViewAttacher;
import com.renratix.yiliao.ui.BaseActivity;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 查看大图：本地文件（extra uri），或远程地址（extra remotepath，secret 为其 md5）
 */
public class EaseShowBigImageActivity extends BaseActivity {

	/**
	 * 远程图片在本地保存的路径
	 */
	public static String getLocalFilePath(String remoteUrl) {
		// Keeps only the part after the last '/' as the file name, e.g. "a/b.jpg" gives "b.jpg". A
		// string with no '/' is kept whole because lastIndexOf returns -1 and substring(0) is the
		// full string. A null url gives an empty name, so the path ends at the image folder.
		String name = remoteUrl == null ? "" : remoteUrl.substring(remoteUrl.lastIndexOf('/') + 1);
		return Environment.getExternalStorageDirectory() + "/YiLiao/image/" + name;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_image);
		PhotoView image = (PhotoView) findViewById(R.id.show_big_image);
		Uri uri = getIntent().getParcelableExtra("uri");
		String remotepath = getIntent().getStringExtra("remotepath");
		if (uri != null && uri.getPath() != null && new File(uri.getPath()).exists()) {
			Picasso.with(this).load(uri).placeholder(R.drawable.avator_default).into(image);
		} else if (remotepath != null && remotepath.length() > 0) {
			Picasso.with(this).load(remotepath).placeholder(R.drawable.avator_default).into(image);
		} else {
			image.setImageResource(R.drawable.avator_default);
		}
		new PhotoViewAttacher(image).setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				finish();
			}
		});
	}
}

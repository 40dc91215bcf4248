/*
 * Previews, one at a time, pictures waiting to be posted, which are held in a static list owned by
 * another screen. dataList picks that list, and subclasses override it to preview another screen's
 * list. Tapping the picture moves to the next one, and delete removes the shown picture from the
 * shared list itself, so the owning screen sees the change.
 */
package com.renratix.yiliao.ui.discover;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renratix.yiliao.R;
import com.renratix.yiliao.commbasepro.model.ImageItem;
import com.renratix.yiliao.commbasepro.utils.mutilPhotoPicker.ImageDisplayer;
import com.renratix.yiliao.ui.BaseActivity;

import java.util.List;

/**
 * 评论待发图片的大图预览：点击切换下一张，可删除当前图片（删除的是文章详情页待发的图片列表）
 */
public class AmoyNewImageZoomActivity extends BaseActivity implements View.OnClickListener {

	private ImageView imgvZoom;
	private TextView texvIndex;
	private int currentPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_amoy_image_zoom);
		imgvZoom = (ImageView) findViewById(R.id.amoy_zoom_img);
		texvIndex = (TextView) findViewById(R.id.amoy_zoom_index);
		imgvZoom.setOnClickListener(this);
		findViewById(R.id.amoy_zoom_del).setOnClickListener(this);
		currentPosition = getIntent().getIntExtra("current_img_position", 0);
		showCurrent();
	}

	/**
	 * 待发图片所在的列表（调用页面的 mDataList）
	 */
	protected List<ImageItem> dataList() {
		return AmoyNewSiglActivity.mDataList;
	}

	private void showCurrent() {
		List<ImageItem> list = dataList();
		// An empty list closes the screen, which also happens right after the last remaining
		// picture is deleted.
		if (list == null || list.size() == 0) {
			finish();
			return;
		}
		// An out-of-range position wraps to 0, so after the last picture a tap returns to the
		// first (3/3 goes to 1/3). Deleting the final entry also falls back to the first picture.
		if (currentPosition >= list.size() || currentPosition < 0) {
			currentPosition = 0;
		}
		ImageItem item = list.get(currentPosition);
		ImageDisplayer.getInstance(this).displayBmp(imgvZoom, item.thumbnailPath, item.sourcePath);
		texvIndex.setText((currentPosition + 1) + "/" + list.size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.amoy_zoom_img:
				currentPosition++;
				showCurrent();
				break;
			case R.id.amoy_zoom_del:
				dataList().remove(currentPosition);
				showCurrent();
				break;
			default:
				break;
		}
	}
}

/*
 * Lets the user tick images in a grid, showing either an image list passed in the launching intent
 * or, when none and no album name are given, the full image list from mHelper, and caps the ticked
 * count at a limit from the intent. Each tap updates both the item's isSelected flag and a map of
 * ticked items keyed by image id. The finish button broadcasts the ticked items and closes, and
 * the preview button opens a preview screen. While the activity lives, a registered receiver takes
 * CHOOSED_PHOTO broadcasts and unticks items they mark as deselected.
 */
package com.renratix.yiliao.ui.dynamic.publish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renratix.yiliao.R;
import com.renratix.yiliao.commbasepro.Constant;
import com.renratix.yiliao.commbasepro.adapter.ImageGridAdapter;
import com.renratix.yiliao.commbasepro.model.ImageItem;
import com.renratix.yiliao.commbasepro.utils.mutilPhotoPicker.ImageFetcher;
import com.renratix.yiliao.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ImageChooseActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Backing list for the grid, replaced in initData; its isSelected flags are what the adapter
	 * is refreshed with.
	 */
	private List<ImageItem> mDataList = new ArrayList<ImageItem>();
	// 标题
	private LinearLayout ll_back;
	private TextView tv_title;
	private Button mFinishBtn;
	private Button btn_cancel;
	private Button btn_show;
	private ImageGridAdapter mAdapter;
	/**
	 * Ticked images keyed by imageId, so its size is the count checked against availableSize, and
	 * its values are what finish and preview send.
	 */
	private HashMap<String, ImageItem> selectedImgs = new HashMap<String, ImageItem>();

	private ImageFetcher mHelper;
	private String mBucketName;

	private GridView mGridView;
	private int availableSize;// 可添加的图片数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_choosed_img_preview);
		initView();
		initData();
		initListener();
		initBroadcast();
	}

	private void initView() {
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mFinishBtn = (Button) findViewById(R.id.finish_btn);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_show = (Button) findViewById(R.id.btn_show);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(mBucketName);
	}

	private void initData() {
		mDataList = (List<ImageItem>) getIntent().getSerializableExtra("image_list");
		if (mDataList == null) {
			mDataList = new ArrayList<ImageItem>();
		}
		mBucketName = this.getIntent().getStringExtra("buck_name");
		mHelper = ImageFetcher.getInstance(getApplicationContext());
		// 没有传入图片列表和相册名时，直接加载最近照片
		if (mDataList.size() == 0 && TextUtils.isEmpty(mBucketName)) {
			getCameraList();// 获取照片图片的列表
		}
		// Set again here because mBucketName is only read from the intent, or set by
		// getCameraList, after initView has run.
		tv_title.setText(mBucketName);
		mAdapter = new ImageGridAdapter(this, mDataList);
		this.mGridView.setAdapter(mAdapter);
		mAdapter.refresh(mDataList);
		// Read after the adapter is built; 9 is used when the extra is absent.
		availableSize = getIntent().getIntExtra("can_add_image_size", 9);
	}

	private void initListener() {
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_show.setOnClickListener(this);
		mFinishBtn.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				ImageItem ii = mDataList.get(position);
				// A ticked image is unticked; an unticked one is ticked only while fewer than
				// availableSize are ticked, e.g. with a limit of 9 and 9 ticked, a tenth tap shows
				// the toast and returns before the labels or grid refresh.
				if (ii.isSelected) {
					ii.isSelected = false;
					selectedImgs.remove(ii.imageId);
				} else {
					if (selectedImgs.size() >= availableSize) {
						Toast.makeText(ImageChooseActivity.this, "最多可选" + availableSize + "张图片", Toast.LENGTH_SHORT).show();
						return;
					} else {
						ii.isSelected = true;
						selectedImgs.put(ii.imageId, ii);
					}
				}
				countSelectedImgs();
				mAdapter.refresh(mDataList);
			}
		});

	}

	// 更新已选数量
	private void countSelectedImgs() {
		// With 3 ticked and a limit of 9 the buttons read 完成(3/9) and 预览(3/9); preview stays
		// disabled while nothing is ticked.
		if (selectedImgs.size() > 0) {
			mFinishBtn.setText("完成(" + selectedImgs.size() + "/" + availableSize + ")");
			btn_show.setText("预览(" + selectedImgs.size() + "/" + availableSize + ")");
			btn_show.setEnabled(true);
		} else {
			mFinishBtn.setText("完成");
			btn_show.setText("预览");
			btn_show.setEnabled(false);
		}
	}

	// 获取内部存储卡上的全部图片
	private void getCameraList() {
		mBucketName = "最近照片";
		// Asks the media scanner to scan the camera folder before the list is read.
		Intent broadcastIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		String filePath = Environment.getExternalStorageDirectory() + "/DCIM/Camera";
		Uri uri = Uri.fromFile(new File(filePath));
		broadcastIntent.setData(uri);
		sendBroadcast(broadcastIntent);
		mDataList = mHelper.getAllImageList();
		// Clears every flag so the loaded list starts with nothing ticked.
		Iterator<ImageItem> it = mDataList.iterator();
		while (it.hasNext()) {
			it.next().isSelected = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:// 返回相册选择
			// Returns to the album chooser, passing the limit on, and closes this screen.
			Intent it = new Intent(this, ImageBucketChooseActivity.class);
			it.putExtra("can_add_image_size", availableSize);
			startActivity(it);
			finish();
			break;
		case R.id.finish_btn:// 完成选择，然后发送广播返回参数
			Intent bc = new Intent(Constant.CHOOSE_PHOTO);
			// Copied into an ArrayList so it can go in as a Serializable extra; order follows
			// HashMap iteration, not tap order.
			ArrayList<ImageItem> list = new ArrayList<ImageItem>(selectedImgs.values());
			bc.putExtra("image_list", list);
			sendBroadcast(bc);
			finish();
			break;
		case R.id.btn_show:// 去预览
			// Opens the preview on the ticked images with the limit; this screen stays open
			// underneath.
			Intent intent = new Intent(this, ChoosedImgPreviewActivity.class);
			ArrayList<ImageItem> lis = new ArrayList<ImageItem>(selectedImgs.values());
			intent.putExtra("image_list", lis);
			intent.putExtra("current_img_position", 0);// 设置当前页数
			intent.putExtra("can_add_image_size", availableSize);// 可添加的图片数量
			startActivity(intent);
			break;
		}
	}

	private MyBroadcastReceiver myReceiver;

	public void setMyReceiver(MyBroadcastReceiver myReceiver) {
		this.myReceiver = myReceiver;
	}

	private void initBroadcast() {
		myReceiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.CHOOSED_PHOTO);
		registerReceiver(myReceiver, filter);
		setMyReceiver(myReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only when initBroadcast assigned a receiver.
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
	}

	/**
	 * 判断查看大图是否真的删除
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constant.CHOOSED_PHOTO)) {
				List<ImageItem> lis = (List<ImageItem>) intent.getSerializableExtra("image_list");
				if (null != lis) {
					// A returned item that is no longer selected leaves the map, and its flag is
					// copied onto every grid item with the same imageId, so grid and map agree
					// before the labels and grid refresh.
					for (ImageItem imageItem : lis) {
						if (!imageItem.isSelected) {
							selectedImgs.remove(imageItem.imageId);
						}
						for (int i = 0; i < mDataList.size(); i++) {
							if (mDataList.get(i).imageId.equals(imageItem.imageId)) {
						
								mDataList.get(i).isSelected = imageItem.isSelected;
							}
						}
					}
					countSelectedImgs();
					mAdapter.refresh(mDataList);
				}
			}
		}
	}

}

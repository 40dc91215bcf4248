/*
 * Groups every picture that ImageFetcher finds on the device by its parent folder name and lists
 * the folders as "name(count)". Picking a folder starts ImageChooseActivity with that folder's
 * pictures, its name and the number of pictures that may still be added, then closes this list.
 */
package com.renratix.yiliao.ui.dynamic.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renratix.yiliao.R;
import com.renratix.yiliao.commbasepro.model.ImageBucket;
import com.renratix.yiliao.commbasepro.model.ImageItem;
import com.renratix.yiliao.commbasepro.utils.mutilPhotoPicker.ImageFetcher;
import com.renratix.yiliao.commbasepro.utils.mutilPhotoPicker.IntentConstants;
import com.renratix.yiliao.ui.BaseActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册列表：按图片所在文件夹分组，选中一个相册后进入 ImageChooseActivity 选图
 */
public class ImageBucketChooseActivity extends BaseActivity {
	private List<ImageBucket> mDataList = new ArrayList<ImageBucket>();
	/**
	 * How many more pictures may be picked. It is read from the intent with 9 as the default and
	 * passed unchanged to the picker.
	 */
	private int availableSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_bucket_choose);
		availableSize = getIntent().getIntExtra(IntentConstants.EXTRA_CAN_ADD_IMAGE_SIZE, 9);
		mDataList = getBucketList();
		List<String> names = new ArrayList<String>();
		for (ImageBucket bucket : mDataList) {
			names.add(bucket.bucketName + "(" + bucket.count + ")");
		}
		ListView listView = (ListView) findViewById(R.id.bucket_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageBucket bucket = mDataList.get(position);
				Intent intent = new Intent(ImageBucketChooseActivity.this, ImageChooseActivity.class);
				intent.putExtra(IntentConstants.EXTRA_IMAGE_LIST, (Serializable) bucket.imageList);
				intent.putExtra(IntentConstants.EXTRA_BUCKET_NAME, bucket.bucketName);
				intent.putExtra(IntentConstants.EXTRA_CAN_ADD_IMAGE_SIZE, availableSize);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * 手机上的图片按文件夹分组
	 */
	private List<ImageBucket> getBucketList() {
		// LinkedHashMap keeps the folders in the order in which their first picture appears in the
		// fetched list.
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		for (ImageItem item : ImageFetcher.getInstance(getApplicationContext()).getAllImageList()) {
			// Selection flags are cleared so no picture arrives at the picker already marked.
			item.isSelected = false;
			// Grouping uses only the folder's own name, so two different folders with the same
			// name, such as two "Camera" folders, fall into one bucket.
			String name = new File(item.sourcePath).getParentFile().getName();
			ImageBucket bucket = buckets.get(name);
			if (bucket == null) {
				bucket = new ImageBucket();
				bucket.bucketName = name;
				bucket.imageList = new ArrayList<ImageItem>();
				buckets.put(name, bucket);
			}
			bucket.imageList.add(item);
			// count tracks imageList's size and is the number shown in the list row.
			bucket.count++;
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}
}

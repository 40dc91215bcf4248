/*
 * Pages through a copy of the pictures passed in the intent, starting at the given position, with
 * an "n/total" counter. Deleting removes the current picture from the copy and also removes the
 * first picture with the same sourcePath from selected(), which subclasses override to point at
 * another screen's list. The pager is then rebuilt. Deleting the last picture closes the screen.
 */
package com.renratix.yiliao.ui.dynamic.publish;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renratix.yiliao.R;
import com.renratix.yiliao.commbasepro.model.ImageItem;
import com.renratix.yiliao.commbasepro.utils.mutilPhotoPicker.ImageDisplayer;
import com.renratix.yiliao.commbasepro.utils.mutilPhotoPicker.IntentConstants;
import com.renratix.yiliao.commbasepro.widget.photoview.PhotoView;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.widget.viewpager.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布页已选图片的大图：左右翻看，可删除当前图片（从 PublishActivity.mDataList 中移除，发布页 onResume 时刷新）
 */
public class ImageZoomActivity extends BaseActivity implements View.OnClickListener {
	private ViewPagerFixed pager;
	private TextView tvCount;
	/**
	 * Own copy of the intent's list, which the pager pages over. Deletions are applied to both
	 * this list and selected().
	 */
	private List<ImageItem> mDataList = new ArrayList<ImageItem>();
	private int currentPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_zoom);
		List<ImageItem> list = (List<ImageItem>) getIntent().getSerializableExtra(IntentConstants.EXTRA_IMAGE_LIST);
		if (list != null) {
			mDataList.addAll(list);
		}
		currentPosition = getIntent().getIntExtra(IntentConstants.EXTRA_CURRENT_IMG_POSITION, 0);
		tvCount = (TextView) findViewById(R.id.zoom_count);
		pager = (ViewPagerFixed) findViewById(R.id.zoom_viewpager);
		findViewById(R.id.zoom_delete).setOnClickListener(this);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				showCount();
			}
		});
		pager.setAdapter(new ZoomAdapter());
		pager.setCurrentItem(currentPosition);
		showCount();
	}

	/** The screen's own picture list, from which a deleted picture is removed too. */
	protected List<ImageItem> selected() {
		return PublishActivity.mDataList;
	}

	private void showCount() {
		// An empty list shows no counter. Otherwise position 0 of 3 shows "1/3".
		tvCount.setText(mDataList.isEmpty() ? "" : (currentPosition + 1) + "/" + mDataList.size());
	}

	@Override
	public void onClick(View v) {
		// The bound check skips a delete when the position is past the end, for example when the
		// intent list was empty.
		if (v.getId() == R.id.zoom_delete && currentPosition < mDataList.size()) {
			ImageItem item = mDataList.remove(currentPosition);
			List<ImageItem> selected = selected();
			for (int i = 0; i < selected.size(); i++) {
				// Matches by sourcePath rather than by object identity. Only the first match is
				// removed, and a null path matches nothing.
				if (item.sourcePath != null && item.sourcePath.equals(selected.get(i).sourcePath)) {
					selected.remove(i);
					break;
				}
			}
			if (mDataList.isEmpty()) {
				finish();
				return;
			}
			// Stays on the same index, clamped to the new last item. Deleting index 2 of 3 shows
			// index 1, i.e. "2/2".
			currentPosition = Math.min(currentPosition, mDataList.size() - 1);
			// A fresh adapter is set because a stock PagerAdapter keeps its existing pages when
			// its data shrinks.
			pager.setAdapter(new ZoomAdapter());
			pager.setCurrentItem(currentPosition);
			showCount();
		}
	}

	class ZoomAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView iv = new PhotoView(ImageZoomActivity.this);
			ImageItem item = mDataList.get(position);
			ImageDisplayer.getInstance(ImageZoomActivity.this).displayBmp(iv, item.thumbnailPath, item.sourcePath, false);
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}

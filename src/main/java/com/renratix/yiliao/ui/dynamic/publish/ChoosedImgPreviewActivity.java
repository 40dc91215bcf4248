/*
 * Pages through a list of chosen images full screen and lets the user toggle each image's
 * selection before confirming. The list arrives as a Serializable intent extra and is shared by
 * reference with the pager adapter, so a change to an item's isSelected is seen by both.
 * selectedImgs is rebuilt from that list after every toggle, and the finish button broadcasts it.
 * The back button and the back key instead broadcast the whole list under a different action.
 * Finishing also closes any running ImageChooseActivity held in YiLiaoApplication.acm.
 */
package com.renratix.yiliao.ui.dynamic.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoApplication;
import com.renratix.yiliao.commbasepro.Constant;
import com.renratix.yiliao.commbasepro.model.ImageItem;
import com.renratix.yiliao.commbasepro.utils.mutilPhotoPicker.ImageDisplayer;
import com.renratix.yiliao.commbasepro.widget.photoview.PhotoView;
import com.renratix.yiliao.commbasepro.widget.photoview.PhotoViewAttacher;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.widget.viewpager.ViewPagerFixed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 已选择的图片预览
 */

public class ChoosedImgPreviewActivity extends BaseActivity implements
		View.OnClickListener {
	private MyPageAdapter adapter;
	/**
	 * Index of the page on screen; it is set from the intent, then by onPageSelected, and read by
	 * the selection toggle.
	 */
	private int currentPosition;
	private Button finish_btn;
	private TextView tv_totle;
	private LinearLayout ll_back, ll_choose;
	private RelativeLayout rl_choose, photo_relativeLayout;
	/**
	 * The upper figure shown on the finish button; it defaults to 9 when the caller gives no
	 * can_add_image_size.
	 */
	private int availableSize;
	/**
	 * Starts as a copy of every passed image, whatever its flag; after a toggle it holds only the
	 * items whose isSelected is true.
	 */
	List<ImageItem> selectedImgs = new ArrayList<>();
	private ImageView selected_tag;
	private Context mContext;
	private ViewPagerFixed pager;
	/**
	 * Replaced in initData by the list from the intent; the adapter receives this same list
	 * object.
	 */
	private List<ImageItem> mDataList = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_choose_image_preview);

		initView();
		initData();
		initListener();
	}

	private void initView() {
		mContext = this;
		photo_relativeLayout = (RelativeLayout) findViewById(R.id.photo_relativeLayout);
		photo_relativeLayout.setBackgroundColor(getResources().getColor(
				R.color.top_bar_normal_bg));
		rl_choose = (RelativeLayout) findViewById(R.id.rl_choose);
		ll_choose = (LinearLayout) findViewById(R.id.ll_choose);
		tv_totle = (TextView) findViewById(R.id.tv_totle);
		selected_tag = (ImageView) findViewById(R.id.img_selected_tag);
		finish_btn = (Button) findViewById(R.id.finish_btn);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		pager = (ViewPagerFixed) findViewById(R.id.viewpager);
		// The tag starts as checked, matching selectedImgs, which holds every image at start.
		selected_tag.setImageDrawable(mContext.getResources().getDrawable(
				R.mipmap.check_sel));

	}

	private void initData() {
		currentPosition = getIntent().getIntExtra("current_img_position", 0);
		// The extra must be present and deserialize to a List of ImageItem; its items carry the
		// isSelected flags this screen edits.
		mDataList = (List<ImageItem>) getIntent().getSerializableExtra(
				"image_list");
		availableSize = getIntent().getIntExtra("can_add_image_size", 9);
		// For example, three images passed with can_add_image_size 5 give a button label ending in
		// (3/5).
		selectedImgs.addAll(mDataList);
		finish_btn.setText("完成(" + selectedImgs.size() + "/" + availableSize
				+ ")");

	}

	private void initListener() {
		pager.setOnPageChangeListener(pageChangeListener);

		// The adapter is set before setCurrentItem so the requested page exists when the pager
		// jumps to it.
		adapter = new MyPageAdapter(mDataList);
		pager.setAdapter(adapter);
		pager.setCurrentItem(currentPosition);
		ll_back.setOnClickListener(this);
		ll_choose.setOnClickListener(this);
		finish_btn.setOnClickListener(this);
	}

	private void removeImgs() {
		mDataList.clear();
	}

	private void removeImg(int location) {
		// location + 1 <= size lets only indexes below the list size be removed.
		if (location + 1 <= mDataList.size()) {
			mDataList.remove(location);
		}
	}

	class MyPageAdapter extends PagerAdapter {

		/**
		 * One PhotoView per image is built up front, while getCount reads dataList, so pages and
		 * views line up only while both change together.
		 */
		private ArrayList<ImageView> mViews = new ArrayList<ImageView>();
		private List<ImageItem> dataList = new ArrayList<>();

		public MyPageAdapter(List<ImageItem> dataList) {
			this.dataList = dataList;
			int size = dataList.size();
			for (int i = 0; i != size; i++) {
				PhotoView iv = new PhotoView(ChoosedImgPreviewActivity.this);
				ImageDisplayer.getInstance(ChoosedImgPreviewActivity.this)
						.displayBmp(iv, dataList.get(i).thumbnailPath,
								dataList.get(i).sourcePath, false);
				iv.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				iv.setBackgroundColor(getResources().getColor(R.color.black_deep));
				PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);

				// A tap on a photo toggles the top bar and the selection bar together, showing or
				// hiding both.
				mAttacher
						.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
							@Override
							public void onPhotoTap(View view, float x, float y) {
								if (photo_relativeLayout.getVisibility() == View.GONE) {
									photo_relativeLayout
											.setVisibility(View.VISIBLE);
									rl_choose.setVisibility(View.VISIBLE);
								} else {
									photo_relativeLayout
											.setVisibility(View.GONE);
									rl_choose.setVisibility(View.GONE);
								}
							}
						});
				mViews.add(iv);
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and re-add every page on notifyDataSetChanged, so
			// refresh redraws all pages.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(View container, int position) {

			// Reuses the prebuilt view for this position; the counter text uses currentPosition,
			// not the position being instantiated.
			ImageView iv = mViews.get(position);
			((ViewPager) container).addView(iv);
			tv_totle.setText((currentPosition + 1) + "/" + getCount());
			return iv;
		}

		public void refresh(List<ImageItem> dataList) {
			this.dataList = dataList;
			notifyDataSetChanged();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// A view is removed only when its position is still inside mViews.
			if (mViews.size() >= position + 1) {
				((ViewPager) container).removeView(mViews.get(position));
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			// The page count follows dataList, not mViews.
			return dataList.size();
		}

		public void removeView(int position) {
			if (position + 1 <= mViews.size()) {
				mViews.remove(position);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			// Back returns the whole list with its flags under CHOOSED_PHOTO, not only the
			// selected items.
			Intent refreshIntent1 = new Intent(Constant.CHOOSED_PHOTO);
			refreshIntent1.putExtra("image_list", (Serializable) mDataList);
			sendBroadcast(refreshIntent1);
			finish();

			break;
		case R.id.finish_btn:
			Intent refreshIntent = new Intent(Constant.CHOOSE_PHOTO);
			// Confirming sends only the selected items, under CHOOSE_PHOTO.
			refreshIntent.putExtra("image_list", (Serializable) selectedImgs);
			sendBroadcast(refreshIntent);
			if (YiLiaoApplication.acm.size() != 0) {
				for (int i = 0; i < YiLiaoApplication.acm.size(); i++) {
					// Any tracked ImageChooseActivity that is not already finishing is closed; it
					// is matched by simple class name.
					if (!YiLiaoApplication.acm.get(i).isFinishing())
						if (YiLiaoApplication.acm.get(i).getClass()
								.getSimpleName()
								.equals(ImageChooseActivity.class
										.getSimpleName())) {
							YiLiaoApplication.acm.get(i).finish();
						}
				}
			}
			finish();
			break;
		case R.id.ll_choose:

			mDataList.get(currentPosition).isSelected = !mDataList.get(
					currentPosition).isSelected;
			if (mDataList.get(currentPosition).isSelected) {
				selected_tag.setImageDrawable(mContext.getResources()
						.getDrawable(R.mipmap.check_sel));
			} else {
				selected_tag.setImageDrawable(mContext.getResources()
						.getDrawable(R.mipmap.check_nor));
			}
			// Rebuilt from scratch: with three images and the middle one deselected, it holds the
			// first and third, and the label reads (2/9) when availableSize is 9.
			selectedImgs.clear();
			selectedImgs.addAll(mDataList);
			for (int i = 0; i < selectedImgs.size(); i++) {
				if (!selectedImgs.get(i).isSelected) {
					selectedImgs.remove(i);
					// 删除后下标回退，避免跳过下一项
					i--;
				}
			}
			if (selectedImgs.size() > 0) {
				finish_btn.setEnabled(true);
				finish_btn.setText("完成(" + selectedImgs.size() + "/"
						+ availableSize + ")");
			} else {
				// With nothing selected the button is disabled and keeps its previous count text.
				finish_btn.setEnabled(false);
			}
			// The same list is passed back, so this call only forces the pages to redraw.
			adapter.refresh(mDataList);
			break;

		default:
			break;

		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			currentPosition = arg0;
			tv_totle.setText((currentPosition + 1) + "/" + adapter.getCount());
			// The tag shows the flag of the page just brought on screen.
			if (mDataList.get(currentPosition).isSelected) {
				selected_tag.setImageDrawable(mContext.getResources()
						.getDrawable(R.mipmap.check_sel));
			} else {
				selected_tag.setImageDrawable(mContext.getResources()
						.getDrawable(R.mipmap.check_nor));
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key behaves like ll_back, broadcasting the full list before finishing; every
		// key returns false from this method.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent refreshIntent = new Intent(Constant.CHOOSED_PHOTO);
			refreshIntent.putExtra("image_list", (Serializable) mDataList);
			sendBroadcast(refreshIntent);
			finish();
			return false;
		}
		return false;
	}
}

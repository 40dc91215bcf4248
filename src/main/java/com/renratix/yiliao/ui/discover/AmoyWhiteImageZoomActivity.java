/*
 * Runs the pending-picture preview over AmoyWriteExperienceActivity's list, so deletions change
 * that screen's pictures.
 */
package com.renratix.yiliao.ui.discover;

import com.renratix.yiliao.commbasepro.model.ImageItem;

import java.util.List;

/**
 * 写经验待发图片的大图预览
 */
public class AmoyWhiteImageZoomActivity extends AmoyNewImageZoomActivity {

	@Override
	protected List<ImageItem> dataList() {
		return AmoyWriteExperienceActivity.mDataList;
	}
}

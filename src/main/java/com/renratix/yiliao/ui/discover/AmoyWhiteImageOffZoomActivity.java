/*
 * Runs the pending-picture preview over AmoyOffwardSiglActivity's list, so deletions change that
 * screen's pictures.
 */
package com.renratix.yiliao.ui.discover;

import com.renratix.yiliao.commbasepro.model.ImageItem;

import java.util.List;

/**
 * 悬赏详情回复待发图片的大图预览
 */
public class AmoyWhiteImageOffZoomActivity extends AmoyNewImageZoomActivity {

	@Override
	protected List<ImageItem> dataList() {
		return AmoyOffwardSiglActivity.mDataList;
	}
}

/*
 * Runs the pending-picture preview over AmoyWriteOfferwardActivity's list, so deletions change
 * that screen's pictures.
 */
package com.renratix.yiliao.ui.discover;

import com.renratix.yiliao.commbasepro.model.ImageItem;

import java.util.List;

/**
 * 写悬赏待发图片的大图预览
 */
public class AmoyWhiteOfferImageZoomActivity extends AmoyNewImageZoomActivity {

	@Override
	protected List<ImageItem> dataList() {
		return AmoyWriteOfferwardActivity.mDataList;
	}
}

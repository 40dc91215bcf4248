/*
 * Uses the paging picture viewer with InputLaboratoryActivity's list as selected(), so a deleted
 * picture is also removed from that screen's pictures.
 */
package com.renratix.yiliao.ui.healthFile;

import com.renratix.yiliao.commbasepro.model.ImageItem;
import com.renratix.yiliao.ui.dynamic.publish.ImageZoomActivity;

import java.util.List;

/**
 * 化验单已选图片的大图：左右翻看，可删除当前图片（从 InputLaboratoryActivity.mDataList 中移除，录入页 onResume 时刷新）
 */
public class ImageZoomLaboratoryActivity extends ImageZoomActivity {

	@Override
	protected List<ImageItem> selected() {
		return InputLaboratoryActivity.mDataList;
	}
}

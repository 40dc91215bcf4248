/*
 * Shows the images chosen for a post as 72dp square, center-cropped cells, one per ImageItem, each
 * drawn by ImageDisplayer from its thumbnail and source paths; refresh swaps in a new list.
 */
package com.renratix.yiliao.commbasepro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renratix.yiliao.commbasepro.model.ImageItem;
import com.renratix.yiliao.commbasepro.utils.ConstUtils;
import com.renratix.yiliao.commbasepro.utils.mutilPhotoPicker.ImageDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布页已选图片的网格（末尾没有“添加”格，拍照和相册在网格外）
 */
public class ImagePublishNoLastAdapter extends BaseAdapter {
    private Context mContext;
    private List<ImageItem> mDataList;

    public ImagePublishNoLastAdapter(Context context, List<ImageItem> dataList) {
        this.mContext = context;
        // A null list becomes an empty one here and in refresh, so getCount is 0.
        this.mDataList = dataList == null ? new ArrayList<ImageItem>() : dataList;
    }

    public void refresh(List<ImageItem> dataList) {
        this.mDataList = dataList == null ? new ArrayList<ImageItem>() : dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count is exactly the item count, with no extra trailing cell.
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are the ImageViews built below, so the cast holds and only the image is
        // rebound.
        ImageView imgv = (ImageView) convertView;
        if (imgv == null) {
            imgv = new ImageView(mContext);
            int side = ConstUtils.dp2px(mContext, 72);
            imgv.setLayoutParams(new AbsListView.LayoutParams(side, side));
            imgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        ImageItem item = mDataList.get(position);
        ImageDisplayer.getInstance(mContext).displayBmp(imgv, item.thumbnailPath, item.sourcePath);
        return imgv;
    }
}

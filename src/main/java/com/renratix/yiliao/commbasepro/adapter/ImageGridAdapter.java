/*
 * Builds picker cells in code: a full-width, 100dp-tall FrameLayout with the image filling it and
 * a 20dp tick icon at its top right, showing check_sel or check_nor from each item's isSelected. A
 * ViewHolder kept in the cell's tag lets recycled cells skip building and lookups, and refresh
 * swaps in a new list.
 */
package com.renratix.yiliao.commbasepro.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renratix.yiliao.R;
import com.renratix.yiliao.commbasepro.model.ImageItem;
import com.renratix.yiliao.commbasepro.utils.ConstUtils;
import com.renratix.yiliao.commbasepro.utils.mutilPhotoPicker.ImageDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片的网格：缩略图，右上角标出是否已选
 */
public class ImageGridAdapter extends BaseAdapter {
    private Context mContext;
    private List<ImageItem> mDataList;

    public ImageGridAdapter(Context context, List<ImageItem> dataList) {
        this.mContext = context;
        // A null list becomes an empty one here and in refresh, so getCount never meets null.
        this.mDataList = dataList == null ? new ArrayList<ImageItem>() : dataList;
    }

    public void refresh(List<ImageItem> dataList) {
        this.mDataList = dataList == null ? new ArrayList<ImageItem>() : dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
        ViewHolder holder;
        if (convertView == null) {
            FrameLayout cell = new FrameLayout(mContext);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ConstUtils.dp2px(mContext, 100)));
            holder = new ViewHolder();
            holder.image = new ImageView(mContext);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(holder.image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            holder.selected = new ImageView(mContext);
            int side = ConstUtils.dp2px(mContext, 20);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(side, side, Gravity.RIGHT | Gravity.TOP);
            // These margins are raw pixels, unlike the sizes above, which go through dp2px.
            lp.setMargins(0, 4, 4, 0);
            cell.addView(holder.selected, lp);
            // The holder rides on the tag so the else branch can fetch both views from any cell
            // this method built.
            cell.setTag(holder);
            convertView = cell;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageItem item = mDataList.get(position);
        // ImageDisplayer receives both the thumbnail path and the source path of the item.
        ImageDisplayer.getInstance(mContext).displayBmp(holder.image, item.thumbnailPath, item.sourcePath);
        // Set on every bind so a recycled cell never shows the previous item's tick.
        holder.selected.setImageResource(item.isSelected ? R.mipmap.check_sel : R.mipmap.check_nor);
        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class ViewHolder {
        ImageView image;
        ImageView selected;
    }
}

/*
 * Feeds a grid of 80dp square, center-cropped image cells from a list of strings, choosing for
 * each one a coloured placeholder, a Picasso load from the network, or a Picasso load from a local
 * file.
 */
package com.renratix.yiliao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renratix.yiliao.R;
import com.renratix.yiliao.commbasepro.utils.ConstUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态图片九宫格：网络图片地址，或待发布动态的本地图片路径
 */
public class DynaSiglPngAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> pngs;

    public DynaSiglPngAdapter(Context context, List<String> pngs) {
        this.mContext = context;
        // A null list becomes an empty one, so getCount is 0; otherwise the caller's list is used
        // as is, not copied.
        this.pngs = pngs == null ? new ArrayList<String>() : pngs;
    }

    @Override
    public int getCount() {
        return pngs.size();
    }

    @Override
    public Object getItem(int position) {
        return pngs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are the ImageViews this method builds, so the cast holds.
        ImageView imgv = (ImageView) convertView;
        if (imgv == null) {
            imgv = new ImageView(mContext);
            int side = ConstUtils.dp2px(mContext, 80);
            imgv.setLayoutParams(new AbsListView.LayoutParams(side, side));
            imgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        String png = pngs.get(position);
        if (png == null || png.length() == 0) {
            imgv.setImageResource(R.color.dyna_loading_color);
        } else if (png.startsWith("http")) {
            Picasso.with(mContext).load(png).placeholder(R.color.dyna_loading_color).into(imgv);
        } else {
            Picasso.with(mContext).load(new File(png)).placeholder(R.color.dyna_loading_color).into(imgv);
        }
        return imgv;
    }
}

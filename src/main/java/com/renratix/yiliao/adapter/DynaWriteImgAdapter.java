/*
 * Shows the images chosen for a new post as thumbnails, each with a delete button. Each row
 * requests its image through a Volley ImageLoader on the shared request queue, appending a fixed
 * query suffix to the URL. Tapping delete removes that URL from the list and redraws. The list is
 * held by reference, so a removal also changes the caller's list.
 */
package com.renratix.yiliao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.renratix.yiliao.R;
import com.renratix.yiliao.utils.BitmapCache;
import com.renratix.yiliao.volley.VolleyQueueController;

import java.util.List;

/**
 * 发干体动态 添加图片的适配器
 */
public class DynaWriteImgAdapter extends BaseAdapter {
    /**
     * One loader for all rows, so they share its BitmapCache.
     */
    ImageLoader imageLoader;
    private Context mContext;
    /**
     * Image URLs in display order; the caller's list itself, not a copy.
     */
    private List<String> sList;

    RequestQueue mQueue;

    /**
     * Uses the app's one Volley request queue. Decoded bitmaps go to a BitmapCache.
     */
    public DynaWriteImgAdapter(Context c, List<String> linkList) {
        mContext = c;
        sList = linkList;
        mQueue = VolleyQueueController.getInstance(c).getRuquestQueue();
        // Use a local cache.
        imageLoader = new ImageLoader(mQueue, new BitmapCache());
    }

    @Override
    public int getCount() {
        return sList.size();
    }

    @Override
    public String getItem(int position) {
        return sList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AddWriteHolder holder;
        if (convertView == null) {
            holder = new AddWriteHolder();
            convertView = View.inflate(mContext,R.layout.item_dyna_write_img,null);
            holder.imgv = ((ImageView) convertView.findViewById(R.id.item_dyna_write_imgpng));
            holder.texvDel = ((TextView) convertView.findViewById(R.id.item_dyna_write_imgdel));
            convertView.setTag(holder);
        } else {
            holder = (AddWriteHolder) convertView.getTag();
        }

        final String tmpUrl = sList.get(position);
        // header_def is shown while loading and on error.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.imgv,R.drawable.header_def,R.drawable.header_def);
        // A recycled row may still be waiting for its previous image; cancelling keeps that late
        // response out of the new row's ImageView.
        if (holder.imgContainer != null) {
            holder.imgContainer.cancelRequest();
        }
        // The container is kept in the holder so that the next binding of this row can cancel it.
        holder.imgContainer = imageLoader.get(sList.get(position) + "?imageView2/1/h/230/w/230",listener);

        holder.texvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //这里去掉不能采用index 应该采用真实URL
                sList.remove(tmpUrl);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }


    public class AddWriteHolder{
        ImageView imgv;
        TextView texvDel;
        ImageLoader.ImageContainer imgContainer;
    }


    public void refresh(List<String> strings) {
        // Replaces the reference and redraws; later deletes act on the new list.
        sList = strings;
        notifyDataSetChanged();
    }
}

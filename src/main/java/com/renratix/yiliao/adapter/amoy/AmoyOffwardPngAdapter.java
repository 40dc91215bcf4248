/*
 * Shows rewarders' avatars from item_amoy_offward_png, capped at MAX_SHOW cells; each cell loads
 * the user's photo through Picasso or shows the default avatar.
 */
package com.renratix.yiliao.adapter.amoy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renratix.yiliao.R;
import com.renratix.yiliao.domain.AmoyOfferRewardObj;
import com.renratix.yiliao.utils.Validator;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 文章详情里的打赏人头像（最多显示一行5个，更多的在打赏人列表里）
 */
public class AmoyOffwardPngAdapter extends BaseAdapter {
	private static final int MAX_SHOW = 5;
	private Context mContext;
	private List<AmoyOfferRewardObj> list;

	public AmoyOffwardPngAdapter(Context ctx, List<AmoyOfferRewardObj> list) {
		mContext = ctx;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Caps the cell count: 8 rewarders give 5 cells, 3 give 3, a null list gives 0; every
		// position stays inside the list.
		return list == null ? 0 : Math.min(list.size(), MAX_SHOW);
	}

	@Override
	public AmoyOfferRewardObj getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_amoy_offward_png, null);
		}
		ImageView head = (ImageView) convertView.findViewById(R.id.item_amoy_offward_png_head);
		AmoyOfferRewardObj obj = getItem(position);
		// A missing reward, user or photo shows the default avatar, which also replaces any image
		// left in a recycled cell.
		if (obj != null && obj.getUser() != null && !Validator.isEmpty(obj.getUser().getPhoto())) {
			Picasso.with(mContext).load(obj.getUser().getPhoto()).error(R.drawable.avator_default).into(head);
		} else {
			head.setImageResource(R.drawable.avator_default);
		}
		return convertView;
	}
}

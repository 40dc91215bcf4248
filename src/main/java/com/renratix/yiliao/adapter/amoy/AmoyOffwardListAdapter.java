/*
 * Shows rewarders as rows of avatar, nickname and coin amount, inflated from
 * item_amoy_offward_list; refresh swaps in a new list and redraws.
 */
package com.renratix.yiliao.adapter.amoy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renratix.yiliao.R;
import com.renratix.yiliao.domain.AmoyOfferRewardObj;
import com.renratix.yiliao.utils.Validator;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 打赏人列表：头像、昵称、打赏金币
 */
public class AmoyOffwardListAdapter extends BaseAdapter {
	private Context mContext;
	private List<AmoyOfferRewardObj> list;

	public AmoyOffwardListAdapter(Context ctx, List<AmoyOfferRewardObj> list) {
		mContext = ctx;
		this.list = list;
	}

	public void refresh(List<AmoyOfferRewardObj> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list, from the constructor or from refresh, shows no rows.
		return list == null ? 0 : list.size();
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
			convertView = View.inflate(mContext, R.layout.item_amoy_offward_list, null);
		}
		ImageView head = (ImageView) convertView.findViewById(R.id.item_amoy_offward_list_head);
		TextView name = (TextView) convertView.findViewById(R.id.item_amoy_offward_list_nickname);
		TextView money = (TextView) convertView.findViewById(R.id.item_amoy_offward_list_money);
		AmoyOfferRewardObj obj = getItem(position);
		// A reward without a user shows an empty name and the default avatar.
		name.setText(obj.getUser() == null ? "" : obj.getUser().getNickname());
		// An amount Validator reports empty shows as "0 金币"; "20" shows as "20 金币".
		money.setText((Validator.isEmpty(obj.getMoney()) ? "0" : obj.getMoney()) + " 金币");
		if (obj.getUser() != null && !Validator.isEmpty(obj.getUser().getPhoto())) {
			Picasso.with(mContext).load(obj.getUser().getPhoto()).error(R.drawable.avator_default).into(head);
		} else {
			head.setImageResource(R.drawable.avator_default);
		}
		return convertView;
	}
}

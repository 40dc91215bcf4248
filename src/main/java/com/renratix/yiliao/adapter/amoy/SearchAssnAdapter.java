/*
 * Shows search suggestions as text rows from item_amoy_search_assn; refresh swaps in a new list
 * and redraws.
 */
package com.renratix.yiliao.adapter.amoy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renratix.yiliao.R;

import java.util.List;

/**
 * 搜索联想词列表
 */
public class SearchAssnAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> list;

	public SearchAssnAdapter(Context ctx, List<String> list) {
		mContext = ctx;
		this.list = list;
	}

	public void refresh(List<String> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list, from the constructor or from refresh, shows no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public String getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated once and reused; only the text is set on each bind.
			convertView = View.inflate(mContext, R.layout.item_amoy_search_assn, null);
		}
		((TextView) convertView.findViewById(R.id.item_amoy_search_assn_text)).setText(getItem(position));
		return convertView;
	}
}

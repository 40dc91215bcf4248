/*
 * Lists coin amounts to pick from and draws the one at seclection with inverted colours: white
 * text on orange, the others orange text on white.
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
 * 打赏金额选择：每格一个金币数，选中的一格高亮
 */
public class AmoyOffwardMoneyAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> moneyList;
	/**
	 * -1 means nothing is chosen.
	 */
	private int seclection = -1;

	public AmoyOffwardMoneyAdapter(Context ctx, List<String> moneyList) {
		mContext = ctx;
		this.moneyList = moneyList;
	}

	/**
	 * Only stores the index; rows change colour the next time getView runs, such as after
	 * notifyDataSetChanged.
	 */
	public void setSeclection(int position) {
		seclection = position;
	}

	/**
	 * 选中的金币数，未选时为空
	 */
	public String getSeclection() {
		// Guards against no choice and against a stored index past the end, e.g. 5 when only 4
		// amounts remain.
		if (seclection < 0 || seclection >= getCount()) {
			return "";
		}
		return moneyList.get(seclection);
	}

	@Override
	public int getCount() {
		return moneyList == null ? 0 : moneyList.size();
	}

	@Override
	public String getItem(int i) {
		return moneyList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_amoy_offward_money, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.item_amoy_offward_money);
		tv.setText(getItem(position) + " 金币");
		// Every bind sets state and both colours, so a recycled cell loses an old highlight.
		tv.setSelected(position == seclection);
		tv.setTextColor(mContext.getResources().getColor(position == seclection ? R.color.white : R.color.orange));
		tv.setBackgroundColor(mContext.getResources().getColor(position == seclection ? R.color.orange : R.color.white));
		return convertView;
	}
}

/*
 * Shows IllType items as toggle buttons and tracks which are checked. The constructor collects the
 * ids of items already checked. getView binds each row through initData, which sets the button's
 * tag to "1" or "0" from that id list and styles it. A click flips both the tag and the item's own
 * isChecked flag. getCheckedIllType reads the items' flags, not the id list.
 */
package com.renratix.yiliao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.renratix.yiliao.R;
import com.renratix.yiliao.domain.IllType;

import java.util.ArrayList;
import java.util.List;

public class IllTypeAdapter extends BaseAdapter {

	private Context context;
	private List<IllType> illType;
	private List<String> checkedIllType;
	/**
	 * A value of 0 selects attention_ill_item with the ill_type drawables; any other value selects
	 * filter_ill_item with the filter drawables.
	 */
	private int type;

	public IllTypeAdapter(Context context, List<IllType> illType, int type) {
		this.context = context;
		this.type = type;
		this.illType = illType == null ? new ArrayList<IllType>() : illType;
		// Seeded from the items' isChecked, so a fresh adapter draws already-checked items as
		// selected.
		checkedIllType = new ArrayList<String>();
		for (IllType item : this.illType) {
			if (item.isChecked()) {
				checkedIllType.add(item.getId());
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			if (type == 0) {
				convertView = View.inflate(context, R.layout.attention_ill_item,
						null);
			} else {
				convertView = View.inflate(context, R.layout.filter_ill_item,
						null);
			}

			holder.btn_ill = (Button) convertView.findViewById(R.id.btn_ill);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are rebound on every call, recycled or not, so a reused button takes its state from
		// this row's id and not from the previous row.
		initData(holder, getItem(position));
		return convertView;
	}

	/**
	 * The tag string holds the button's state: "1" means checked and "0" unchecked. Both click
	 * handling and styling read it, so it must be set before changeIllTypeButton1 runs.
	 */
	private void initData(ViewHolder holder, final IllType type) {
		if (checkedIllType.contains(type.getId())) {
			holder.btn_ill.setTag("1");
		} else {
			holder.btn_ill.setTag("0");
		}
		holder.btn_ill.setText(type.getName());
		changeIllTypeButton1(holder.btn_ill);
		holder.btn_ill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button btn = (Button) v;
				changeIllTypeButton(btn, type);
			}
		});
	}

	private static class ViewHolder {
		Button btn_ill;
	}

	/**
	 * Updates the tag, colours, the item's isChecked and the id list together, so a later rebind
	 * from checkedIllType shows the same state as the click left.
	 */
	private void changeIllTypeButton(Button btn, IllType illtype) {
		if (btn.getTag().equals("0")) {
			btn.setTag("1");
			btn.setTextColor(context.getResources().getColor(R.color.white));
			btn.setBackgroundResource(this.type == 0 ? R.drawable.ill_type_sel
					: R.drawable.filter_sel);
			illtype.setIsChecked(true);
			checkedIllType.add(illtype.getId());
		} else {
			btn.setTag("0");
			btn.setTextColor(context.getResources().getColor(
					R.color.common_textColor));
			btn.setBackgroundResource(this.type == 0 ? R.drawable.ill_type_nor
					: R.drawable.filter_nor);
			illtype.setIsChecked(false);
			checkedIllType.remove(illtype.getId());
		}
	}

	/**
	 * Styles the button from its tag alone and leaves the item and the id list untouched, so
	 * binding a row never changes the selection.
	 */
	private void changeIllTypeButton1(Button btn) {
		if (btn.getTag().equals("0")) {
			btn.setTextColor(context.getResources().getColor(
					R.color.common_textColor));
			btn.setBackgroundResource(this.type == 0 ? R.drawable.ill_type_nor
					: R.drawable.filter_nor);
		} else {
			btn.setTextColor(context.getResources().getColor(R.color.white));
			btn.setBackgroundResource(this.type == 0 ? R.drawable.ill_type_sel
					: R.drawable.filter_sel);
		}
	}

	@Override
	public int getCount() {
		return illType == null ? 0 : illType.size();
	}

	@Override
	public IllType getItem(int i) {
		return illType == null ? new IllType() : illType.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Joins the ids of checked items in list order, each followed by a comma. With ids "3" and "7"
	 * checked the result is "3,7,", and with none checked it is an empty string.
	 */
	public String getCheckedIllType() {
		String attention = "";
		for (IllType type : illType) {
			attention += type.isChecked() ? type.getId() + "," : "";
		}
		return attention;
	}
}

/*
 * Shows disease types as toggle buttons and tracks which ones the user has selected. Selection
 * lives in two places: the name list illSelString, seeded from the constructor's selected list,
 * and each IllType's isChecked flag. Every bind recomputes the button tag ("1" selected, "0" not)
 * from the name list and copies it into isChecked. A click flips the tag, colors and isChecked,
 * and adds or removes the name. The getter methods read only isChecked, so a type that has never
 * been bound or clicked keeps whatever flag it arrived with.
 */
package com.renratix.yiliao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.renratix.yiliao.R;
import com.renratix.yiliao.domain.IllType;
import com.renratix.yiliao.domain.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UInfoIllTypeAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Selected types are matched by name, not by object, so two IllType entries with the same name
	 * show the same selected state.
	 */
	private List<String> illSelString;
	private List<IllType> illType;
	private List<IllType> illSelType;

	public UInfoIllTypeAdapter(Context context,List<IllType> list, List<IllType> illSelType1) {
		this.context = context;
		this.illSelString = new ArrayList<String>();
		// A null list becomes an empty list, so the getters below can loop over illType without a
		// null check.
		this.illType = list == null ? new ArrayList<IllType>() : list;
		this.illSelType = illSelType1 == null ? new ArrayList<IllType>()
				: illSelType1;
		// Seeds the name list from the initial selection; for example, a selection [A, B] gives
		// ["A", "B"], and type A then binds as selected.
		if (illSelType1 != null) {
			for (int i = 0; i < illSelType1.size(); i++) {
				illSelString.add(illSelType1.get(i).getName());
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.attention_ill_item,
					null);
			viewHolder.btn_ill = (Button) convertView.findViewById(R.id.btn_ill);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// initData runs on every bind, including recycled views, so the tag, colors and listener
		// are all rewritten and nothing carries over from the row the view showed before.
		initData(viewHolder, illType.get(position));
		return convertView;
	}

	/**
	 * Each bind sets the tag and the item's checked flag from the currently selected names. The
	 * tag must be set before it is read below.
	 */
	private void initData(ViewHolder viewHolder, final IllType type) {
		if(illSelString!=null){
			if(illSelString.contains(type.getName()))
				viewHolder.btn_ill.setTag("1");//已选择
			else
				viewHolder.btn_ill.setTag("0");
		}else
			viewHolder.btn_ill.setTag("0");
		viewHolder.btn_ill.setText(type.getName());
		//设置类型button的值以及选中非选中的颜色设置
		if(viewHolder.btn_ill.getTag().equals("0")){//默认未加选中的非选中的button
			viewHolder.btn_ill.setTextColor(context.getResources().getColor(R.color.common_textColor));
			viewHolder.btn_ill.setBackgroundResource(R.drawable.ill_type_nor);
			// The flag is written back here because the getters at the end read isChecked, not
			// illSelString; this keeps them in step with what is on screen.
			type.setIsChecked(false);
		}
		else{
			viewHolder.btn_ill.setTextColor(context.getResources().getColor(R.color.white));
			viewHolder.btn_ill.setBackgroundResource(R.drawable.ill_type_sel);
			type.setIsChecked(true);
		}
		// Each bind installs a new listener that captures this row's type, so a recycled button
		// toggles the item it now shows.
		viewHolder.btn_ill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeIllTypeButton((Button)v, type);
			}
		});
	}
	/***
	 * 设置该患者病种
	 * @param illtype 
	 */
	private void changeIllTypeButton(Button btn,IllType illtype){
		// The button tag is the toggle state; "0" means this click selects the type, anything else
		// deselects it.
		if(btn.getTag().equals("0")){
			btn.setTag("1");
			btn.setTextColor(context.getResources().getColor(R.color.white));
			btn.setBackgroundResource(R.drawable.ill_type_sel);
			illtype.setIsChecked(true);
			// The contains check adds the name only once, however many times the type is selected.
			if (!illSelString.contains(illtype.getName()))
				illSelString.add(illtype.getName());
		}else{
			btn.setTag("0");
			btn.setTextColor(context.getResources().getColor(R.color.common_textColor));
			btn.setBackgroundResource(R.drawable.ill_type_nor);
			illtype.setIsChecked(false);
			// removeAll with a singleton drops every copy of the name; for example, a seeded list
			// ["A", "A"] is emptied of A by one deselect.
			illSelString.removeAll(Collections.singleton(illtype.getName()));
		}
	}

	private static class ViewHolder {
		Button btn_ill;
	}

	@Override
	public int getCount() {
		return illType == null ? 0 : illType.size();
	}

	@Override
	public Object getItem(int i) {
		// The constructor never leaves illType null, so this returns the element cast to
		// Serializable.
		return illType == null ? new User() : (Serializable) illType.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/***
	 * 获取患者病种id
	 * 
	 * @return
	 */
	public String getCheckedIllType() {
		// Builds checked ids, each followed by a comma; checked ids 3 and 7 give "3,7,", and no
		// checked types give "".
		String attention= "";
		for (IllType type : illType) {
			attention += type.isChecked() ? type.getId() + "," : "";
		}
		return attention;
	}
	/***
	 * 获取选中的患者病种List
	 * 
	 * @return
	 */
	public List<IllType> getCheckedIllTypeLocal() {
		// Returns a new list in illType order, so a caller changing it does not change the
		// adapter.
		List<IllType> iList = new ArrayList<IllType>();
		for (IllType type : illType) {
			if(type.isChecked())
				iList.add(type);
		}
		return iList;
	}

	/***
	 * 获取患者病种名称
	 * 
	 * @return
	 */
	public String getCheckedIllTypeString() {
		String attention= "";
		for (IllType type : illType) {
			// Builds checked names, each followed by a space; checked types A and B give "A B ".
			attention += type.isChecked() ? type.getName() + " " : "";
		}
		return attention;
	}

	/***
	 * 获取患者病种List
	 * 
	 * @return
	 */
	public List<IllType> getCheckedIllTypeList() {
		List<IllType> citList = new ArrayList<IllType>();
		for (IllType type : illType) {
			if (type.isChecked()) {
				citList.add(type);
			}
		}
		return citList;
	}
}

/*
 * Lists users with an avatar, a nickname and a checkbox for picking contacts. Selection lives in
 * isCheckedArray, one slot per user by position. Users in exitingMembers are shown checked and are
 * left out of getCheckedMembers. In single-check mode, checking one row clears every other slot
 * and rebinds the list. A type of 1 or 2 hides the checkbox.
 */
package com.renratix.yiliao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renratix.yiliao.R;
import com.renratix.yiliao.domain.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PickContactAdapter extends BaseAdapter {

	private Context context;
	private List<User> users;
	/**
	 * The array is indexed by position in users, and its length is fixed in the constructor from
	 * the list passed then.
	 */
	private boolean[] isCheckedArray;
	private boolean isSignleChecked;
	private List<String> exitingMembers;
	private int type;

	public PickContactAdapter(Context context, List<User> users,
			List<String> exitingMembers, boolean isSignleChecked, int type) {
		this.context = context;
		this.users = users == null ? new ArrayList<User>() : users;
		isCheckedArray = new boolean[this.users.size()];
		this.exitingMembers = exitingMembers;
		this.isSignleChecked = isSignleChecked;
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.row_contact_with_checkbox, null);
			holder.avator = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		initData(holder, getItem(position), position);
		return convertView;
	}

	private static class ViewHolder {
		ImageView avator;
		TextView name;
		CheckBox checkBox;
	}

	private void initData(final ViewHolder holder, final User user,
			final int position) {
		if (type == 1 || type == 2) {
			holder.checkBox.setVisibility(View.GONE);
		}
		holder.name.setText(TextUtils.isEmpty(user.getNickname()) ? "" : user
				.getNickname());
		// getHeadimg() must return non-null here; only an empty small-image URL falls back to the
		// default avatar.
		if (!TextUtils.isEmpty(user.getHeadimg().getSmall())) {
			Picasso.with(context).load(user.getHeadimg().getSmall())
					.placeholder(R.drawable.avator_default)
					.error(R.drawable.avator_default)
					.into(holder.avator);
		} else {
			Picasso.with(context).cancelRequest(holder.avator);
			holder.avator.setImageResource(R.drawable.avator_default);
		}
		final String uid = user.getUid();
		// The old listener is cleared before setChecked, so a recycled box's old listener
		// cannot write into another row's slot and binding fires no listener.
		holder.checkBox.setOnCheckedChangeListener(null);
		// Existing members are forced on and recorded in the array, so their slot is true from the
		// first bind.
		if (exitingMembers.contains(uid)) {
			holder.checkBox.setChecked(true);
			isCheckedArray[position] = true;
		} else {
			holder.checkBox.setChecked(isCheckedArray[position]);
		}
		holder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton,
							boolean b) {
						// Unchecking an existing member is undone: the box is set back on and b is
						// forced to true, so the slot stays true.
						if (exitingMembers.contains(uid)) {
							b = true;
							holder.checkBox.setChecked(true);
						}
						isCheckedArray[position] = b;
						// The rebind after clearing the other slots redraws their boxes unchecked,
						// because initData reads each box's state from isCheckedArray.
						if (isSignleChecked && b) {
							for (int i = 0; i < isCheckedArray.length; i++) {
								if (i != position) {
									isCheckedArray[i] = false;
								}
							}
							notifyDataSetChanged();
						}
					}
				});
	}

	@Override
	public int getCount() {
		return users == null ? 0 : users.size();
	}

	@Override
	public User getItem(int i) {
		return users == null ? new User() : users.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Joins the uids of checked users that are not existing members with commas, then drops the
	 * trailing comma. Checked uids a and b give "a,b", and none gives "".
	 */
	public String getCheckedMembers() {
		String members = "";
		for (int i = 0; i < isCheckedArray.length; i++) {
			String uid = getItem(i).getUid();
			if (isCheckedArray[i] && !exitingMembers.contains(uid)) {
				members += uid + ",";
			}
		}
		if (!TextUtils.isEmpty(members)) {
			if (members.length() > 1) {
				members = members.substring(0, members.length() - 1);
			}
		}
		return members;
	}

}

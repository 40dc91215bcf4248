/*
 * Shows a list of key/value text rows, one UserInfoProfileObj per row, reusing row views through a
 * tagged holder. The list is set by the constructor or replaced by refresh. getCount, getView and
 * getItem all read it directly, so it must not be null.
 */
package com.renratix.yiliao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renratix.yiliao.R;
import com.renratix.yiliao.domain.UserInfoProfileObj;

import java.util.List;

public class UserInfoProfileAdapter extends BaseAdapter {
	String TAG = "UserInfoProfileAdapter";
	Context mContext;
	List<UserInfoProfileObj> userinfoProList;
	UserInfoProfileObj userinfoPro;

	public UserInfoProfileAdapter(Context ctx, List<UserInfoProfileObj> amoyNewList) {
		mContext = ctx;
		userinfoProList = amoyNewList;
	}

	/**
	 * Swaps the list reference rather than copying it, then asks the view to re-bind every row.
	 */
	public void refresh(List<UserInfoProfileObj> userinfoProListw) {
		userinfoProList = userinfoProListw;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// There is no null check here, so the list passed to the constructor or to refresh must be
		// non-null.
		return (userinfoProList.size());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// The field is overwritten on each bind and holds only the row most recently bound.
		userinfoPro = userinfoProList.get(position);

		UserInfoProHolder holder = null;
		if (convertView == null) {
			holder = new UserInfoProHolder();
			convertView = View.inflate(mContext, R.layout.item_userinfopro, null);
			holder.uKey = (TextView) convertView.findViewById(R.id.item_userinfopro_key);
			holder.uInfo = (TextView) convertView.findViewById(R.id.item_userinfopro_value);
			// The holder is stored as the view's tag, so a recycled view skips the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (UserInfoProHolder) convertView.getTag();
		}

		holder.uKey.setText(userinfoPro.getKey());
		holder.uInfo.setText(userinfoPro.getValue());
		return convertView;
	}

	@Override
	public UserInfoProfileObj getItem(int i) {
		return userinfoProList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public class UserInfoProHolder {
		TextView uKey;
		TextView uInfo;
	}
}

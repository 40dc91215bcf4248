/*
 * Binds a list of users to rows that show an avatar, a display name and an add-friend button, with
 * behavior chosen by the type passed in. getView reuses rows through ViewHolder and hands each
 * user to initData. initData sets the avatar (fixed icons for the first three rows when type is
 * 0), the name, and the button's state from the user's identity code. Clicking the button sends a
 * local broadcast, and another component registered for that action carries out the request.
 */
package com.renratix.yiliao.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renratix.yiliao.Constant;
import com.renratix.yiliao.R;
import com.renratix.yiliao.domain.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends BaseAdapter {

	private Context context;
	private List<User> users;
	private int type;

	public ContactListAdapter(Context context, List<User> users, int type) {
		super();
		this.context = context;
		// A null list becomes an empty one so getCount and getView work before the first refresh.
		this.users = users == null ? new ArrayList<User>() : users;
		this.type = type;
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

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.add_contact_search_item, null);
			holder.avator = (ImageView) view.findViewById(R.id.avatar);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.indicator = (Button) view.findViewById(R.id.indicator);
			holder.distance = (TextView) view.findViewById(R.id.distance);
			holder.attention = (TextView) view.findViewById(R.id.attention);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		initData(holder, users.get(position), position);
		return view;
	}

	/**
	 * Replaces the list reference and redraws; a null here makes getCount return 0.
	 */
	public void refresh(List<User> users) {
		this.users = users;
		this.notifyDataSetChanged();
	}

	private static class ViewHolder {
		ImageView avator;
		TextView name;
		Button indicator;//状态
		TextView distance;
		TextView attention;
	}

	/**
	 * Every bind starts with attention and distance hidden, and nothing in this adapter shows them
	 * again.
	 */
	private void initData(final ViewHolder holder, final User user, final int position) {

		holder.attention.setVisibility(View.GONE);
		holder.distance.setVisibility(View.GONE);

		// Type 0 treats rows 0–2 as fixed entry rows with built-in icons. From row 3 on, and for
		// every other type, the user's small head image is loaded.
		if (type == 0) {
			holder.indicator.setVisibility(View.GONE);
			switch (position) {
				case 0:
					holder.avator.setImageResource(R.drawable.new_friends);
					break;
				case 1:
					holder.avator.setImageResource(R.drawable.recommend);
					break;
				case 2:
					holder.avator.setImageResource(R.drawable.group);
					break;
				default:
					if(user.getHeadimg()!=null && !TextUtils.isEmpty(user.getHeadimg().getSmall())){
						Picasso.with(context).load(user.getHeadimg().getSmall()).placeholder(R.drawable.avator_default)
								.error(R.drawable.avator_default).into(holder.avator);
					} else {
						// Cancelling first stops a Picasso load still pending for this recycled
						// ImageView from later overwriting the default avatar.
						Picasso.with(context).cancelRequest(holder.avator);
						holder.avator.setImageResource(R.drawable.avator_default);
					}
					break;
			}
		} else {
			if(user.getHeadimg()!=null && !TextUtils.isEmpty(user.getHeadimg().getSmall())){
				Picasso.with(context).load(user.getHeadimg().getSmall()).placeholder(R.drawable.avator_default)
						.error(R.drawable.avator_default).into(holder.avator);
			} else {
				Picasso.with(context).cancelRequest(holder.avator);
				holder.avator.setImageResource(R.drawable.avator_default);
			}
		}
		// A non-empty remark takes precedence over the nickname.
		holder.name.setText(TextUtils.isEmpty(user.getRemark())?user.getNickname():user.getRemark());
		// 设置indicator，1、4不显示，2已申请，3添加
		String identity = TextUtils.isEmpty(user.getIdentity())?"":user.getIdentity();
		// Identity "1" or "4" hides the button, "2" shows it disabled as "已申请" (already applied),
		// and "3" shows it enabled as "添加" (add). Since type 0 hid the button above, identity 2 or
		// 3 makes it visible again for that type.
		if (identity.equals("1")||identity.equals("4")) {
			holder.indicator.setVisibility(View.GONE);
		} else if (identity.equals("2")) {
			holder.indicator.setVisibility(View.VISIBLE);
			holder.indicator.setText("已申请");
			holder.indicator.setEnabled(false);
			holder.indicator.setBackgroundResource(R.drawable.comm_btn_bg_sel);

		} else if (identity.equals("3")) {
			holder.indicator.setVisibility(View.VISIBLE);
			holder.indicator.setEnabled(true);
			holder.indicator.setBackgroundResource(R.drawable.comm_btn_bg_nor);
			holder.indicator.setText("添加");
		}
		// Type 4 hides the button whatever the identity.
		if (type == 4) {
			holder.indicator.setVisibility(View.GONE);
			holder.attention.setVisibility(View.GONE);
			holder.distance.setVisibility(View.GONE);
		}
		// The listener is set again on every bind, so it captures the current row's user and
		// position.
		holder.indicator.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String action = "";
				// Type 1 sends Constant.ADD_FRIEND and disables the button at once against a
				// second tap. Type 2 sends ADD_FRIEND_RECOMMEND and leaves the button enabled. Any
				// other type sends an intent with an empty action.
				if (type == 1) {
					action = Constant.ADD_FRIEND;
					arg0.setEnabled(false);
					holder.indicator.setBackgroundResource(R.drawable.comm_btn_bg_sel);
				} else if (type == 2) {
					action = Constant.ADD_FRIEND_RECOMMEND;
				}
				Intent intent = new Intent(action);
				// The extras carry a fixed uid of "1", the target user's uid as fid, and the row
				// position.
				intent.putExtra("uid", "1");
				intent.putExtra("fid", user.getUid());
				intent.putExtra("position", position);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
		});

	}

}

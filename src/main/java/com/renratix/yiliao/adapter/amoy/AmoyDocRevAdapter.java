/*
 * Shows review rows, each with the reviewer's nickname, avatar, time, text and an optional grid of
 * images. Every bind sets the visibility in both branches, so a recycled row does not keep the
 * previous row's avatar, text or grid state. A new DynaSiglPngAdapter is built for each image
 * grid. Tapping the avatar opens UserInfoActivity for that reviewer. refresh replaces the list,
 * and getCount treats a null list as empty.
 */
package com.renratix.yiliao.adapter.amoy;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renratix.yiliao.R;
import com.renratix.yiliao.adapter.DynaSiglPngAdapter;
import com.renratix.yiliao.domain.AmoyDocRevObj;
import com.renratix.yiliao.ui.UserInfoActivity;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.widget.myGridView.MyGridView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AmoyDocRevAdapter extends BaseAdapter {
	String TAG = "AmoyDocRevAdapter";
	Context mContext;
	List<AmoyDocRevObj> amoyRevObjList;
	/**
	 * Holds only the row currently being bound; the click listener reads the list by position
	 * instead, because this field changes on the next bind.
	 */
	AmoyDocRevObj aObj;


	
	public AmoyDocRevAdapter(Context ctx, List<AmoyDocRevObj> amoyNewList) {
		mContext = ctx;
		amoyRevObjList = amoyNewList;
	}

	/**
	 * Replaces the list reference and notifies the view; a null list shows no rows.
	 */
	public void refresh(List<AmoyDocRevObj> aolist) {
		amoyRevObjList = aolist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (amoyRevObjList == null ? 0 : amoyRevObjList.size());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		// getUser() must be non-null for every item, since the lines below call through it without
		// a check.
		aObj = amoyRevObjList.get(position);

		AmoyHolder holder = null;
		if (convertView == null) {
			holder = new AmoyHolder();
			convertView = View.inflate(mContext, R.layout.item_amoy_rev, null);
			holder.arNick = (TextView) convertView.findViewById(R.id.item_amoy_review_nickname);
			holder.arTime = (TextView) convertView.findViewById(R.id.item_amoy_review_tcontent);
			holder.arContent = (TextView) convertView.findViewById(R.id.item_amoy_review_content);
			holder.arImg = (ImageView) convertView.findViewById(R.id.item_amoy_review_head);
			holder.arGriv = (MyGridView) convertView.findViewById(R.id.item_amoy_review_pngs);
			convertView.setTag(holder);
		} else {
			holder = (AmoyHolder) convertView.getTag();
		}

		holder.arNick.setText(aObj.getUser().getNickname());
		// An empty photo hides the avatar, so the listener set further down cannot be tapped for
		// that row.
		if(!Validator.isEmpty(aObj.getUser().getPhoto())){
			holder.arImg.setVisibility(View.VISIBLE);
			Picasso.with(mContext).load(aObj.getUser().getPhoto()).into(holder.arImg);
		}else{
			holder.arImg.setVisibility(View.GONE);
		}
		holder.arNick.setText(aObj.getUser().getNickname());
		holder.arTime.setText(aObj.getAddtime());
		if(!TextUtils.isEmpty(aObj.getContent())){
			holder.arContent.setVisibility(View.VISIBLE);
			holder.arContent.setText(aObj.getContent() );
		}else{
			holder.arContent.setVisibility(View.GONE);
		}
			
		List<String> contentPngsUrlList = aObj.getFile();

		// A null or empty image list hides the grid; otherwise the grid gets a new adapter over
		// this item's image list on each bind.
		if (contentPngsUrlList == null || contentPngsUrlList.size() == 0) {
			holder.arGriv.setVisibility(View.GONE);
		} else {
			holder.arGriv.setVisibility(View.VISIBLE);
			
			
			DynaSiglPngAdapter amoyOffwardPngAdapter = new DynaSiglPngAdapter(mContext, contentPngsUrlList);
			// 添加并且显示
			holder.arGriv.setAdapter(amoyOffwardPngAdapter);
		}
		
		// position is captured as final, and the list is read when the avatar is tapped, so the
		// user id comes from the list held at that moment.
		holder.arImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentui = new Intent(mContext, UserInfoActivity.class);
				intentui.putExtra("fid", amoyRevObjList.get(position).getUser().getUid());
				mContext.startActivity(intentui);
			}
		});

		return convertView;
	}

	@Override
	public AmoyDocRevObj getItem(int i) {
		// Unlike getCount, this has no null check and needs a non-null list.
		return amoyRevObjList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public class AmoyHolder {
		ImageView arImg;
		TextView arNick, arTime, arContent;
		MyGridView arGriv;
	}


}

/*
 * Shows the answers to a reward question, each with the author's nickname, avatar, time, text, an
 * accepted marker and a grid of images. Two flags from the constructor, which refresh replaces,
 * decide where the marker appears. Image lists have duplicates removed in place before a new
 * DynaSiglPngAdapter is attached to each grid. Tapping the avatar opens UserInfoActivity with the
 * author's uid.
 */
package com.renratix.yiliao.adapter.amoy;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renratix.yiliao.R;
import com.renratix.yiliao.adapter.DynaSiglPngAdapter;
import com.renratix.yiliao.domain.AmoyOfferRewardRevObj;
import com.renratix.yiliao.ui.UserInfoActivity;
import com.renratix.yiliao.ui.discover.AmoyOffwardSiglActivity;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.RequestHelper;
import com.renratix.yiliao.widget.myGridView.MyGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AmoyOfferwardRevAdapter extends BaseAdapter {
	private String TAG = "AmoyOfferwardRevAdapter";
	Context mContext;
	private LayoutInflater inflater;
	List<AmoyOfferRewardRevObj> amoyRevObjList;
	AmoyOfferRewardRevObj aObj;
	public int queryOffPos = -1;
	protected RequestHelper requestHelper;
	/**
	 * Reassigned to the current item's image list on each bind, so it refers to the list of the
	 * row last bound.
	 */
	List<String> contentPngsUrlList;
	
	String qid = "";
	/**
	 * Together with isAdaptans, this decides marker visibility in getView; both are replaced on
	 * each refresh.
	 */
	boolean isAdapt = false;
	boolean isAdaptans = false; 
	AmoyOffwardSiglActivity activity ;
	
	// 每个回答对应的图片
	DynaSiglPngAdapter amoyOffwardPngAdapter;

	public AmoyOfferwardRevAdapter(AmoyOffwardSiglActivity ac, Context ctx, List<AmoyOfferRewardRevObj> amoyNewList,String id,boolean isAdo,boolean isAdoptAns) {
		mContext = ctx;
		activity = ac;
		amoyRevObjList = amoyNewList;
		contentPngsUrlList = new ArrayList<String>();
		this.qid =id;
		this.requestHelper = new RequestHelper();
		this.isAdapt = isAdo;
		this.isAdaptans = isAdoptAns; 
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void refresh(List<AmoyOfferRewardRevObj> amROsList,boolean risAdo,boolean risAdoptAns) {
		// The size is logged before anything else, so amROsList must be non-null here.
		YLog.e(TAG, "rev size=" + amROsList.size());
		amoyRevObjList = amROsList;
		this.isAdapt = risAdo;
		this.isAdaptans = risAdoptAns; 
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// There is no null check, so the list must be non-null.
		return (amoyRevObjList.size());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		aObj = amoyRevObjList.get(position);

		AmoyHolder holder = null;
		if (convertView == null) {
			holder = new AmoyHolder();
			convertView = View.inflate(mContext, R.layout.item_amoy_offward_rev, null);
			holder.arNick = (TextView) convertView.findViewById(R.id.item_amoy_offward_review_nickname);
			holder.arTime = (TextView) convertView.findViewById(R.id.item_amoy_offward_review_tcontent);
			holder.arContent = (TextView) convertView.findViewById(R.id.item_amoy_offward_review_content);
			holder.arImg = (ImageView) convertView.findViewById(R.id.item_amoy_offward_review_head);
			holder.arGriv = (MyGridView) convertView.findViewById(R.id.item_amoy_offward_review_pngs);
			holder.arAns = (ImageView) convertView.findViewById(R.id.item_amoy_offward_review_ansok);

			convertView.setTag(holder);
		} else {
			holder = (AmoyHolder) convertView.getTag();
		}

		// getAuthor() must be non-null for every item, since the lines below call through it
		// without a check.
		holder.arNick.setText(aObj.getAuthor().getNickname());
		if(!Validator.isEmpty(aObj.getAuthor().getPhoto())){
			holder.arImg.setVisibility(View.VISIBLE);
			Picasso.with(mContext).load(aObj.getAuthor().getPhoto()).into(holder.arImg);
		}else{
			holder.arImg.setVisibility(View.GONE);
		}
		// position is captured as final, and the author is read from the list when the avatar is
		// tapped.
		holder.arImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentui = new Intent(mContext, UserInfoActivity.class);
				intentui.putExtra("fid", amoyRevObjList.get(position).getAuthor().getUid());
				mContext.startActivity(intentui);
			}
		});
		
		holder.arNick.setText(aObj.getAuthor().getNickname());
		holder.arTime.setText(aObj.getAddtime());
		
		String content = "";
		if(!TextUtils.isEmpty(aObj.getContent())){
			content = aObj.getContent() ;
		}
		holder.arContent.setText(content);
		
		// With isAdapt true and isAdaptans false, the marker shows on every row, using whatever
		// image the layout gives it.
		if(isAdapt){
			if(!isAdaptans)
				holder.arAns.setVisibility(View.VISIBLE);
			else {
				holder.arAns.setVisibility(View.GONE);
			}
		}else{
			holder.arAns.setVisibility(View.GONE);
		}
		// This check is independent of isAdapt. With isAdaptans true, row 0 shows the accepted
		// image and the other rows stay hidden, even when isAdapt is false.
		if(isAdaptans&&position==0)// 已采纳时第一项显示采纳标记
			{
				holder.arAns.setVisibility(View.VISIBLE);
				Picasso.with(mContext).load(R.mipmap.amoy_offward_ans).into(holder.arAns);
			}
		contentPngsUrlList = aObj.getImages();

		if (contentPngsUrlList == null || contentPngsUrlList.size() == 0) {
			holder.arGriv.setVisibility(View.GONE);
		} else {
			holder.arGriv.setVisibility(View.VISIBLE);
			
			
			//处理重复图片
			Set<String> set = new LinkedHashSet<String>();
			set.addAll(contentPngsUrlList);
			// The clear and addAll rewrite the very list returned by getImages(), not a copy.
			contentPngsUrlList.clear();
			contentPngsUrlList.addAll(set);			
			amoyOffwardPngAdapter = new DynaSiglPngAdapter(mContext, contentPngsUrlList);
			holder.arGriv.setAdapter(amoyOffwardPngAdapter);
		}

		return convertView;
	}

	@Override
	public AmoyOfferRewardRevObj getItem(int i) {
		return amoyRevObjList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public class AmoyHolder {
		ImageView arImg;
		ImageView arAns;
		TextView arNick, arTime, arContent;
		MyGridView arGriv;
	}


}

/*
 * Shows article rows with a label and author line, a read count, a summary, and the first photo.
 * The label comes from the adapter-wide isOffward flag, then from the item's type and original
 * fields. The summary uses the profile text and falls back to the content. Text color shows
 * whether the item has been read. Photos with "http" load through Picasso; other values are passed
 * to ImageDisplayer as a path.
 */
package com.renratix.yiliao.adapter.amoy;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renratix.yiliao.R;
import com.renratix.yiliao.commbasepro.utils.mutilPhotoPicker.ImageDisplayer;
import com.renratix.yiliao.domain.AmoyNewObj;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.utils.log.YLog;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AmoyNewAdapter extends BaseAdapter {
	String TAG = "AmoyNewAdapter";
	Context mContext;
	List<AmoyNewObj> amoyNewObjList;
	AmoyNewObj aObj;

	/**
	 * When true, every row gets the reward label whatever its type or original fields hold.
	 */
	boolean isOffward = false;

	public AmoyNewAdapter(Context ctx, List<AmoyNewObj> amoyNewList, boolean isOffw) {
		mContext = ctx;
		amoyNewObjList = amoyNewList;
		isOffward = isOffw;
	}

	public void refresh(List<AmoyNewObj> amoyNewObjListw) {
		amoyNewObjList = amoyNewObjListw;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// There is no null check, so the list from the constructor or from refresh must be
		// non-null.
		return (amoyNewObjList.size());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		aObj = amoyNewObjList.get(position);

		AmoyHolder holder = null;
		if (convertView == null) {
			holder = new AmoyHolder();
			convertView = View.inflate(mContext, R.layout.list_cell_amoy_newlayout, null);
			holder.aType = (TextView) convertView.findViewById(R.id.cell_amoy_new_author);
			holder.aReadNum = (TextView) convertView.findViewById(R.id.cell_amoy_new_rnum);
			holder.aPro = (TextView) convertView.findViewById(R.id.cell_amoy_new_spro);
			holder.aImg = (ImageView) convertView.findViewById(R.id.cell_amoy_new_png);
			convertView.setTag(holder);
		} else {
			holder = (AmoyHolder) convertView.getTag();
		}

		// The label is built by append, so it is cleared first; otherwise a recycled view would
		// keep the previous row's text.
		holder.aType.setText("");
		if (isOffward) {
			holder.aType.append("[ 悬赏 ]  ");
		} else if (aObj.getType() != null && aObj.getType().equals("1")) {
			holder.aType.append("[ 悬赏 ]  ");
		} else if (!Validator.isEmpty(aObj.getOriginal())) {
			if (aObj.getOriginal().equals("1")) {
				holder.aType.append("[ 原创 ]  ");
			} else if (aObj.getOriginal().equals("2")) {
				holder.aType.append("[ 转载 ]  ");
			}
		} else if ((Validator.isEmpty(aObj.getType()) && Validator.isEmpty(aObj.getOriginal()))) {// 悬赏
			holder.aType.append("[ 悬赏 ]  ");
		} else {
			holder.aType.append("[ 悬赏 ]  "); 
		}
		holder.aType.append(Validator.isEmpty(aObj.getAuthor()) ? "" : aObj.getAuthor());
		// An empty number shows as "0 阅"; "12" shows as "12 阅".
		if (Validator.isEmpty(aObj.getNumber())) {
			holder.aReadNum.setText("0 阅");
		} else {
			holder.aReadNum.setText(aObj.getNumber() + " 阅");
		}
		 
		// Profile takes priority; when both profile and content are empty, the text is left
		// unchanged, so a recycled view can show the previous row's summary.
		if (!Validator.isEmpty(aObj.getProfile())) {
			holder.aPro.setText(aObj.getProfile());
		} else if (!Validator.isEmpty(aObj.getContent())) {
			// getId() must be non-null on this path; both branches end up showing the item's
			// content.
			if(aObj.getId().contains("#")){
				String content ="";
				if(!TextUtils.isEmpty(aObj.getContent())){
					 content = aObj.getContent() ;
				}
				holder.aPro.setText(content);
			}else{
				holder.aPro.setText(aObj.getContent());
			}
		}
		
		// 是否读取
		if(aObj.isReaded()){
			holder.aPro.setTextColor(mContext.getResources().getColor(R.color.amoy_gray787878));
		}else{
			holder.aPro.setTextColor(mContext.getResources().getColor(R.color.black));	
		}

		// Only the first photo is shown, and a null or empty list hides the image.
		if (aObj.getPhoto() == null || aObj.getPhoto().size() == 0) {
			holder.aImg.setVisibility(View.GONE);
		} else {
			if (Validator.isEmpty(aObj.getPhoto().get(0))) {
				holder.aImg.setVisibility(View.GONE);
			} else {
				holder.aImg.setVisibility(View.VISIBLE);
				// Values containing "http" load remotely with a fallback avatar; any other value
				// goes to ImageDisplayer as a path.
				if(aObj.getPhoto().get(0).contains("http")){
					Picasso.with(mContext).load(aObj.getPhoto().get(0)).error(R.mipmap.default_avatar).into(holder.aImg);
				}else{
					YLog.e(TAG, "aObj.getPhoto(0)=" + aObj.getPhoto().get(0));
					ImageDisplayer.getInstance(mContext).displayBmp(holder.aImg, aObj.getPhoto().get(0), aObj.getPhoto().get(0));
				}
			}
			holder.aImg.setVisibility(View.VISIBLE);
			
			Picasso.with(mContext).load(aObj.getPhoto().get(0)).placeholder(R.color.dyna_loading_color).error(R.color.dyna_loading_color).into(holder.aImg);
		}
		return convertView;
	}

	@Override
	public AmoyNewObj getItem(int i) {
		return amoyNewObjList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public class AmoyHolder {
		ImageView aImg;
		TextView aType, aReadNum, aPro;
	}
}

/*
 * Shows the comment lines of a dynamic post, each taken from the "content" entry of a map in the
 * list. getView splits the content at its first colon into a name part and a body. It renders the
 * name as HTML followed by a colon, then appends the Base64-decoded body.
 */
package com.renratix.yiliao.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renratix.yiliao.R;
import com.renratix.yiliao.domain.DynaComment;
import com.renratix.yiliao.utils.base64.BASE64;

import java.util.List;
import java.util.Map;

public class DynaRevAdapter extends BaseAdapter {
	private Context mContext;

	private List<Map<String,String>> dyRevList;
	/**
	 * The list is used as given; mainList limits each row to three lines.
	 */
	public DynaRevAdapter(Context context, List<Map<String, String>> list, boolean mainList) {
		this.dyRevList = list;
		this.isMainList = mainList;
		this.mContext = context;
		base64 = new BASE64() ;
	}

	BASE64 base64 ;
	String TAG = "DynaRevAdapter";

	boolean isMainList = false;

	@Override
	public int getCount() {

		return dyRevList.size();
	}

	@Override
	public Map<String, String> getItem(int i) {

		return dyRevList.get(i);
	}

	@Override
	public long getItemId(int i) {

		return i;
	}

	public void refresh(List<DynaComment> dyCommentList){
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		DynaRevHolder holder ;
		if (view == null){
			holder = new DynaRevHolder();
			view = View.inflate(mContext,R.layout.item_dyna_review,null);
			holder.texvDynaRev = (TextView)view.findViewById(R.id.item_dyna_review_content);

			// The line limit is applied only when a row is created, and recycled rows keep it;
			// this holds because isMainList is fixed for the adapter.
			if (isMainList) {
				holder.texvDynaRev.setMaxLines(3);
			}

			view.setTag(holder);
		}else{
			holder = (DynaRevHolder)view.getTag();
		}

		String strContent = dyRevList.get(i).get("content");
		if (strContent == null) {
			strContent = "";
		}
		// With no colon, mhpos is -1, so the name is empty and the whole string is the body; e.g.
		// "Ann:xyz" gives name "Ann" and body "xyz".
		int mhpos = strContent.indexOf(":") ;
		String nameContent = mhpos >= 0 ? strContent.substring(0,mhpos) : "" ;
		String sContent = strContent.substring(mhpos+1) ;
		String oldsContent = "" ;
		holder.texvDynaRev.setText(Html.fromHtml(strContent));
		if(!TextUtils.isEmpty(strContent)){
			try{
				// If decoding throws, the body is shown undecoded.
				byte[] data = base64.decode(sContent) ;
				oldsContent = new String(data) ;
			}catch (Exception e){
				oldsContent = sContent ;
			}
		}

		// Only the name part goes through HTML parsing; the decoded body is appended as plain
		// text.
		holder.texvDynaRev.setText(Html.fromHtml(nameContent+":"));
		holder.texvDynaRev.append(oldsContent);

		return view;
	}

	private class DynaRevHolder {
		public TextView texvDynaRevContent;
		public TextView texvDynaRev;

	}
}

/*
 * Binds Order objects to rows showing the first product's image, title, total money, quantity, and
 * the order time. getView recycles rows through a ViewHolder and fills them in initData. refresh
 * swaps in a new list and asks the list view to redraw.
 */
package com.renratix.yiliao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renratix.yiliao.R;
import com.renratix.yiliao.domain.Order;
import com.renratix.yiliao.domain.Product;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {

	private Context context;
	private List<Order> orders;

	public OrderAdapter(Context context, List<Order> orders) {
		this.context = context;
		this.orders = orders == null ? new ArrayList<Order>() : orders;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.myordres_item, null);
			holder.img_product = (ImageView) view
					.findViewById(R.id.img_product);
			holder.tv_proName = (TextView) view.findViewById(R.id.tv_proName);
			holder.tv_gold = (TextView) view.findViewById(R.id.tv_gold);
			holder.tv_change_num = (TextView) view
					.findViewById(R.id.tv_change_num);
			holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		initData(holder, i);
		return view;
	}

	/**
	 * Unlike the constructor, refresh stores a null list as is, and getCount then reports zero
	 * rows.
	 */
	public void refresh(List<Order> orders) {
		this.orders = orders;
		notifyDataSetChanged();
	}

	/**
	 * Only the first product of each order is shown, so every order must carry a non-empty product
	 * list or get(0) throws.
	 */
	private void initData(ViewHolder holder, int i) {
		Order order = getItem(i);
		List<Product> products = order.getProduct();
		Product product = products.get(0);
		String photo = product.getImages();
		String proName = product.getTitle();
		String market_price = product.getMoney_total();
		String number = product.getNum();
		String time = order.getAddtime();

		holder.tv_proName.setText(TextUtils.isEmpty(proName) ? "" : proName);
		holder.tv_gold.setText(TextUtils.isEmpty(market_price) ? ""
				: market_price);
		holder.tv_time.setText(TextUtils.isEmpty(time) ? "" : time);
		// Wraps the quantity as 共N件, meaning "N items in total"; an empty quantity gives 共件.
		holder.tv_change_num.setText("共" +
				(TextUtils.isEmpty(number) ? "" : number) + "件");
		if (!TextUtils.isEmpty(photo)) {
			Picasso.with(context).load(photo).placeholder(R.color.dyna_loading_color)
					.into(holder.img_product);
		} else {
			// Cancelling any pending Picasso request stops an earlier load for this recycled
			// ImageView from replacing the placeholder set just below.
			Picasso.with(context).cancelRequest(holder.img_product);
			holder.img_product.setImageResource(R.color.dyna_loading_color);
		}
	}

	@Override
	public int getCount() {
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Order getItem(int i) {
		return orders == null ? new Order() : orders.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	private static class ViewHolder {
		ImageView img_product;
		TextView tv_proName;
		TextView tv_gold;
		TextView tv_change_num;
		TextView tv_time;
	}
}

/*
 * Shows ServiceOrderObj items as single-text rows of item_serviceorder, each holding the item's
 * title. A null list passed to the constructor becomes an empty list, so getCount returns 0 rather
 * than failing.
 */
package com.renratix.yiliao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renratix.yiliao.R;
import com.renratix.yiliao.domain.ServiceOrderObj;

import java.util.ArrayList;
import java.util.List;

public class ServiceOrderAdapter extends BaseAdapter {

    private Context mContext;
    private List<ServiceOrderObj> orders;

    public ServiceOrderAdapter(Context context, List<ServiceOrderObj> orders) {
        mContext = context;
        this.orders = orders == null ? new ArrayList<ServiceOrderObj>() : orders;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ViewHolder allPostHolder;
        if (convertView == null) {
            allPostHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_serviceorder, null);

            allPostHolder.texvTitle = (TextView) convertView
                    .findViewById(R.id.item_serviceorder_texv);

            convertView.setTag(allPostHolder);
        } else {
            allPostHolder = (ViewHolder) convertView.getTag();
        }

        // The title is read from the list directly rather than through getItem, so position must
        // lie within the list.
        allPostHolder.texvTitle.setText(orders.get(position).getTitle());

        return convertView;
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public ServiceOrderObj getItem(int i) {
        return orders == null ? new ServiceOrderObj() : orders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private static class ViewHolder {
        TextView texvTitle;
    }
}

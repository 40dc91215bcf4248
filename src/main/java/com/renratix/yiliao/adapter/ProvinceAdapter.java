/*
 * Adapts a list of string maps to item_area rows, each showing the value stored under "pro_name".
 * The list is used as given, so it must not be null.
 */
package com.renratix.yiliao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renratix.yiliao.R;

import java.util.List;
import java.util.Map;

public class ProvinceAdapter extends BaseAdapter {
    Context mContext;
    List<Map<String, String>> noList;

    public ProvinceAdapter(Context context, List<Map<String, String>> proList) {
        mContext = context;
        this.noList = proList;
    }

    @Override
    public int getCount() {
        return noList.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
        return noList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
            ViewGroup parent) {
        AllPostHolder allPostHolder;
        if (convertView == null) {
            allPostHolder = new AllPostHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_area, null);

            allPostHolder.texvTitle = (TextView) convertView
                    .findViewById(R.id.item_area_texv);

            convertView.setTag(allPostHolder);
        } else {
            allPostHolder = (AllPostHolder) convertView.getTag();
        }
        // A map without a "pro_name" entry yields null, which the TextView shows as empty text.
        Map<String, String> noteObj = noList.get(position);
        allPostHolder.texvTitle.setText(noteObj.get("pro_name"));

        return convertView;
    }

    class AllPostHolder {
        TextView texvTitle;
    }
}

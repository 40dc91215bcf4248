/*
 * Lists groups by name and avatar, reusing row views through a tagged ViewHolder. A null list
 * passed to the constructor becomes an empty ArrayList, so the adapter then shows no rows. A null
 * or empty name shows as blank, and a group without a header URL shows the default group image.
 */
package com.renratix.yiliao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renratix.yiliao.R;
import com.renratix.yiliao.domain.Group;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends BaseAdapter {

    private List<Group> groupList;
    private Context context;

    public GroupListAdapter(Context context, List<Group> list) {
        this.context = context;
        // From here on the field holds the caller's list, or a new empty list when null was
        // passed.
        this.groupList = list == null ? new ArrayList<Group>() : list;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.group_list_item, null);
            holder.avator = ((ImageView) convertView.findViewById(R.id.avatar));
            holder.name = ((TextView) convertView.findViewById(R.id.name));
            convertView.setTag(holder);
        } else {
            // Recycled rows always carry a ViewHolder, because every inflation tags one.
            holder = (ViewHolder) convertView.getTag();
        }
        // The position must be within groupList, or get throws.
        initData(holder, groupList.get(position), position);
        return convertView;
    }


    private static class ViewHolder {
        ImageView avator;
        TextView name;
        Button indicator;
    }

    private void initData(ViewHolder holder, Group group, int position) {
        // A null name becomes "", so a recycled row never keeps an earlier group's name.
        holder.name.setText(TextUtils.isEmpty(group.getName()) ? "" : group.getName());
        // With no header URL any pending load for the row is cancelled and the default group
        // avatar is shown.
        if (!TextUtils.isEmpty(group.getHeader()))
            Picasso.with(context).load(group.getHeader()).placeholder(R.drawable.group).error(R.drawable.group).into(holder.avator);
        else {
            // On a recycled row, a load started for an earlier group could finish later and
            // replace the default image; cancelling first prevents that.
            Picasso.with(context).cancelRequest(holder.avator);
            holder.avator.setImageResource(R.drawable.group);
        }
    }


    @Override
    public int getCount() {
        return groupList == null ? 0 : groupList.size();
    }

    @Override
    public Group getItem(int i) {
        // An index outside the list throws from get.
        return groupList == null ? new Group() : groupList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }


}

/*
 * Binds service records to rows showing the project, number, institution name and time added.
 * getView stores the current item in the serviceRecordObj field before reading from it. refresh
 * swaps the list and redraws. The list must be non-null, because getCount calls size on it.
 */
package com.renratix.yiliao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renratix.yiliao.R;
import com.renratix.yiliao.domain.ServiceRecordObj;

import java.util.List;

public class ServiceRecordAdapter extends BaseAdapter{
    String TAG = "ServiceCardAdapter";

    Context mContext;
    List<ServiceRecordObj> serviceRecordObjs;
    ServiceRecordObj serviceRecordObj;

    public ServiceRecordAdapter(Context ctx, List<ServiceRecordObj> serobjs){
        mContext = ctx;
        serviceRecordObjs = serobjs;
    }

    public void refresh(List<ServiceRecordObj> serobjs) {
        this.serviceRecordObjs = serobjs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return serviceRecordObjs.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // The shared field is overwritten for each row, so it reflects only the item bound in this
        // call.
        serviceRecordObj = serviceRecordObjs.get(position);

        ServiceCardHolder holder;
        if (convertView == null) {
            holder = new ServiceCardHolder();
            convertView = View.inflate(mContext,R.layout.item_servicerecord, null);
            holder.sName = (TextView) convertView.findViewById(R.id.item_servicerecord_name);
            holder.sNum = (TextView) convertView.findViewById(R.id.item_servicerecord_num);
            holder.sDoc = (TextView) convertView.findViewById(R.id.item_servicerecord_doc);
            holder.sDate = (TextView) convertView.findViewById(R.id.item_servicerecord_date);

            convertView.setTag(holder);
        } else {
            holder = (ServiceCardHolder) convertView.getTag();
        }

        // Every row sets all four texts, so a recycled view keeps no text from its previous row.
        holder.sName.setText(serviceRecordObj.getProject());
        holder.sNum.setText(serviceRecordObj.getNumber());
        holder.sDoc.setText(serviceRecordObj.getMechanism_name());
        holder.sDate.setText(serviceRecordObj.getAddtime());

        return convertView;
    }

    @Override
    public ServiceRecordObj getItem(int i) {
        return serviceRecordObjs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class ServiceCardHolder{
        TextView sName;
        TextView sNum;
        TextView sDoc;
        TextView sDate;
    }
}

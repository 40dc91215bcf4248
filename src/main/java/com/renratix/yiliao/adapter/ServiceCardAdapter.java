/*
 * Renders service cards with an institution name, a card-length label, the price, a QR code image,
 * the card number, the title and a notice naming the institution. getView first stores the row's
 * item in the serviceCardSiglObj field and then reads every value from that field. refresh
 * replaces the list and redraws. The list, and each item's mechanism and time type, must be
 * non-null.
 */
package com.renratix.yiliao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renratix.yiliao.R;
import com.renratix.yiliao.domain.ServiceCardSiglObj;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ServiceCardAdapter extends BaseAdapter{
    String TAG = "ServiceCardAdapter";

    Context mContext;
    List<ServiceCardSiglObj> serviceCardSiglObjs;
    ServiceCardSiglObj serviceCardSiglObj;

    public ServiceCardAdapter(Context ctx, List<ServiceCardSiglObj> serobjs){
        mContext = ctx;
        serviceCardSiglObjs = serobjs;
    }

    public void refresh(List<ServiceCardSiglObj> serobjs) {
        this.serviceCardSiglObjs = serobjs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return serviceCardSiglObjs.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // This shared field is overwritten on every call, so it holds only the row currently being
        // bound.
        serviceCardSiglObj = serviceCardSiglObjs.get(position);

        ServiceCardHolder holder;
        if (convertView == null) {
            holder = new ServiceCardHolder();
            convertView = View.inflate(mContext,R.layout.item_servicecard, null);

            holder.sName = (TextView) convertView.findViewById(R.id.item_servicecard_name);
            holder.sCardType = (TextView) convertView.findViewById(R.id.item_servicecard_type);
            holder.sCardPrice = (TextView) convertView.findViewById(R.id.item_servicecard_price);
            holder.sQRCode = (ImageView) convertView.findViewById(R.id.item_servicecard_qrcode);
            holder.sNumber = (TextView) convertView.findViewById(R.id.item_servicecard_number);
            holder.sCardTypeName = (TextView) convertView.findViewById(R.id.item_servicecard_typename);
            holder.sTips = (TextView) convertView.findViewById(R.id.item_servicecard_tips);

            convertView.setTag(holder);
        } else {
            holder = (ServiceCardHolder) convertView.getTag();
        }

        holder.sName.setText(serviceCardSiglObj.getMechanism().getName());
        // Codes "1" to "4" map to year, month, week and day card labels. Any other value leaves
        // whatever text the recycled view already held.
        if(serviceCardSiglObj.getTime_type().equals("1")){
            holder.sCardType.setText("年卡");
        }else if(serviceCardSiglObj.getTime_type().equals("2")){
            holder.sCardType.setText("月卡");
        }else if(serviceCardSiglObj.getTime_type().equals("3")){
            holder.sCardType.setText("周卡");
        }else if(serviceCardSiglObj.getTime_type().equals("4")){
            holder.sCardType.setText("日卡");
        }
        holder.sCardPrice.setText(serviceCardSiglObj.getPrice()+"元");
        // Appending the current time makes each bind use a new URL, so Picasso's URL-keyed cache
        // does not return an earlier QR image. The placeholder and the error image are the same
        // drawable.
        String url = serviceCardSiglObj.getQR_code() + "?t=" + System.currentTimeMillis();
        Picasso.with(mContext).load(url).placeholder(R.mipmap.qr_code).error(R.mipmap.qr_code).into(holder.sQRCode);
        holder.sNumber.setText("NO "+serviceCardSiglObj.getServer_card_id());
        holder.sCardTypeName.setText(serviceCardSiglObj.getTitle());
        // The notice says the final interpretation of this card belongs to the named institution.
        holder.sTips.setText("*此卡最终解释权归"+serviceCardSiglObj.getMechanism().getName()+"所有");

        return convertView;
    }

    @Override
    public ServiceCardSiglObj getItem(int i) {
        return serviceCardSiglObjs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class ServiceCardHolder{
        TextView sName;
        TextView sCardType;
        TextView sCardPrice;
        ImageView sQRCode;
        TextView sNumber;
        TextView sCardTypeName;
        TextView sTips;
    }
}

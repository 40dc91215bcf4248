/*
 * Shows the current user's shipping addresses from the server, lets the user add, edit or delete
 * them, and, when opened with the "frompro" extra, hands a tapped address back to the caller.
 * onResume reloads the list through getMyAddress, so the list is fresh again after returning from
 * NewAddressActivity. A delete passes through several steps: a row's delete button broadcasts the
 * address id and row position, MyReceiver asks for confirmation, and delAddress sends the delete
 * request and removes that row locally on success. The fetch and delete callbacks share the
 * addresses list and adapter fields, and the receiver lives from onCreate until onDestroy.
 */
package com.renratix.yiliao.ui.exchange;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.domain.Address;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyAddressActivity extends BaseActivity implements View.OnClickListener{
    private String TAG = MyAddressActivity.class.getSimpleName();
    private RelativeLayout address_add;
    private ListView lv_myadds;
    private RelativeLayout rl_nodata;
    private Context mContext;
    private MyReceiver myReceiver;
    /**
     * The adapter's delete button sends this action and the receiver filter listens for it, so
     * both sides read the one constant.
     */
    private static final String action = "com.renratix.yiliao.deladdress";
    List<Address> addresses;
    AddressAdapter adapter;
    /**
     * When true, a row tap returns that address as the activity result. When false, a row tap does
     * nothing.
     */
    private boolean frompro = false;
    private LinearLayout ll_nonect;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address);
        initView();
        initListener();
    }


    private void initView() {
        mContext = this;
        frompro = getIntent().getBooleanExtra("frompro", false);
        address_add = (RelativeLayout)findViewById(R.id.address_add);
        lv_myadds = (ListView)findViewById(R.id.lv_myadds);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
        ll_nonect = (LinearLayout) findViewById(R.id.ll_nonect);
    }



    private void initData() {
      getMyAddress();
    }

    private void initListener() {
        initBroadcast();
        address_add.setOnClickListener(this);
        lv_myadds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows can exist only after an adapter has been set, so adapter is not null when a
                // row is tapped.
                Address address = adapter.getItem(position);
                if(frompro){
                    Intent intent = new Intent();
                    // The caller reads the chosen Address under the "address" key with RESULT_OK.
                    intent.putExtra("address",address);
                    setResult(RESULT_OK,intent);
                    finish();
                }

            }
        });
        ll_nonect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyAddress();
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.address_add:
                // No "address" extra is passed, unlike the adapter's edit button. The list reloads
                // in onResume when the user comes back.
                startActivity(new Intent(this,NewAddressActivity.class));
                break;
        }
    }

    public void setMyReceiver(MyReceiver myReceiver) {
        this.myReceiver = myReceiver;
    }

    /**
     * Called from onCreate through initListener and undone in onDestroy, so delete broadcasts are
     * handled for the whole life of the activity, even while it is stopped.
     */
    private void initBroadcast() {
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        registerReceiver(myReceiver, filter);
        // myReceiver already holds this instance, so this call sets the field to the value it has.
        setMyReceiver(myReceiver);
    }
    private void getStaticAddress() {
            addresses = new ArrayList<Address>();
            Address address = new Address();
            address.setId("1");
            address.setUid("35");
            address.setName("张三");
            address.setPhone("13000000000");
            address.setAddress("示例市示例区示例路1号");
            addresses.add(address);
        Address address1 = new Address();
        address1.setId("1");
        address1.setUid("35");
        address1.setName("张三");
        address1.setPhone("13000000000");
        address1.setAddress("示例市示例区示例路1号");
        addresses.add(address1);

        adapter = new AddressAdapter(this,addresses);
        lv_myadds.setAdapter(adapter);

    }


    /**
     * Needs a connection and a row position. Position -1 is what MyReceiver passes when the
     * broadcast had no position extra. In either failing case the "check network" toast shows and
     * no request is sent.
     */
    private void delAddress(String id,final int position){
        if(EaseCommonUtils.isNetWorkConnected(this) && position!=-1){
            showProgress();
            List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
            // The server is told the owner through the current user name sent as uid.
            valuePairs.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
            valuePairs.add(new BasicNameValuePair("id", id));
            VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.DeleteRequest(InterfaceUrl.ADDRESS, valuePairs, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    YLog.e(TAG,response);
                    try {
                        // A missing "code" unboxes null and throws. That and malformed JSON land
                        // in the catch: a network toast shows and the list stays unchanged.
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        int code = jsonObject.getInteger("code");
                        String msg = jsonObject.getString("msg");
                        // Any code other than 10000 shows the server's msg and leaves the list as
                        // it is.
                        if(code!=10000){
                            showMyToast(mContext, msg);
                        }else{
                            // Removes by the position captured when the row was bound, then passes
                            // the same list back to the adapter. Example: with 3 addresses,
                            // deleting position 1 leaves 2 and hides the empty view. Deleting the
                            // only address leaves 0 and shows it.
                            addresses.remove(position);
                            adapter.refresh(addresses);
                            if(addresses.size()==0){
                                rl_nodata.setVisibility(View.VISIBLE);
                            }else{
                                rl_nodata.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        showMyToast(mContext, getResources().getString(R.string.no_net));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgress();
                    // A failed request shows the no-network toast and leaves the list unchanged.
                    showMyToast(mContext, getResources().getString(R.string.no_net));
                }
            }));
        }else{
            showMyToast(this,"请检查网络");
        }


    }


    /**
     * The connectivity check only toggles the empty and no-connection views. The request is still
     * sent either way, and tapping ll_nonect calls this method again.
     */
    private void getMyAddress(){
        if(!EaseCommonUtils.isNetWorkConnected(this)){
            rl_nodata.setVisibility(View.VISIBLE);
            ll_nonect.setVisibility(View.VISIBLE);
        }else{
            rl_nodata.setVisibility(View.GONE);
            ll_nonect.setVisibility(View.GONE);
        }
        showProgress();
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
        VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.ADDRESSLIST, valuePairs, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                YLog.e(TAG,"result="+response);
                dismissProgress();
                try {
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    int code = jsonObject.getInteger("code");
                    String msg = jsonObject.getString("msg");
                    if(code!=10000){
                        showMyToast(mContext,msg);
                    }else{
                        // A null or empty "data" shows the empty view and clears the previous
                        // list.
                        List<Address> datamy = JSON.parseArray(jsonObject.getString("data"), Address.class);
                        if(datamy!=null&&datamy.size()>0){
                            rl_nodata.setVisibility(View.GONE);
                            addresses = datamy;
                            // Each non-empty load builds a new adapter. The delete callback reads
                            // the adapter field, so it works on whichever adapter is current.
                            adapter = new AddressAdapter(mContext, addresses);
                            lv_myadds.setAdapter(adapter);
                        }else{
                            rl_nodata.setVisibility(View.VISIBLE);
                            // If the first load comes back empty, no adapter has been created yet,
                            // so the ListView is left without one.
                            addresses = new ArrayList<Address>();
                            if(adapter!=null){
                                adapter.refresh(addresses);
                            }
                        }

                        // After an empty response, addresses is empty, so the empty view stays
                        // visible here.
                        if (addresses==null||addresses.size()==0){
                            rl_nodata.setVisibility(View.VISIBLE);
                        }else{
                            rl_nodata.setVisibility(View.GONE);

                        }
                    }
                } catch (Exception e) {
                    showMyToast(mContext, getResources().getString(R.string.no_net));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the progress is dismissed, so the views stay as the connectivity check set
                // them.
                dismissProgress();
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one after onCreate.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(myReceiver!=null){
            unregisterReceiver(myReceiver);
        }
    }

    // Receives delete requests sent by the list items and asks for confirmation
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both id and position are made final so the dialog's confirm listener can use them
            // later. The delete runs only when that listener fires.
            if(intent.getAction().equals(action)){
                final String id = intent.getStringExtra("id");
                final int position = intent.getIntExtra("position",-1);
                commDialog("确定删除这条收货地址吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissCommDialog();
                        delAddress(id,position);

                    }
                },true);

            }
        }
    }



/**
 * Being static, the adapter cannot call the activity's methods. That is why its delete button
 * reaches the activity through a broadcast, and its edit button starts NewAddressActivity through
 * the stored context.
 */
static class AddressAdapter extends BaseAdapter {
    private List<Address> addresses;
    private Context context;
    public AddressAdapter(Context context, List<Address> addresses) {
        this.context = context;
        // A null list becomes an empty one here. refresh makes no such swap, which is why getCount
        // and getItem also check for null.
        this.addresses = addresses==null?new ArrayList<Address>():addresses;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Row views are inflated once and then reused. The ViewHolder keeps their child views so
        // findViewById is not repeated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.myaddress_item, null);
            holder.tv_name = (TextView) convertView .findViewById(R.id.tv_name);
            holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
            holder.tv_del = (TextView) convertView.findViewById(R.id.tv_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding runs for reused rows too, so the click listeners are replaced with ones tied to
        // the current position.
        initData(holder, position);
        return convertView;
    }

    public void refresh(List<Address> addresses) {
        // Keeps the reference it is given. The activity passes the same list it has just changed.
        this.addresses = addresses;
        notifyDataSetChanged();
    }
    private void initData(ViewHolder holder, final int position) {
        String name = getItem(position).getName();
        String phone = getItem(position).getPhone();
        holder.tv_name.setText(TextUtils.isEmpty(name)?"":name);
        holder.tv_phone.setText(TextUtils.isEmpty(phone)?"":phone);
        String province = TextUtils.isEmpty(getItem(position).getProvince())?"":getItem(position).getProvince();
        String city = TextUtils.isEmpty(getItem(position).getCity())?"":getItem(position).getCity();
        String area = TextUtils.isEmpty(getItem(position).getArea())?"":getItem(position).getArea();
        String address = TextUtils.isEmpty(getItem(position).getAddress())?"":getItem(position).getAddress();
        // The parts are joined with no separator, and null or empty parts become "". Example:
        // province "A", city null, area "C" and address "D" give "ACD".
        String addre = province+city+area+address;

        holder.tv_address.setText(addre);
        holder.tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,NewAddressActivity.class);
                // The edit screen receives the row's Address under "address", the same key this
                // activity returns in frompro mode.
                intent.putExtra("address", getItem(position));
                context.startActivity(intent);
            }
        });
        holder.tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(action);
                    intent.putExtra("id",getItem(position).getId());
                    // This is the row index at bind time. delAddress uses it to remove the entry
                    // from the list.
                    intent.putExtra("position",position);
                    context.sendBroadcast(intent);

            }
        });

    }
    @Override
    public int getCount() {
        return addresses==null?0:addresses.size();
    }

    @Override
    public Address getItem(int position) {
        // With a null list this returns a new empty Address rather than throwing. An out-of-range
        // position still throws from get.
        return addresses==null?new Address():addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    private static class ViewHolder {
        TextView tv_name,tv_phone,tv_address,tv_edit,tv_del;
    }

}

}

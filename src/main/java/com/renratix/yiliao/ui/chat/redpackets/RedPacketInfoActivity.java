/*
 * Shows the details of one red packet and, for a team packet the current user sent, lets them send
 * it again. The packet arrives as a serialized Wallet in the "wallet" intent extra, along with an
 * int "type" extra. onCreate wires the views first, then reads the extras and hands the Wallet to
 * setView. setView picks the title, the panels and the button text from the packet's type, state,
 * user_state, draw_state and sender. ReceiveAdapter fills the receivers list. Tapping tv_watch
 * either opens the record screen or posts a new packet and finishes with a result intent.
 */
package com.renratix.yiliao.ui.chat.redpackets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.domain.Wallet;
import com.renratix.yiliao.domain.WalletUser;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.renratix.yiliao.widget.circleImageView.CircleImageView;
import com.renratix.yiliao.widget.noScrollListView.NoScorllListView;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedPacketInfoActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private TextView tv_watch;//查看红包记录
    private TextView tv_name;//---的红包
    private TextView tv_message;//给你发了一个红包
    private TextView tv_amount;//金额
    private CircleImageView img_avator;//头像
    private NoScorllListView lv_receives;
    private LinearLayout ll_gold;//显示一个
    private LinearLayout ll_receives;//显示列表
    private TextView tv_count_title;//红包共发多少个金币--红包
    private ImageView img_pin;//团队红包标志
    private LinearLayout ll_watch;//查看记录
    private TextView tv_notice;//提示
    private String TAG = RedPacketInfoActivity.class.getSimpleName();
    /**
     * Set only from the intent in initData. setView runs only when it is non-null, but onClick
     * reads it directly.
     */
    private Wallet wallet;//红包实体
    /**
     * Defaults to 0 when the intent carries no "type" extra. Only the single-packet branch of
     * setView reads it: 0 shows the amount panel alone, and any other value shows the count title
     * and receivers list.
     */
    private int type = 0;//判断单聊和群聊红包

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_packet_info);
        // initView must run before initData, because setView writes into the views that initView
        // looks up.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mContext = this;
        tv_watch = (TextView) findViewById(R.id.tv_watch);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        img_avator = (CircleImageView) findViewById(R.id.img_avator);
        lv_receives = (NoScorllListView) findViewById(R.id.lv_receives);
        ll_gold = (LinearLayout) findViewById(R.id.ll_gold);
        ll_receives = (LinearLayout) findViewById(R.id.ll_receives);
        tv_count_title = (TextView) findViewById(R.id.tv_count_title);
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        ll_watch = (LinearLayout) findViewById(R.id.ll_watch);
        img_pin = (ImageView) findViewById(R.id.img_pin);

    }

    private void initData() {
        type = getIntent().getIntExtra("type", 0);
        wallet = (Wallet) getIntent().getSerializableExtra("wallet");
        if (wallet != null) {
            setView(wallet);
        }
        // Gives input focus to the top image, so no other view in the layout is the one requested
        // at start.
        ImageView img_red_top = (ImageView) findViewById(R.id.img_red_top);
        img_red_top.setFocusable(true);
        img_red_top.setFocusableInTouchMode(true);
        img_red_top.requestFocus();
    }

    private void initListener() {
        tv_watch.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Resends only when all three hold: the packet type is "2", draw_state is not "2", and
            // the sender uid equals the current user. Any other combination opens
            // RedPacRecordActivity. This matches the button text that setView sets for the sender,
            // "继续发送此红包" versus "查看我的红包记录".
            case R.id.tv_watch:
                //查看红包记录
                if (!wallet.getType().equals("2") || wallet.getDraw_state().equals("2")
                        || !wallet.getSend_user().getUid().equals(YiLiaoHelper.getInstance().getCurrentUsernName())) {
                    Intent intent = new Intent(mContext, RedPacRecordActivity.class);
                    startActivity(intent);
                } else {
                    //继续发送
                    ssueWallet(wallet.getMoney(), wallet.getNumber(), wallet.getRemark());
                }
                break;
        }
    }

    /**
     * 根据红包设置页面显示
     *
     * @param wallet
     */
    private void setView(Wallet wallet) {
        // The sender's remark is preferred over the nickname. If both are empty, the title becomes
        // just "的红包".
        String name;
        if (TextUtils.isEmpty(wallet.getSend_user().getRemark())) {
            name = wallet.getSend_user().getNickname();
        } else {
            name = wallet.getSend_user().getRemark();
        }
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        tv_name.setText(name+"的红包");
        Picasso.with(mContext)
                .load(wallet.getSend_user().getHeadimg())
                .placeholder(R.drawable.avator_default)
                .error(R.drawable.avator_default)
                .into(img_avator);
        tv_message.setText(TextUtils.isEmpty(wallet.getRemark()) ? getResources().getString(R.string.red_pac_message) : wallet.getRemark());
        String draw_money = wallet.getDraw_money();
        if (TextUtils.isEmpty(draw_money)) {
            draw_money = "";
        }
        tv_amount.setText(draw_money);
        // Default title. The branches below may overwrite it with the expired, waiting or
        // "received/total" forms.
        String countTitle = "红包共" + wallet.getMoney() + "个金币";
        tv_count_title.setText(countTitle);
        //1.单个红包2.团队红包
        if (wallet.getType().equals("1")) {
            img_pin.setVisibility(View.GONE);
            //显示发送或者领取页面，根据发红包人
            if (wallet.getSend_user().getUid().equals(YiLiaoHelper.getInstance().getCurrentUsernName())) {
                // State "3" adds the "已过期" suffix. Otherwise, state "1" with user_state "2" shows
                // "等待对方领取". Any other pair keeps the default title.
                if (wallet.getState().equals("3")) {
                    countTitle = "红包共" + wallet.getMoney() + "个金币 该红包已过期";
                    tv_count_title.setText(countTitle);
                } else {
                    if (wallet.getState().equals("1") && wallet.getUser_state().equals("2")) {
                        countTitle = "红包共" + wallet.getMoney() + "个金币，等待对方领取";
                        tv_count_title.setText(countTitle);
                    }
                }
                List<WalletUser> users = wallet.getReceive_list();
                if (users != null) {
                    ReceiveAdapter adapter = new ReceiveAdapter(mContext, users);
                    lv_receives.setAdapter(adapter);
                }
                ll_gold.setVisibility(View.GONE);
                ll_receives.setVisibility(View.VISIBLE);
            } else {
                //判断单聊和群聊
                if (type == 0) {
                    ll_gold.setVisibility(View.VISIBLE);
                    ll_receives.setVisibility(View.GONE);
                } else {
                    // A missing receive list counts as 0. For example, 2 receivers, number "5" and
                    // money "10" give "2/5个红包共10个金币". The state checks below may then replace
                    // this.
                    int size = wallet.getReceive_list() == null ? 0 : wallet.getReceive_list().size();
                    countTitle = size + "/" + wallet.getNumber() + "个红包共" + wallet.getMoney() + "个金币";
                    tv_count_title.setText(countTitle);
                    if (wallet.getState().equals("3")) {
                        countTitle = wallet.getNumber() + "个红包共" + wallet.getMoney() + "个金币 该红包已过期";
                        tv_count_title.setText(countTitle);
                    } else {
                        if (wallet.getState().equals("1") && wallet.getUser_state().equals("2")) {
                            countTitle = "红包共" + wallet.getMoney() + "个金币，等待对方领取";
                            tv_count_title.setText(countTitle);
                        }
                    }
                    List<WalletUser> users = wallet.getReceive_list();
                    if (users != null) {
                        ReceiveAdapter adapter = new ReceiveAdapter(mContext, users);
                        lv_receives.setAdapter(adapter);
                    }
                    ll_gold.setVisibility(View.GONE);
                    ll_receives.setVisibility(View.VISIBLE);
                }
            }
        } else {
            img_pin.setVisibility(View.VISIBLE);
            // user_state "2" shows only the list and hides the watch row and the notice.
            // user_state "1" shows the amount, the list and the watch row. Any other value leaves
            // these visibilities as the layout declares them, though setGroupWallet is then
            // skipped.
            if (wallet.getUser_state().equals("2")) {
                //未领到(显示列表)
                setGroupWallet();
                ll_gold.setVisibility(View.GONE);
                ll_receives.setVisibility(View.VISIBLE);
                ll_watch.setVisibility(View.GONE);
                tv_notice.setVisibility(View.GONE);
            } else {
                //已领到(显示一个)
                if (wallet.getUser_state().equals("1")) {
                    setGroupWallet();
                    ll_gold.setVisibility(View.VISIBLE);
                    ll_receives.setVisibility(View.VISIBLE);
                    ll_watch.setVisibility(View.VISIBLE);
                }
            }
            //如果是自己
            if (wallet.getSend_user().getUid().equals(YiLiaoHelper.getInstance().getCurrentUsernName())) {
                //判断是否已过期即已领完
                if (wallet.getDraw_state().equals("2")) {
                    tv_watch.setText("查看我的红包记录");
                } else {
                    tv_watch.setText("继续发送此红包");
                }
            }
        }
        //已领完
        if (wallet.getState().equals("2")) {
            tv_notice.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the "received/total" title and binds the list, but leaves visibility to the caller.
     * When the receive list is null, no adapter is set, so lv_receives keeps whatever it had
     * before.
     */
    private void setGroupWallet() {
        int size = wallet.getReceive_list() == null ? 0 : wallet.getReceive_list().size();
        String countTitle = size + "/" + wallet.getNumber() + "个红包共" + wallet.getMoney() + "个金币";
        tv_count_title.setText(countTitle);
        List<WalletUser> users = wallet.getReceive_list();
        if (users != null) {
            ReceiveAdapter adapter = new ReceiveAdapter(mContext, users);
            lv_receives.setAdapter(adapter);
        }
    }

    /**
     * 发送团队红包
     *
     * @param money
     * @param number
     * @param remark
     */
    private void ssueWallet(String money, String number, final String remark) {
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            showMyToast(this, "请检查网络");
            return;
        }
        showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
        params.put("money", money);
        params.put("number", number);
        params.put("type", "2");
        params.put("remark", remark);
        VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.PostRequest(InterfaceUrl.ISSUEWALLET_URL,
                params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        dismissProgress();
                        YLog.e(TAG, result);
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        // On code 10000 the activity returns RESULT_OK and finishes. On any other
                        // code it stays open and toasts the server's msg.
                        int code = jsonObject.getInteger("code");
                        String msg = jsonObject.getString("msg");
                        switch (code) {
                            case 10000:
                                JSONObject js = jsonObject.getJSONObject("data");
                                String id = js.getString("id");
                                Intent intent = new Intent();
                                // A missing or empty id is sent back as "", and an empty remark
                                // becomes the default message string, so the caller always gets
                                // both extras.
                                intent.putExtra("redId", TextUtils.isEmpty(id) ? "" : id);
                                intent.putExtra("message", TextUtils.isEmpty(remark) ? getResources().getString(R.string.red_pac_message) : remark);
                                setResult(RESULT_OK, intent);
                                finish();
                                break;
                            default:
                                showMyToast(mContext, msg);
                                break;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any Volley failure shows the generic no_net string instead of the error's
                // details.
                dismissProgress();
                showMyToast(mContext, getResources().getString(R.string.no_net));
            }
        }));

    }

    /**
     * Adapter for the receivers list. The constructor replaces a null list with an empty one, so a
     * new adapter starts with zero rows rather than failing.
     */
    class ReceiveAdapter extends BaseAdapter {
        private List<WalletUser> users;
        private Context context;

        public ReceiveAdapter(Context context, List<WalletUser> users) {
            this.context = context;
            this.users = users == null ? new ArrayList<WalletUser>() : users;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Reuses recycled rows. Child views are looked up once per inflated row and cached in
            // the tag, so later calls only rebind data.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.packets_received_item, null);
                holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.tv_gold = (TextView) convertView.findViewById(R.id.tv_gold);
                holder.ll_great = (LinearLayout) convertView.findViewById(R.id.ll_great);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            initData(holder, position);

            return convertView;
        }

        /**
         * Accepts null as well, since getCount and getItem both handle a null list.
         */
        public void refresh(List<WalletUser> users) {
            this.users = users;
            notifyDataSetChanged();
        }

        private void initData(ViewHolder holder, int position) {
            WalletUser walletUser = getItem(position);
            Picasso.with(mContext)
                    .load(walletUser.getHeadimg())
                    .placeholder(R.drawable.avator_default)
                    .error(R.drawable.avator_default)
                    .into(holder.avatar);
            holder.name.setText(walletUser.getNickname());
            holder.time.setText(walletUser.getTime());
            holder.tv_gold.setText(walletUser.getMoney() + "个金币");
            // A best value of "2" shows the ll_great badge. Otherwise the badge is INVISIBLE
            // rather than GONE, so it keeps its space and the rows stay aligned.
            if (walletUser.getBest().equals("2")) {
                holder.ll_great.setVisibility(View.VISIBLE);
            } else {
                holder.ll_great.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getCount() {
            return users == null ? 0 : users.size();
        }

        @Override
        public WalletUser getItem(int i) {
            // Returns an empty WalletUser when the list is null.
            return users == null ? new WalletUser() : users.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id, so ids are not stable when the list changes.
            return i;
        }

        private class ViewHolder {
            CircleImageView avatar;
            TextView name;
            TextView time;
            TextView tv_gold;
            LinearLayout ll_great;
        }
    }
}

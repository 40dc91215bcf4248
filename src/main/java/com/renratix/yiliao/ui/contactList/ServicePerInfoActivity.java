/*
 * Shows the profile of one user, chosen by the "fid" intent extra, and offers chat, a full-size
 * avatar view and other actions. initData first renders cached data, taking the contact's UserInfo
 * from YiLiaoHelper or else the UserInfoDao row. getUInfoOnline then fetches fresh data, stores it
 * in the userInfo field and renders again through initToViewData. onClick and the photo grid later
 * read that field. initToViewData picks between a contact-only view when no UserInfo is usable and
 * a full view with photos, details and identity-dependent buttons, and in both cases then sets the
 * authentication badge.
 */
package com.renratix.yiliao.ui.contactList;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.db.UserInfoDao;
import com.renratix.yiliao.domain.IllType;
import com.renratix.yiliao.domain.User;
import com.renratix.yiliao.domain.UserInfo;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.ui.ChatActivity;
import com.renratix.yiliao.ui.PickContactsActivity;
import com.renratix.yiliao.ui.ReportActivity;
import com.renratix.yiliao.ui.SetRemarkActivity;
import com.renratix.yiliao.ui.UserInfoProfileActivity;
import com.renratix.yiliao.ui.chat.EaseShowBigImageActivity;
import com.renratix.yiliao.ui.dynamic.MyDynaActivity;
import com.renratix.yiliao.utils.CircleTransform;
import com.renratix.yiliao.utils.Md5;
import com.renratix.yiliao.utils.base64.BASE64;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.renratix.yiliao.widget.myGridView.MyGridView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ServicePerInfoActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_showInfo;
    private ImageView img_user_back;
    private ImageView img_avator;
    private TextView tv_sysid;
    private TextView tv_nick;
    private TextView tv_attention;
    private TextView tv_remark;
    private TextView tv_sex;
    private TextView tv_age;
    private TextView tv_area;
    private TextView tv_active;
    private TextView tv_signature;
    private TextView tv_zambia;
    private Button btn_send;
    private MyGridView gv_photo;
    private Button btn_addFriend;
    private RelativeLayout rl_praise;
    private Context mContext;
    private Dialog dialog;
    private UserInfo userInfo;
    /**
     * The field starts empty and initData turns a null extra into "", so the equals calls on fid
     * later never receive null.
     */
    private String fid = "";
    /**
     * Set by initToViewData to the UserInfo's imid, or to fid when only contact data is shown.
     */
    private String fimid = "";
    private List<String> phots;
    private final String TAG = ServicePerInfoActivity.class.getSimpleName();
    private ImageView img_vip;
    private String remark = "";
    private PopupWindow popupWindow;
    /**
     * Request code passed to startActivityForResult when the remark editor is opened.
     */
    private static final int SETREMARK = 0;
    private BASE64 base64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_per_info);
        // initView must come first because initData renders straight into the views it finds.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mContext = this;
        btn_showInfo = (Button) findViewById(R.id.btn_showInfo);//显示查看资料按钮
        img_user_back = (ImageView) findViewById(R.id.img_user_back);
        img_avator = (ImageView) findViewById(R.id.img_avator);
        tv_sysid = (TextView) findViewById(R.id.tv_sysid);
        tv_nick = (TextView) findViewById(R.id.tv_nick);
        tv_attention = (TextView) findViewById(R.id.tv_attention);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_active = (TextView) findViewById(R.id.tv_active);
        tv_signature = (TextView) findViewById(R.id.tv_signature);
        tv_zambia = (TextView) findViewById(R.id.tv_zambia);
        gv_photo = (MyGridView) findViewById(R.id.gv_photo);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_addFriend = (Button) findViewById(R.id.btn_addFriend);
        rl_praise = (RelativeLayout) findViewById(R.id.rl_praise);
        img_vip = (ImageView) findViewById(R.id.img_vip);
    }


    private void initData() {
        base64 = new BASE64();
        fid = getIntent().getStringExtra("fid");
        fid = TextUtils.isEmpty(fid) ? "" : fid;
        User u = YiLiaoHelper.getInstance().getContact(fid);
        // A non-empty contact supplies its embedded UserInfo; otherwise the stored user-info row
        // for fid is used.
        if (!u.isEmpty()) {
            userInfo = u.getUserInfo();
        } else {
            userInfo = UserInfoDao.getInstance().getUserInfo(fid);
        }
        // A null result, or one for which FromSquar() is true, is replaced by a new UserInfo, so
        // the screen never starts from such data.
        if (userInfo == null || userInfo.FromSquar()) {
            userInfo = new UserInfo();
        }
        initToViewData(userInfo);

        // The network fetch always follows the local render, and its result re-renders the screen
        // and refreshes the stored copies.
        getUInfoOnline();
    }

    private void initListener() {
        btn_showInfo.setOnClickListener(this);
        rl_praise.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        btn_addFriend.setOnClickListener(this);
        img_avator.setOnClickListener(this);
        //点击照片进入动态
        gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Photo taps open the dynamics list only for identity "1" or "4"; taps under any
                // other identity do nothing.
                if (userInfo.getIdentity().equals("1")
                        || userInfo.getIdentity().equals("4")) {
                    startActivity(new Intent(mContext, MyDynaActivity.class)
                            .putExtra("uid", fid));
                }

            }
        });

    }

    private void initToViewData(UserInfo user) {
        // With no usable UserInfo the contact record is used instead. If that is also missing or
        // empty, the profile views keep their current content and only the badge logic at the end
        // runs.
        if (user == null || user.isEmpty()) {
            User u = YiLiaoHelper.getInstance().getContact(fid);
            if (u == null || u.isEmpty()) {

            } else {
                // The avatar is requested twice into the same ImageView. In Picasso the second
                // into call replaces the first, and its callback retries with the small URL when
                // the middle one fails.
                if (u.getHeadimg() != null && !TextUtils.isEmpty(u.getHeadimg().getSmall())) {
                    Picasso.with(this).load(u.getHeadimg().getMiddle()).placeholder(R.drawable.avator_default).error(R.drawable.avator_default).into(img_avator);
                    Picasso.with(this).load(u.getHeadimg().getMiddle()).placeholder(R.drawable.avator_default).into(img_avator, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            Picasso.with(mContext).load(u.getHeadimg().getSmall()).placeholder(R.drawable.avator_default).error(R.drawable.avator_default).into(img_avator);
                        }
                    });
                }
                tv_nick.setText(u.getNickname());
                tv_sysid.setText(u.getSystemid());
                tv_remark.setText(u.getRemark());

                // In the contact-only view the chat button is always shown, and fid stands in for
                // the IM id.
                btn_send.setVisibility(View.VISIBLE);
                fimid = fid;
            }
        } else {
            fimid = user.getImid();
            List<IllType> ills = user.getIll();
            // Illness names are joined with a trailing space each; for example, names A and B give
            // "A B ".
            String ill = "";
            if (ills != null) {
                for (IllType i : ills) {
                    ill += i.getName() + " ";
                }
            }
            List<String> photos = user.getPhoto();
            //初始化照片
            PhotoAdapter madapter = new PhotoAdapter(mContext, photos);
            gv_photo.setAdapter(madapter);

            // The middle-size avatar loads only when a small URL is also present; otherwise the
            // default drawable is shown, cut to a circle.
            if (user.getHeadImg() != null && !TextUtils.isEmpty(user.getHeadImg().getSmall())) {
                Picasso.with(this).load(user.getHeadImg().getMiddle()).placeholder(R.drawable.avator_default).error(R.drawable.avator_default).into(img_avator);
            } else {
                Picasso.with(this).load(R.drawable.avator_default).placeholder(R.drawable.avator_default).error(R.drawable.avator_default).transform(new CircleTransform()).into(img_avator);
            }
            // Both callers pass the userInfo field itself, so reading the field here sees the same
            // object as the parameter.
            if (!TextUtils.isEmpty(userInfo.getBackground_img())) {
                Picasso.with(this).load(userInfo.getBackground_img()).placeholder(R.drawable.uinfo_back).into(img_user_back);
            } else {
                Picasso.with(this).load(R.drawable.uinfo_back).placeholder(R.drawable.uinfo_back).into(img_user_back);
            }
            tv_nick.setText(user.getNickname());
            tv_attention.setText(ill);
            tv_sysid.setText(user.getSystemid());
            tv_remark.setText(user.getRemark());
            // Sex "1" shows 男 and any other value shows 女.
            tv_sex.setText(user.getSex().equals("1") ? "男" : "女");
            tv_age.setText(user.getAge() + " 岁");
            tv_area.setText(user.getProvince() + " " + user.getCity() + " " + user.getArea());
            tv_active.setText(user.getActive_index());
            String s_i = "";
            if (!TextUtils.isEmpty(user.getSignature())) {
                s_i = user.getSignature();
            }
            tv_signature.setText(s_i);
            tv_zambia.setText(user.getZambia());
            // Identities "2", "3" and "4" hide both buttons, and any other identity shows only
            // chat. The add-friend button ends up hidden in every branch.
            if (user.getIdentity().equals("2") || user.getIdentity().equals("3")) {
                btn_addFriend.setVisibility(View.GONE);
                btn_send.setVisibility(View.GONE);//没有客服账号，是后台帐号，都不能是点
            } else if (user.getIdentity().equals("4")) {
                btn_addFriend.setVisibility(View.GONE);
                btn_send.setVisibility(View.GONE);
            } else {
                btn_addFriend.setVisibility(View.GONE);
                btn_send.setVisibility(View.VISIBLE);
            }
            // Being an existing contact overrides the identity rule and always shows the chat
            // button.
            if (!YiLiaoHelper.getInstance().getContact(fid).isEmpty()) {
                btn_send.setVisibility(View.VISIBLE);//是好友就显示聊天按钮
            }
        }
        // The badge step runs for both branches. is_authenticate stays "" when user is null or the
        // field is empty.
        String is_authenticate = "";
        if (user != null && !TextUtils.isEmpty(user.getIs_authenticate())) {
            is_authenticate = user.getIs_authenticate();
        }
        // For example, "3" matches the pattern, makes the badge visible and loads the yao image.
        // "0" hides the badge, while any other value, including "", leaves its visibility
        // unchanged.
        if (is_authenticate.matches("[1-5]")) {
            img_vip.setVisibility(View.VISIBLE);
        }
        if (is_authenticate.equals("1")) {
            Picasso.with(mContext).load(R.mipmap.yi).into(img_vip);
        } else if (is_authenticate.equals("2")) {
            Picasso.with(mContext).load(R.mipmap.hu).into(img_vip);
        } else if (is_authenticate.equals("3")) {
            Picasso.with(mContext).load(R.mipmap.yao).into(img_vip);
        } else if (is_authenticate.equals("4")) {
            Picasso.with(mContext).load(R.mipmap.ji).into(img_vip);
        } else if (is_authenticate.equals("5")) {
            Picasso.with(mContext).load(R.mipmap.ying).into(img_vip);
        } else if (is_authenticate.equals("0")) {
            img_vip.setVisibility(View.GONE);
        }
    }

    /**
     * 获取在线用户信息
     */
    private void getUInfoOnline() {
        // Queries USER_URL with the viewer's uid, the profile's fid and ill set to "1".
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
        params.add(new BasicNameValuePair("fid", fid));
        params.add(new BasicNameValuePair("ill", "1"));
        VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.USER_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                YLog.e(TAG, s);
                JSONObject json = JSONObject.parseObject(s);
                int code = json.getInteger("code");
                String msg = json.getString("msg");
                // A code other than 10000 shows msg and keeps the locally rendered data.
                if (code != 10000) {
                    showMyToast(mContext, msg);
                } else {
                    // The field is replaced before the save is posted, so the deferred Runnable
                    // and later clicks see the fetched object.
                    userInfo = JSON.parseObject(json.getString("data"), UserInfo.class);
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            // The contact record takes the new UserInfo. When fid is the current
                            // user, neither the contact nor the userinfo table is written.
                            User u = YiLiaoHelper.getInstance().getContact(fid);
                            u.setUserInfo(userInfo);
                            if (!fid.equals(YiLiaoHelper.getInstance().getCurrentUsernName())) {
                                YiLiaoHelper.getInstance().saveContact(u);//保存到联系人好友表中
                                UserInfoDao.getInstance().saveUserInfo(userInfo);//保存用户信息到userinfo表中
                            }
                        }
                    });
                    // The re-render runs at once, before the posted save.
                    initToViewData(userInfo);
                }
            }
        }, new Response.ErrorListener() {
            // On a failure the locally rendered data stays on screen and the no_net message is shown.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showMyToast(mContext, getResources().getString(R.string.no_net));
            }
        }));
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_send:
                // Chatting with oneself is refused with a toast. Otherwise the chat title is the
                // remark if it is non-empty, else the nickname, and isServer is passed as true.
                if (fid.equals(YiLiaoHelper.getInstance().getCurrentUsernName())) {
                    showMyToast(mContext, "不能和自己聊天");
                } else {
                    String username = TextUtils.isEmpty(userInfo.getRemark()) ? userInfo.getNickname() : userInfo.getRemark();
                    Intent intent1 = new Intent(mContext, ChatActivity.class);
                    intent1.putExtra("userId", fid);
                    intent1.putExtra("isServer", true);
                    intent1.putExtra("userName", username);
                    startActivity(intent1);
                }
                break;
            case R.id.img_avator:
                Intent intent1 = new Intent(mContext, EaseShowBigImageActivity.class);
                // The full-size view opens only when a big avatar URL exists. A cached file at the
                // path EaseShowBigImageActivity derives is passed as a uri; otherwise the remote
                // path is sent with its MD5 as "secret".
                if (userInfo != null && userInfo.getHeadImg() != null && !TextUtils.isEmpty(userInfo.getHeadImg().getBig())) {
                    File file = new File(EaseShowBigImageActivity.getLocalFilePath(userInfo.getHeadImg().getBig()));
                    if (file.exists()) {
                        Uri uri = Uri.fromFile(file);
                        intent1.putExtra("uri", uri);
                    } else {
                        intent1.putExtra("secret", Md5.md5(userInfo.getHeadImg().getBig()));
                        intent1.putExtra("remotepath", userInfo.getHeadImg().getBig());
                    }
                    startActivity(intent1);
                }
                break;
            case R.id.btn_showInfo:
                startActivity(new Intent(mContext, UserInfoProfileActivity.class).putExtra("id", fid));
                break;
            case R.id.ll_setremark:
                // The remark editor opens for a result with type "1", the id and the current
                // remark.
                intent = new Intent(mContext, SetRemarkActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("id", fid);
                intent.putExtra("remark", userInfo.getRemark());
                startActivityForResult(intent, SETREMARK);
                break;
            case R.id.ll_sendcard:
                // Opens the contact picker with type 2 and this profile's fid.
                Intent card = new Intent(new Intent(mContext, PickContactsActivity.class));
                card.putExtra("type", 2);
                card.putExtra("fid", fid);
                startActivity(card);
                break;
            case R.id.ll_report:
                // Opens the report screen with type "2" for this profile's id.
                intent = new Intent(mContext, ReportActivity.class);
                intent.putExtra("type", "2");
                intent.putExtra("id", fid);
                startActivity(intent);
                break;
        }
    }

    /**
     * Grid adapter over photo URLs that treats a null list as an empty one.
     */
    private class PhotoAdapter extends BaseAdapter {

        private Context context;
        private List<String> phots;

        public PhotoAdapter(Context context, List<String> phots) {
            this.context = context;
            this.phots = phots == null ? new ArrayList<String>() : phots;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new cell is inflated only when no recycled view is supplied; recycled cells reuse
            // the holder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.uinfo_photo_griditem, null);
                holder.avator = (ImageView) convertView.findViewById(R.id.avatar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // An empty URL loads nothing, so the cell shows the loading colour instead.
            if (!TextUtils.isEmpty(phots.get(position))) {
                Picasso.with(context).load(phots.get(position)).placeholder(R.color.dyna_loading_color).error(R.color.dyna_loading_color).into(holder.avator);
            } else {
                // Cancelling matters for recycled cells, because otherwise a load started for an
                // earlier position could still arrive in this cell.
                Picasso.with(context).cancelRequest(holder.avator);
                holder.avator.setImageResource(R.color.dyna_loading_color);
            }
            return convertView;
        }

        @Override
        public int getCount() {
            // An empty photo list yields zero cells.
            return phots == null ? 0 : phots.size();
        }

        @Override
        public String getItem(int position) {
            return phots == null ? "" : phots.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is simply the position.
            return position;
        }

        private class ViewHolder {
            ImageView avator;
            TextView name;
            LinearLayout button;
        }
    }
}

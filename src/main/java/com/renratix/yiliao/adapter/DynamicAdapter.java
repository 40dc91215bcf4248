/*
 * Binds a list of feed posts to list rows and handles the likes, comments and deletions made from
 * those rows, sending each change to the server through the shared Volley queue. getView fills a
 * row from a DynamicObj: it decodes the base64 content, picks a layout from the post's type
 * string, and then calls showZanList to add photos, likers and comments. The menu button and
 * comment taps store the target post in queryObj and queryObjPos, and sendRev and dynaDelRev read
 * those fields later, so a tap must come before its send or delete step. When the server returns
 * code 10000, the post is updated in dynaList, redrawn through refresh and written back to DynaDao
 * and MyDynaDao. Any other code or a network error is shown through one reused custom toast.
 */
package com.renratix.yiliao.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.Constant;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.db.DynaDao;
import com.renratix.yiliao.db.DynaUpDao;
import com.renratix.yiliao.db.MyDynaDao;
import com.renratix.yiliao.domain.DynaComment;
import com.renratix.yiliao.domain.DynamicObj;
import com.renratix.yiliao.domain.UserInfo;
import com.renratix.yiliao.ui.PrevewPhoto;
import com.renratix.yiliao.ui.WebViewActivity;
import com.renratix.yiliao.ui.discover.AmoyNewSiglActivity;
import com.renratix.yiliao.ui.discover.AmoyOffwardSiglActivity;
import com.renratix.yiliao.ui.dynamic.DynaSignleRevActivity;
import com.renratix.yiliao.ui.dynamic.MyDynaActivity;
import com.renratix.yiliao.utils.ConstUtils;
import com.renratix.yiliao.utils.DynaLocalQuery;
import com.renratix.yiliao.utils.FormatUtils;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.utils.base64.BASE64;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.RequestHelper;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.renratix.yiliao.widget.myGridView.MyGridView;
import com.renratix.yiliao.widget.noScrollListView.NoScorllListView;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DynamicAdapter extends BaseAdapter {
    /**
     * isZaned is the liked state of the post whose menu was opened last. showMore sets it and that
     * menu's like button reads it to choose between liking and unliking.
     */
    boolean isZaned = false, isRefresh = false;
    /**
     * The like/comment menu. showMore builds a new one on each call, and disPop closes it. The
     * menu's touch listener also closes it and sets this field to null.
     */
    public PopupWindow mPopupWindow;
    /**
     * The measured natural size of the menu content. showMore uses it to place the menu to the
     * left of the menu button, centred on it vertically.
     */
    int mShowMorePopupWindowWidth, mShowMorePopupWindowHeight;
    private View viewPopuView;
    Handler handler = new Handler();
    private LayoutInflater inflater;
    private final Context mContext;
    /**
     * The post that the next comment, or the next comment deletion, applies to. The menu button
     * and comment-row taps set it; sendRev and dynaDelRev read it and write it back into dynaList.
     */
    public DynamicObj queryObj;
    /**
     * The holder most recently bound in getView. toShowABC uses its butnMenu as the anchor for the
     * comment input popup.
     */
    public DynaItemHolder holder;
    /**
     * The index in dynaList where sendRev puts queryObj back after a comment is added.
     */
    public int queryObjPos;
    /**
     * A scratch comment object, reused while showZanList builds comment lines and again when a
     * comment row is tapped.
     */
    private DynaComment tmpDyna;
    /**
     * Replaced every time a row with comments is bound. The comment-row click listener reads this
     * field when the click fires and passes it to showdelRev.
     */
    private DynaRevAdapter dynaRevAdapter;
    private RelativeLayout rlaySendBlock;
    private EditText editContent;
    private String TAG = "DynamicAdapter";
    /**
     * true means the next comment is top level and is sent with an empty fid. false means it
     * replies to the user in isRectUid.
     */
    private boolean isRectRev = true;
    /**
     * The uid of the commenter being replied to. It is set only when another user's comment is
     * tapped.
     */
    private String isRectUid = "";
    private View headerView;
    /**
     * The backing list for getCount, getItem and getView. refresh replaces it, and delDyna
     * replaces it with a fresh copy from DynaDao.
     */
    public List<DynamicObj> dynaList;
    private BASE64 base64;
    /**
     * A connectivity snapshot supplied by the constructor and each refresh. Delete, like, comment
     * and link actions check it and show a toast instead of sending when it is false.
     */
    private boolean isConnectNet = false;
    private RequestHelper requestHelper;
    InputMethodManager imm;
    private ImageView bg;
    private ImageView head;
    private TextView tvName;
    public Dialog dialog_del;
    /**
     * activity is read from this weak reference once, at construction. showPopup uses it to get
     * the inflater for the comment input popup.
     */
    private WeakReference<Activity> weak;
    final Activity activity;

    /**
     * The three header views are looked up once, here, so hview must contain the ids
     * dynamic_header_bgimg, dynamic_header_head and dynamic_header_nickname. eContent only ever
     * receives a reply hint.
     */
    public DynamicAdapter(Activity ctx, List<DynamicObj> dyList, View hview, boolean isCon, RelativeLayout rsblock, EditText eContent) {
        isConnectNet = isCon;
        weak = new WeakReference<Activity>(ctx);
        activity = weak.get();
        rlaySendBlock = rsblock;
        editContent = eContent;
        mContext = ctx;
        requestHelper = new RequestHelper();
        headerView = hview;
        base64 = new BASE64();
        dynaList = dyList;
        // This inflater is used by showMore and commDialog. showPopup takes its own inflater from
        // activity.
        inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        bg = (ImageView) headerView.findViewById(R.id.dynamic_header_bgimg);
        head = (ImageView) headerView.findViewById(R.id.dynamic_header_head);
        tvName = (TextView) headerView.findViewById(R.id.dynamic_header_nickname);
    }

    /**
     * The header is refreshed on every call. The list is swapped even when d is null or empty, and
     * the view is redrawn whenever d is not null. getCount reads dynaList.size(), so d must not
     * be null before the next layout.
     */
    public void refresh(List<DynamicObj> d, boolean isconnn) {
        isConnectNet = isconnn;
        setHeaderData();
        dynaList = d;
        if (d != null) {
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // The count includes the single placeholder post that getView turns into the header view.
        return dynaList.size();
    }

    @Override
    public DynamicObj getItem(int position) {
        return dynaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever refresh swaps in a list with a
        // different order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DynamicObj dynamicObj = dynaList.get(position);

        // 列表中只有一条且id为空时，显示头部视图
        if (dynaList.size() == 1 && dynamicObj.getId().equals("")) {
            // The header view carries no DynaItemHolder tag, so this path returns before any
            // holder lookup or binding.
            convertView = headerView;
            return convertView;
        }
        // Child views are looked up only when a row is first inflated. The holder is stored as the
        // view's tag, so recycled rows reuse it.
        if (convertView == null) {
            holder = new DynaItemHolder();
            convertView = View.inflate(mContext, R.layout.list_cell_layout, null);
            // dypos records the position at inflation time only; it is not updated when the row is
            // recycled for another position.
            holder.dypos = position;
            holder.linAll = (LinearLayout) convertView.findViewById(R.id.dyna_item_all);
            holder.imgvDyHead = (ImageView) convertView.findViewById(R.id.dyna_item_head);
            holder.texvDyName = (TextView) convertView.findViewById(R.id.dyna_item_name);
            holder.texvDyLink = (TextView) convertView.findViewById(R.id.dyna_item_link);
            holder.texvDyContent = (TextView) convertView.findViewById(R.id.dyna_item_content);
            holder.myGridView = (MyGridView) convertView.findViewById(R.id.dyna_item_pngs);
            holder.texvTime = (TextView) convertView.findViewById(R.id.dyna_item_time);
            holder.butnMenu = (RelativeLayout) convertView.findViewById(R.id.dyna_item_menu);
            holder.texvDyZan = (TextView) convertView.findViewById(R.id.dyna_item_zan);
            holder.myListView = (NoScorllListView) convertView.findViewById(R.id.dyna_item_review);
            holder.linUrl = (RelativeLayout) convertView.findViewById(R.id.dyna_item_url);
            holder.linTitle = (TextView) convertView.findViewById(R.id.dyna_item_title);
            holder.linIcon = (ImageView) convertView.findViewById(R.id.dyna_item_icon);
            holder.linContent = (TextView) convertView.findViewById(R.id.dyna_item_remark);
            holder.linNotify = (LinearLayout) convertView.findViewById(R.id.dynamic_header_notify_blout);
            holder.tvDel = (TextView) convertView.findViewById(R.id.dyna_item_del);
            convertView.setTag(holder);
        } else {
            holder = (DynaItemHolder) convertView.getTag();
        }

        // The notification strip shows only on row 0, only when that post's isShowNotify flag is
        // set and the pending notification list is non-empty. Otherwise it is hidden so that a
        // recycled row does not keep it.
        if (position == 0 && dynamicObj.isShowNotify() && YiLiaoHelper.getInstance().getDynamicToastList().size() != 0) {
            holder.linNotify.setVisibility(View.VISIBLE);
            showNotifyNum(holder.linNotify);
        } else {
            holder.linNotify.setVisibility(View.GONE);
        }

        UserInfo uInfo = dynamicObj.getUserinfo();
        // A remark is shown in place of the nickname whenever it is non-null and non-empty.
        holder.texvDyName.setText((uInfo.getRemark() == null || uInfo.getRemark().equals("")) ? uInfo.getNickname() : uInfo.getRemark());
        // When the avatar URL is empty, the default drawable is loaded explicitly, so a recycled
        // image view does not keep the previous user's avatar.
        if (!TextUtils.isEmpty(uInfo.getHeadImg().getMiddle())) {
            Picasso.with(mContext).load(uInfo.getHeadImg().getMiddle()).placeholder(R.drawable.avator_default).error(R.drawable.avator_default).into(holder.imgvDyHead);
        } else {
            Picasso.with(mContext).load(R.drawable.avator_default).into(holder.imgvDyHead);
        }

        // Visibility is reset here because the type branches below, or an earlier binding of this
        // recycled row, may have hidden the content text.
        holder.texvDyContent.setVisibility(View.VISIBLE);
        String content = "";
        // The content is stored as base64. If decoding throws, the raw string is shown unchanged.
        // Null or empty content stays "". The bytes are turned into text with the platform default
        // charset.
        if (!TextUtils.isEmpty(dynamicObj.getContent())) {
            try {
                byte[] decodeStr = base64.decode(dynamicObj.getContent());
                content = new String(decodeStr);
            } catch (Exception e) {
                content = dynamicObj.getContent();
            }
        }
        holder.texvDyContent.setText(content);
        holder.texvTime.setText(dynamicObj.getAddtime());
        // The separate link text is hidden for every post type.
        holder.texvDyLink.setVisibility(View.GONE);

        // The delete button appears only on posts whose uid equals the current user name.
        if (dynamicObj.getUid().equals(YiLiaoHelper.getInstance().getCurrentUsernName())) {
            holder.tvDel.setVisibility(View.VISIBLE);
        } else {
            holder.tvDel.setVisibility(View.GONE);
        }
        holder.tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commDialog(mContext.getResources().getString(R.string.dyna_del_thedyna), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dismissCommDialog();
                        // An id that contains "#" is removed only from DynaUpDao, using the id
                        // with every "#" stripped (for example "#12" becomes "12"), and no request
                        // is sent. Any other id goes through delDyna and the server.
                        if (dynamicObj.getId().contains("#")) {
                            DynaUpDao.getInstance().delSiglRev(dynamicObj.getId().replace("#", ""));
                        } else {
                            delDyna(dynamicObj);
                        }
                    }
                }, true);

            }
        });


        // 3html 4Blood 5signal 6offward
        if ((!dynamicObj.getType().equals("3")) && (!dynamicObj.getType().equals("5")) && (!dynamicObj.getType().equals("6"))) {
            // Types other than 3, 5 and 6 end up here. Type 4 shows its decoded content as a
            // reading inside the link box; every other type hides the box.
            if (dynamicObj.getType().equals("4")) {//血糖类型

                holder.linUrl.setVisibility(View.VISIBLE);
                holder.myGridView.setVisibility(View.GONE);
                holder.linIcon.setVisibility(View.GONE);
                holder.texvDyContent.setVisibility(View.GONE);
                holder.linUrl.setBackgroundColor(Color.TRANSPARENT);

                // Type 4 content must parse as a JSON object with time_area, value and remark. The
                // title joins the first two with no separator: time_area "after" and value "5.6"
                // give "after5.6 mmol/L".
                JSONObject blookJson = JSON.parseObject(content);
                String bloodType = blookJson.getString("time_area");
                String bloodValue = blookJson.getString("value");
                String bloodRemark = blookJson.getString("remark");
                StringBuffer bloodFirst = new StringBuffer();
                if (!TextUtils.isEmpty(bloodType)) {
                    bloodFirst.append(bloodType);
                }
                if (!TextUtils.isEmpty(bloodValue)) {
                    bloodFirst.append(bloodValue + " mmol/L");
                }
                bloodFirst.append("");
                holder.linTitle.setText(bloodFirst.toString());

                // The remark line is shown only when the remark is non-empty, and is hidden
                // otherwise so that recycled rows stay correct.
                if (!TextUtils.isEmpty(bloodRemark)) {
                    holder.linContent.setVisibility(View.VISIBLE);
                    holder.linContent.setText(bloodRemark);
                } else {
                    holder.linContent.setVisibility(View.GONE);
                }

                // The tap passes the whole post as an extra along with its id and author uid, so
                // DynamicObj has to be a Serializable or Parcelable type for putExtra to accept
                // it.
                holder.linUrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mContext.startActivity(new Intent(mContext, DynaSignleRevActivity.class).putExtra("did", dynamicObj.getId()).putExtra("auid", dynamicObj.getUid()).putExtra("dyna", dynamicObj));
                    }
                });

            } else {
                holder.linUrl.setVisibility(View.GONE);
            }
        } else {
            // Types 3, 5 and 6 render as a link card: a JSON title and icon on a tinted
            // background, with the grid, main text and remark hidden.
            holder.linUrl.setVisibility(View.VISIBLE);
            holder.linIcon.setVisibility(View.VISIBLE);
            holder.linUrl.setBackgroundColor(mContext.getResources().getColor(R.color.dyna_loading_color));
            holder.myGridView.setVisibility(View.GONE);
            holder.texvDyContent.setVisibility(View.GONE);
            holder.linContent.setVisibility(View.GONE);
            final JSONObject linkJson = JSON.parseObject(content);
            holder.linTitle.setText(linkJson.getString("title"));

            // An empty "ico" field falls back to the bundled share icon, loaded directly so the
            // previous icon does not linger.
            if (!TextUtils.isEmpty(linkJson.getString("ico"))) {
                Picasso.with(mContext).load(linkJson.getString("ico")).placeholder(R.mipmap.icon_share).error(R.mipmap.icon_share).into(holder.linIcon);
            } else {
                Picasso.with(mContext).load(R.mipmap.icon_share).into(holder.linIcon);
            }

            holder.linUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Type 3 opens the JSON "url" in the web view. Types 5 and 6 open their detail
                    // screens by JSON "id" and need isConnectNet; type 5 also passes dtype "1".
                    if (dynamicObj.getType().equals("3")) {
                        mContext.startActivity(new Intent(mContext, WebViewActivity.class).putExtra("url", linkJson.getString("url")));
                    } else if (dynamicObj.getType().equals("5")) {
                        if (!isConnectNet) {
                            showMyToast(mContext, "当前网络不稳定，请稍后再试");
                        } else {
                            mContext.startActivity(new Intent(mContext, AmoyNewSiglActivity.class).putExtra("id", linkJson.getString("id")).putExtra("dtype", "1"));
                        }
                    } else if (dynamicObj.getType().equals("6")) {
                        if (!isConnectNet) {
                            showMyToast(mContext, "当前网络不稳定，请稍后再试");
                        } else {
                            mContext.startActivity(new Intent(mContext, AmoyOffwardSiglActivity.class).putExtra("id", linkJson.getString("id")));
                        }
                    }
                }
            });
        }

        //页面展示
        showZanList(position, holder, dynamicObj);

        // 点击评论，点赞
        holder.butnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped post and its index are recorded before the menu opens, so that a
                // comment started from the menu goes to this post.
                queryObj = dynamicObj;
                queryObjPos = position;
                showMore(position, holder, dynamicObj, view);
            }
        });
        // 头像事件
        holder.imgvDyHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping an avatar opens MyDynaActivity for the post author's uid.
                Intent myDynaIntent = new Intent(mContext, MyDynaActivity.class);
                myDynaIntent.putExtra("uid", dynamicObj.getUid() + "");
                mContext.startActivity(myDynaIntent);
            }
        });
        //动态所有区域
        holder.linAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere on the row opens the single-post screen with isMain set to true.
                // Unlike the type 4 box, this tap passes only the id and author uid, not the post
                // object.
                mContext.startActivity(new Intent(mContext, DynaSignleRevActivity.class).putExtra("did", dynamicObj.getId()).putExtra("auid", dynamicObj.getUid()).putExtra("isMain", true));
            }
        });

        // The content text gets the same action as the whole row.
        holder.texvDyContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(mContext, DynaSignleRevActivity.class).putExtra("did", dynamicObj.getId()).putExtra("auid", dynamicObj.getUid()).putExtra("isMain", true));
            }
        });

        if(dynamicObj.getType().equals(4)){
            YLog.e(TAG,"血糖类型 id="+dynamicObj.getId());
            holder.texvDyContent.setVisibility(View.GONE);
        }

        return convertView;
    }

    //删除我的动态
    private void delDyna(final DynamicObj tDyObj) {
        // When offline, only a toast is shown; the post stays in the list and in both DAOs.
        if (!isConnectNet) {
            showMyToast(mContext, mContext.getResources().getString(R.string.no_net));
        } else {
            // The delete request carries the current user and the post id as name-value pairs.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
            params.add(new BasicNameValuePair("dynamic_id", tDyObj.getId()));

            VolleyQueueController.getInstance(mContext).getRuquestQueue().add(requestHelper.DeleteRequest(InterfaceUrl.DYNAMIC_URL, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    JSONObject resJson = JSON.parseObject(result);
                    int code = resJson.getInteger("code");
                    String msg = resJson.getString("msg");
                    // Code 10000 counts as success. The post is removed from both DAOs, then the
                    // list is reloaded from DynaDao and redrawn, so the adapter now holds the
                    // DAO's list rather than the list it was given.
                    if (code == 10000) {
                        showMyToast(mContext, "删除成功");
                        DynaDao.getInstance().delSiglRev(tDyObj.getId());
                        MyDynaDao.getInstance().delSiglRev(tDyObj.getId());
                        dynaList = DynaDao.getInstance().getDynaList();
                        refresh(dynaList, isConnectNet);
                    } else {
                        // For any other code the server's msg text is shown and nothing local
                        // changes.
                        showMyToast(mContext, msg);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Any Volley error, whether a timeout or an HTTP failure, shows the same
                    // generic network toast.
                    showMyToast(mContext, "当前网络不稳定，请稍后再试");
                }
            }));
        }
    }

    //zan comment
    private void showZanList(final int pos, DynaItemHolder holder, final DynamicObj dynamicObj) {
        //图片
        if (dynamicObj.getPhoto() == null || dynamicObj.getPhoto().size() == 0) {
            // When there are no photos the grid is hidden, and the text visibility that getView
            // set stays in effect.
            holder.myGridView.setVisibility(View.GONE);
        } else {
            // The content is decoded again with the same fallback as in getView. For posts with
            // photos this overrides the earlier text visibility: empty content hides it, and type
            // 4 hides it as well.
            String content = "";
            if (!TextUtils.isEmpty(dynamicObj.getContent())) {
                try {
                    byte[] decodeStr = base64.decode(dynamicObj.getContent());
                    content = new String(decodeStr);
                } catch (Exception e) {
                    content = dynamicObj.getContent();
                }
            }
            if (Validator.isEmpty(content)) {
                holder.texvDyContent.setVisibility(View.GONE);
            } else {
                holder.texvDyContent.setVisibility(View.VISIBLE);
                holder.texvDyContent.setText(content);
                if (dynamicObj.getType().equals("4")) {
                    holder.texvDyContent.setVisibility(View.GONE);
                }
            }
            // A new DynaSiglPngAdapter is built on every binding, so a recycled grid never shows
            // the previous post's images.
            holder.myGridView.setVisibility(View.VISIBLE);

            final List<String> uPhoto = dynamicObj.getPhoto();
            holder.myGridView.setAdapter(new DynaSiglPngAdapter(mContext, uPhoto));
            // The preview list is computed once per binding and captured by the listener. A tap
            // sends that list as a JSON string, along with the tapped index, to PrevewPhoto.
            final List<String> imgPhoto = FormatUtils.listMinDouHao(uPhoto);
            holder.myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    Intent intent = new Intent(mContext, PrevewPhoto.class);
                    intent.putExtra("photo", JSON.toJSONString(imgPhoto));
                    intent.putExtra("current", position);
                    mContext.startActivity(intent);
                }
            });
        }
        //点赞
        StringBuffer zanString = new StringBuffer();
        // Likers' nicknames are joined with a trailing comma, and the last character is then cut
        // off. For example, "A" and "B" give "A,B," and then "A,B".
        if (dynamicObj.getPraise() == null || dynamicObj.getPraise().size() == 0) {
            holder.texvDyZan.setVisibility(View.GONE);
        } else {
            List<UserInfo> uUserInfo = dynamicObj.getPraise();
            for (int i = 0; i < uUserInfo.size(); i++) {
                zanString.append(uUserInfo.get(i).getNickname() + ",");
            }
            holder.texvDyZan.setVisibility(View.VISIBLE);
            holder.texvDyZan.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.zan_singdyna, 0, 0, 0);
            holder.texvDyZan.setText(zanString.toString().substring(0, (zanString.length() - 1)));
        }
        //评论
        final List<DynaComment> revList = dynamicObj.getComment();
        // Each comment becomes a map holding the post id (dyna_id), the commenter uid
        // (dyna_repid), the display name (dyna_repname), the replied-to uid or "0"
        // (dyna_revrepid), and the HTML line (content).
        final List<Map<String, String>> revStringList = new ArrayList<Map<String, String>>();
        if (revList == null || revList.size() == 0) {
            holder.myListView.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < revList.size(); i++) {
                tmpDyna = revList.get(i);
                Map<String, String> tmpMap = new HashMap<String, String>();
                tmpMap.put("dyna_id", dynamicObj.getId());
                tmpMap.put("dyna_repid", tmpDyna.getUid());
                tmpMap.put("dyna_repname", (!TextUtils.isEmpty(tmpDyna.getRemark())) ? tmpDyna.getRemark() : tmpDyna.getNickname());
                String newMessRep = null;
                // An r_uid of "0" or empty marks a top-level comment: nickname "Li" and text "hi"
                // give "<font color='#ff9900'>Li</font>:hi". Otherwise both names are coloured and
                // joined by the reply word. Every user string goes through htmlText, so "a<b"
                // arrives as "a&lt;b" and cannot add markup.
                if (tmpDyna.getR_uid().equals("0") || Validator.isEmpty(tmpDyna.getR_uid())) {
                    String nickname = ((TextUtils.isEmpty(tmpDyna.getRemark())) ? tmpDyna.getNickname() : tmpDyna.getRemark());
                    newMessRep = "<font color='#ff9900'>" + htmlText(nickname) + "</font>:" + htmlText(tmpDyna.getContent());
                    tmpMap.put("dyna_revrepid", "0");
                } else {
                    String nickname_1 = ((TextUtils.isEmpty(tmpDyna.getRemark())) ? tmpDyna.getNickname() : tmpDyna.getRemark());
                    String nickname_2 = ((!TextUtils.isEmpty(tmpDyna.getR_remark())) ? tmpDyna.getR_remark() : tmpDyna.getR_nickname());
                    newMessRep = "<font color='#ff9900'>" + htmlText(nickname_1) + "</font>回复<font color='#ff9900'>" + htmlText(nickname_2) + "</font>:" + htmlText(tmpDyna.getContent());
                    tmpMap.put("dyna_revrepid", tmpDyna.getR_uid());
                }
                tmpMap.put("content", newMessRep);
                revStringList.add(tmpMap);
            }
            holder.myListView.setVisibility(View.VISIBLE);
            dynaRevAdapter = new DynaRevAdapter(mContext, revStringList, true);
            holder.myListView.setAdapter(dynaRevAdapter);
            holder.myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The target post is re-read from dynaList by the bound position at tap time,
                    // so pos must still be in range when the tap happens.
                    queryObj = dynaList.get(pos);
                    queryObjPos = pos;
                    tmpDyna = revList.get(i);
                    Map<String, String> qMap = revStringList.get(i);
                    // Tapping your own comment asks whether to delete it. Tapping anyone else's
                    // switches to reply mode for that commenter and opens the input popup with a
                    // "reply to" hint.
                    if (qMap.get("dyna_repid").equals(YiLiaoHelper.getInstance().getCurrentUsernName())) {
                        isRectRev = true;
                        showdelRev(pos, i, tmpDyna, dynamicObj.getId(), dynaRevAdapter, queryObj);
                    } else {
                        isRectRev = false;
                        isRectUid = qMap.get("dyna_repid");
                        String rep = qMap.get("dyna_repname");
                        editContent.setHint("回复" + rep + ":");
                        toShowABC("回复" + rep + ":");
                    }
                }
            });
        }
    }

    /**
     * null becomes "". Any other text has its HTML special characters escaped, so it can be placed
     * inside the font-tag markup above.
     */
    private static String htmlText(String text) {
        return text == null ? "" : TextUtils.htmlEncode(text);
    }

    /**
     * 显示功能菜单
     *
     * @param moreBtnView
     */
    private void showMore(final int pos, final DynaItemHolder holder, final DynamicObj obj, View moreBtnView) {
        // 一个自定义的布局，作为显示的内容
        viewPopuView = inflater.inflate(R.layout.layout_popupwindow, null, false);
        // A new content view and PopupWindow are built on every call. The focusable settings let
        // key events reach viewPopuView's key listener.
        viewPopuView.setFocusable(true);
        viewPopuView.setFocusableInTouchMode(true);
        mPopupWindow = new PopupWindow(viewPopuView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setFocusable(true);

        // 响应按键
        viewPopuView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Every key event, whether down or up, closes the menu and is consumed, so Back
                // does not reach the activity while the menu is open.
                disPop();
                return true;
            }
        });
        // 响应触屏
        viewPopuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the menu content dismisses it and clears mPopupWindow, so a later
                // disPop has nothing to close. Returning false leaves the event unconsumed.
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }
                return false;
            }
        });

        // Measuring with UNSPECIFIED gives the content's natural size before it is shown, which
        // the offset calculation below needs.
        viewPopuView.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);

        // 获取popupWindow高宽
        mShowMorePopupWindowWidth = viewPopuView.getMeasuredWidth();
        mShowMorePopupWindowHeight = viewPopuView.getMeasuredHeight();


        TextView like = (TextView) viewPopuView.findViewById(R.id.dyna_item_queryzan);
        TextView comment = (TextView) viewPopuView.findViewById(R.id.dyna_item_queryrev);
        // A post whose id contains "#" gets greyed-out, disabled like and comment entries and is
        // treated as not liked.
        if (obj != null && obj.getId().contains("#")) {
            isZaned = false;
            like.setEnabled(false);
            comment.setEnabled(false);
            like.setTextColor(mContext.getResources().getColor(R.color.text_light_gray));
            comment.setTextColor(mContext.getResources().getColor(R.color.text_light_gray));
        } else {
            like.setEnabled(true);
            comment.setEnabled(true);
            like.setTextColor(mContext.getResources().getColor(R.color.white));
            comment.setTextColor(mContext.getResources().getColor(R.color.white));
            // An iszambia value of "10000" means the current user has liked the post.
            isZaned = (obj.getIszambia().equals("10000")) ? true : false;
        }
        int marginRight = 0;
        // The post's flag is rewritten to match isZaned: "10000" when liked, "50000" when not. A
        // "#" post therefore always ends up "50000".
        if (isZaned) {
            obj.setIszambia("10000");
            like.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.common_zan, 0, 0, 0);
            like.setText("已赞");
        } else {
            // When the post is not liked, the menu is shifted 50 pixels to the right. The shift is
            // removed on windows narrower than 700 pixels.
            marginRight = 50;
            obj.setIszambia("50000");
            like.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.pop_zan_normal, 0, 0, 0);
            like.setText("赞");
        }

        like.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The like entry toggles the state, calling zancancelQuery when the post is liked
                // and zanQuery when it is not. It shows a toast when offline, and it closes the
                // menu in every case.
                if (isZaned) {
                    if (isConnectNet) {
                        zancancelQuery(pos, holder, obj, isZaned);
                    } else {
                        showMyToast(mContext, mContext.getResources().getString(R.string.no_net));
                    }
                } else {
                    if (isConnectNet) {
                        zanQuery(pos, holder, obj, isZaned);
                    } else {
                        showMyToast(mContext, mContext.getResources().getString(R.string.no_net));
                    }
                }
                disPop();
            }
        });
        comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The comment entry always starts a top-level comment and opens the input popup
                // with an empty hint.
                isRectRev = true;
                toShowABC("");
                disPop();
            }
        });

        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                disPop();
            } else {
                // The button height is used to centre the menu vertically on the button.
                int heightMoreBtnView = moreBtnView.getHeight();
                if (ConstUtils.getInstance().getWindowWdith(mContext) < 700) {
                    marginRight = 0;
                }
                // showAsDropDown puts the menu's top-left corner at the anchor's bottom-left plus
                // this offset. An x offset of -width puts the menu just left of the button, and y
                // = -(h + btnH)/2 aligns the centres: with h=40 and btnH=30, y=-35, so the menu's
                // centre lands 15 pixels above the anchor's bottom, which is the button's centre.
                // With width 300 and marginRight 50, x is -250.
                mPopupWindow.showAsDropDown(moreBtnView, -mShowMorePopupWindowWidth + (marginRight), -(mShowMorePopupWindowHeight + heightMoreBtnView) / 2);
            }
        }
    }

    /**
     * 点赞查询
     */
    private void zanQuery(final int pos, final DynaItemHolder holder, final DynamicObj obj, final boolean isZan) {
        // The like request sends the author (fid), the type "1", the post id (exid) and the
        // current user as form fields.
        Map<String, String> params = new HashMap<String, String>();
        params.put("fid", obj.getUid());
        params.put("type", "1");
        params.put("exid", obj.getId());
        params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());

        VolleyQueueController.getInstance(mContext).getRuquestQueue().add(requestHelper.PostRequest(InterfaceUrl.PRAISE_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                JSONObject resJson = JSON.parseObject(result);
                int code = resJson.getInteger("code");
                String msg = resJson.getString("msg");
                // On success the post is marked liked and the current user is added to its likers.
                // It is put back at pos and redrawn, then saved to both DAOs.
                if (code == 10000) {
                    obj.setIszambia("10000");
                    obj.setPraise(DynaLocalQuery.addPraise(obj.getPraise(), YiLiaoHelper.getInstance().getCurrentUsernName()));
                    // pos was captured when the menu was built, and the list may have been
                    // replaced since then. When pos is out of range the list is not redrawn, but
                    // both DAOs are still updated.
                    if (dynaList.size() > 0 && pos < dynaList.size()) {
                        dynaList.set(pos, obj);
                        refresh(dynaList, isConnectNet);
                    }
                    DynaDao.getInstance().updateDyna(obj.getId(), obj);
                    MyDynaDao.getInstance().updateDyna(obj.getId(), obj);
                    disPop();
                } else {
                    showMyToast(mContext, msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showMyToast(mContext, "当前网络不稳定，请稍后再试");
            }
        }));
    }

    /**
     * 取消点赞
     *
     * @param pos
     * @param holder
     * @param obj
     * @param isZan
     */
    private void zancancelQuery(final int pos, final DynaItemHolder holder, final DynamicObj obj, final boolean isZan) {
        // Unliking sends the same four fields as zanQuery, but as a DELETE with name-value pairs.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("fid", obj.getUid()));
        params.add(new BasicNameValuePair("type", "1"));
        params.add(new BasicNameValuePair("exid", obj.getId()));
        params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));

        VolleyQueueController.getInstance(mContext).getRuquestQueue().add(requestHelper.DeleteRequest(InterfaceUrl.PRAISE_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                JSONObject resJson = JSON.parseObject(result);
                int code = resJson.getInteger("code");
                String msg = resJson.getString("msg");

                if (code == 10000) {
                    // The success path mirrors zanQuery: the flag becomes "50000" and the current
                    // user is removed from the likers.
                    obj.setIszambia("50000");
                    obj.setPraise(DynaLocalQuery.delPraise(obj.getPraise(), YiLiaoHelper.getInstance().getCurrentUsernName()));
                    if (dynaList.size() > 0 && pos < dynaList.size()) {
                        dynaList.set(pos, obj);
                        refresh(dynaList, isConnectNet);
                    }
                    DynaDao.getInstance().updateDyna(obj.getId(), obj);
                    MyDynaDao.getInstance().updateDyna(obj.getId(), obj);
                    disPop();

                } else {
                    showMyToast(mContext, msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showMyToast(mContext, "当前网络不稳定，请稍后再试");
            }
        }));
    }

    /**
     * 设置头部视图的头像、背景和昵称
     */
    private void setHeaderData() {
        // The header is filled from the stored user info, so that object and its headImg must be
        // non-null. Empty image URLs fall back to the bundled drawables.
        final UserInfo tInfo = PreferenceManager.getInstance().getSharedKeyUinfo();
        if (!TextUtils.isEmpty(tInfo.getHeadImg().getMiddle())) {
            Picasso.with(mContext).load(tInfo.getHeadImg().getMiddle()).placeholder(R.drawable.avator_default).error(R.drawable.avator_default).into(head);
        } else {
            Picasso.with(mContext).load(R.drawable.avator_default).into(head);
        }

        if (!TextUtils.isEmpty(tInfo.getBackground_img())) {
            Picasso.with(mContext).load(tInfo.getBackground_img()).placeholder(R.drawable.uinfo_back).error(R.drawable.uinfo_back).into(bg);
        } else {
            Picasso.with(mContext).load(R.drawable.uinfo_back).into(bg);
        }
        tvName.setText(tInfo.getNickname());
        // The avatar tap opens the current user's own feed. The listener is replaced on every
        // refresh.
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myDynaIntent = new Intent(mContext, MyDynaActivity.class);
                myDynaIntent.putExtra("uid", tInfo.getUid());
                mContext.startActivity(myDynaIntent);
            }
        });
    }

    /**
     * 删除回复
     */
    public void showdelRev(final int pos, final int dypos, final DynaComment dc, final String
            dyid, final DynaRevAdapter drAdapter, final DynamicObj dyObj) {
        // The delete step runs only after the user confirms in the dialog. The dialog is closed
        // first and then dynaDelRev is called.
        commDialog(mContext.getResources().getString(R.string.dyna_del_rev), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissCommDialog();
                dynaDelRev(pos, dyid, dc.getId(), drAdapter, dyObj);
            }
        }, true);
    }

    /**
     * 删除评论
     */
    private void dynaDelRev(final int listpos, final String dyid, final String revid, final DynaRevAdapter dynaRevAdapter, final DynamicObj dObj) {
        // The delete-comment request sends the current user, the comment id and the post id.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
        params.add(new BasicNameValuePair("comment_id", revid));
        params.add(new BasicNameValuePair("dynamic_id", dyid));

        VolleyQueueController.getInstance(mContext).getRuquestQueue().add(requestHelper.DeleteRequest(InterfaceUrl.COMMENT_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                JSONObject resJson = JSON.parseObject(result);
                final int code = resJson.getInteger("code");
                final String msg = resJson.getString("msg");
                if (code == 10000) {
                    // The filtered comments come from dObj but are stored into queryObj at
                    // listpos. This relies on the comment tap having set queryObj to that same
                    // post, dynaList.get(pos), before the dialog opened.
                    List<DynaComment> tmpCom = dObj.getComment();
                    YLog.e(TAG, "准备去删除评论 revid=" + revid + ",dyid=" + dyid);
                    List<DynaComment> addCom = DynaLocalQuery.delRev(tmpCom, revid, dyid);
                    queryObj.setComment(addCom);
                    dynaList.set(listpos, queryObj);
                    refresh(dynaList, isConnectNet);
                    DynaDao.getInstance().updateDyna(queryObj.getId(), queryObj);
                    MyDynaDao.getInstance().updateDyna(queryObj.getId(), queryObj);
                } else {
                    showMyToast(mContext, msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showMyToast(mContext, "当前网络不稳定，请稍后再试");
            }
        }));
    }

    /**
     * Created on first use with a custom centred text view, then reused, so a new message replaces
     * the one on screen instead of queueing. The view keeps the context from its first creation.
     */
    Toast toast;

    /**
     * Only the text changes on later calls, so ctx matters only on the first call.
     */
    public void showMyToast(final Context ctx, final String msg) {
        if (toast == null) {
            toast = new Toast(ctx);
            TextView tv = new TextView(ctx);
            tv.setTextColor(ctx.getResources().getColor(R.color.white));
            tv.setTextSize(14);
            tv.setBackgroundResource(R.drawable.comm_toast_bg_nor);
            tv.setPadding(20, 20, 20, 20);
            tv.setGravity(Gravity.CENTER);
            toast.setView(tv);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        ((TextView) toast.getView()).setText(msg);
        toast.show();
    }

    /**
     * Only dismisses the menu; mPopupWindow keeps its reference.
     */
    public void disPop() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * The strip shows the number of pending notifications and the avatar of the newest one, which
     * is the last entry in the list.
     */
    public void showNotifyNum(LinearLayout linNotify) {
        final List<String> sList = YiLiaoHelper.getInstance().getDynamicToastList();
        ImageView header_notify = (ImageView) linNotify.findViewById(R.id.dynamic_header_notify_imgout);
        TextView texvNotify = (TextView) linNotify.findViewById(R.id.dynamic_header_notifyout);
        if (sList != null && sList.size() > 0) {
            linNotify.setVisibility(View.VISIBLE);
            // Each entry is a JSON string with headimg, dynamic_id and uid fields. Three entries
            // give "3 条新消息" and use the third entry's avatar and target post.
            String jsStr = sList.get(sList.size() - 1);
            JSONObject jsonObject = JSON.parseObject(jsStr);
            final String avatar = jsonObject.getString("headimg");
            final String dyid = jsonObject.getString("dynamic_id");
            final String uid = jsonObject.getString("uid");
            int count = sList.size();
            String notice = count + " 条新消息";
            texvNotify.setText(notice);
            if (!TextUtils.isEmpty(avatar)) {
                Picasso.with(mContext).load(avatar).placeholder(R.drawable.avator_default).into(header_notify);
            } else {
                Picasso.with(mContext).load(R.drawable.avator_default).into(header_notify);
            }

            // Tapping the strip clears the first post's flag and redraws, empties the pending
            // list, broadcasts the unread count, hides the strip, and opens the post from the
            // newest notification.
            linNotify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dynaList.get(0).setIsShowNotify(false);
                    refresh(dynaList, isConnectNet);
                    YiLiaoHelper.getInstance().clearDynamicToastList();
                    Intent intent1 = new Intent(Constant.DYNAMIC_TOAST);
                    intent1.putExtra("unreadCound", YiLiaoHelper.getInstance().getUnreadDynamicCount());
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    mContext.sendBroadcast(intent1);
                    linNotify.setVisibility(View.GONE);
                    mContext.startActivity(new Intent(mContext, DynaSignleRevActivity.class).putExtra("did", dyid).putExtra("auid", uid));
                }
            });
            // The count text repeats the same steps as the strip around it.
            texvNotify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dynaList.get(0).setIsShowNotify(false);
                    refresh(dynaList, isConnectNet);
                    YiLiaoHelper.getInstance().clearDynamicToastList();
                    Intent intent1 = new Intent(Constant.DYNAMIC_TOAST);
                    intent1.putExtra("unreadCound", YiLiaoHelper.getInstance().getUnreadDynamicCount());
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    mContext.sendBroadcast(intent1);
                    linNotify.setVisibility(View.GONE);
                    mContext.startActivity(new Intent(mContext, DynaSignleRevActivity.class).putExtra("did", dyid).putExtra("auid", uid));
                }
            });
        }
    }


    //评论输入弹框
    public void toShowABC(String content) {
        // The popup is anchored to the last bound row's menu button. showAtLocation uses the
        // anchor only for its window token, so any attached row works. The keyboard is then
        // toggled after a short delay.
        showPopup(holder.butnMenu, content);
        popupInputMethodWindow();
    }

    /**
     * The comment input popup. showPopup replaces it on each call, and dismissPop closes the
     * current one.
     */
    PopupWindow popWindow;

    private void showPopup(View parent, String content) {
        // 加载popupWindow的布局文件
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popwindow_pinglun, null);
        // A full-width bar 60 dp high. The hint passed in is either "" for a top-level comment or
        // the "reply to" text.
        popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                com.renratix.yiliao.commbasepro.utils.ConstUtils.dp2px(mContext, 60), true);
        TextView butnSend = (TextView) view
                .findViewById(R.id.dynasigld_send);
        final EditText editText = (EditText) view.findViewById(R.id.dynasigld_edit);
        editText.setFocusable(true);
        editText.requestFocus();
        editText.setHint(content);

        // The send button turns white on the active background when there is text, and black on
        // the empty background when there is none.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (butnSend != null) {
                    if (Validator.isEmpty(editText.getText().toString())) {
                        butnSend.setTextColor(Color.BLACK);
                        butnSend.setBackgroundResource(R.drawable.common_btn_nullbg);
                    } else {
                        butnSend.setTextColor(Color.WHITE);
                        butnSend.setBackgroundResource(R.drawable.comm_btn_bg_nor);
                    }
                }
            }
        });

        butnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input is ignored. Taps less than 800 ms after the last accepted send are
                // refused, and when offline a toast is shown. Otherwise the popup closes before
                // the request is sent.
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    if (isFastDoubleClick()) {
                        showMyToast(mContext, "评论过于频繁，请稍候重试");
                    } else {
                        if (!isConnectNet) {
                            showMyToast(mContext, mContext.getResources().getString(R.string.no_net));
                        } else {
                            dismissPop();
                            sendRev(editText.getText().toString());
                        }
                    }
                }
            }
        });
        // 设置popWindow的显示和消失动画
        popWindow.setAnimationStyle(R.style.intput_popwindow_anim_style);
        // 设置popWindow的焦点
        popWindow.setFocusable(true);
        // 设置popWindow外部不可点击
        popWindow.setOutsideTouchable(false);
        // 设置背景
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        // 软键盘弹出时调整窗口大小
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 在底部显示popWindow
        popWindow.showAtLocation(parent, Gravity.BOTTOM, 0,
                0);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        popWindow.setTouchInterceptor(new View.OnTouchListener()

        {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

    }

    /**
     * Closes only the input popup; the menu is closed separately by disPop.
     */
    private void dismissPop() {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }

    /**
     * The 100 ms delay gives the popup time to show and its text field time to take focus before
     * the keyboard is toggled.
     */
    private void popupInputMethodWindow() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (imm == null) {
                    imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                }
                // toggleSoftInput flips the keyboard, so it hides the keyboard if the keyboard was
                // already up.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    /**
     * static, so the send-rate limit is shared by every instance of this adapter.
     */
    private static long lastClickTime;

    /**
     * Returns true when fewer than 800 ms have passed since the last accepted call. Refused calls
     * do not move lastClickTime: accepted at 1000, a tap at 1500 (gap 500) is refused, and a tap
     * at 1900 (gap 900) is accepted and becomes the new base. A gap of 0 or less is accepted.
     */
    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // The first call ever compares against 0, so it always passes.
        if (0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 发布评论
     *
     * @param strContent
     */
    private void sendRev(String strContent) {
        // The text is base64-encoded from its default-charset bytes. If encoding throws, the plain
        // text is sent unchanged.
        Map<String, String> params = new HashMap<String, String>();
        if (TextUtils.isEmpty(strContent)) {
            strContent = "";
        }
        try {
            strContent = base64.encode(strContent.getBytes());
        } catch (Exception e) {
        }

        params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
        // A top-level comment sends an empty fid; a reply sends the uid stored when the comment
        // was tapped.
        if (isRectRev) {
            params.put("fid", "");
        } else {
            params.put("fid", isRectUid);
        }
        params.put("comment", strContent);
        // queryObj must have been set by a menu or comment tap before this call.
        params.put("dynamic_id", queryObj.getId());
        disPop();
        VolleyQueueController.getInstance(mContext).getRuquestQueue().add(requestHelper.PostRequest(InterfaceUrl.COMMENT_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                JSONObject resJson = JSON.parseObject(result);
                final int code = resJson.getInteger("code");
                final String msg = resJson.getString("msg");
                String data = resJson.getString("data");
                // The created comment comes back in "data" and is appended to queryObj's existing
                // list. That list is modified in place, so getComment must return a non-null list
                // that can be changed.
                if (code == 10000) {
                    DynaComment dComment = JSON.parseObject(data, DynaComment.class);
                    List<DynaComment> tmpCom = queryObj.getComment();
                    // The post is then put back at queryObjPos, redrawn, and saved to both DAOs.
                    tmpCom.add(dComment);
                    queryObj.setComment(tmpCom);
                    dynaList.set(queryObjPos, queryObj);
                    refresh(dynaList, isConnectNet);
                    DynaDao.getInstance().updateDyna(queryObj.getId(), queryObj);
                    MyDynaDao.getInstance().updateDyna(queryObj.getId(), queryObj);
                } else {
                    showMyToast(mContext, msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showMyToast(mContext, "当前网络不稳定，请稍后再试");
            }
        }));
    }

    /**
     * The confirmation dialog most recently opened by commDialog. dismissCommDialog closes this
     * one.
     */
    Dialog dialog;

    /**
     * A new dialog is built on each call. Cancel closes it; the confirm button runs only listener,
     * so listener must close the dialog itself, which both callers do through dismissCommDialog.
     * The size is fixed at 250 by 140 dp.
     */
    public void commDialog(String titleStr, View.OnClickListener listener, boolean cancelOutSid) {
        dialog = new Dialog(mContext, R.style.classdialog);
        View view = inflater.inflate(R.layout.alert_clear_cache, null);
        TextView butnCancel = (TextView) view.findViewById(R.id.set_dialog_clearcache_cancel);
        TextView butnSure = (TextView) view.findViewById(R.id.set_dialog_clearcache_sure);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(TextUtils.isEmpty(titleStr) ? "" : titleStr);
        butnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The confirm listener replaces any default behaviour, so confirming does not close the
        // dialog unless the listener does.
        butnSure.setOnClickListener(listener);
        dialog.setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The window size is converted from dp to pixels with the project's dp2px helper.
        lp.width = com.renratix.yiliao.commbasepro.utils.ConstUtils.dp2px(mContext, 250);
        lp.height = com.renratix.yiliao.commbasepro.utils.ConstUtils.dp2px(mContext, 140);
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(cancelOutSid);
        dialog.show();
    }

    /**
     * Safe to call when no dialog was ever shown, or after the dialog was closed by Cancel.
     */
    protected void dismissCommDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Holds a row's child views, so that binding a recycled row skips the findViewById calls.
     */
    public class DynaItemHolder {
        public ImageView imgvDyHead, linIcon;
        public TextView texvDyName, texvDyZan, texvDyContent,
                linContent, linTitle, texvDyLink, texvTime;
        public MyGridView myGridView;
        public NoScorllListView myListView;
        public RelativeLayout butnMenu, linUrl;
        /**
         * The position the row was inflated for, set once in getView.
         */
        public int dypos;
        public LinearLayout linNotify, linAll;
        public TextView tvDel;
    }
}

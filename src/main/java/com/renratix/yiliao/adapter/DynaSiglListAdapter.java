/*
 * Adapts a list of DynamicObj posts into list rows, with a special path for a lone placeholder
 * entry. When the list has exactly one entry and its id is the empty string, row 0 becomes the
 * header view passed in, filled with the user's avatar and background through Picasso. Every other
 * row inflates or reuses item_dynasigl and is filled by initData. initData picks a date or
 * recent-time layout from show_time, decodes the post content, and switches on the post type to
 * show plain text, a photo grid, a shared link or a blood-glucose reading. Tapping the content
 * opens DynaSignleRevActivity with the post and, when a later post exists, that post's id. The
 * holder field is shared across getView calls and decides whether a passed-in view may be reused.
 */
package com.renratix.yiliao.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renratix.yiliao.R;
import com.renratix.yiliao.domain.DynamicObj;
import com.renratix.yiliao.domain.UserInfo;
import com.renratix.yiliao.ui.PrevewPhoto;
import com.renratix.yiliao.ui.dynamic.DynaSignleRevActivity;
import com.renratix.yiliao.utils.FormatUtils;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.utils.base64.BASE64;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.widget.myGridView.MyGridView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DynaSiglListAdapter extends BaseAdapter {
    private String TAG = "DynaSiglListAdapter";
    /**
     * Last holder used by getView, kept between calls rather than local. getView checks that it
     * has bound views (texvShowTime non-null) before trusting convertView's tag. The placeholder
     * path leaves it as an empty holder, so the next item row is inflated fresh instead of reusing
     * the header view.
     */
    DynaSiglListHolder holder;
    Context mContext;

    /**
     * Backing list, shared with the caller by reference. Its size includes the placeholder entry,
     * and click handlers read it at tap time to find the next post.
     */
    List<DynamicObj> dsclList;
    /**
     * Layout returned as row 0 in the placeholder case; it must contain dynamic_header_bgimg,
     * dynamic_header_head and dynamic_header_nickname.
     */
    View headerView;
    /**
     * Header image views, looked up again each time the placeholder row is bound.
     */
    private ImageView bg, head;
    private TextView tvName;
    /**
     * User whose middle-size avatar and background image fill the header; getHeadImg() must be
     * non-null whenever the placeholder row is bound.
     */
    private UserInfo tInfo;
    /**
     * Content decoder, created once per adapter and reused by every initData call.
     */
    BASE64 base64;

    /**
     * Keeps references only; the list is not copied, so changes the caller makes show after
     * notifyDataSetChanged.
     */
    public DynaSiglListAdapter(Context ctx, List<DynamicObj> pngurls, View hView, UserInfo uInfo) {
        mContext = ctx;
        dsclList = pngurls;
        headerView = hView;
        tInfo = uInfo;
        base64 = new BASE64();
    }

    @Override
    public int getCount() {
        // Counts the placeholder entry too, so a lone placeholder yields one row showing the
        // header.
        return dsclList.size();
    }

    public DynamicObj getItem(int i) {
        return dsclList.get(i);
    }

    public long getItemId(int i) {
        // The position doubles as the id, so an id does not follow a post when the list changes.
        return i;
    }

    /**
     * Returns the header view, a freshly inflated row, or the recycled view with its tagged
     * holder, then binds the data. The same inflate-and-tag sequence appears in five places and
     * must stay identical in all of them, because initData needs every holder field set.
     */
    public View getView(final int i, View coxView, ViewGroup viewgroup) {
        View convertView = coxView;
        // Read before branching, so i must be a valid index even for the header row.
        final DynamicObj dyObj = dsclList.get(i);

        //判度数据长度 加一条假数据的话 长度是1
        if (dsclList.size() == 1) {//一条数据
            YLog.e(TAG, "一条数据");
            //如果id是空的才是假数据
            if (i == 0 && (dyObj.getId().equals(""))) { //一条假数据
                YLog.e(TAG, "一条假数据");
                // Leaves the shared holder empty, with texvShowTime null, so the next item row
                // does not mistake the header view for a recycled item row.
                holder = new DynaSiglListHolder();

                // The caller's header view is returned as it is; nothing is inflated and no tag is
                // set on it.
                convertView = headerView;

                bg = ((ImageView) convertView.findViewById(R.id.dynamic_header_bgimg));
                head = ((ImageView) convertView.findViewById(R.id.dynamic_header_head));
                tvName = ((TextView) convertView.findViewById(R.id.dynamic_header_nickname));

                //顶部头像加载
                if (!TextUtils.isEmpty(tInfo.getHeadImg().getMiddle())) {
                    // Shows avator_default while loading and on error; an empty URL loads the
                    // default directly.
                    Picasso.with(mContext).load(tInfo.getHeadImg().getMiddle()).placeholder(R.drawable.avator_default).error(R.drawable.avator_default).into(head);
                } else {
                    Picasso.with(mContext).load(R.drawable.avator_default).into(head);
                }

                //顶部背景图加载
                if (!TextUtils.isEmpty(tInfo.getBackground_img())) {
                    // Same rule for the background: uinfo_back stands in while loading, on error,
                    // or when there is no URL.
                    Picasso.with(mContext).load(tInfo.getBackground_img()).placeholder(R.drawable.uinfo_back).error(R.drawable.uinfo_back).into(bg);
                } else {
                    Picasso.with(mContext).load(R.drawable.uinfo_back).into(bg);
                }
            } else {
                YLog.e(TAG, "正常数据");
                if (convertView == null) {  //view 为空的话主要针对 第二次没有加载进来反而已经到了底部
                    // No view to recycle: inflate item_dynasigl and tag it with a new holder.
                    holder = new DynaSiglListHolder();
                    convertView = View.inflate(mContext, R.layout.item_dynasigl, null);
                    //初始Holder的实例
                    holder.texvShowTime = ((TextView) convertView.findViewById(R.id.dynasigl_item_showtime));
                    holder.texvShowTimeY =  ((TextView) convertView.findViewById(R.id.dynasigl_item_showtimey));
                    holder.texvDynaContent = ((TextView) convertView.findViewById(R.id.dynasigl_item_texv));
                    holder.linlShare =  ((LinearLayout) convertView.findViewById(R.id.dynasigl_item_share));
                    holder.imgvLinkPng =  ((ImageView) convertView.findViewById(R.id.dynasigl_item_sharepng));
                    holder.texvLinkContent =  ((TextView) convertView.findViewById(R.id.dynasigl_item_content));
                    holder.myGridView =  ((MyGridView) convertView.findViewById(R.id.dynasigl_item_gridv));
                    holder.texvShowTimeyy =  ((TextView) convertView.findViewById(R.id.dynasigl_item_showtimeyy));
                    holder.linRecent =  ((LinearLayout) convertView.findViewById(R.id.dynasigl_item_showtimerecent));
                    holder.linDate =  ((LinearLayout) convertView.findViewById(R.id.dynasigl_item_showtimedate));
                    //设定标识
                    convertView.setTag(holder);
                } else if(holder != null && holder.texvShowTime != null  && holder.texvShowTimeY != null) {
                    //view不为空 现在view是 headerview 主要的是 进来没有holder
                    // item 取出标识
                    holder = (DynaSiglListHolder) convertView.getTag();
                    //进来手动滚屏 否则直接手滑是可能会进来 holder是null的情况 这种情况holder的内容都在null
                    if(holder == null || holder.texvShowTime == null){
                        // The recycled view had no usable holder tag, as with the untagged header,
                        // so a new row is inflated and that new view is returned instead of
                        // convertView.
                        holder = new DynaSiglListHolder();
                        convertView = View.inflate(mContext, R.layout.item_dynasigl, null);
                        //初始Holder的实例
                        holder.texvShowTime = ((TextView) convertView.findViewById(R.id.dynasigl_item_showtime));
                        holder.texvShowTimeY =  ((TextView) convertView.findViewById(R.id.dynasigl_item_showtimey));
                        holder.texvDynaContent = ((TextView) convertView.findViewById(R.id.dynasigl_item_texv));
                        holder.linlShare =  ((LinearLayout) convertView.findViewById(R.id.dynasigl_item_share));
                        holder.imgvLinkPng =  ((ImageView) convertView.findViewById(R.id.dynasigl_item_sharepng));
                        holder.texvLinkContent =  ((TextView) convertView.findViewById(R.id.dynasigl_item_content));
                        holder.myGridView =  ((MyGridView) convertView.findViewById(R.id.dynasigl_item_gridv));
                        holder.texvShowTimeyy =  ((TextView) convertView.findViewById(R.id.dynasigl_item_showtimeyy));
                        holder.linRecent =  ((LinearLayout) convertView.findViewById(R.id.dynasigl_item_showtimerecent));
                        holder.linDate =  ((LinearLayout) convertView.findViewById(R.id.dynasigl_item_showtimedate));
                        //设定标识
                        convertView.setTag(holder);
                    }
                }
                else {
                    //为空的话就初始holder
                    holder = new DynaSiglListHolder();
                    // Reached when a view was passed in but the shared holder is null or empty, as
                    // right after the placeholder path; the passed view is ignored and a new row
                    // is inflated.
                    convertView = View.inflate(mContext, R.layout.item_dynasigl, null);
                    //初始Holder的实例
                    holder.texvShowTime = ((TextView) convertView.findViewById(R.id.dynasigl_item_showtime));
                    holder.texvShowTimeY =  ((TextView) convertView.findViewById(R.id.dynasigl_item_showtimey));
                    holder.texvDynaContent = ((TextView) convertView.findViewById(R.id.dynasigl_item_texv));
                    holder.linlShare =  ((LinearLayout) convertView.findViewById(R.id.dynasigl_item_share));
                    holder.imgvLinkPng =  ((ImageView) convertView.findViewById(R.id.dynasigl_item_sharepng));
                    holder.texvLinkContent =  ((TextView) convertView.findViewById(R.id.dynasigl_item_content));
                    holder.myGridView =  ((MyGridView) convertView.findViewById(R.id.dynasigl_item_gridv));
                    holder.texvShowTimeyy =  ((TextView) convertView.findViewById(R.id.dynasigl_item_showtimeyy));
                    holder.linRecent =  ((LinearLayout) convertView.findViewById(R.id.dynasigl_item_showtimerecent));
                    holder.linDate =  ((LinearLayout) convertView.findViewById(R.id.dynasigl_item_showtimedate));
                    //设定标识
                    convertView.setTag(holder);
                }
                //正常数据 进行数据填充
                initData(holder, dyObj, i);

            }


        } else {
            //不为空 有两种情况 一种是holder不为空的情况 第二种是 holder是空的情况 比如说 后台回收了holder 进入这里holder会为空
            if (convertView != null  && holder != null && holder.texvShowTime != null) {

                // item 取出标识
                holder = (DynaSiglListHolder) convertView.getTag();

                //这里进来的 holder有可能是空的
                //进来手动滚屏 否则直接手滑是可能会进来 holder是null的情况 这种情况holder的内容都在null
                if(holder == null || holder.texvShowTime == null){
                    // In the multi-entry branch, a view whose tag lacks bound views is replaced by
                    // a new inflation.
                    holder = new DynaSiglListHolder();
                    convertView = View.inflate(mContext, R.layout.item_dynasigl, null);
                    //初始Holder的实例
                    holder.texvShowTime = ((TextView) convertView.findViewById(R.id.dynasigl_item_showtime));
                    holder.texvShowTimeY =  ((TextView) convertView.findViewById(R.id.dynasigl_item_showtimey));
                    holder.texvDynaContent = ((TextView) convertView.findViewById(R.id.dynasigl_item_texv));
                    holder.linlShare =  ((LinearLayout) convertView.findViewById(R.id.dynasigl_item_share));
                    holder.imgvLinkPng =  ((ImageView) convertView.findViewById(R.id.dynasigl_item_sharepng));
                    holder.texvLinkContent =  ((TextView) convertView.findViewById(R.id.dynasigl_item_content));
                    holder.myGridView =  ((MyGridView) convertView.findViewById(R.id.dynasigl_item_gridv));
                    holder.texvShowTimeyy =  ((TextView) convertView.findViewById(R.id.dynasigl_item_showtimeyy));
                    holder.linRecent =  ((LinearLayout) convertView.findViewById(R.id.dynasigl_item_showtimerecent));
                    holder.linDate =  ((LinearLayout) convertView.findViewById(R.id.dynasigl_item_showtimedate));
                    //设定标识
                    convertView.setTag(holder);
                }

            } else {//为空 初始holder
                //为空的话就初始holder
                holder = new DynaSiglListHolder();
                // Runs when convertView is null or the shared holder has no bound views yet, for
                // example on the first row drawn.
                convertView = View.inflate(mContext, R.layout.item_dynasigl, null);
                //初始Holder的实例
                holder.texvShowTime = ((TextView) convertView.findViewById(R.id.dynasigl_item_showtime));
                holder.texvShowTimeY =  ((TextView) convertView.findViewById(R.id.dynasigl_item_showtimey));
                holder.texvDynaContent = ((TextView) convertView.findViewById(R.id.dynasigl_item_texv));
                holder.linlShare =  ((LinearLayout) convertView.findViewById(R.id.dynasigl_item_share));
                holder.imgvLinkPng =  ((ImageView) convertView.findViewById(R.id.dynasigl_item_sharepng));
                holder.texvLinkContent =  ((TextView) convertView.findViewById(R.id.dynasigl_item_content));
                holder.myGridView =  ((MyGridView) convertView.findViewById(R.id.dynasigl_item_gridv));
                holder.texvShowTimeyy =  ((TextView) convertView.findViewById(R.id.dynasigl_item_showtimeyy));
                holder.linRecent =  ((LinearLayout) convertView.findViewById(R.id.dynasigl_item_showtimerecent));
                holder.linDate =  ((LinearLayout) convertView.findViewById(R.id.dynasigl_item_showtimedate));
                //设定标识
                convertView.setTag(holder);
            }

            //初始数据，填充数据
            //正常数据 进行数据填充
            initData(holder, dyObj, i);

        }

        // Differs from coxView whenever a new row was inflated.
        return convertView;
    }

    /**
     * 初始Item数据
     *
     * @param holder
     * @param dyObj
     * @param npos
     */
    private void initData(final DynaSiglListHolder holder, final DynamicObj dyObj, final int npos) {
        //初始显示时间
        String sTime = dyObj.getShow_time();
        //为空是今天
        if(Validator.isEmpty(dyObj.getShow_time())){
            // Empty show_time: the recent layout is shown, and texvShowTime keeps its old text,
            // only recoloured with trans_color.
            holder.linRecent.setVisibility(View.VISIBLE);
            holder.linDate.setVisibility(View.GONE);
            holder.texvShowTime.setTextColor(mContext.getResources().getColor(R.color.trans_color));
        }else if (sTime.contains("-")) {
            // A show_time containing a dash is read as a yyyy-MM-dd style string. Characters 5 to
            // 6 give the month, shown with 月 appended, and everything from index 8 on gives the
            // day. The string must be at least 8 characters long, or substring throws
            // StringIndexOutOfBoundsException.
            holder.linRecent.setVisibility(View.GONE);
            holder.linDate.setVisibility(View.VISIBLE);
            holder.texvShowTimeY.setText(sTime.substring(8));
            holder.texvShowTimeyy.setText(sTime.substring(5,7) + "月");
            holder.texvShowTimeY.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.texvShowTimeyy.setTextColor(mContext.getResources().getColor(R.color.black));
        }else{
            // Any other non-empty value is shown verbatim in the recent layout.
            holder.linRecent.setVisibility(View.VISIBLE);
            holder.linDate.setVisibility(View.GONE);
            holder.texvShowTime.setText(sTime);
            holder.texvShowTime.setTextColor(mContext.getResources().getColor(R.color.black));
        }


        //取出内容 解码失败则按原文显示
        String content = "";

        // Null or empty content leaves content as "".
        if (!TextUtils.isEmpty(dyObj.getContent())) {
            try {
                // Content is treated as Base64, and the decoded bytes become a String in the
                // platform default charset. Any exception from decode keeps the raw text instead.
                byte[] bitmapArray = base64.decode(dyObj.getContent());
                content =  new String(bitmapArray);
            } catch (Exception e) {
                content = dyObj.getContent();
            }
        }
        // Final copy so the grid click listener below can read it.
        final String aContent = content;

        //类型 1文本，2图片，3、5、6外链，4血糖
        int type = Integer.valueOf(dyObj.getType());

        // Types not listed fall to default and change nothing, so a recycled row keeps the
        // previous post's content views and visibility.
        switch (type) {
            case 5:
            case 3:
            case 6:
                holder.texvDynaContent.setVisibility(View.VISIBLE);

                holder.linlShare.setVisibility(View.VISIBLE);
                // The decoded content must be a JSON object with a title and an optional ico URL.
                // Any exception thrown while parsing or reading it falls to the catch, which shows
                // the raw content with no share box.
                try {
                    //解析得到{}
                    JSONObject dsJson = JSON.parseObject(content);
                    //外链是没有图片的
                    holder.texvDynaContent.setText("");
                    holder.texvLinkContent.setText(dsJson.getString("title"));
                    // 图标
                    if (!TextUtils.isEmpty(dsJson.getString("ico")))
                        Picasso.with(mContext).load(dsJson.getString("ico")).placeholder(R.mipmap.icon_share).error(R.mipmap.icon_share).into(holder.imgvLinkPng);
                    else
                        Picasso.with(mContext).load(R.mipmap.icon_share).into(holder.imgvLinkPng);

                    // The same navigation is used by every type. The extras did, auid and the post
                    // itself are always set; nextdid and stime are set only when a later post
                    // exists. For the last row, e.g. npos 4 of 5 entries, 5 < 5 fails and both are
                    // omitted.
                    holder.texvDynaContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent inStart = new Intent(mContext, DynaSignleRevActivity.class);

                            inStart.putExtra("did", dyObj.getId());
                            inStart.putExtra("auid", dyObj.getUid());

                            inStart.putExtra("dyna", dyObj);

                            if (npos + 1 < dsclList.size()) {
                                inStart.putExtra("nextdid", dsclList.get(npos + 1).getId());
                                inStart.putExtra("stime", dyObj.getShow_time());
                            }

                            mContext.startActivity(inStart);
                        }
                    });

                    holder.myGridView.setVisibility(View.GONE);
                } catch (Exception e) {
                    //内容不是有效的外链数据时按原文显示
                    YLog.e(TAG, "外链内容解析失败: " + e.getMessage());
                    holder.linlShare.setVisibility(View.GONE);
                    holder.myGridView.setVisibility(View.GONE);
                    holder.texvDynaContent.setText(content);
                    // Drops a listener left over from an earlier binding of a recycled row.
                    holder.texvDynaContent.setOnClickListener(null);
                }

                break;
            case 4:

                //内容
                holder.texvDynaContent.setVisibility(View.VISIBLE);
                //没有图片隐藏
                holder.myGridView.setVisibility(View.GONE);
                //外链隐藏
                holder.linlShare.setVisibility(View.GONE);
                //血糖
                JSONObject bloodJson = null;
                try {
                    // Parse failures are only logged, and the reading is built from whatever
                    // fields exist.
                    bloodJson = JSON.parseObject(content);
                } catch (Exception e) {
                    YLog.e(TAG, "血糖内容解析失败: " + e.getMessage());
                }
                // An empty JSONObject returns null for every key, so every part below is skipped
                // and the text ends up empty.
                if (bloodJson == null)
                    bloodJson = new JSONObject();
                String bloodType = bloodJson.getString("time_area");
                String bloodValue = bloodJson.getString("value");
                String bloodRemark = bloodJson.getString("remark");

                //拼接
                final StringBuffer bloodFirst = new StringBuffer();
                // For example, time_area "A", value "5.6" and remark "R" give "A5.6 mmol/L", a
                // newline, then "R". The unit appears only when value is present, and the appends
                // of "" add nothing.
                if (!TextUtils.isEmpty(bloodType))
                    bloodFirst.append(bloodType);
                if (!TextUtils.isEmpty(bloodValue))
                    bloodFirst.append(bloodValue + " mmol/L");
                bloodFirst.append("");
                if (!TextUtils.isEmpty(bloodRemark))
                    bloodFirst.append("\n" + bloodRemark);
                else
                    bloodFirst.append("");

                holder.texvDynaContent.setText(bloodFirst.toString());

                // Opens the post detail, with the same extras as the other types.
                holder.texvDynaContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent inStart = new Intent(mContext, DynaSignleRevActivity.class);

                        inStart.putExtra("did", dyObj.getId());
                        inStart.putExtra("auid", dyObj.getUid());

                        inStart.putExtra("dyna", dyObj);

                        if (npos + 1 < dsclList.size()) {
                            inStart.putExtra("nextdid", dsclList.get(npos + 1).getId());
                            inStart.putExtra("stime", dyObj.getShow_time());
                        }

                        mContext.startActivity(inStart);
                    }
                });

                break;
            case 2:
                //多图
                //内容
                holder.texvDynaContent.setVisibility(View.VISIBLE);
                //有没内容？显示还是隐藏 需要过滤内容数据为空的情况
                if (!Validator.isEmpty(content)) {
                    // The body text and its click-through are shown only when the decoded content
                    // is non-empty; otherwise the text and any old listener are cleared.
                    holder.texvDynaContent.setVisibility(View.VISIBLE);
                    holder.texvDynaContent.setText(content);

                    holder.texvDynaContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent inStart = new Intent(mContext, DynaSignleRevActivity.class);

                            inStart.putExtra("did", dyObj.getId());
                            inStart.putExtra("auid", dyObj.getUid());

                            inStart.putExtra("dyna", dyObj);

                            if (npos + 1 < dsclList.size()) {
                                inStart.putExtra("nextdid", dsclList.get(npos + 1).getId());
                                inStart.putExtra("stime", dyObj.getShow_time());
                            }

                            mContext.startActivity(inStart);
                        }
                    });
                } else {
                    holder.texvDynaContent.setText("");
                    holder.texvDynaContent.setOnClickListener(null);
                }
                holder.myGridView.setVisibility(View.VISIBLE);

                //替换适配器
                holder.myGridView.setAdapter(new DynaSiglPngAdapter(mContext, dyObj.getPhoto()));
                //图片点击
                final List<String> imgPhoto  = FormatUtils.listMinDouHao(dyObj.getPhoto());
                // A grid tap opens PrevewPhoto with the photo list as JSON and the tapped index as
                // current when the post has body text, and opens the post detail when it has none.
                // The choice depends on aContent, not on the photos. The grid adapter gets the raw
                // getPhoto value, while the preview gets the list that FormatUtils.listMinDouHao
                // builds from it.
                holder.myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        if (!Validator.isEmpty(aContent)) {
                            Intent inUp = new Intent(mContext, PrevewPhoto.class);
                            inUp.putExtra("photo", JSON.toJSONString(imgPhoto));
                            inUp.putExtra("current", i);
                            mContext.startActivity(inUp);
                        } else {
                            Intent inStart = new Intent(mContext, DynaSignleRevActivity.class);

                            inStart.putExtra("did", dyObj.getId());
                            inStart.putExtra("auid", dyObj.getUid());

                            inStart.putExtra("dyna", dyObj);
                            // nextdid and stime are added only when a later post exists, as in the
                            // other click handlers.
                            if (npos + 1 < dsclList.size()){
                                inStart.putExtra("nextdid",dsclList.get(npos+1).getId());
                                inStart.putExtra("stime",dyObj.getShow_time());
                            }
                            mContext.startActivity(inStart);
                        }
                    }
                });

                //外链隐藏
                holder.linlShare.setVisibility(View.GONE);

                break;
            case 1:
                //文本内容
                //内容
                holder.texvDynaContent.setVisibility(View.VISIBLE);
                // content may be "" here, which leaves an empty but clickable text row.
                holder.texvDynaContent.setText(content);
                holder.texvDynaContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent inStart = new Intent(mContext, DynaSignleRevActivity.class);

                        inStart.putExtra("did", dyObj.getId());
                        inStart.putExtra("auid", dyObj.getUid());

                        inStart.putExtra("dyna", dyObj);

                        if (npos + 1 < dsclList.size()) {
                            inStart.putExtra("nextdid", dsclList.get(npos + 1).getId());
                            inStart.putExtra("stime", dyObj.getShow_time());
                        }

                        mContext.startActivity(inStart);
                    }
                });
                //没有图片隐藏
                holder.myGridView.setVisibility(View.GONE);
                //外链隐藏
                holder.linlShare.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    /**
     * 列表项的存储对象类
     *
     */
    public class DynaSiglListHolder {

        /**
         * Views of one item row, all set together at inflation; getView treats a null texvShowTime
         * as meaning no views are bound.
         */
        TextView texvShowTime,texvShowTimeY,texvDynaContent,texvLinkContent,texvShowTimeyy;
        ImageView imgvLinkPng;
        MyGridView myGridView;
        LinearLayout linlShare,linRecent,linDate;
    }

    public void refresh(List<DynamicObj> dList) {
        // Replaces the reference, not the contents, then redraws. Listeners bound earlier read the
        // new list when tapped, because they look up dsclList at click time.
        dsclList = dList;
        notifyDataSetChanged();
    }
}

/*
 * Shows one dynamic post with its photos, praise names and comments, and lets the logged-in user
 * praise it, comment on it, reply to or delete comments, and delete the post. initWidget reads the
 * intent extras and first draws a locally cached copy through showCurData. Ids containing '#' are
 * read from DynaUpDao; otherwise the passed object is used, or DynaDao and MyDynaDao. Unless the
 * id contains '#', preViewData then fetches the server copy and redraws. dynamicObj, curUserInfo,
 * rid, isRectRev, isZaned and mPopupWindow are shared by all handlers. Successful praise and
 * comment writes update dynamicObj and mirror it into both DynaDao and MyDynaDao.
 */
package com.renratix.yiliao.ui.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.adapter.DynaRevAdapter;
import com.renratix.yiliao.adapter.DynaSiglPngAdapter;
import com.renratix.yiliao.db.DynaDao;
import com.renratix.yiliao.db.DynaUpDao;
import com.renratix.yiliao.db.MyDynaDao;
import com.renratix.yiliao.domain.DynaComment;
import com.renratix.yiliao.domain.DynamicObj;
import com.renratix.yiliao.domain.User;
import com.renratix.yiliao.domain.UserInfo;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.ui.MainActivity;
import com.renratix.yiliao.ui.PrevewPhoto;
import com.renratix.yiliao.ui.WebViewActivity;
import com.renratix.yiliao.ui.discover.AmoyNewSiglActivity;
import com.renratix.yiliao.ui.discover.AmoyOffwardSiglActivity;
import com.renratix.yiliao.utils.DynaLocalQuery;
import com.renratix.yiliao.utils.FormatUtils;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.utils.base64.BASE64;
import com.renratix.yiliao.utils.chat.UserUtils;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.RequestHelper;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.renratix.yiliao.widget.myGridView.MyGridView;
import com.renratix.yiliao.widget.noScrollListView.NoScorllListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 动态详情及评论界面
 */
public class DynaSignleRevActivity extends BaseActivity implements
		OnClickListener {
	private NoScorllListView myListView;
	private MyGridView myGridView;
	private String dyid, auid, nid, stime;// 动态id,主人用户id,跳转到下一条动态的id,下一条动态的显示时间
	private TextView texvDel, texvZan, texvName, texvTime, texvTitle;
	// texvContent动态内容
	private TextView texvContent, texvLink;
	/**
	 * butnMenu opens the praise/comment popup; rlayEditBlock holds the comment input and is made
	 * visible when the popup's comment item is chosen.
	 */
	private RelativeLayout butnMenu, rlayEditBlock;
	// 当前接口的context和inflater
	private Context mContext;
	/**
	 * Used by showMore, which inflates a fresh popup view each time the menu opens.
	 */
	private LayoutInflater inflater;
	/** 显示更多操作的PopupWindow */
	private PopupWindow mPopupWindow;
	/** PopupWindow的内容视图 */
	private View viewPopuView;
	/** 显示更多操作PopupWindow的高宽 */
	int mShowMorePopupWindowWidth, mShowMorePopupWindowHeight;
	// 头像，评论按钮，编辑框
	private ImageView imgvHead;
	/**
	 * Its text colour and background are switched by textWatcher according to whether the input is
	 * empty.
	 */
	private TextView butnSend;
	private EditText editContent;
	// 回复时被回复用户的uid
	private String rid = "";
	/**
	 * One instance serves two jobs: decoding post content for display, and encoding outgoing
	 * comment text in sendRev.
	 */
	BASE64 base64;
	/**
	 * userInfo is the logged-in user's stored profile and curUserInfo is the post author's.
	 * Matching uids between the two is what makes the delete button visible.
	 */
	private UserInfo userInfo, curUserInfo;
	// 当前动态
	private DynamicObj dynamicObj;
	// 是否赞了
	boolean isZaned = false;
	/**
	 * Builds the Volley GET, POST and DELETE requests that every network call here adds to the
	 * shared queue.
	 */
	private RequestHelper requestHelper;
	private String TAG = DynaSignleRevActivity.class.getSimpleName();
	/** 填充为评论赋值或者回复赋值 */
	private boolean isRectRev = true;

	/**
	 * Link block shown instead of plain text for post types 3, 5 and 6; its click target depends
	 * on the type.
	 */
	private LinearLayout linkBlock;
	private ImageView imgIcon;
	/**
	 * Decides what happens after a successful post deletion: restart MainActivity, or just finish
	 * this screen.
	 */
	private boolean isFromMain = false;// 是否从主界面进入的

	/**
	 * Inflates the layout and then hands all setup to initWidget.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dyna_signle_rev);
		// The extra defaults to false, so callers that omit it get a plain finish() after the post
		// is deleted.
		isFromMain = getIntent().getBooleanExtra("isMain", false);
		// Must run after setContentView, because initWidget looks up every view by id.
		initWidget();
	}

	/**
	 * 控件初始化
	 */
	private void initWidget() {
		base64 = new BASE64();
		mContext = this;
		// The id defaults to "0". An id containing '#' marks a post that is still only in the
		// local upload table. Such posts are read from DynaUpDao, and showMore and sendRev refuse
		// to praise or comment on them.
		dyid = getIntent().getExtras().getString("did", "0");
		// When no author id is passed, the current user is assumed, so the own-post lookups below
		// and in showCurData apply.
		auid = getIntent()
				.getExtras()
				.getString("auid",
						YiLiaoHelper.getInstance().getCurrentUsernName());
		nid = getIntent().getExtras().getString("nextdid", "");// 跳转到下一条动态的id
		stime = getIntent().getExtras().getString("stime", "");
		// Optional serialized post; when present it is rendered before any database lookup.
		dynamicObj = (DynamicObj) getIntent().getSerializableExtra("dyna");

		requestHelper = new RequestHelper();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		userInfo = PreferenceManager.getInstance().getSharedKeyUinfo();

		imgvHead = (ImageView) findViewById(R.id.dynasigld_head);
		texvName = (TextView) findViewById(R.id.dynasigld_name);
		texvLink = (TextView) findViewById(R.id.dynasigld_link);
		texvContent = (TextView) findViewById(R.id.dynasigld_content);
		myGridView = (MyGridView) findViewById(R.id.dynasigld_pngs);
		texvTime = (TextView) findViewById(R.id.dynasigld_time);
		butnMenu = (RelativeLayout) findViewById(R.id.dynasigld_menu);
		texvZan = (TextView) findViewById(R.id.dynasigld_zan);
		myListView = (NoScorllListView) findViewById(R.id.dynasigld_review);

		// 编辑框
		rlayEditBlock = (RelativeLayout) findViewById(R.id.dynasigld_send_rlay);
		editContent = (EditText) findViewById(R.id.dynasigld_edit);
		butnSend = (TextView) findViewById(R.id.dynasigld_send);
		texvDel = (TextView) findViewById(R.id.dynasigld_delete);

		// 网址标题
		linkBlock = (LinearLayout) findViewById(R.id.dynasignld_item_url);
		imgIcon = (ImageView) findViewById(R.id.dynasignld_item_icon);
		texvTitle = (TextView) findViewById(R.id.dynasignld_item_title);

		// This first popup only exists so it can be measured; showMore builds and assigns a new
		// popup every time the menu is pressed.
		viewPopuView = View.inflate(mContext, R.layout.layout_popupwindow, null);
		mPopupWindow = new PopupWindow(viewPopuView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A touch inside the popup dismisses it, drops the reference and clears the comment input.
		// Returning false lets the touch still reach the popup's child views.
		viewPopuView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (null != mPopupWindow && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
					toShowABC(false);
				}
				return false;
			}
		});
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(false);

		// Measuring with UNSPECIFIED gives the popup's natural size before it is ever shown;
		// showMore uses that size to offset the popup from butnMenu.
		viewPopuView.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		mShowMorePopupWindowWidth = viewPopuView.getMeasuredWidth();
		mShowMorePopupWindowHeight = viewPopuView.getMeasuredHeight();

		butnMenu.setOnClickListener(this);
		butnSend.setOnClickListener(this);
		texvDel.setOnClickListener(this);

		// The menu stays disabled until there is post data to act on. It is enabled below for
		// local '#' posts or when offline; otherwise preViewData enables it when the server
		// answers.
		butnMenu.setEnabled(false);// 首次进来需要菜单不可点

		texvDel.setVisibility(View.GONE);// 首次先隐藏
		// Gaining focus opens the keyboard; losing it clears the typed text and hides the keyboard
		// (see toShowABC).
		editContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean b) {
				toShowABC(b);
			}
		});

		// 首次进界面隐藏软键盘
		hideSoftKeyboard();

		// 有本地数据先直接显示
		if (dyid.contains("#")) {// 本地更新
			// Local '#' posts never get a server fetch, so the menu is enabled right away.
			butnMenu.setEnabled(true);
			// Looked up with the full id, '#' included.
			String res = DynaUpDao.getInstance().getDyna(dyid);
			YLog.e(TAG, "本地#=" + dyid + ",content=" + res);
			// With no stored copy the user is told to retry and finish() is requested. The next
			// check still runs, but it draws nothing because res is empty.
			if (Validator.isEmpty(res)) {
				showMyToast(mContext, "网络状态不佳，请稍候重试!");
				finish();
			}
			if (!TextUtils.isEmpty(res)) {
				showCurData(res);
			}
		} else {
			// Offline, the preViewData response that normally enables the menu will not arrive, so
			// the menu is enabled now. onClick still requires a network before opening the popup.
			if (!isConnectNet()) {
				butnMenu.setEnabled(true);
			}
			String res = "";
			// The object passed in the intent takes priority over any database copy.
			if (null != dynamicObj) {
				res = JSON.toJSONString(dynamicObj);
			}
			if (TextUtils.isEmpty(res)) {
				// For the user's own post, DynaDao is searched first and MyDynaDao second. For
				// someone else's post only DynaDao is searched.
				if (!TextUtils.isEmpty(YiLiaoHelper.getInstance()
						.getCurrentUsernName())
						&& auid.equals(YiLiaoHelper.getInstance()
								.getCurrentUsernName())) {
					res = DynaDao.getInstance().getSinglDyna(dyid);
					if (TextUtils.isEmpty(res)) {
						res = MyDynaDao.getInstance().getSinglDyna(dyid);// 也尝试在我的动态本地库里面找找
					}
				} else {
					res = DynaDao.getInstance().getSinglDyna(dyid);
				}
			}
			// Draws the cached copy first, so the screen has content while the network request
			// below is in flight.
			if (!TextUtils.isEmpty(res)) {
				showCurData(res);
			}
			// Always refreshes from the server for non-'#' ids, even when a cached copy was drawn.
			preViewData();
		}
		// Attached last, after the initial setup has run.
		editContent.addTextChangedListener(textWatcher);

	}

	/**
	 * With true it focuses the input, clears the hint for a direct comment, and shows the
	 * keyboard. With false it empties the input, drops focus and hides the keyboard, which also
	 * cancels any half-written reply.
	 */
	private void toShowABC(boolean isShowSoft) {
		// 显示或隐藏软键盘
		if (isShowSoft) {
			// For a reply, the caller sets isRectRev to false first and then sets its own
			// "回复name:" hint after this call, so only a direct comment wipes the previous hint.
			if (isRectRev) {
				editContent.setHint("");
			}
			editContent.setFocusable(true);
			editContent.setFocusableInTouchMode(true);
			editContent.requestFocus();
			// The keyboard is requested 50 ms later, after requestFocus has taken effect. The
			// timer cancels itself on its first and only run.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					timer.cancel();
					InputMethodManager inputManager = (InputMethodManager) editContent
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(editContent, 0);
				}
			}, 50);
		} else {// 取消评论，清空输入框
			// Setting empty text also fires textWatcher, which returns the send button to its
			// empty-state look.
			editContent.setText("");
			editContent.clearFocus();
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editContent.getWindowToken(), 0); // 强制隐藏键盘
		}
	}

	/**
	 * 拉去网络获取信息
	 */
	private void preViewData() {
		// GETs the post by id for the current user. On code 10000 with non-empty data it redraws
		// through showCurData, then repeats the content and header rendering from the fresh data.
		// That repeat also takes curUserInfo only from the payload's userinfo, enables the menu,
		// and resets rid. Errors are ignored and the cached view stays. It is also called after a
		// comment is deleted or sent.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", dyid));
		params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance()
				.getCurrentUsernName()));
		VolleyQueueController.getInstance(mContext).getRuquestQueue()
				.add(requestHelper.GetRequest(InterfaceUrl.DYNA_SINGLE_DETAILS, params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        JSONObject resJson = JSON.parseObject(result);
                        int code = resJson.getInteger("code");
                        String msg = resJson.getString("msg");
                        // Code 10000 with an empty data string is handled by the empty branch
                        // below, which leaves the screen unchanged.
                        if(code == 10000 && !resJson.getString("data").equals("")) {
                            showCurData(resJson.getString("data"));
                            dynamicObj = JSON.parseObject(resJson.getString("data"), DynamicObj.class);
                            curUserInfo = dynamicObj.getUserinfo();
                            butnMenu.setEnabled(true);// 现在才可以点
                            // rid returns to the post author's uid after every refresh. It changes
                            // only when a comment row is tapped for a reply.
                            rid = dynamicObj.getUid();
                            String content = "";
                            if (!TextUtils.isEmpty(dynamicObj.getContent())) {
                                // Content is stored encoded. If decoding throws, the raw string is
                                // shown as is.
                                try {
                                    content = new String(base64.decode(dynamicObj.getContent()));
                                } catch (Exception e) {
                                    content = dynamicObj.getContent();
                                }
                            }
                            YLog.e(TAG, "curUserINfo.toString=" + JSON.toJSONString(curUserInfo));
                            // For types 3, 5 and 6 the decoded content is a JSON object carrying
                            // title and ico, plus url for type 3 or id for types 5 and 6.
                            if (dynamicObj.getType().equals(String.valueOf(3)) || dynamicObj.getType().equals("5") || dynamicObj.getType().equals("6")) {
                                linkBlock.setVisibility(View.VISIBLE);
                                texvContent.setText("");
                                final JSONObject linkJson = JSON.parseObject(content);
                                texvTitle.setText(linkJson.getString("title"));
                                // The icon is loaded only when an ico value is present; otherwise
                                // the image view keeps what it had.
                                if (!TextUtils.isEmpty(linkJson.getString("ico"))) {
                                    Picasso.with(mContext)
                                            .load(linkJson.getString("ico"))
                                            .placeholder(R.mipmap.icon_share)
                                            .error(R.mipmap.icon_share).into(imgIcon);
                                }
                                // The listener reads dynamicObj's type at click time, so it
                                // follows whatever object is current when the user taps.
                                linkBlock.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View view) {

                                        // Type 3 opens the url in WebViewActivity. Type 5 opens
                                        // AmoyNewSiglActivity with dtype "1", and type 6 opens
                                        // AmoyOffwardSiglActivity with dtype "2". Both of those
                                        // need a network, or a toast is shown instead.
                                        if (dynamicObj.getType().equals("3")) {
                                            mContext.startActivity(new Intent(mContext, WebViewActivity.class).putExtra("url", linkJson.getString("url")));
                                        } else if (dynamicObj.getType().equals("5")) {
                                            if (!isConnectNet()) {
                                                showMyToast(mContext, "当前网络不稳定，请稍后再试");
                                            } else {
                                                mContext.startActivity(new Intent(
                                                        mContext, AmoyNewSiglActivity.class)
                                                        .putExtra("id", linkJson.getString("id"))
                                                        .putExtra("dtype", "1"));
                                            }
                                        } else if (dynamicObj.getType().equals("6")) {
                                            if (!isConnectNet()) {
                                                showMyToast(mContext, "当前网络不稳定，请稍后再试");
                                            } else {
                                                mContext.startActivity(new Intent(
                                                        mContext, AmoyOffwardSiglActivity.class)
                                                        .putExtra("id", linkJson.getString("id"))
                                                        .putExtra("dtype", "2"));
                                            }
                                        }
                                    }
                                });

                            } else if (dynamicObj.getType().equals(
                                    String.valueOf(4))) {
                                // Type 4 content is JSON with time_area, value and remark, joined
                                // with no separator after time_area. Example: time_area "after
                                // lunch", value "6.2", remark "ok" gives "after lunch6.2 mmol/L",
                                // a newline, then "ok".
                                texvContent.setVisibility(View.VISIBLE);
                                linkBlock.setVisibility(View.GONE);
                                myGridView.setVisibility(View.GONE);
                                JSONObject bloodJson = JSON.parseObject(content);
                                String bloodType = bloodJson.getString("time_area");
                                String bloodValue = bloodJson.getString("value");
                                String bloodRemark = bloodJson.getString("remark");
                                StringBuffer bloodFirst = new StringBuffer();
                                if (!TextUtils.isEmpty(bloodType)) {
                                    bloodFirst.append(bloodType);
                                }
                                if (!TextUtils.isEmpty(bloodValue)) {
                                    bloodFirst.append(bloodValue + " mmol/L");
                                }
                                bloodFirst.append("");
                                if (!TextUtils.isEmpty(bloodRemark)) {
                                    bloodFirst.append("\n" + bloodRemark);
                                } else {
                                    bloodFirst.append("");
                                }
                                texvContent.setText(bloodFirst.toString());

                            } else {
                                // Every other type shows the decoded content as plain text, and
                                // the text view is hidden when that content is empty.
                                linkBlock.setVisibility(View.GONE);
                                if (Validator.isEmpty(content)) {
                                    texvContent.setVisibility(View.GONE);
                                } else {
                                    texvContent.setVisibility(View.VISIBLE);
                                    texvContent.setText(content);
                                }
                            }
                            // A remark the viewer set for the author is preferred over the
                            // author's nickname.
                            texvName.setText(!TextUtils.isEmpty(curUserInfo
                                    .getRemark()) ? curUserInfo.getRemark()
                                    : curUserInfo.getNickname());
                            texvTime.setText(dynamicObj.getAddtime());// 显示时间
                            // The delete button is only ever made visible here, never hidden
                            // again, and only when the logged-in uid equals the author's.
                            if (userInfo.getUid().equals(curUserInfo.getUid())) {// 是否有删除按钮
                                texvDel.setVisibility(View.VISIBLE);
                            }
                            // The avatar is loaded only when a middle-size head image URL exists,
                            // with the default avatar as placeholder and on error.
                            if (!TextUtils.isEmpty(curUserInfo.getHeadImg().getMiddle())) {
                                Picasso.with(mContext)
                                        .load(curUserInfo.getHeadImg().getMiddle())
                                        .placeholder(R.drawable.avator_default)
                                        .error(R.drawable.avator_default).into(imgvHead);
                            }
                            // Rebuilds the photo grid, the praise names and the comment list from
                            // dynamicObj.
                            showZanList();
                        }else if(code == 10000 && resJson.getString("data").equals("")){
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }));
	}

	/**
	 * Parses cData into dynamicObj and finds the author. It tries the embedded userinfo first,
	 * then the contact stored for the post's uid. For the user's own post the stored profile is a
	 * further fallback. The body is then drawn by type, as in preViewData. If the author is still
	 * unknown, the header is filled asynchronously by getCurUserInfo. Finally the list section is
	 * rebuilt.
	 */
	private void showCurData(String cData) {
		dynamicObj = JSON.parseObject(cData,
				DynamicObj.class);
		curUserInfo = dynamicObj.getUserinfo();
		if (null == curUserInfo) {
			List<User> users = YiLiaoHelper.getInstance().getContactList();

			int counts=users.size();
			
			// Looks up the author by the post's uid.
			User user = UserUtils.getUser(dynamicObj.getUid());
			// If anything in this lookup throws, the logged-in user's stored profile is used as
			// the author.
			try {
			      if(!user.isEmpty()){
			    		// Converts User to UserInfo by serializing it to JSON and parsing it back,
			    		// so only fields with matching names carry over.
			    		String userStr=JSON.toJSONString(user);
			    		curUserInfo = JSON.parseObject(userStr,
			    						UserInfo.class);
			      }
			} catch (Exception e) {
					curUserInfo = PreferenceManager.getInstance()
						.getSharedKeyUinfo();
			}
		}
		// Own-post fallback: when the author is still unknown, the post belongs to the current
		// user and a stored profile exists, that profile is used.
		if (!TextUtils.isEmpty(YiLiaoHelper.getInstance().getCurrentUsernName())
				&& null == curUserInfo
				&& auid.equals(YiLiaoHelper.getInstance()
						.getCurrentUsernName())
				&& null != PreferenceManager.getInstance()
						.getSharedKeyUinfo()) {
			curUserInfo = PreferenceManager.getInstance()
					.getSharedKeyUinfo();
		}
		String content = "";
		if (!TextUtils.isEmpty(dynamicObj.getContent())) {
			try {
				content = new String(base64.decode(dynamicObj.getContent()));
			} catch (Exception e) {
				content = dynamicObj.getContent();
			}
		}
		// Same type branching as preViewData, except the link icon falls back to the default
		// avatar rather than the share icon.
		if (dynamicObj.getType().equals(String.valueOf(3)) || dynamicObj.getType().equals("5") || dynamicObj.getType().equals("6")) {
			linkBlock.setVisibility(View.VISIBLE);
			texvContent.setText("");
			final JSONObject linkJson = JSON.parseObject(content);
			texvTitle.setText(linkJson.getString("title"));
			if (!TextUtils.isEmpty(linkJson.getString("ico"))) {
				Picasso.with(mContext).load(linkJson.getString("ico"))
						.placeholder(R.drawable.avator_default)
						.error(R.drawable.avator_default).into(imgIcon);
			}
			linkBlock.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					if (dynamicObj.getType().equals("3")) {
						mContext.startActivity(new Intent(mContext,
								WebViewActivity.class).putExtra("url",
								linkJson.getString("url")));
					} else if (dynamicObj.getType().equals("5")) {
						if (!isConnectNet()) {
							showMyToast(mContext, "当前网络不稳定，请稍后再试");
						} else {
							mContext.startActivity(new Intent(mContext,
									AmoyNewSiglActivity.class).putExtra("id",
									linkJson.getString("id")).putExtra("dtype",
									"1"));
						}
					} else if (dynamicObj.getType().equals("6")) {
						if (!isConnectNet()) {
							showMyToast(mContext, "当前网络不稳定，请稍后再试");
						} else {
							mContext.startActivity(new Intent(mContext,
									AmoyOffwardSiglActivity.class).putExtra(
									"id", linkJson.getString("id")).putExtra(
									"dtype", "2"));
						}
					}
				}
			});
			
		}else if (dynamicObj.getType().equals(String.valueOf(4))) {
			texvContent.setVisibility(View.VISIBLE);
			linkBlock.setVisibility(View.GONE);
			myGridView.setVisibility(View.GONE);
			JSONObject bloodJson = JSON.parseObject(content);
			String bloodType = bloodJson.getString("time_area");
			String bloodValue = bloodJson.getString("value");
			String bloodRemark = bloodJson.getString("remark");
			StringBuffer bloodFirst = new StringBuffer();
			if (!TextUtils.isEmpty(bloodType)) {
				bloodFirst.append(bloodType);
			}
			if (!TextUtils.isEmpty(bloodValue)) {
				bloodFirst.append(bloodValue+" mmol/L");
			}
			bloodFirst.append("");
			if (!TextUtils.isEmpty(bloodRemark)) {
				bloodFirst.append("\n" + bloodRemark);
			} else {
				bloodFirst.append("");
			}
			texvContent.setText(bloodFirst.toString());

		} else {
			linkBlock.setVisibility(View.GONE);
			if (Validator.isEmpty(content)) {
				texvContent.setVisibility(View.GONE);
			} else {
				texvContent.setVisibility(View.VISIBLE);
				texvContent.setText(content);
			}

		}
		// The header is drawn only when the author is known; otherwise the request below fills it
		// in on response.
		if (null != curUserInfo) {
			texvName.setText((!TextUtils.isEmpty(curUserInfo.getRemark())) ? curUserInfo.getRemark() : curUserInfo.getNickname());
			texvTime.setText(dynamicObj.getAddtime());
			if (userInfo.getUid().equals(curUserInfo.getUid())) {
				texvDel.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(curUserInfo.getHeadImg().getMiddle())) {
				Picasso.with(mContext)
						.load(curUserInfo.getHeadImg().getMiddle())
						.placeholder(R.drawable.avator_default)
						.error(R.drawable.avator_default).into(imgvHead);
			}
		} else {
			getCurUserInfo(dynamicObj.getUid());
		}
		showZanList();
	}

	/**
	 * GETs a user profile, passing the current user as uid and the given author as fid. On code
	 * 10000 with non-empty data it stores curUserInfo and draws the name, time, delete button and
	 * avatar. Failures are ignored, so the header stays blank.
	 */
	private void getCurUserInfo(String fid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", YiLiaoHelper
				.getInstance().getCurrentUsernName()));
		params.add(new BasicNameValuePair("fid", fid));
		VolleyQueueController.getInstance(mContext).getRuquestQueue()
				.add(requestHelper.GetRequest(InterfaceUrl.USER_URL, params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        JSONObject resJson = JSON.parseObject(result);
                        int code = resJson.getInteger("code");
                        String msg = resJson.getString("msg");
                        if(code == 10000 && !resJson.getString("data").equals("")) {
                            curUserInfo = JSON.parseObject(resJson.getString("data"),
                                    UserInfo.class);
                            texvName.setText((!TextUtils.isEmpty(curUserInfo.getRemark())) ? curUserInfo.getRemark()
                                    : curUserInfo.getNickname());
                            texvTime.setText(dynamicObj.getAddtime());
                            if (userInfo.getUid().equals(curUserInfo.getUid())) {
                                texvDel.setVisibility(View.VISIBLE);
                            }
                            if (!TextUtils.isEmpty(curUserInfo.getHeadImg().getMiddle())) {
                                Picasso.with(mContext)
                                        .load(curUserInfo.getHeadImg().getMiddle())
                                        .placeholder(R.drawable.avator_default)
                                        .error(R.drawable.avator_default).into(imgvHead);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }));
	}

	/**
	 * Asks for confirmation with the shared dialog; only the confirm click dismisses it and sends
	 * the delete request.
	 */
	private void showdelRev(final String revid, final String did) {

		commDialog(getResources().getString(R.string.dyna_del_rev),
				new OnClickListener() {

					@Override
					public void onClick(View view) {
						dismissCommDialog();
						dynaDelRev(revid, did);
					}
				}, true);

	}

	/**
	 * Fills the lower part of the screen from dynamicObj: the photo grid, the praise names, and
	 * the comment list with its tap handling. The photo grid is only touched when photos exist.
	 */
	private void showZanList() {
		if (null != dynamicObj.getPhoto()
				&& dynamicObj.getPhoto().size() != 0) {
			myGridView.setVisibility(View.VISIBLE);
			final List<String> uPhoto = dynamicObj.getPhoto();
			myGridView.setAdapter(new DynaSiglPngAdapter(mContext, uPhoto));
			// The list passed to the preview comes from FormatUtils.listMinDouHao and is handed
			// over as a JSON string together with the tapped position.
			final List<String> imgPhoto = FormatUtils
					.listMinDouHao(uPhoto);
			myGridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long l) {
					Intent intent = new Intent(DynaSignleRevActivity.this,
							PrevewPhoto.class);
					intent.putExtra("photo", JSON.toJSONString(imgPhoto));
					intent.putExtra("current", position);
					startActivity(intent);
				}
			});
		}

		// 点赞的人
		StringBuffer zanString = new StringBuffer();
		// Praise names are joined with a trailing comma, which is then cut off. Example: nicknames
		// Ann and Bo build "Ann,Bo," and substring drops the last character, giving "Ann,Bo".
		if (dynamicObj.getPraise() != null
				&& dynamicObj.getPraise().size() != 0) {
			List<UserInfo> uUserInfo = dynamicObj.getPraise();
			for (int i = 0; i < uUserInfo.size(); i++) {
				zanString.append(uUserInfo.get(i).getNickname() + ",");
			}
			texvZan.setVisibility(View.VISIBLE);
			texvZan.setText(zanString.toString().substring(0,
					zanString.length() - 1));
		} else {
			texvZan.setVisibility(View.GONE);
		}

		// Each comment becomes one map in the same order, so a row index selects both its map and
		// its DynaComment. The map holds dyna_id, dyna_repid (commenter uid), dyna_repname (remark
		// or nickname), dyna_revrepid (replied-to uid or "0") and content (HTML).
		final List<DynaComment> revList = dynamicObj.getComment();
		final List<Map<String, String>> revStringList = new ArrayList<Map<String, String>>();
		if (null != revList && revList.size() != 0) {
			for (int i = 0; i < revList.size(); i++) {
				DynaComment tmpDyna = revList.get(i);
				Map<String, String> tmpMap = new HashMap<String, String>();
				tmpMap.put("dyna_id", dynamicObj.getId());// 动态id
				tmpMap.put("dyna_repid", tmpDyna.getUid());
				tmpMap.put("dyna_repname",
						!TextUtils.isEmpty(tmpDyna.getRemark()) ? tmpDyna
								.getRemark() : tmpDyna.getNickname());
				String newMessRep = "";
				// A comment counts as a reply only when r_uid is non-null, not "0" and not empty.
				// Example: Ann replying "hi" to Bo renders both names in orange font tags, as
				// "Ann回复Bo:hi".
				if (null != tmpDyna.getR_uid() && !tmpDyna.getR_uid().equals("0")
						&& !Validator.isEmpty(tmpDyna.getR_uid())) {
					newMessRep = "<font color='#ff9900'>"
							+ (null == tmpDyna.getRemark()
									|| tmpDyna.getRemark().equals("") ? tmpDyna
									.getNickname() : tmpDyna.getRemark())
							+ "</font>"
							+ "回复"
							+ "<font color='#ff9900'>"
							+ (null != tmpDyna.getR_remark()
									&& !tmpDyna.getR_remark().equals("") ? tmpDyna
									.getR_remark() : tmpDyna.getR_nickname())
							+ "</font>" + ":" + tmpDyna.getContent();
					tmpMap.put("dyna_revrepid", tmpDyna.getR_uid());
				} else {
					newMessRep = "<font color='#ff9900'>"
							+ (null == tmpDyna.getRemark()
									|| tmpDyna.getRemark().equals("") ? tmpDyna
									.getNickname() : tmpDyna.getRemark())
							+ "</font>" + ":" + tmpDyna.getContent();
					tmpMap.put("dyna_revrepid", "0");
				}
				tmpMap.put("content", newMessRep);
				revStringList.add(tmpMap);
			}
			myListView.setVisibility(View.VISIBLE);
			myListView
					.setAdapter(new DynaRevAdapter(mContext, revStringList, false));
			// Tapping your own comment (commenter uid equals the current username) asks to delete
			// it. Tapping anyone else's starts a reply to that commenter.
			myListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int i, long l) {
					Map<String, String> qMap = new HashMap<String, String>();
					qMap = revStringList.get(i);
					final DynaComment dynaComment = revList.get(i);
					if (qMap.get("dyna_repid").equals(
							YiLiaoHelper.getInstance()
									.getCurrentUsernName())) {// 删除
						// Resetting isRectRev here means the next keyboard opening clears any
						// leftover reply hint.
						isRectRev = true;

						showdelRev(dynaComment.getId(), dynamicObj.getId());
					} else {
						// Set before toShowABC so that call keeps the hint; rid then becomes the
						// commenter's uid for sendRev's fid.
						isRectRev = false;
						// 回复
						toShowABC(true);
						String id = qMap.get("dyna_repid");
						String rep = qMap.get("dyna_repname");
						rid = id;// 回复id
						editContent.setHint("回复" + rep + ":");
					}
				}
			});

		} else {
			myListView.setVisibility(View.GONE);
		}
	}

	/**
	 * 评论删除
	 * 
	 * @param revid
	 */
	private void dynaDelRev(final String revid, final String did) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", YiLiaoHelper
				.getInstance().getCurrentUsernName()));
		params.add(new BasicNameValuePair("comment_id", revid));
		params.add(new BasicNameValuePair("dynamic_id", did));

		VolleyQueueController.getInstance(mContext).getRuquestQueue()
				.add(requestHelper.DeleteRequest(InterfaceUrl.COMMENT_URL, params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        JSONObject resJson = JSON.parseObject(result);
                        int code = resJson.getInteger("code");
                        String msg = resJson.getString("msg");
                        if (code == 10000) {
                            List<DynaComment> tmpCom = dynamicObj.getComment();
                            YLog.e(TAG, "准备去删除评论 revid=" + revid + ",dyid="
                                    + did);
                            List<DynaComment> addCom = DynaLocalQuery.delRev(
                                    tmpCom, revid, did);
                            dynamicObj.setComment(addCom);
                            DynaDao
                                    .getInstance()
                                    .updateDyna(
                                            dynamicObj.getId(),
                                            dynamicObj);
                            MyDynaDao.getInstance().updateDyna(
                                    dynamicObj.getId(), dynamicObj);
                            preViewData();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        showMyToast(mContext, getResources().getString(R.string.no_net));
                    }
                }));
	}

	/**
	 * Needs a network. DELETEs the post, then on code 10000 fixes the next post's show time,
	 * removes this post from both local tables, and leaves the screen. Any other code shows the
	 * server message.
	 */
	private void delDyna() {

		if (!isConnectNet()) {
			showMyToast(mContext,
					getResources().getString(R.string.no_net));
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("uid", YiLiaoHelper
					.getInstance().getCurrentUsernName()));
			params.add(new BasicNameValuePair("dynamic_id", dyid));

			VolleyQueueController.getInstance(mContext).getRuquestQueue()
					.add(requestHelper.DeleteRequest(InterfaceUrl.DYNAMIC_URL, params, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            JSONObject resJson = JSON.parseObject(result);
                            int code = resJson.getInteger("code");
                            String msg = resJson.getString("msg");
                            if (code == 10000) {
                                showMyToast(mContext, "删除成功");
                                // Only a next post with an empty show_time receives stime; one
                                // that already has a time is left unchanged.
                                if (!Validator.isEmpty(nid)) {// 在判断是否有下一条
                                    // 下一条的时间换成当前删除那条的时间
                                    DynamicObj tnDyna = JSON
                                            .parseObject(
                                                    MyDynaDao
                                                            .getInstance()
                                                            .getSinglDyna(nid),
                                                    DynamicObj.class);
                                    YLog.e(TAG, "tnDyna.showTime="
                                            + tnDyna.getShow_time());
                                    if (Validator.isEmpty(tnDyna
                                            .getShow_time())) {
                                        tnDyna.setShow_time(stime);
                                        MyDynaDao.getInstance().updateDyna(nid, tnDyna);
                                    }
                                }

                                // Both local tables are cleared by this post's id, so returning
                                // screens no longer list it.
                                DynaDao.getInstance().delSiglRev(dyid);
                                MyDynaDao.getInstance().delSiglRev(dyid);
                                disPop();
                                // 成功删除返回刷新动态界面
                                YLog.e(TAG, "isFromMain=" + isFromMain
                                        + ",stime=" + stime);
                                // Coming from the main screen, every activity is finished and
                                // MainActivity is started with type 1. Otherwise only this screen
                                // closes.
                                if (isFromMain) {
                                    Intent intent = new Intent(DynaSignleRevActivity.this, MainActivity.class);
                                    intent.putExtra("type", 1);
                                    finishAll();
                                    startActivity(intent);
                                } else {
                                    finish();
                                }
                            } else {
                                showMyToast(mContext, msg);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            showMyToast(mContext, getResources().getString(R.string.no_net));
                        }
                    }));
		}
	}

	/**
	 * Builds a new popup on every call with a praise item and a comment item, sets their state
	 * from dynamicObj, and shows it beside butnMenu. isZaned is recomputed here each time from
	 * iszambia, which the praise callbacks update.
	 */
	private void showMore() {

		viewPopuView = inflater.inflate(R.layout.layout_popupwindow, null,
				false);
		viewPopuView.setFocusable(true);
		viewPopuView.setFocusableInTouchMode(true);

		mPopupWindow = new PopupWindow(viewPopuView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setFocusable(true);

		// Any key event on the popup view dismisses it and is consumed, so Back closes the popup
		// rather than the screen.
		viewPopuView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int i, KeyEvent keyEvent) {
				disPop();
				return true;
			}
		});

		viewPopuView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (null != mPopupWindow && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
					toShowABC(false);
				}
				return false;
			}
		});

		viewPopuView.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		mShowMorePopupWindowWidth = viewPopuView.getMeasuredWidth();
		mShowMorePopupWindowHeight = viewPopuView.getMeasuredHeight();
		TextView like = (TextView) viewPopuView
				.findViewById(R.id.dyna_item_queryzan);
		TextView comment = (TextView) viewPopuView
				.findViewById(R.id.dyna_item_queryrev);
		// Used when the post has no iszambia value. It is non-empty and not "10000", so isZaned
		// comes out false.
		String isZam = "12222";// 默认值

		if (dynamicObj != null && !TextUtils.isEmpty(dynamicObj.getIszambia())) {
			isZam = dynamicObj.getIszambia();
		}

		// 动态没有上传成功，禁止点击
		if (dynamicObj != null && dynamicObj.getId().contains("#")) {
			isZaned = false;
			like.setEnabled(false);
			comment.setEnabled(false);
			like.setTextColor(getResources().getColor(R.color.text_light_gray));
			comment.setTextColor(getResources()
					.getColor(R.color.text_light_gray));
		} else if (dynamicObj != null && !TextUtils.isEmpty(isZam)) {
			like.setEnabled(true);
			comment.setEnabled(true);
			like.setTextColor(getResources().getColor(R.color.white));
			comment.setTextColor(getResources().getColor(R.color.white));
			// Praised only when iszambia is exactly "10000"; any other non-empty value means not
			// praised.
			isZaned = isZam.equals("10000") ? true : false;
		}
		// The computed state is written back to dynamicObj, so from the first opening iszambia is
		// always "10000" or "50000".
		if (isZaned) {// 已经赞了
			dynamicObj.setIszambia("10000");
			like.setCompoundDrawablesWithIntrinsicBounds(
					R.mipmap.common_zan, 0, 0,
					0);
			like.setText("已赞");
		} else {// 没有赞，取消赞
			dynamicObj.setIszambia("50000");
			like.setCompoundDrawablesWithIntrinsicBounds(
					R.mipmap.pop_zan_normal, 0, 0,
					0);
			like.setText("赞");
		}

		// 添加赞
		like.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isZaned) {// 取消赞
					zancancelQuery(isZaned);
				} else {// 添加赞
					zanQuery(isZaned);
				}
				mPopupWindow.dismiss();
			}
		});
		// 评论
		comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Direct comment mode: the hint is cleared and sendRev will send an empty fid.
				isRectRev = true;// 恢复编辑栏设置
				toShowABC(true);
				mPopupWindow.dismiss();
				rlayEditBlock.setVisibility(View.VISIBLE);
			}
		});

		if (null != mPopupWindow && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			// Example: a popup 40 px high beside a 60 px button gets a y offset of -(40+60)/2 =
			// -50. Its top then sits 10 px below the button's top, so the two are centred on each
			// other. The x offset of minus the popup width places it to the left of the button.
			int heightMoreBtnView = butnMenu.getHeight();
			mPopupWindow.showAsDropDown(butnMenu, -mShowMorePopupWindowWidth,
					-(mShowMorePopupWindowHeight + heightMoreBtnView) / 2);
		}
	}

	/**
	 * 去掉赞
	 */
	private void zancancelQuery(boolean isZan) {

		// DELETEs the current user's praise on the author's post. On code 10000 it marks iszambia
		// "50000", removes the current user from the praise list via DynaLocalQuery.delPraise,
		// redraws the names and saves to both DAOs. Other codes show the server message; network
		// errors are ignored.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("fid", dynamicObj.getUid()));
		params.add(new BasicNameValuePair("type", "1"));
		params.add(new BasicNameValuePair("exid", dynamicObj.getId()));
		params.add(new BasicNameValuePair("uid", YiLiaoHelper
				.getInstance().getCurrentUsernName()));

		VolleyQueueController.getInstance(mContext).getRuquestQueue()
				.add(requestHelper.DeleteRequest(InterfaceUrl.PRAISE_URL, params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        JSONObject resJson = JSON.parseObject(result);
                        int code = resJson.getInteger("code");
                        String msg = resJson.getString("msg");
                        if (code == 10000) {
                            dynamicObj.setIszambia("50000");
                            dynamicObj.setPraise(DynaLocalQuery.delPraise(dynamicObj.getPraise(), YiLiaoHelper.getInstance().getCurrentUsernName()));
                            showZanWord();
                            DynaDao.getInstance().updateDyna(dynamicObj.getId(), dynamicObj);
                            MyDynaDao.getInstance().updateDyna(dynamicObj.getId(), dynamicObj);
                        } else {
                            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }));
	}

	/**
	 * Redraws only the praise names, with the same trailing-comma trimming as showZanList, without
	 * rebuilding photos or comments.
	 */
	private void showZanWord() {
		// 点赞的人
		StringBuffer zanString = new StringBuffer();
		if (null != dynamicObj.getPraise()
				&& dynamicObj.getPraise().size() != 0) {
			List<UserInfo> uUserInfo = dynamicObj.getPraise();
			for (int i = 0; i < uUserInfo.size(); i++)
				zanString.append(uUserInfo.get(i).getNickname() + ",");
			// 点赞显示
			texvZan.setVisibility(View.VISIBLE);
			texvZan.setText(zanString.toString().substring(0,
					zanString.length() - 1));
		} else {
			texvZan.setVisibility(View.GONE);
		}
	}

	/**
	 * POSTs a praise with the same fields as the cancel request, sent as a map. On code 10000 it
	 * marks iszambia "10000", adds the current user via DynaLocalQuery.addPraise, redraws the
	 * names and saves to both DAOs.
	 */
	private void zanQuery(boolean isZan) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("fid", dynamicObj.getUid());
		params.put("type", "1");
		params.put("exid", dynamicObj.getId());
		params.put("uid", YiLiaoHelper.getInstance()
				.getCurrentUsernName());

		VolleyQueueController.getInstance(mContext).getRuquestQueue()
				.add(requestHelper.PostRequest(InterfaceUrl.PRAISE_URL, params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        JSONObject resJson = JSON.parseObject(result);
                        int code = resJson.getInteger("code");
                        String msg = resJson.getString("msg");
                        if (code == 10000) {
                            mPopupWindow.dismiss();
                            dynamicObj.setIszambia("10000");
                            dynamicObj.setPraise(DynaLocalQuery.addPraise(dynamicObj.getPraise(), YiLiaoHelper.getInstance().getCurrentUsernName()));
                            showZanWord();
                            DynaDao.getInstance().updateDyna(dynamicObj.getId(), dynamicObj);
                            MyDynaDao.getInstance().updateDyna(dynamicObj.getId(), dynamicObj);
                        } else {
                            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }));
	}

	/**
	 * 动态评论
	 */
	private void sendRev() {
		// Does nothing when offline, when no post is loaded, or when the post id contains '#'.
		if (!isConnectNet()) {

		} else if (null == dynamicObj || dynamicObj.getId().contains("#")) {
			// 本地未上传成功的动态不能评论
		} else {

			Map<String, String> params = new HashMap<String, String>();
			String strContent;
			// Comment text is encoded before sending. If encoding throws, the raw text is sent.
			try {
				strContent = new String(base64.encode(editContent.getText()
						.toString().getBytes()));
			} catch (Exception e) {
				strContent = editContent.getText().toString();
			}
			params.put("uid", YiLiaoHelper.getInstance()
					.getCurrentUsernName());
			// A direct comment sends an empty fid; a reply sends rid, which a comment-row tap set
			// to the replied-to user.
			if (isRectRev) {// 直接评论动态
				params.put("fid", "");
			} else {
				params.put("fid", rid);// 被回复用户的uid
			}
			params.put("comment", strContent);// 评论
			params.put("dynamic_id", dynamicObj.getId());// 被评论的动态id

			// The input is cleared and the keyboard hidden before the request returns; a network
			// failure puts the text back.
			final String sentText = editContent.getText().toString();
			editContent.setText("");
			hideSoftKeyboard();

			VolleyQueueController.getInstance(mContext).getRuquestQueue()
					.add(requestHelper.PostRequest(InterfaceUrl.COMMENT_URL, params, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            JSONObject resJson = JSON.parseObject(result);
                            int code = resJson.getInteger("code");
                            String msg = resJson.getString("msg");
                            String data = resJson.getString("data");
                            // On code 10000 it refetches the post and also appends the returned
                            // comment to the current dynamicObj, then saves it to both DAOs.
                            // Nothing is saved when data parses to null or the post has no comment
                            // list.
                            if (code == 10000) {
                                Toast.makeText(mContext, "评论成功", Toast.LENGTH_LONG).show();
                                editContent.setText("");
                                preViewData();
                                DynaComment dComment = JSON.parseObject(data, DynaComment.class);
                                List<DynaComment> tmpCom = dynamicObj.getComment();
                                if (tmpCom != null) {
                                    if (dComment == null) {
                                        return;
                                    } else {
                                        tmpCom.add(dComment);
                                        dynamicObj.setComment(tmpCom);
                                        DynaDao.getInstance().updateDyna(dynamicObj.getId(), dynamicObj);
                                        MyDynaDao.getInstance().updateDyna(dynamicObj.getId(), dynamicObj);
                                    }
                                }
                            } else {
                                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            editContent.setText(sentText);
                            showMyToast(mContext, getResources().getString(R.string.no_net));
                        }
                    }));

		}
	}

	/**
	 * Routes the three buttons. Send needs non-empty text, no rapid repeat and a network. Delete
	 * first asks for confirmation. The menu needs a network before the popup opens.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.dynasigld_send:// 发送评论
			if (!TextUtils.isEmpty(editContent.getText().toString())) {
				if (isFastDoubleClick()) {
					showMyToast(mContext, "评论过于频繁，请稍候重试");
				} else if (!isConnectNet()) {
					showMyToast(mContext,
							getResources().getString(R.string.no_net));
				} else {
					sendRev();
				}
			}
			break;
		case R.id.dynasigld_delete:// 删除
			commDialog(getResources().getString(R.string.dyna_del_thedyna),
					new OnClickListener() {

						@Override
						public void onClick(View view) {
							dismissCommDialog();
							// A local '#' post is removed from the upload table using its id with
							// every '#' stripped (e.g. "12#" becomes "12"), with no server call.
							if (dyid.contains("#")) {
								DynaUpDao.getInstance().delSiglRev(
										dyid.replace("#", ""));
								finish();
							} else {
								delDyna();
							}
						}
					}, true);
			break;
		case R.id.dynasigld_menu:// 更多
			if (isConnectNet())
				showMore();
			else
				showMyToast(mContext,
						getResources().getString(R.string.no_net));
			break;
		default:
			break;
		}
	}

	/**
	 * Dismisses the popup only if it is showing, and keeps the reference so it can be shown again.
	 */
	private void disPop() {
		if (null != mPopupWindow && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * Back closes an open popup first and the screen second. The method returns false for every
	 * key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (null != mPopupWindow && mPopupWindow.isShowing()) {
				disPop();
			} else {
				finish();
			}
		}
		return false;
	}

	/**
	 * Any touch that reaches the activity closes an open popup before normal handling continues.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (null != mPopupWindow && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		return super.onTouchEvent(event);
	}

	/** 监听编辑框变化，如果有内容，发送按钮变亮 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// An empty input gives the send button black text on the empty-state background; any text
		// switches it to white on the normal background.
		@Override
		public void afterTextChanged(Editable s) {
			if (Validator.isEmpty(editContent.getText().toString())) {
				butnSend.setTextColor(Color.BLACK);
				butnSend.setBackgroundResource(R.drawable.common_btn_nullbg);
			} else {
				butnSend.setTextColor(Color.WHITE);
				butnSend.setBackgroundResource(R.drawable.comm_btn_bg_nor);
			}
		}
	};

}

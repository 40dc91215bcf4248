/*
 * Shows the detail screen for one reward question and lets the user reply, adopt a reply, collect,
 * share, copy, delete or report it. onCreate reads the question id from the intent and marks it
 * read locally. It then builds the widgets with their controls disabled and fetches the detail;
 * setWidgetValue fills the header, rich content, images and replies, then enables the controls.
 * Sending a reply first uploads the pending images in the static mDataList one at a time through
 * uploadImgs, collecting their URLs in downPngurls, and then sendDocComment posts the text.
 * Scrolling the page to its bottom pages in more replies through preRevData, using the last
 * reply's id as the cursor. Image choices and contact choices come back as broadcasts to
 * MyBroadcastReceiver, which is registered in onCreate and unregistered in onDestroy.
 */
package com.renratix.yiliao.ui.discover;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoApplication;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.adapter.DynaSiglPngAdapter;
import com.renratix.yiliao.adapter.amoy.AmoyOfferwardRevAdapter;
import com.renratix.yiliao.commbasepro.Constant;
import com.renratix.yiliao.commbasepro.adapter.ImagePublishNoLastAdapter;
import com.renratix.yiliao.commbasepro.model.ImageItem;
import com.renratix.yiliao.commbasepro.utils.ConstUtils;
import com.renratix.yiliao.commbasepro.utils.mutilPhotoPicker.ImageCompress;
import com.renratix.yiliao.db.AmoyMineDao;
import com.renratix.yiliao.db.AmoyOffRewardDao;
import com.renratix.yiliao.domain.AmoyNewObj;
import com.renratix.yiliao.domain.AmoyOffRObj;
import com.renratix.yiliao.domain.AmoyOfferRewardRevObj;
import com.renratix.yiliao.domain.UploadType;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.ui.PrevewPhoto;
import com.renratix.yiliao.ui.ReportActivity;
import com.renratix.yiliao.ui.UserInfoActivity;
import com.renratix.yiliao.ui.dynamic.publish.ImageChooseActivity;
import com.renratix.yiliao.ui.share.ShareIMActivity;
import com.renratix.yiliao.utils.FormatUtils;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.utils.share.BaseUiListener;
import com.renratix.yiliao.utils.share.WxShare;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.renratix.yiliao.widget.circleImageView.CircleImageView;
import com.renratix.yiliao.widget.myGridView.MyGridView;
import com.renratix.yiliao.widget.noScrollListView.NoScorllListView;
import com.renratix.yiliao.widget.richText.RichText;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 悬赏详情
 */
public class AmoyOffwardSiglActivity extends BaseActivity implements OnClickListener{
	/**
	 * Root view inflated in onCreate; besides being the content view, it anchors the share popup
	 * in showShare.
	 */
	private View view;
    private View viewPopuView;
    private View viewsharePopuView;
    private LayoutInflater inflater;
	private Context mContext;

	/**
	 * These controls stay disabled through showLocalData(false) until setWidgetValue or the photo
	 * broadcast enables them again.
	 */
	private RelativeLayout moreButn,sendRev,sendAddPngs;
	private LinearLayout sendLinLayout,sendAddTake,sendAddPhoto;
	private TextView type,pubtime,nickname,tvNoRevTips,tvNoRevAllTips;
	private EditText sendEditContent;

	private CircleImageView imgvHead;
	private ScrollView scrollViewContent;
	private RichText content;

	/**
	 * Null until setWidgetValue parses a successful detail response; the popup, share, header and
	 * IM-share handlers all read it.
	 */
	private AmoyOffRObj amoyOffRObj;
	private AmoyNewObj amoyNewObjtag = null;
	
	/**
	 *原文内容图片
	 */
	private DynaSiglPngAdapter contentPngAdapter;
	/**
	 * Replaced wholesale by the server's photo list in setWidgetValue; the content image adapter
	 * is built over that list once.
	 */
	private List<String> contentPngsUrlList;

	/**
	 * 评论列表
	 */
	public AmoyOfferwardRevAdapter  amoyDocRevAdapter;
	/**
	 * Replies in display order. An adopted reply is kept at index 0, new replies and paged results
	 * are appended, and the same list object is handed to the reply adapter.
	 */
	private List<AmoyOfferRewardRevObj> amoyDocRevList;
	private NoScorllListView ansLisv;

	//popupwindow
	public PopupWindow mPopupWindow,mSharePopupWindow;

	/**底部加载布局**/
	private View footerView;
	/**
	 * Measured natural height of the footer; hiding uses a top padding of minus this value.
	 */
	private int footerViewHeight;
	
	/**
	 * Kept so onDestroy can unregister exactly the instance registered in initBroadcast.
	 */
	private MyBroadcastReceiver myReceiver;	
	private MyGridView amoyTmpGriv;
	MyGridView aofsGriv;
	private ImagePublishNoLastAdapter mAdapter;
	private ImagePublishNoLastAdapter mtAdapter;
	
	/**
	 * 接收传递过来的悬赏Id
	 */
	private String quesid="";
	/**
	 * dtype defaults to "2" when the intent lacks it; it is sent as "content" by toCollect and
	 * passed along in IM share messages.
	 */
	private String dtype="",dcontent="";

	private String TAG = "AmoyOffwardSiglActivity";
	Tencent mTencent;
	private int mExtarFlag = 0;
	/**
	 * 拍照图片保存路径
	 */
	private String path="";
	
	/**
	 * 待上传的图片
	 */
	public static List<ImageItem> mDataList = new ArrayList<ImageItem>();
	
	/**
	 * Request code for the camera intent started by takePhoto, matched again in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0;

	/**
	 * Seconds left before the saved QQ token expires, worked out in onCreate from the stored
	 * millisecond expiry time.
	 */
	String expire;
	/**
	 * True when the question's author uid equals the current user; it switches the report button
	 * to delete and allows adoption.
	 */
	private boolean isSelfPub = false;
	/**
	 * Set when the detail already contains an adoption or toAdopt succeeds; once true, no adopt
	 * button is revealed again.
	 */
	private boolean isAdoptAns = false;

	/**
	 * Reply picked for adoption, held in a field so the confirm dialog's callback can read its id.
	 */
	AmoyOfferRewardRevObj aorrObj;

	/**
	 * Updates the local reward-question record so this question counts as read; it runs in
	 * onCreate before the detail request goes out.
	 */
	private void setReadedTag(){
		AmoyOffRewardDao.getInstance().setOffrReaded(quesid);
	}

	/**
	 * Sets up the screen in a fixed order. Widgets are found first, because initWidget calls
	 * initFooterView, which needs ansLisv. initData creates the reply list before the request goes
	 * out, because setWidgetValue adds to it. The receiver is registered before the detail request
	 * is sent. getExtras() must not be null, so the activity has to be started with extras that
	 * carry "id".
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.activity_amoy_offward_sigl, null, false);
        setContentView(view);

		/**
		 * 接收传递过来的悬赏Id
		 */
		quesid = getIntent().getExtras().getString("id", "");
		
		dtype = getIntent().getExtras().getString("dtype", "2");
		dcontent=getIntent().getExtras().getString("dcontent", "");
		
		// mDataList is static and so outlives any one screen; clearing it keeps images left over
		// from an earlier detail screen out of this one.
		if(mDataList!=null){
			mDataList.clear();
		}
		if(mtAdapter!=null){
			mtAdapter.notifyDataSetChanged();
		}
		
		// Restores the saved QQ session from the "savemsg" preferences. An expiry of "-1" means
		// nothing was saved, and expire stays null. Example: a stored expiry of now + 3600000 ms
		// gives expire = "3600".
		if(mTencent==null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this); 
			SharedPreferences preferences = getSharedPreferences("savemsg",Context.MODE_PRIVATE);
			String expires = preferences.getString("expires", "-1"); 
	    	if(!expires.equals("-1")){
	    		expire =  ( (Long.parseLong(expires)-System.currentTimeMillis() ) / 1000) +"";
	    	}
	    	// When no token was saved, a single space is passed as the token.
	    	mTencent.setAccessToken(preferences.getString("token", " "), expires);
	    	mTencent.setOpenId(preferences.getString("openid", ""));
		}
		
		//悬赏消息设置为已读
		setReadedTag();
		
		// Builds the widgets before any data arrives; send, more and attach start disabled.
		initWidget();
		
		//提前把数据初始化了
		initData();
		
		
		initBroadcast();
		
		//重新请求数据
		preOfferWardData(quesid);
	}
	
	/**
	 * 获取之前保存的图片信息
	 */
	private void getTempFromPref(){
		// Restores a pending-image list saved as JSON under "pref_temp_images" in the "myApp"
		// preferences. When the stored string is non-empty, mDataList is replaced with the parsed
		// list; when it is absent or empty, the current list stays as it is.
		SharedPreferences sp = getSharedPreferences("myApp", Context.MODE_PRIVATE);
		String preString = sp.getString("pref_temp_images", null);
		
		if(!TextUtils.isEmpty(preString)){
			List<ImageItem> list = JSON.parseArray(preString, ImageItem.class);
			mDataList  = list;
		}
	}
	
	/**
	 * Stores the receiver that onDestroy unregisters; initBroadcast calls it with the instance it
	 * just registered.
	 */
	public void setMyReceiver(MyBroadcastReceiver myReceiver) {
		this.myReceiver = myReceiver;
	}
	/**
	 * Listens for two actions: photos chosen in the image picker and contacts chosen for an in-app
	 * share.
	 */
	private void initBroadcast() {
		myReceiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.CHOOSE_PHOTO);
		filter.addAction(com.renratix.yiliao.Constant.CHOOSE_CONTACT);
		//注册广播
		AmoyOffwardSiglActivity.this.registerReceiver(myReceiver, filter);
		setMyReceiver(myReceiver);
	}
	/**
	 * Handles results that other screens send back by broadcast instead of through
	 * onActivityResult.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// For CHOOSE_PHOTO, the saved list is restored first and the broadcast's "image_list"
			// is appended to it. A new adapter is then built, because getTempFromPref may have
			// swapped the mDataList reference the old adapter held. The attach options are hidden
			// and the controls enabled. For CHOOSE_CONTACT, chatType defaults to 1, and only a
			// non-empty contact list closes the share popup and opens the IM share dialog.
			if(intent.getAction().equals(
					Constant.CHOOSE_PHOTO)){
				getTempFromPref();
				@SuppressWarnings("unchecked")
				List<ImageItem> incomingDataList = (List<ImageItem>) intent.getSerializableExtra("image_list");
				if (incomingDataList != null) {
					mDataList.addAll(incomingDataList);
				}
				mtAdapter = new ImagePublishNoLastAdapter(AmoyOffwardSiglActivity.this, mDataList);
				amoyTmpGriv.setAdapter(mtAdapter);
				sendAddPhoto.setVisibility(View.GONE);
				sendAddTake.setVisibility(View.GONE);
				showLocalData(true);
				notifyDataChanged();
			} else if(intent.getAction().equals(
					com.renratix.yiliao.Constant.CHOOSE_CONTACT)) {
				int chatType = intent.getIntExtra("chatType", 1);
				List<String> contacts = intent.getStringArrayListExtra("contacts");
				if(contacts!=null&&contacts.size()>0){
					disSharePop();
					shareImDia(chatType,contacts);
				}
			}
		}

	}
	
	/**
	 * Shares the question's share title, summary, URL and icon through the QQ SDK. It reads
	 * amoyOffRObj.getShare(), so it is only reached after the detail has loaded and isCouldShare
	 * passed.
	 */
	public void shareQQ() {
		Bundle bundle = new Bundle();
		bundle.clear();
		bundle.putInt("req_type", 1);
		bundle.putInt("cflag", 2);
		bundle.putString("title", amoyOffRObj.getShare().getTitle());
		bundle.putString("summary", amoyOffRObj.getShare().getContent());
		bundle.putString("targetUrl", amoyOffRObj.getShare().getUrl());
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(amoyOffRObj.getShare().getIco());
		bundle.putStringArrayList("imageUrl", imageUrls);
		mTencent.shareToQQ(this, bundle, new BaseUiListener());
	}

	/**
	 * 参数分享到QQ空间
	 */
	public void shareQQZone() {
		// Builds the same bundle as shareQQ, differing only in cflag, which is 1 here and 2 there.
		Bundle bundle = new Bundle();
		bundle.clear();
		bundle.putInt("req_type", 1);
		bundle.putInt("cflag", 1);
		bundle.putString("title", amoyOffRObj.getShare().getTitle());
		bundle.putString("summary", amoyOffRObj.getShare().getContent());
		bundle.putString("targetUrl", amoyOffRObj.getShare().getUrl());
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(amoyOffRObj.getShare().getIco());
		bundle.putStringArrayList("imageUrl", imageUrls);
		mTencent.shareToQQ(this, bundle, new BaseUiListener());
	}


	/**
	 * 刷新图片
	 */
	private void notifyDataChanged(){
		// Refreshes the pending-image grid when images exist and hides it when none do; onResume
		// is what makes the grid visible again.
		if(mDataList!=null&&mDataList.size()>0){
			mtAdapter.notifyDataSetChanged();
		}else{
			amoyTmpGriv.setVisibility(View.GONE);
		}
	}
	/**
	 * Finds the views and wires clicks. The scroll view's touch listener drives paging of the
	 * replies. Tapping a pending image opens the zoom screen with the whole list and the tapped
	 * index. The grid adapter is bound to the current mDataList object.
	 */
	private void initWidget(){
		moreButn = (RelativeLayout)findViewById(R.id.amoy_expersigloff_more);
		imgvHead = (CircleImageView)findViewById(R.id.amoy_expersigloff_head);
		nickname = (TextView)findViewById(R.id.amoy_expersigloff_author);
		pubtime = (TextView)findViewById(R.id.amoy_expersigloff_pubtime);
		sendRev = (RelativeLayout)findViewById(R.id.amoy_expersigl_send);
		sendEditContent = (EditText)findViewById(R.id.amoy_expersigl_rev);
		sendAddPngs = (RelativeLayout)findViewById(R.id.amoy_expersigl_add);
		sendAddTake = (LinearLayout)findViewById(R.id.amoy_expersigl_take_photo);
		sendAddPhoto = (LinearLayout)findViewById(R.id.amoy_expersigl_photo);
		sendLinLayout = (LinearLayout)inflater.inflate(R.layout.amoy_document_revlayout, null);
		amoyTmpGriv = (MyGridView)findViewById(R.id.amoy_expersigl_mygridv);
		type = (TextView)findViewById(R.id.amoy_expersigloff_pubtype);
		content = (RichText)findViewById(R.id.amoy_expersigloff_content);
		ansLisv =(NoScorllListView)findViewById(R.id.amoy_expersigloff_rev_lisv);
		scrollViewContent= (ScrollView)findViewById(R.id.amoy_expersigloff_scroll);
		aofsGriv= (MyGridView)findViewById(R.id.amoy_expersigloff_contentpngs);
		scrollViewContent.setOnTouchListener(new TouchListenerImpl());
		tvNoRevTips= (TextView)findViewById(R.id.amoy_expersigloff_rev_tips);
		tvNoRevAllTips= (TextView)findViewById(R.id.amoy_expersigloff_revall_tips);

		sendRev.setOnClickListener(this);
		sendAddPhoto.setOnClickListener(this);
		sendAddPngs.setOnClickListener(this);
		sendAddPhoto.setOnClickListener(this);
		sendAddTake.setOnClickListener(this);
		moreButn.setOnClickListener(this);
		sendAddPhoto.setVisibility(View.GONE);
		sendAddTake.setVisibility(View.GONE);
		// Disabled until the detail arrives, so the more, send and attach actions cannot act on a
		// null amoyOffRObj.
		showLocalData(false);

		amoyTmpGriv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mtAdapter = new ImagePublishNoLastAdapter(this,mDataList);
		amoyTmpGriv.setAdapter(mtAdapter);
		amoyTmpGriv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AmoyOffwardSiglActivity.this, AmoyWhiteImageOffZoomActivity.class);
				intent.putExtra("image_list", (Serializable) mDataList);
				intent.putExtra("current_img_position", position);
				startActivity(intent);
			}
		});
		// Has to run after ansLisv is found, because the footer is attached to that list.
		initFooterView();
	}

	/**
	 * 初始化变量
	 */
	public void initData(){
		// Creates the empty reply and photo lists; it is called once, before the detail request.
		amoyDocRevList = new ArrayList<AmoyOfferRewardRevObj>();
		contentPngsUrlList = new ArrayList<String>();
	}
	
	/**
	 * 设置本地数据View状态
	 * @param isClick
	 */
	private void showLocalData(boolean isClick){
		// Enables or disables the more button, send button and both attach options together.
		moreButn.setEnabled(isClick);
		sendRev.setEnabled(isClick);
		sendAddTake.setEnabled(isClick);
		sendAddPhoto.setEnabled(isClick);
	}
	/**
	 * 请求悬赏详情数据
	 */
	private void preOfferWardData(String oid){
		// GETs the detail with the question id and current uid. A missing code becomes 0 and is
		// shown as a failure toast; code 10000 passes the data string to setWidgetValue.
		// setWidgetValue runs inside the try, so any exception while parsing or filling the
		// widgets is treated as a missing article: local copies in both DAOs are deleted and the
		// screen closes. A network error only shows a toast.
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("id", oid));
		params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
		VolleyQueueController.getInstance(mContext).getRuquestQueue().add(
				requestHelper.GetRequest(InterfaceUrl.DOCUMENTS_QUESTION_URL, params, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						try {
							JSONObject resJson = JSON.parseObject(result);
							int code = resJson.getInteger("code") == null ?  0 : resJson
									.getInteger("code");
							String msg = Validator.isEmpty(resJson.getString("msg")) ? ""
									: resJson.getString("msg");
							if(code!=10000){
								showMyToast(mContext,msg);
							}else{
								String data = Validator.isEmpty(resJson.getString("data")) ? ""
										: resJson.getString("data");
								setWidgetValue(data);
							}
						} catch (Exception e) {
							showMyToast(mContext, "该文章不存在");
							AmoyOffRewardDao.getInstance().delSiglAmoyOffRObj(quesid);
							AmoyMineDao.getInstance().delSiglAmoyNewObj(quesid);
							finish();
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
	 *评论上传
	 */
	private void sendDocComment(){
		// Posts the reply text and uploaded image URLs for this question. The text is read into
		// params before toShowABC(false), because that call empties the edit box.
		Map<String,String> params = new HashMap<>();
		params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
		params.put("ask_id", quesid);
		params.put("content", sendEditContent.getText().toString());
		// With no uploaded images, "images" is sent as an empty string rather than left out.
		if(downPngurls==null||downPngurls.size()==0){
			params.put("images", "");
		}else{
			params.put("images", FormatUtils.stringListToString(downPngurls));
		}
		
		//立即关闭键盘
		toShowABC(false);
		VolleyQueueController.getInstance(mContext).getRuquestQueue().add(
				requestHelper.PostRequest(InterfaceUrl.DOCUMENTS_OFFWARD_URL, params,new Response.Listener<String>() {

                    @Override
                    public void onResponse(String result) {
                        try {
                            YLog.e(TAG, "sendDocComment=" + result);
                            JSONObject resJson = JSON.parseObject(result);
                            // On code 10000 with data, the returned reply is appended only while
                            // fewer than 10 replies are loaded; for example, 4 loaded becomes 5,
                            // while with 10 loaded it is not added. The pending images, uploaded
                            // URLs and upload index are then reset. Parse errors are swallowed.
                            int code = resJson.getInteger("code");
                            String msg = resJson.getString("msg");
                            if (code == 10000&&!Validator.isEmpty(resJson.getString("data"))) {
								if (amoyDocRevList.size()<10){
									amoyDocRevList.add(JSON.parseObject(resJson.getString("data"), AmoyOfferRewardRevObj.class));
								}
								mDataList.clear();
								downPngurls.clear();
								pngupDown = -1;
								showMyToast(mContext,msg);
							}else{
								showMyToast(mContext,msg);
							}
                        } catch (Exception e) {
                        }
						//操作完毕，关闭评论和文本框，重置状态
						notifyDataChanged();
						// Runs whatever the outcome, so the list, progress and send button are
						// restored even after a failure.
						notifyRev(amoyDocRevList);
						dismissProgress();
						coudSend(true);
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						coudSend(true);
						dismissProgress();
						showMyToast(mContext, volleyError.toString());
					}
				}));
	}
	
	/**
	 * 刷新评论界面
	 * @param aObjlist 
	 */
	private void notifyRev(List<AmoyOfferRewardRevObj> aObjlist){
		// Shows either the reply list or the empty-state tip, depending on whether aObjlist has
		// items. The adapter is created on the first call and refreshed with the current adoption
		// flags on later calls. It also re-enables paging and hides the footer, so each list
		// update ends any pending load.
		if(aObjlist!=null&&aObjlist.size()!=0){
			ansLisv.setVisibility(View.VISIBLE);
			tvNoRevTips.setVisibility(View.GONE);
			tvNoRevAllTips.setVisibility(View.VISIBLE);
		}else{
			ansLisv.setVisibility(View.GONE);
			tvNoRevTips.setVisibility(View.VISIBLE);
			tvNoRevAllTips.setVisibility(View.GONE);
		}
		if(amoyDocRevAdapter==null){
			amoyDocRevAdapter = new AmoyOfferwardRevAdapter(this,mContext,aObjlist,quesid,isSelfPub,isAdoptAns);
			ansLisv.setAdapter(amoyDocRevAdapter);
		}else{
			amoyDocRevAdapter.refresh(aObjlist,isSelfPub,isAdoptAns);
		}
		isCouldLoading = true;
		hideFooterView();
	}
	private void initFooterView(){
		// measure(0,0) uses unspecified specs and yields the footer's natural height. A top
		// padding of minus that height hides it; for example, a height of 120 gives padding -120.
		// TouchListenerImpl resets the padding to 0 to show it.
		footerView = View.inflate(mContext,R.layout.listview_footer,null);
		footerView.measure(0,0);
		footerViewHeight = footerView.getMeasuredHeight();
		footerView.setPadding(0,-footerViewHeight,0,0);
		ansLisv.addFooterView(footerView);
	}
	
	/**
	 * 隐藏
	 */
	public void hideFooterView() {
		// Collapses the footer again and clears the loading-more flag.
		footerView.setPadding(0, -footerViewHeight, 0, 0);
		isLoadingMore = false;
	} 
	/**
	 *弹出或关闭键盘 
	 */
	public void toShowABC(boolean isShowSoft){
		// When showing, the edit box gets focus and the keyboard request runs 50 ms later on a
		// Timer, after the focus request has been made. When hiding, the text and hint are cleared
		// as well as the focus, which is why sendDocComment reads the text before calling it.
		if(isShowSoft){
			sendEditContent.setFocusable(true);
			sendEditContent.setFocusableInTouchMode(true);
			sendEditContent.requestFocus();
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) sendEditContent
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(sendEditContent, 0);
				}
			}, 50);
		}else{
			sendEditContent.setText("");
			sendEditContent.setHint("");
			sendEditContent.clearFocus();
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(sendEditContent.getWindowToken(), 0); 

		}
	}
	/**
	 * Request codes 10103 and -1 both report a share through shareSuccess. For TAKE_PICTURE, a
	 * photo is added only with RESULT_OK (-1), a non-empty path from takePhoto and fewer than 3
	 * pending images, the same cap getAvailableSize uses. onResume runs afterwards and shows the
	 * grid.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		YLog.e(TAG, "requestCode="+requestCode+",TAKE_PICTURE="+TAKE_PICTURE);
		switch (requestCode) {
		case 10103://QQ分享
			shareSuccess();
			break;
		case -1:
			shareSuccess();
			break;
		case TAKE_PICTURE:
			if (mDataList.size() < 3 && resultCode == -1  && !TextUtils.isEmpty(path)) {
					ImageItem item = new ImageItem();
					item.sourcePath = path;
					mDataList.add(item);
			}
			break;
		}
	}
	
	/**
	 * Parses the detail and fills the header, rich content, reward amount, time and content
	 * images. An empty author photo falls back to the launcher icon. The reply list is built with
	 * the adoption first, then handed to notifyRev. The share icon is loaded at 100x100 in RGB_565
	 * into firstPng, which the WeChat share buttons pass along; it stays null until that load
	 * completes. The controls are enabled last, once amoyOffRObj is set.
	 */
	private void setWidgetValue(String strdata){
		amoyOffRObj = JSON.parseObject(strdata, AmoyOffRObj.class);
		if(Validator.isEmpty(amoyOffRObj.getAuthor().getPhoto())){
			imgvHead.setImageResource(R.mipmap.ic_launcher);				
		}else{
			Picasso.with(mContext).load(amoyOffRObj.getAuthor().getPhoto()).into(imgvHead);
		}
		imgvHead.setOnClickListener(this);
		nickname.setText(amoyOffRObj.getAuthor().getNickname());
		content.setRichText(amoyOffRObj.getContent());
		// Tapping an inline image opens the photo preview with all image URLs as a JSON string and
		// the tapped index.
		content.setOnImageClickListener(new RichText.OnImageClickListener() {
			@Override
			public void imageClicked(List<String> imageUrls, int position) {
				Intent intent = new Intent(mContext, PrevewPhoto.class);
				intent.putExtra("photo", JSON.toJSONString(imageUrls));
				intent.putExtra("current", position);
				mContext.startActivity(intent);
			}
		});
		type.setText(amoyOffRObj.getMoney()+" 金币");
		pubtime.setText(amoyOffRObj.getAddtime());

		//将采纳的加在最前面
		if (amoyOffRObj.getAdoption()!=null){
			amoyDocRevList.add(amoyOffRObj.getAdoption());
			isAdoptAns = true;
		}
		amoyDocRevList.addAll(amoyOffRObj.getReplay());
		// Computed before notifyRev so the adapter is created with the right owner flag.
		isSelfPub = amoyOffRObj.getAuthor().getUid().equals(YiLiaoHelper.getInstance().getCurrentUsernName());

		notifyRev(amoyDocRevList);
		String tpngurl=amoyOffRObj.getShare().getIco();
		ImageSize mImageSize = new ImageSize(100, 100); // 返回图片的大小
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoader.getInstance().loadImage(tpngurl,
				mImageSize, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						YLog.e(TAG, "图片加载完成 ");
						firstPng = loadedImage;
					}
				});


		// The adapter is created only if none exists, so a later call keeps the adapter built over
		// the first list.
		contentPngsUrlList = amoyOffRObj.getPhoto();
		if(contentPngsUrlList!=null&&contentPngsUrlList.size()!=0){
			if(contentPngAdapter==null){
				contentPngAdapter  = new DynaSiglPngAdapter(mContext, contentPngsUrlList);
				aofsGriv.setAdapter(contentPngAdapter);
			}
			
		}

		// Tapping a reply reveals its adopt icon only for the asker while nothing has been
		// adopted; tapping the icon asks for confirmation through toPublishExpert.
		ansLisv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				ImageView arAns =  (ImageView)view.findViewById(R.id.item_amoy_offward_review_ansok);
				//采纳按钮点击
				if (isSelfPub && !isAdoptAns){
					arAns.setVisibility(View.VISIBLE);
					arAns.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							toPublishExpert(position);
						}
					});
				}
			}
		});

		showLocalData(true);
	}

	/**
	 * Guarded by isAdoptAns so a second adoption cannot start. The chosen reply is captured before
	 * the confirm dialog, and confirming calls toAdopt with its id and position.
	 */
	public void toPublishExpert(final int queryOffPos){
		if(!isAdoptAns) {
			aorrObj = amoyDocRevList.get(queryOffPos);
			commDialog("采纳后不能修改，您确定打赏吗？", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissCommDialog();
					toAdopt(aorrObj.getId(), queryOffPos);
				}
			}, true);
		}

	}

	/**
	 * POSTs the adoption. On code 10000 the chosen reply moves to index 0 and the others keep
	 * their order; for example, [A,B,C] with position 2 becomes [C,A,B]. The adapter is then
	 * refreshed as owner-view and adopted. The dialog is closed on every response, including parse
	 * failures, and a network error does nothing.
	 */
	private void toAdopt(String repid, final int queryOffPos){
		Map<String,String> params = new HashMap<>();
		params.put("reply_id", repid);
		params.put("ask_id", quesid);
		params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
		VolleyQueueController.getInstance(mContext).getRuquestQueue().add(
				requestHelper.PostRequest(InterfaceUrl.DOCUMENTS_OFFREWARD_ADOPT_URL, params, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						try {
							JSONObject resJson = JSON.parseObject(result);
							int code = resJson.getInteger("code");
							String msg = resJson.getString("msg");
							YLog.e(TAG,"采纳后返回值="+result);
							if (code == 10000) {
								isAdoptAns = true;
								List<AmoyOfferRewardRevObj> tmpList = new ArrayList<AmoyOfferRewardRevObj>();
								tmpList.add(0,amoyDocRevList.get(queryOffPos));
								amoyDocRevList.remove(queryOffPos);
								tmpList.addAll(amoyDocRevList);
								amoyDocRevList.clear();
								amoyDocRevList.addAll(tmpList);
								amoyDocRevAdapter.refresh(amoyDocRevList,true,true);
								dismissCommDialog();
								showMyToast(mContext,msg);
							}else{
								showMyToast(mContext,msg);
							}
						} catch (Exception e) {
						}
						dismissCommDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
					}
				}));
	}


	/**
	 * Closes the more popup only if it exists and is showing.
	 */
	public void disPop(){
		if(mPopupWindow!=null&&mPopupWindow.isShowing()){  
            mPopupWindow.dismiss();  
        }
	}


	/**
	 * 控件大小
	 */
	int mShowMorePopupWindowWidth,mShowMorePopupWindowHeight,mSharePopupWindowWidth,mSharePopupWindowHeight;
	/**
	 * Inflates a fresh popup on every call, after hiding the keyboard. For the question's author,
	 * the report button becomes delete, and a collect state of "2" shows the collected icon.
	 * Collect, share and copy all require isPublishSuccess. Any key on the popup closes it and
	 * consumes the key; a touch on its root view closes it, nulls the field and lets the touch
	 * pass on.
	 */
	private void showPopupWindow(View spview) {

		hideSoftKeyboard();
		viewPopuView = inflater.inflate(R.layout.popupwindow_amoysign_more, null, false);
		viewPopuView.setFocusable(true);
		viewPopuView.setFocusableInTouchMode(true);
		mPopupWindow = new PopupWindow(viewPopuView,  ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);

		viewPopuView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				disPop();
				return true;
			}
		});
		viewPopuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				return false;
			}
		});

		// Measured only to record the popup's size in the fields above.
		viewPopuView.measure(0, 0);
		mShowMorePopupWindowWidth = viewPopuView.getMeasuredWidth();
		mShowMorePopupWindowHeight = viewPopuView.getMeasuredHeight();

		Button collectButn = (Button)viewPopuView.findViewById(R.id.amoy_sigl_more_collect);
		Button juButn = (Button)viewPopuView.findViewById(R.id.amoy_sigl_more_jubao);
		if(isSelfPub){
			juButn.setText("删除");
			juButn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.amoy_del), null, null, null);
		}
		if(amoyOffRObj.getCollect_state()!=null&&amoyOffRObj.getCollect_state().equals("2")){
			collectButn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.amoy_collected), null, null, null);
		}
		viewPopuView.findViewById(R.id.amoy_sigl_more_collect).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (isPublishSuccess()) {
					toCollect();
				}
			}
		});
		viewPopuView.findViewById(R.id.amoy_sigl_more_share).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (isPublishSuccess()) {
					showShare();
				}
			}
		});
		viewPopuView.findViewById(R.id.amoy_sigl_more_copyurl).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				disPop();
				if (isPublishSuccess()) {
					ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(amoyOffRObj.getShare().getUrl());
				}
			}
		});
		// The author uid is checked again here: the author gets a delete confirmation, and others
		// go to ReportActivity with type "4" and this id. The popup closes either way.
		juButn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (isPublishSuccess()) {
					if (amoyOffRObj.getAuthor().getUid().equals(YiLiaoHelper.getInstance().getCurrentUsernName())) {
						commDialog(getResources().getString(R.string.amoy_del_theamoy), new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dismissCommDialog();
                                delAmoy();
                            }
                        }, true);
					} else {
						startActivity(new Intent(AmoyOffwardSiglActivity.this, ReportActivity.class).putExtra("type", "4").putExtra
								("id", quesid));
					}
				}
				disPop();
			}
		});
		// mPopupWindow was just set to a new window, so this shows it as a drop-down under the
		// tapped view.
		if (mPopupWindow != null) {
			if(mPopupWindow.isShowing()){  
				disPop();
			}else{
				mPopupWindow.showAsDropDown(spview, 0, 0);

			}
		}
	
	}
	
	
	/**
	 * 收藏
	 */
	private void toCollect() {
		// POSTs the collect request with dtype as "content" and an empty "file". Success and
		// failure both show the server message and close the popup; a network error closes it
		// without a message.
		Map<String,String> params = new HashMap<>();
		params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
		params.put("document_id", quesid);
		params.put("content", dtype);
		params.put("file", "");
		VolleyQueueController.getInstance(mContext).getRuquestQueue().add(
				requestHelper.PostRequest(InterfaceUrl.DOCUMENTS_COLLECTION_URL, params, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						JSONObject resJson = JSON.parseObject(result);
						int code = resJson.getInteger("code");
						String msg = resJson.getString("msg");
						if (code == 10000) {
							showMyToast(mContext, msg);
							disPop();
						}else{
							showMyToast(mContext, msg);
							disPop();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						disPop();
					}
				}));
	}

	/**
	 * 是否可以分享
	 */
	private boolean isCouldShare() {
		// Sharing is allowed only once the detail is loaded and its state is "2"; every share
		// target checks this first.
		return amoyOffRObj!= null && amoyOffRObj.getState()!=null && amoyOffRObj.getState().equals("2");
	}

	/**
	 * Re-shows the pending-image grid after returning from the camera or picker. onActivityResult
	 * has already added any new photo by this point, so the list size decides visibility.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(mDataList!=null&&mDataList.size()>0){
			amoyTmpGriv.setVisibility(View.VISIBLE);
		}else{
			amoyTmpGriv.setVisibility(View.GONE);
		}
		notifyDataChanged();
	}
	/**
	 * 是否发表成功
	 */
	private boolean isPublishSuccess(){
		// Actions that need a server copy are blocked while the id contains "#".
		return !quesid.contains("#");
	}
	
	/**
	 * 删除该悬赏
	 */
	private void delAmoy(){
		// Checks the connection first, then sends a DELETE with uid and id. On code 10000 the
		// local record is removed and the popup closed. finishAmoyExperience then closes every
		// open AmoyExperienceActivity and this screen, and a new AmoyExperienceActivity is started
		// with type 3. The finishing loop runs before that start, so it only sees instances that
		// already existed.
		if(!isConnectNet()){
			showMyToast(mContext, getResources().getString(R.string.no_net));
		}else{
			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
			params.add(new BasicNameValuePair("id", quesid));
			VolleyQueueController.getInstance(mContext).getRuquestQueue().add(
					requestHelper.DeleteRequest(InterfaceUrl.DOCUMENTS_DEL_OFFWARD_URL, params, new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
							YLog.e(TAG, "删除动态评论==" + result);
							JSONObject resJson = JSON.parseObject(result);
							int   code = resJson.getInteger("code");
							String msg = resJson.getString("msg");
							if(code==10000){
								showMyToast(mContext,"删除成功");
								AmoyOffRewardDao.getInstance().delSiglAmoyOffRObj(quesid);
								mPopupWindow.dismiss();
								Intent intent = new Intent(AmoyOffwardSiglActivity.this, AmoyExperienceActivity.class);
								intent.putExtra("type", 3);
								finishAmoyExperience();
								startActivity(intent);
							}else{
								showMyToast(mContext,msg);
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
	 * Builds a full-width popup anchored to the bottom of the root view. Each share target checks
	 * isCouldShare, shows a toast when sharing is not allowed, and closes the popup afterwards.
	 * Key and touch handling mirror the more popup.
	 */
	private void showShare(){
		viewsharePopuView = inflater.inflate(R.layout.dialog_amoysign_share, null, false);
		viewsharePopuView.setFocusable(true);
		viewsharePopuView.setFocusableInTouchMode(true);
		mSharePopupWindow = new PopupWindow(viewsharePopuView,  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mSharePopupWindow.setFocusable(true);

		viewsharePopuView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				disSharePop();
				return true;
			}
		});
		viewsharePopuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (mSharePopupWindow != null && mSharePopupWindow.isShowing()) {
					mSharePopupWindow.dismiss();
					mSharePopupWindow = null;
				}
				return false;
			}
		});

		viewsharePopuView.measure(0, 0);
		mSharePopupWindowWidth = viewsharePopuView.getMeasuredWidth();
		mSharePopupWindowHeight = viewsharePopuView.getMeasuredHeight();
		viewsharePopuView.findViewById(R.id.amoy_sigl_share_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				disSharePop();
			}
		});
		// Shares into the app's own feed: the share URL, title, icon with an image-size query
		// appended, an empty content and the question id are packed into JSON and posted by
		// upDyna.
		viewsharePopuView.findViewById(R.id.amoy_sigl_share_yiliao).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if(isCouldShare()) {
					JSONObject jsonObject6 = new JSONObject();
					jsonObject6.put("url", amoyOffRObj.getShare().getUrl());
					jsonObject6.put("title", amoyOffRObj.getShare().getTitle());
					jsonObject6.put("ico",amoyOffRObj.getShare().getIco()+"?imageView/1/w/100/h/100");
					jsonObject6.put("content",  "");
					jsonObject6.put("id", amoyOffRObj.getId());
					upDyna(jsonObject6.toJSONString());
				}else{
					showMyToast(mContext, "此文章不可以分享");
				}
				disSharePop();
				dismissProgress();
			}
		});
		viewsharePopuView.findViewById(R.id.amoy_sigl_share_qq).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if(isCouldShare()){
					shareQQ();
				}else{
					showMyToast(mContext, "此文章不可以分享");
				}
				disSharePop();
			}
		});
		
		/**
		 * 微信分享好友
		 */
		viewsharePopuView.findViewById(R.id.amoy_sigl_share_wx).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if(isCouldShare()){
					try {
						// shareGetMoney is set before the WeChat call and cleared only if that
						// call throws.
						WxShare.shareGetMoney =true;
						WxShare	.getInstanceWxShare(mContext)
						.shareWxFri(Validator.isEmpty(amoyOffRObj.getShare().getUrl())?"":amoyOffRObj.getShare().getUrl(),
								Validator.isEmpty(amoyOffRObj.getShare().getTitle()) ? "" : amoyOffRObj.getShare().getTitle()
						,firstPng);
					} catch (Exception e) {
						WxShare.shareGetMoney =false;
					}
				}else{
					showMyToast(mContext, "此文章不可以分享");
				}
				disSharePop();
			}
		});
		/**
		 * 分享给一聊好友
		 */
		viewsharePopuView.findViewById(R.id.amoy_sigl_share_yiliao_friend).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Closes both popups and opens the contact picker; the picked contacts come back
				// through the CHOOSE_CONTACT broadcast, which opens shareImDia.
				if(mPopupWindow!=null&&mPopupWindow.isShowing()){  
		            mPopupWindow.dismiss();  
		        }
				disSharePop();
				if(isCouldShare()){
					startActivity(new Intent(mContext,ShareIMActivity.class));
				}else{
					showMyToast(mContext, "此文章不可以分享");
				}
			}
		});
		/**
		 * 分享到QQ空间
		 */
		viewsharePopuView.findViewById(R.id.amoy_sigl_share_qqzone).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if(isCouldShare()){
					shareQQZone();
				}else{
					showMyToast(mContext, "此文章不可以分享");
				}
				disSharePop();
			}
		});
		
		/**
		 * 微信朋友圈分享
		 */
		viewsharePopuView.findViewById(R.id.amoy_sigl_share_wxr).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if(isCouldShare()){
					try {
						WxShare.shareGetMoney =true;
						WxShare	.getInstanceWxShare(mContext).shareWxFris(Validator.isEmpty(amoyOffRObj.getShare().getUrl())?"":
										amoyOffRObj.getShare().getUrl(),
								Validator.isEmpty(amoyOffRObj.getShare().getTitle()) ? "" : amoyOffRObj.getShare().getTitle()
						,firstPng);
					} catch (Exception e) {
						WxShare.shareGetMoney =false;
					}
				}else{
					showMyToast(mContext, "此文章不可以分享");
				}
				disSharePop();
			}
		});
	
		// mSharePopupWindow is freshly created above, so it is shown with the slide animation at
		// the bottom.
		if (mSharePopupWindow != null) {
			if(mSharePopupWindow.isShowing()){  
				disSharePop();
			}else{
				mSharePopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
				mSharePopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			}
		}
	}
	
	/**
	 * 分享到动态
	 * @param cntStr
	 */
	private void upDyna(String cntStr){
		// Posts the share JSON as a type "6" dynamic for the current user, through the commbasepro
		// request queue. Offline, it only toasts; otherwise progress is shown until the response,
		// whose code decides the toast.
		if (!EaseCommonUtils.isNetWorkConnected(this)) {
			dismissProgress();
			showMyToast(this,"当前网络不稳定，请稍后再试");
		} else {
			showProgress();
			Map<String, String> params = new HashMap<>();
			params.put("type", "6");
			params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
			params.put("content", cntStr);
			com.renratix.yiliao.commbasepro.net.VolleyQueueController.getInstance(this).getRuquestQueue().add(
					requestHelper.PostRequest(InterfaceUrl.DYNAMIC_URL, params, new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
							dismissProgress();
							com.alibaba.fastjson.JSONObject jsonObject = JSONObject.parseObject(result);

							int code = jsonObject.getInteger("code");
							String msg = jsonObject.getString("msg");
							if (code != 10000) {
								dismissProgress();
								showMyToast(mContext, msg);
							} else if (code == 10000) {
								dismissProgress();
								showMyToast(mContext, "分享成功");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							dismissProgress();
							showMyToast(mContext, getResources().getString(R.string.no_net));
						}
					}));
		}
	}
	/**
	 * Closes the share popup if it is showing; it is safe to call when none was built.
	 */
	public void disSharePop(){
		if(mSharePopupWindow!=null&&mSharePopupWindow.isShowing()){
			mSharePopupWindow.dismiss();  
        }
	}
	/**
	 * 重置评论
	 */
	private void resetSendContent(){
		// Called on every touch of the scroll view, so scrolling hides the attach options and the
		// keyboard.
		sendAddPhoto.setVisibility(View.GONE);
		sendAddTake.setVisibility(View.GONE);
		hideSoftKeyboard();
	}
	
	
	/**
	 * Turns scroll-view touches into paging requests for more replies.
	 */
	private class TouchListenerImpl implements OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// The bottom is reached when scrollY plus the viewport height equals the content's
			// measured height; for example, 1200 + 800 = 2000 on a 2000-pixel content view. Paging
			// then needs at least one loaded reply and isCouldLoading; it shows the footer and
			// requests replies after the last reply's id. Returning false lets the ScrollView
			// still scroll.
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int scrollY = view.getScrollY();
				int height=view.getHeight();
				int scrollViewMeasuredHeight = scrollViewContent.getChildAt(0).getMeasuredHeight();
				if(scrollY + height == scrollViewMeasuredHeight){
					if(amoyDocRevList!=null&&amoyDocRevList.size()>0 &&isCouldLoading==true){
						footerView.setPadding(0, 0, 0, 0);
						//预请求新数据
						preRevData(amoyDocRevList.get(amoyDocRevList.size()-1).getId());
					} 
				}
				break;
			}
			resetSendContent();
			return false;
		}
	}
	/**
	 * Room left under the 3-image cap, never negative: 1 pending gives 2, and 4 pending gives 0.
	 */
	private int getAvailableSize() {
		int availSize = 3 - mDataList.size();
		if (availSize < 0) {
			availSize = 0;
		}
		return availSize;
	}
	
	/**
	 * 拍照
	 */
	public void takePhoto(){
        // Sends the camera a file Uri under external storage at myimage/<current millis>.jpg,
        // creating the folder when needed. path keeps that location so onActivityResult can add it
        // to mDataList.
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        File vFile = new File(Environment.getExternalStorageDirectory() + "/myimage/", String.valueOf(System.currentTimeMillis()) + ".jpg");

        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        } else {
            if (vFile.exists()) {
                vFile.delete();
            }
        }
        path = vFile.getPath();
        Uri cameraUri = Uri.fromFile(vFile);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}
	
	
	/**
	 * Enables every control through showLocalData(true), then sets only the send button to the
	 * given flag, so coudSend(false) blocks sending while the attach options stay usable.
	 */
	private void coudSend(boolean send){
		showLocalData(true);
		sendRev.setEnabled(send);
	}

    /**
     * Index of the next image to upload; -1 means no upload run is in progress, and it is reset to
     * -1 on every failure.
     */
    int pngupDown = -1;
    /**
     * Server URLs of the images uploaded in the current run, in upload order and without
     * duplicates; sendDocComment sends them and then clears them.
     */
    private List<String> downPngurls = new ArrayList<String>();
	/**
	 * 批量上传图片
	 */
	private void uploadImgs(int pos){
		// Uploads mDataList one image at a time and then sends the reply. Each success increments
		// pngupDown and calls this method again; when pos reaches the list size, or the list is
		// empty or pos is -1, sendDocComment runs. For example, with 2 images: pos 0 uploads and
		// pngupDown becomes 1, pos 1 uploads and it becomes 2, and 2 equals the size, so the reply
		// is posted.
		try {
			if(mDataList==null||mDataList.size()==0||pos==-1||mDataList.size()==pos){
				YLog.e(TAG, "没有传图片");
				sendDocComment();
				return;
			}
			
			String filePath=mDataList.get(pos).sourcePath;
			File file = null;
			if(!TextUtils.isEmpty(filePath)){				
                // The file is compressed before upload; the multipart part is named "file".
                file = ImageCompress.getInstance().getCompressImgFile(filePath);
			}
			YLog.e(TAG, "开始上传" + file.getAbsolutePath());
			if (!EaseCommonUtils.isNetWorkConnected(this)) {
				YLog.e(TAG, "没有网络，重试上传");
                pngupDown = -1;
				notifyDataChanged();
				showMyToast(mContext, "当前网络不稳定，请稍后再试");
				coudSend(true);
			} else {
				showProgress();
				String filePartName = "file";
				Map<String, String> params = new HashMap<>();
				params.put("type", UploadType.getInstane().DynamicraphG);
				params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
				YLog.e(TAG, "type: 1,uid: " + YiLiaoHelper.getInstance().getCurrentUsernName());

                VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.singleMultipartRequest(InterfaceUrl.UPLOAD_URL, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						YLog.e(TAG, "请求接口返回数据=" + result);
						com.alibaba.fastjson.JSONObject jsonObject = JSONObject.parseObject(result);
						int code = jsonObject.getInteger("code");
						String msg = jsonObject.getString("msg");
						// A non-10000 code stops the run, resets the index and re-enables sending.
						if (code != 10000) {
                            pngupDown = -1;
							YLog.e(TAG, "重试上传      错误信息：" + msg);
							showMyToast(mContext, msg);
							coudSend(true);
                        } else {
							String imgUrl = jsonObject.getString("data");
							if (mDataList.size()>0){
                                pngupDown++;
                            }

							YLog.e(TAG,"上传成功"+imgUrl);
                            if (!downPngurls.contains(imgUrl)){
                                downPngurls.add(imgUrl);
                            }
                            if(mDataList.size()!=0){
                                uploadImgs(pngupDown);
                            }else{
                                sendDocComment();
                            }
							dismissProgress();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						coudSend(true);
						YLog.e(TAG,"上传失败 ="+volleyError.toString());
						dismissProgress();
                        pngupDown = -1;
						showMyToast(mContext, "当前网络不稳定，请稍后再试");
					}
				}, filePartName,file,params).setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f)));
			}
		} catch (Exception e) {
			// Any exception in this method ends the run the same way a failed upload does.
			coudSend(true);
            pngupDown = -1;
			dismissProgress();
		}
	}
	/**
	 * Handles the screen's own buttons. Send requires non-blank trimmed text and a connection. It
	 * disables the send button, then posts the text directly when no images are pending, or clears
	 * earlier URLs and starts uploading from index 0. Taking a photo stops at 3 images, and the
	 * picker is told how many more fit; its result returns as the CHOOSE_PHOTO broadcast.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.amoy_expersigloff_more:
			showPopupWindow(v);
			break;
		case R.id.amoy_expersigloff_head:
			Intent intentui = new Intent(mContext, UserInfoActivity.class);
			// The user page is opened with the question's uid as "fid".
			intentui.putExtra("fid", amoyOffRObj.getUid());
			mContext.startActivity(intentui);
			break;
		case R.id.amoy_expersigl_add:
			sendAddPhoto.setVisibility(View.VISIBLE);
			sendAddTake.setVisibility(View.VISIBLE);
			sendAddPngs.setVisibility(View.VISIBLE);
			break;
		case R.id.amoy_expersigl_send:
			if(Validator.isEmpty(sendEditContent.getText().toString().trim())){
				showMyToast(mContext, "回复内容不能为空");
			}else{
				showProgress();
				if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
					showMyToast(mContext, "当前网络不稳定，请稍后再试");
					dismissProgress();
				} else {

					coudSend(false);
					if(mDataList==null||mDataList.size()==0){
						sendDocComment();
					}else{
						if(mDataList.size()>0){
							pngupDown = 0;
							downPngurls.clear();
						}
						uploadImgs(pngupDown);
					}
				}
			}
			break;
		case R.id.amoy_expersigl_take_photo:
			if (mDataList.size() == 3) {
				showMyToast(this, "最多拍照3张");
			} else {
				takePhoto();
			}
			break;
			case R.id.amoy_expersigl_photo:
				Intent intent = new Intent(this, ImageChooseActivity.class);
				intent.putExtra("can_add_image_size", getAvailableSize());
				startActivity(intent);
				break;
			case R.id.amoy_sigl_share_cancel:
				disSharePop();
        break;
    	default:
    		break;
		}
	}

	/**
	 * Unregisters the receiver registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(myReceiver!=null){			
			unregisterReceiver(myReceiver);
		}
	}

	/**
	 * Reports a completed share for the current user; the response is only logged and errors are
	 * ignored.
	 */
	private void shareSuccess(){
		Map<String,String> params = new HashMap<>();
		params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
		VolleyQueueController.getInstance(mContext).getRuquestQueue().add(
				requestHelper.PostRequest(InterfaceUrl.INVI_SHARE, params,new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						YLog.e(TAG, "sendDocCommt=" + result);
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
					}
				}));
	}

	/**
	 * Share icon bitmap filled asynchronously by setWidgetValue; null until that load finishes.
	 */
	private Bitmap firstPng;
	//IM对话框
	private Dialog shareImDialog;
	/**
	 * Opens a fixed 280x180 dp dialog that previews the share icon (hidden when there is none) and
	 * the introduction. Confirming sends a share message to each contact, plus the optional typed
	 * text as a separate message. The "shared" toast, shareSuccess and dismissal run even when the
	 * contact list is empty. Tapping outside does not close it.
	 */
	public void shareImDia(final int chatType, final List<String> contacts) {
		shareImDialog = new Dialog(this, R.style.classdialog);
		View view = getLayoutInflater().inflate(R.layout.share_dialog, null);
		TextView butnCancel = (TextView) view.findViewById(R.id.set_dialog_clearcache_cancel);
		TextView butnSure = (TextView) view.findViewById(R.id.set_dialog_clearcache_sure);
		ImageView img_photo = (ImageView) view.findViewById(R.id.img_photo);
		TextView tv_intro = (TextView) view.findViewById(R.id.tv_intro);
		final EditText edt_speak = (EditText) view.findViewById(R.id.edt_speak);
		String ph = "";
		if(amoyOffRObj.getShare()!=null && !TextUtils.isEmpty(amoyOffRObj.getShare().getIco())){
			ph = amoyOffRObj.getShare().getIco();
			Picasso.with(mContext).load(ph).placeholder(R.color.dyna_loading_color)
					.error(R.color.dyna_loading_color).into(img_photo);
		}else{
			img_photo.setVisibility(View.GONE);
		}

		final String intro = amoyOffRObj.getIntroduction();
		tv_intro.setText(intro);
		final String photo=ph;
		final String id = amoyOffRObj.getId();

		butnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareImDialog.dismiss();
			}
		});
		butnSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(contacts!=null&&contacts.size()>0){
					for (String contact : contacts) {
						String sayOther = edt_speak.getText().toString();
						sendShareMessage(chatType,contact,id,dtype,photo,intro);
						if(!TextUtils.isEmpty(sayOther)){
							sendTextMessage(chatType,contact,sayOther);
						}
					}
				}
				showMyToast(mContext, "已分享");
				shareSuccess();
				shareImDialog.dismiss();
			}
		});
		shareImDialog.setContentView(view);

		WindowManager.LayoutParams lp=shareImDialog.getWindow().getAttributes();
		lp.width= ConstUtils.dp2px(this,280);
		lp.height= ConstUtils.dp2px(this,180);
		shareImDialog.getWindow().setAttributes(lp);

		shareImDialog.setCanceledOnTouchOutside(false);
		shareImDialog.show();
	}

	////加载更多
	/**标志位，是否可以加载更多  */
	boolean isCouldLoading =true;
	/**当前加载状态，true为正在加载 */
	private boolean isLoadingMore;
	/**
	 * Paging state: isCouldLoading blocks overlapping requests, and hideFooterView clears
	 * isLoadingMore.
	 */
	boolean isScrollToTop;
	boolean isScrollToBottom;


	/**
	 * 加载更多的数据
	 */
	private void preRevData(String id){
		// Loads up to 10 more replies after the given reply id, with sort "2". Offline, it only
		// toasts and hides the footer, and isCouldLoading stays true. Otherwise isCouldLoading is
		// false until the response. Replies already in the list, as judged by List.contains, are
		// skipped, so a repeated page adds nothing. The footer is hidden and loading re-enabled on
		// every outcome.
		if(!isConnectNet()){
			showMyToast(mContext, "当前网络不稳定，请稍后再试");
			hideFooterView();
		}else{
			isCouldLoading  = false;
			final List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("sort", "2"));
			params.add(new BasicNameValuePair("id", id));
			params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
			params.add(new BasicNameValuePair("ask_id", quesid));
			params.add(new BasicNameValuePair("size", "10"));
			VolleyQueueController.getInstance(mContext).getRuquestQueue().add(
					requestHelper.GetRequest(InterfaceUrl.DOCUMENTS_OFFWARD_URL, params, new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
							try {
								YLog.e(TAG, "onResponse=" + result);
								JSONObject resJson = JSON.parseObject(result);
								int code = resJson.getInteger("code") == null ?  0 : resJson
										.getInteger("code");
								String msg = Validator.isEmpty(resJson.getString("msg")) ? ""
										: resJson.getString("msg");
								String dataString = Validator.isEmpty(resJson.getString("data")) ? ""
										: resJson.getString("data");

								if(code==10000&&!Validator.isEmpty(dataString)){
									List<AmoyOfferRewardRevObj> tmpDev = new ArrayList<AmoyOfferRewardRevObj>();
									tmpDev = JSON.parseArray(dataString, AmoyOfferRewardRevObj.class);
									YLog.e(TAG, "tmpDev.size=" + tmpDev.size());
									if(tmpDev!=null&&tmpDev.size()!=0){
										YLog.e(TAG, "tmpDev.size===" + tmpDev.size());
										for (int i = 0; i < tmpDev.size(); i++) {
											if (!amoyDocRevList.contains(tmpDev.get(i))){
												amoyDocRevList.add(tmpDev.get(i));
											}
										}
										notifyRev(amoyDocRevList);
									}
								}else{
									hideFooterView();
								}
							} catch (Exception e) {
								hideFooterView();
							}
							hideFooterView();
							isCouldLoading = true;
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							hideFooterView();
							isCouldLoading = true;
						}
					}));
		}
	}

	/**
	 * Finishes every AmoyExperienceActivity in the application's activity list that is not already
	 * finishing, matched by simple class name, and then finishes this screen.
	 */
	public void finishAmoyExperience(){
		if(YiLiaoApplication.acm.size()!=0){
			for(int i=0;i<YiLiaoApplication.acm.size();i++){
				if(!YiLiaoApplication.acm.get(i).isFinishing()){
					if(YiLiaoApplication.acm.get(i).getClass().getSimpleName().equals(AmoyExperienceActivity.class.getSimpleName())){
						YiLiaoApplication.acm.get(i).finish();
					}
				}
			}
		}
		finish();
	}
}

/*
 * Shows another user's profile and the actions on it: chat, friend request, praise, remark,
 * sending their card, report and deletion. onCreate binds the views, then initData takes the id
 * from the intent, draws any locally stored data through initToViewData and starts getUInfoOnline,
 * whose success replaces the userInfo field, stores it for users other than the current one and
 * draws it again. Every handler shares the userInfo, fid and fimid fields, and only initToViewData
 * sets fimid, the id used to open a chat. Page buttons and popup menu rows all go through onClick,
 * which first closes any open popup.
 */
package com.renratix.yiliao.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.renratix.yiliao.ui.chat.EaseShowBigImageActivity;
import com.renratix.yiliao.ui.dynamic.MyDynaActivity;
import com.renratix.yiliao.utils.CircleTransform;
import com.renratix.yiliao.utils.Md5;
import com.renratix.yiliao.utils.base64.BASE64;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.renratix.yiliao.widget.myGridView.MyGridView;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = UserInfoActivity.class.getSimpleName();
	private ImageView img_user_back, img_avator;
	private RelativeLayout rl_more;
	private TextView tv_sysid, tv_nick, tv_attention, tv_remark, tv_sex, tv_age, tv_area, tv_active, tv_signature, tv_zambia;
	private MyGridView gv_photo;
	private Button btn_addFriend, btn_send;
	private RelativeLayout rl_praise;
	
	private PopupWindow popupWindow;

	private Dialog dialog;
	private BASE64 base64;
	
	private UserInfo userInfo; 
	
	/**
	 * Id of the profile being shown, taken from the "fid" intent extra and forced to "" when that
	 * extra is missing or empty, so later equals calls and request parameters never see null.
	 */
	private String fid = "";
	private List<String> phots;
	/**
	 * Request code that onActivityResult matches to pick up the remark returned by
	 * SetRemarkActivity.
	 */
	private static final int SETREMARK = 0;
	/**
	 * Remark set during this visit; back hands it to the calling screen only when it is non-empty.
	 */
	private String remark = "";
	/**
	 * Id used to open a chat. It is the server profile's imid when full data is shown, or fid when
	 * only the contact record is available, and stays "" when neither exists.
	 */
	private String fimid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		// initView must run before initData, because initData draws into the views right away
		// through initToViewData.
		initView();
		initData();
	}
	
	private void initView(){
		img_user_back = (ImageView) findViewById(R.id.img_user_back);
		rl_more = (RelativeLayout) findViewById(R.id.rl_more);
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
		
		rl_praise.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		btn_addFriend.setOnClickListener(this);
		rl_more.setOnClickListener(this);
		img_avator.setOnClickListener(this);
		
		gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the photo wall opens the dynamics list only for identity "1" or "4".
				// Other identities get no response, and identity is read from the userInfo field
				// as it stands at tap time.
				if(userInfo.getIdentity().equals("1") || userInfo.getIdentity().equals("4")){
					
					Intent intent = new Intent(UserInfoActivity.this, MyDynaActivity.class).putExtra("uid", fid);
					startActivity(intent);
				}
			}
		});
	}
	
	private void initData(){
		base64 = new BASE64();
		fid = getIntent().getStringExtra("fid");
		if(TextUtils.isEmpty(fid)){
			fid = "";
		}

		//先从联系人中取
		User u = YiLiaoHelper.getInstance().getContact(fid);
		if(!u.isEmpty()){
			userInfo = u.getUserInfo();
		}else{
			//联系人中没有，再从UserInfoDao取
			userInfo = UserInfoDao.getInstance().getUserInfo(fid);
		}

		// A missing record, or one for which FromSquar() is true, is replaced with a fresh
		// UserInfo, so the local copy is not drawn and the page waits for the server data.
		if(userInfo == null || userInfo.FromSquar()){
			userInfo = new UserInfo();
		}
		initToViewData(userInfo);
		
		//联网获取最新信息
		getUInfoOnline();
	}
	
	private void getUInfoOnline(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Query is the viewer's id as uid, the viewed id as fid, and ill=1.
		params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
		params.add(new BasicNameValuePair("fid", fid));
		params.add(new BasicNameValuePair("ill", "1"));
		
		VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.USER_URL, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				YLog.e(TAG, result);
				JSONObject jsonObject = JSONObject.parseObject(result);
				// Code 10000 is the only success value. Any other code shows the server's msg text
				// as a toast.
				int msgcode = jsonObject.getInteger("code");
				String msg = jsonObject.getString("msg");
				if(msgcode == 10000){
					//获取成功
					userInfo = JSON.parseObject(jsonObject.getString("data"), UserInfo.class);
					//并保存
					new Handler().post(new Runnable() {
						
						@Override
						public void run() {
							User u = YiLiaoHelper.getInstance().getContact(fid);
							u.setUserInfo(userInfo);
							// The current user's own profile is attached to the in-memory contact
							// but is never written to the contact store or UserInfoDao.
							if(!fid.equals(YiLiaoHelper.getInstance().getCurrentUsernName())){
								//若当前需要更新的非我，则保存
								YiLiaoHelper.getInstance().saveContact(u);
								UserInfoDao.getInstance().saveUserInfo(userInfo);
							}
						}
					});
					
					initToViewData(userInfo);
				}else{
					//获取失败
					showMyToast(UserInfoActivity.this, msg);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showMyToast(UserInfoActivity.this, getResources().getString(R.string.no_net));
			}
		}));
	}
	
	/**
	 * Has two modes. With a non-empty UserInfo it draws the full profile and picks buttons by
	 * identity. Otherwise it falls back to the contact record and shows only the avatar, nickname,
	 * system id and remark, with chat and more enabled.
	 */
	private void initToViewData(UserInfo userInfo){
		if(userInfo != null && !userInfo.isEmpty() ){
			fimid = userInfo.getImid();
			
			String str = "";
			// Illness names are joined with a trailing space each, so ["A","B"] gives "A B " and a
			// null list gives "".
			List<IllType> list = userInfo.getIll();
			if(list!=null){
				for (IllType illType : list) {
					str += illType.getName()+" ";
				}
			}
			
			List<String> phots = userInfo.getPhoto();
			PhotoAdapter photoAdapter = new PhotoAdapter(UserInfoActivity.this, phots);
			gv_photo.setAdapter(photoAdapter);
			
			// The small URL only decides whether an avatar exists, but the middle-size URL is the
			// one loaded. Without an avatar the default image is drawn round with CircleTransform.
			if(userInfo.getHeadImg()!=null && !TextUtils.isEmpty(userInfo.getHeadImg().getSmall())){
				Picasso.with(this).load(userInfo.getHeadImg().getMiddle()).placeholder(R.drawable.avator_default).error(R.drawable.header_def).into(img_avator);
			}else{
				Picasso.with(this).load(R.drawable.avator_default).placeholder(R.drawable.avator_default).error(R.drawable.avator_default).transform(new CircleTransform()).into(img_avator);
			}
			
			if(!TextUtils.isEmpty(this.userInfo.getBackground_img())){
				Picasso.with(this).load(this.userInfo.getBackground_img()).placeholder(R.drawable.uinfo_back).into(img_user_back);
			}else {
				Picasso.with(this).load(R.drawable.uinfo_back).placeholder(R.drawable.uinfo_back).into(img_user_back);
			}
			
			tv_nick.setText(userInfo.getNickname());
			tv_attention.setText(str);
			tv_sysid.setText(userInfo.getSystemid());
			tv_remark.setText(userInfo.getRemark());
			// Sex code "1" shows 男. Any other value, including an empty one, shows 女.
			tv_sex.setText(userInfo.getSex().equals("1")?"男":"女");
			tv_age.setText(userInfo.getAge()+" 岁");
			tv_area.setText(userInfo.getProvince() + " " + userInfo.getCity() + " " + userInfo.getArea());
			tv_active.setText(userInfo.getActive_index());
			String sigstr = "";
			if(!TextUtils.isEmpty(userInfo.getSignature())){
				sigstr = userInfo.getSignature();
			}
			tv_signature.setText(sigstr);
			tv_zambia.setText(userInfo.getZambia());
			// Identity "2" or "3" shows only the add-friend button, "4" shows no buttons, and
			// anything else shows chat and the more menu.
			if(userInfo.getIdentity().equals("2") || userInfo.getIdentity().equals("3")){//显示添加好友
				btn_addFriend.setVisibility(View.VISIBLE);
				btn_send.setVisibility(View.GONE);
				rl_more.setVisibility(View.GONE);
			}else if(userInfo.getIdentity().equals("4")){//无按钮
				btn_addFriend.setVisibility(View.GONE);
				btn_send.setVisibility(View.GONE);
				rl_more.setVisibility(View.GONE);
			}else{
				//其他，显示聊天和更多
				btn_addFriend.setVisibility(View.GONE);
				btn_send.setVisibility(View.VISIBLE);
				rl_more.setVisibility(View.VISIBLE);
			}
			// An existing contact always gets chat and more, overriding the identity rule above.
			// The add-friend button keeps whatever the identity rule gave it.
			if(!YiLiaoHelper.getInstance().getContact(fid).isEmpty()){
				btn_send.setVisibility(View.VISIBLE);
				rl_more.setVisibility(View.VISIBLE);
			}
		}else{
			User user = YiLiaoHelper.getInstance().getContact(fid);
			if(user != null && !user.isEmpty()) {
				if (user.getHeadimg() != null && !TextUtils.isEmpty(user.getHeadimg().getSmall())) {
					Picasso.with(this).load(user.getHeadimg().getMiddle()).placeholder(R.drawable.avator_default).error(R.drawable.avator_default).into(img_avator);
					// This second request to the same ImageView supersedes the first in Picasso.
					// Its callback retries with the small image when the middle one fails.
					Picasso.with(this).load(user.getHeadimg().getMiddle()).placeholder(R.drawable.avator_default).into(img_avator, new com.squareup.picasso.Callback() {
						@Override
						public void onSuccess() {

						}

						@Override
						public void onError() {
							Picasso.with(UserInfoActivity.this).load(user.getHeadimg().getSmall()).placeholder(R.drawable.avator_default).error(R.drawable.avator_default).into(img_avator);
						}
					});
				}

				tv_nick.setText(user.getNickname());
				tv_sysid.setText(user.getSystemid());
				tv_remark.setText(user.getRemark());
				btn_send.setVisibility(View.VISIBLE);
				rl_more.setVisibility(View.VISIBLE);
				// With no server profile, the contact id itself is used as the chat id.
				fimid = fid;
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Closing the popup first means a tap on a menu row dismisses the menu before its action
		// runs.
		disPop();
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rl_more:
			initPopWindow(v);
			break;
		case R.id.btn_send:
			// Chatting with yourself is refused by comparing the chat id with the logged-in user's
			// name.
			if(fimid.equals(YiLiaoHelper.getInstance().getCurrentUsernName())){
				showMyToast(UserInfoActivity.this, "不能和自己聊天");
			}else{
				Intent intents = new Intent(UserInfoActivity.this, ChatActivity.class);
				intents.putExtra("userId", fimid);
				startActivity(intents);
			}

			break;

		case R.id.img_avator:
			Intent intentb = new Intent(UserInfoActivity.this, EaseShowBigImageActivity.class);
			// The viewer opens only when a large avatar URL exists. A file already cached at the
			// viewer's local path for that URL is passed as a uri. Otherwise the URL and its MD5
			// are passed so the viewer can download it.
			if(userInfo != null && userInfo.getHeadImg()!=null && !TextUtils.isEmpty(userInfo.getHeadImg().getBig())){
				File file = new File(EaseShowBigImageActivity.getLocalFilePath(userInfo.getHeadImg().getBig()));
				if (file.exists()) {
					Uri uri = Uri.fromFile(file);
					intentb.putExtra("uri", uri);
				} else {
					// The local full size pic does not exist yet.
					intentb.putExtra("secret", Md5.md5(userInfo.getHeadImg().getBig()));
					intentb.putExtra("remotepath", userInfo.getHeadImg().getBig());
				}
				startActivity(intentb);
			}
			break;
		case R.id.rl_praise:
			praise();
			break;
		case R.id.btn_addFriend:
			addFriend(YiLiaoHelper.getInstance().getCurrentUsernName(), fid);
		break;
		
		// The ll_ cases come from the popup rows wired up in initPopWindow, not from the page
		// layout.
		case R.id.ll_setremark:
			intent = new Intent(this, SetRemarkActivity.class);
			intent.putExtra("type", "1");
			intent.putExtra("id", fid);
			// The current remark is passed so the editor can start from it. The new value comes
			// back through onActivityResult under SETREMARK.
			intent.putExtra("remark", userInfo.getRemark());
			startActivityForResult(intent, SETREMARK);
			break;
		case R.id.ll_sendcard:
			intent = new Intent().setClass(this, PickContactsActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("fid", fid);
			startActivity(intent);
			break;
		case R.id.ll_report:
			intent = new Intent().setClass(this, ReportActivity.class);
			intent.putExtra("type", "2");
			intent.putExtra("id", fid);
			startActivity(intent);
			break;
		case R.id.ll_delete:
			deleteFri();
			break;

		default:
			break;
			
		}
	}
	
	/***
	 * 添加好友
	 * @param uid
	 * @param fid
	 */
	private void addFriend(String uid, String fid){
		// Stops with a toast before any request when there is no network, so the progress
		// indicator is never shown in that case.
		if (!EaseCommonUtils.isNetWorkConnected(this)) {
			showMyToast(this, "请检查网络");
			return;
		}
		showProgress();
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("fid", fid);
		VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.PostRequest(InterfaceUrl.FRIEND_URL, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				dismissProgress();
				YLog.e(TAG, result);
				JSONObject jsonObject = JSONObject.parseObject(result);
				int msgcode = jsonObject.getInteger("code");
				String msg = jsonObject.getString("msg");
				// Success means only that the request was sent, so the message asks the user to
				// wait for the other side to reply.
				if(msgcode == 10000){
					showMyToast(UserInfoActivity.this, "您已提交申请，请等待好友回复");
				}else {
					showMyToast(UserInfoActivity.this, msg);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				showMyToast(UserInfoActivity.this, getResources().getString(R.string.no_net));
			}
		}));
	}
	
	/**
	 * 点赞
	 */
	private void praise(){
		if (!EaseCommonUtils.isNetWorkConnected(this)) {
			showMyToast(this, "请检查网络");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
		params.put("fid", fid);
		// Praise is sent with type "2" and the profile id as both fid and exid.
		params.put("type", "2");
		params.put("exid", fid);
		YLog.e("param:", "uid: " + YiLiaoHelper.getInstance().getCurrentUsernName() + ",fid: " + fid + ",type:" + "2" + ",exid:" + fid);
		VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.PostRequest(InterfaceUrl.PRAISE_URL, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				dismissProgress();
				YLog.e(TAG, result);
				JSONObject jsonObject = JSONObject.parseObject(result);

				int msgcode = jsonObject.getInteger("code");
				String msg = jsonObject.getString("msg");
				if(msgcode == 10000){
					// On success the server's data field holds the new praise count, which
					// replaces the displayed number directly. For example, data 12 shows "12".
					int num = jsonObject.getInteger("data");
					tv_zambia.setText("" + num);
				}else{
					showMyToast(UserInfoActivity.this, msg);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				showMyToast(UserInfoActivity.this, getResources().getString(R.string.no_net));
			}
		}));
	}
	
	
	
	/** 关闭弹出窗口 */
	private void disPop() {
		// Safe to call at any time: it does nothing when no popup was ever built or the popup is
		// already closed.
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
	}
	

	
	/**
	 * 弹出窗口
	 */
	public void initPopWindow(View parentView) {
		View popView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.user_info_more, null, false);
		
		// A new popup is inflated on every tap of more and replaces the field. The last
		// constructor argument makes it focusable so it can receive key events.
		popupWindow = new PopupWindow(popView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		LinearLayout ll_setremark = (LinearLayout) popView.findViewById(R.id.ll_setremark);
		LinearLayout ll_sendcard = (LinearLayout) popView.findViewById(R.id.ll_sendcard);
		LinearLayout ll_report = (LinearLayout) popView.findViewById(R.id.ll_report);
		LinearLayout delete = (LinearLayout) popView.findViewById(R.id.ll_delete);

		ll_setremark.setOnClickListener(this);
		ll_sendcard.setOnClickListener(this);
		ll_report.setOnClickListener(this);
		delete.setOnClickListener(this);

		// Anchored just below the more button with no offset.
		popupWindow.showAsDropDown(parentView, 0, 0);

		/** 空白点击可弹出窗口消失 */
		popView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// This listener is on the popup's root view. The row views consume their own taps,
				// so it mainly fires on touches outside the rows. It dismisses the popup, clears
				// the field and returns false so the touch is not consumed.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		
		// 获取焦点，
		popupWindow.setFocusable(true);
		// 按键时关闭弹窗
		popView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Any key event that reaches the popup view closes it and is consumed. The view is
				// made focusable below so that it can receive these events.
				disPop();
				return true;
			}
		});
		popView.setFocusable(true);  
		popView.setFocusableInTouchMode(true);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed result is handled. A cancelled remark edit leaves the view, the field
		// and userInfo unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SETREMARK:
				if (data != null) {
					remark = data.getStringExtra("remark");
					tv_remark.setText(remark);
					// The new remark is kept in userInfo as well, so reopening the remark editor
					// starts from the edited value.
					userInfo.setRemark(remark);
				}
				break;
			}
		}
	}


	@Override
	public void back(View view) {
		// The caller receives a result only if the remark was changed during this visit. Otherwise
		// it gets whatever result was set before.
		if(!TextUtils.isEmpty(remark)){
			setResult(RESULT_OK, new Intent().putExtra("remark", remark));
		}
		finish();
	}
	
	private void deleteFri() {
		// Deletion runs only after the user confirms this dialog, which warns that chat history is
		// removed too.
		commDialog("将联系人删除，同时删除与该联系人的聊天记录", new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				delFri();
			}
		}, true);
		
	}
	
	/***
	 * 删除好友
	 */
	private void delFri(){
		if (!EaseCommonUtils.isNetWorkConnected(this)) {
			showMyToast(this, "请检查网络");
			return;
		}
		showProgress();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
		params.add(new BasicNameValuePair("fid", fid));
		VolleyQueueController.getInstance(UserInfoActivity.this).getRuquestQueue().add(requestHelper.DeleteRequest(InterfaceUrl.FRIEND_URL, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				dismissProgress();

				YLog.e(TAG, result);
				JSONObject jsonObject = JSONObject.parseObject(result);
				int msgcode = jsonObject.getInteger("code");
				String msg = jsonObject.getString("msg");
				// On success the contact is removed from memory and from UserInfoDao through a
				// posted task. All activities are finished, the main screen is reopened and the
				// local conversation with fid is cleared.
				if(msgcode == 10000){
					//删除好友成功
					new Handler().post(new Runnable() {
						
						@Override
						public void run() {
							YiLiaoHelper.getInstance().deleteContact(fid);
							UserInfoDao.getInstance().deleteContact(fid);
						}
					});
					finishAll();
					startActivity(new Intent(UserInfoActivity.this,MainActivity.class));

					//清除聊天记录
					EMChatManager.getInstance().clearConversation(fid);

				}else{
					showMyToast(UserInfoActivity.this, msg);
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				showMyToast(UserInfoActivity.this, getResources().getString(R.string.no_net));

			}
		}));
	}


	/***
	 * 照片墙的适配器
	 */
	private class PhotoAdapter extends BaseAdapter{
		private Context context;
		private List<String> phots;
		
		public PhotoAdapter(Context context,List<String> list) {
			this.context = context;
			// A null photo list becomes an empty one, so getCount and getView never see null.
			this.phots = list == null ? new ArrayList<String>() : list;
		}
		
		@Override
		public int getCount() {
			return phots == null ? 0 : phots.size();
		}

		@Override
		public String getItem(int position) {
			return phots == null ? "" : phots.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Standard view recycling: the holder is created once per inflated cell and read back
			// from the view's tag afterwards.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.uinfo_photo_griditem,null);
				holder.avator = (ImageView) convertView.findViewById(R.id.avatar);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// An empty URL skips loading, leaving the cell's ImageView as it is.
			if(!TextUtils.isEmpty(phots.get(position))){
				Picasso.with(context).load(phots.get(position)).placeholder(R.color.dyna_loading_color).error(R.color.dyna_loading_color).into(holder.avator);
			}
			return convertView;
		}
		
		private class ViewHolder{
			ImageView avator;
			TextView name;
			LinearLayout button;
		}
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // Only the first back press counts; held-key repeats are ignored. An open popup is closed
	    // first, and only a second press leaves through back.
	    if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
	    	if(popupWindow != null && popupWindow.isShowing()){
	    		disPop();
	    	}else
	        back(null);  
	    }  
	  
	    // Returns false in every case, including after handling back.
	    return false;  
	}
}

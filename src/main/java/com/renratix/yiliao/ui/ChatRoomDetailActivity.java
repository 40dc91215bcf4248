/*
 * Shows the detail screen for a group chat identified by the "imid" intent extra. The screen holds
 * a member grid, switches for blocking group messages and for a local do-not-disturb list, a
 * clear-history row, and a popup that shares the group by QR code or through other channels.
 * initData reads the locally cached Easemob group. If that group is missing it fetches it on a
 * worker thread; otherwise it sets both switches and loads members from one of two HTTP endpoints,
 * picked by the "isArSquare" extra. Member responses feed GroupGridAdapter and are saved through
 * YiLiaoHelper. The group-info response also fills group, imagesrc, title and image, which the
 * popup, share methods and share dialog read later. A receiver registered in initView and
 * unregistered in onDestroy takes a broadcast list of contacts and opens a dialog that sends the
 * share to each of them.
 */
package com.renratix.yiliao.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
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
import com.renratix.yiliao.commbasepro.utils.ConstUtils;
import com.renratix.yiliao.domain.Group;
import com.renratix.yiliao.domain.GroupMember;
import com.renratix.yiliao.ui.share.ShareIMActivity;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.utils.share.BaseUiListener;
import com.renratix.yiliao.utils.share.WxShare;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.easeui.widget.EaseSwitchButton;
import com.easemob.util.EMLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChatRoomDetailActivity extends BaseActivity implements
		OnClickListener {
	private static final String TAG=ChatRoomDetailActivity.class.getSimpleName();
	private GridView gridview;
	private GroupGridAdapter adapter;
	private ProgressBar progressBar;
	/**
	 * Rows whose taps all go to onClick: message blocking, clearing history, do-not-disturb and
	 * the QR share popup.
	 */
	private RelativeLayout rl_groupNotice,rl_clearAllHistory,rl_dnd,rl_scan;
	/**
	 * Mirrors whether the Easemob group has messages blocked; set in initData or updateGroup and
	 * flipped by toggleBlockGroup only after the SDK call succeeds.
	 */
	private EaseSwitchButton switchButton;
	/**
	 * Mirrors whether imid is in the disabled-groups list kept by PreferenceManager; no server
	 * state is involved.
	 */
	private EaseSwitchButton dnd_switch_btn;
	/**
	 * Group from the local Easemob cache; null in initData means it has not been cached yet.
	 */
	private EMGroup emGroup;

	// 群聊在环信的id
	private String imid="";
	/**
	 * Server-side group id, empty until resolved from YiLiaoHelper; used as the key of the
	 * GroupInfo request and of the QR code URL.
	 */
	private String gid="";
	private List<GroupMember> members;
	// 是否是广场聊天圈
	private boolean isArSquare=false;
	/**
	 * Member count asked for on first load, and the size at which the adapter turns its last cell
	 * into a "more" button (16 members: position 15).
	 */
	private int limitCount=16;
	/**
	 * Rebuilt by initPopWindow whenever it is null or not showing; the touch handler sets it back
	 * to null after dismissing.
	 */
	private PopupWindow popupWindow;
	private Context mContext;
	private Tencent mTencent;
	/**
	 * Target link passed to every share channel and to the in-app share dialog.
	 */
	private String url="http://down.chatapp.example/share.html";
	private String isEdited="";
	private String expire;
	private Dialog shareImDialog;
	private MyBroadcastReceiver myReceiver;
	/**
	 * Stays null until a member response arrives, and initPopWindow returns early while it is
	 * null. On the square path it holds only imid and members, so its name and header are empty
	 * there.
	 */
	private Group group;
	/**
	 * Bitmap loaded asynchronously from imagesrc; null until loading completes, and handed to the
	 * WxShare calls as it stands at tap time.
	 */
	private Bitmap image;
	/**
	 * Group header URL from the GroupInfo response; used as the share icon in every channel and in
	 * the share dialog.
	 */
	private String imagesrc;
	private ImageView img_qrcode;
	/**
	 * Invitation text built from the group name; set only on the non-square path.
	 */
	private String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, because initData sets the switch views that initView
		// looks up.
		setContentView(R.layout.activity_chatroom_detail);
		initView();
		initData();
	}

	/**
	 * Binds views, routes row taps to onClick and registers the contact receiver, which onDestroy
	 * later unregisters.
	 */
	private void initView(){
		mContext=this;
		gridview = (GridView) findViewById(R.id.gridview);
		progressBar=(ProgressBar) findViewById(R.id.progressBar);
		rl_groupNotice=(RelativeLayout) findViewById(R.id.rl_groupNotice);
		switchButton=(EaseSwitchButton) findViewById(R.id.switch_btn);
		dnd_switch_btn=(EaseSwitchButton) findViewById(R.id.dnd_switch_btn);
		rl_clearAllHistory=(RelativeLayout) findViewById(R.id.rl_clearAllHistory);
		rl_dnd=(RelativeLayout) findViewById(R.id.rl_dnd);
		rl_scan=(RelativeLayout) findViewById(R.id.rl_scan);
		rl_groupNotice.setOnClickListener(this);
		rl_clearAllHistory.setOnClickListener(this);
		rl_dnd.setOnClickListener(this);
		rl_scan.setOnClickListener(this);
		initBroadcast();
	}
	
	/**
	 * Reads the extras and decides how to load. If the group is not cached, only updateGroup runs.
	 * Otherwise the switches are set and members are requested, with limitCount as the first page
	 * size.
	 */
	private void initData(){
		imid=getIntent().getStringExtra("imid");
		isArSquare=getIntent().getBooleanExtra("isArSquare", false);
		emGroup = EMGroupManager.getInstance().getGroup(imid);
		// not cached locally yet: fetch the group from the server
		if (emGroup == null) {
			updateGroup();
		} else {
			if (emGroup.isMsgBlocked()) {
				switchButton.openSwitch();
			} else {
				switchButton.closeSwitch();
			}
			// Resolves gid on a worker thread and posts the assignment to the UI thread;
			// exceptions there are swallowed.
			if (!YiLiaoHelper.getInstance().getGroupFromImid(imid).isEmpty()) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							final Group g = YiLiaoHelper.getInstance().getGroupFromImid(imid);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (g != null && !g.isEmpty()) {
										gid = g.getId();
									}
								}
							});
						} catch (Exception e) {
						}
					}
				}).start();
			}

			// The do-not-disturb state comes only from local preferences; a null list counts as
			// "not disabled".
			List<String> disGroups = PreferenceManager.getInstance()
					.getDisableGroups();
			if(disGroups!=null && disGroups.contains(imid)){
				dnd_switch_btn.openSwitch();
			}else{
				dnd_switch_btn.closeSwitch();
			}
			// Square groups are loaded by imid from the plaza endpoint. Other groups need gid
			// first, because the GroupInfo request is keyed by gid.
			if (isArSquare) {
				getGroupDetInfo(limitCount);
			} else {
				gid=YiLiaoHelper.getInstance().getGroupFromImid(imid).getId();
				getGroupMebernfo(limitCount);
			}
		}
	}
	
	/**
	 * Loads the member list of a square group. size is limitCount on the first call; the adapter's
	 * "more" cell calls it with 0, and that response goes to adapter.refresh, which marks the list
	 * as fully loaded.
	 */
	private void getGroupDetInfo(int size){
		if(members==null){
			members=new ArrayList<GroupMember>();
		}
		// When offline no request is sent; the method only shows a toast and hides the spinner.
		if (EaseCommonUtils.isNetWorkConnected(ChatRoomDetailActivity.this)) {
		progressBar.setVisibility(View.VISIBLE);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("imid", imid));
		params.add(new BasicNameValuePair("size", size+""));
		VolleyQueueController
				.getInstance(this)
				.getRuquestQueue()
				.add(requestHelper.GetRequest(InterfaceUrl.PLAZAUSERS_URL,
						params, new Response.Listener<String>() {

							@Override
							public void onResponse(String result) {
								progressBar.setVisibility(View.GONE);

								YLog.e(TAG, result);
								final JSONObject jsonObject = JSONObject
										.parseObject(result);
								int code = jsonObject.getInteger("code");
								String msg = jsonObject.getString("msg");
								// Code 10000 is success. Code 50000 means the group was dissolved,
								// so the local conversation is cleared, the group is left on a
								// worker thread with errors swallowed, and a "group dissolved"
								// toast is shown. Any other code shows the server's msg.
								if (code != 10000) {
								if (code == 50000) {
									EMChatManager.getInstance().clearConversation(imid);
									new Thread(new Runnable() {

										@Override
										public void run() {
											try {
												EMGroupManager.getInstance().exitFromGroup(imid);
											} catch (Exception ex) {
											}
										}
									}).start();

									showMyToast(ChatRoomDetailActivity.this, "该群已解散");
									} else {
									showMyToast(ChatRoomDetailActivity.this, msg);
									}

								} else {
								final List<GroupMember> list = JSON.parseArray(
										jsonObject.getString("data"), GroupMember.class);
								// A nonzero size builds a fresh adapter. Size 0 reuses the
								// existing one, which exists because the "more" cell only appears
								// after a first load.
								if(size!=0){
									adapter = new GroupGridAdapter(ChatRoomDetailActivity.this, list);
									gridview.setAdapter(adapter);
								}else{
									adapter.refresh(list);
								}
								// The local save is posted to run after the current response
								// callback finishes. It stores a Group holding only imid and the
								// members, and that object also becomes the group field.
								new Handler().post(new Runnable() {
									
									@Override
									public void run() {
										if (list != null) {
											group = new Group();
											group.setImid(imid);
											group.setMember(list);
											YiLiaoHelper
													.getInstance()
													.saveGroup(group);
								}
									}
								});
							    }
							}
						}, new Response.ErrorListener() {
								@Override
							public void onErrorResponse(VolleyError volleyError) {
									progressBar.setVisibility(View.GONE);
									// Failures while online only hide the spinner; a toast appears
									// only when the device is offline.
									if (!EaseCommonUtils.isNetWorkConnected(ChatRoomDetailActivity.this)) {
										showMyToast(ChatRoomDetailActivity.this, "请连接网络拉取群组信息");
								    }
							    }
							}));
		} else {
			showMyToast(this, "请检查网络");
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Non-square counterpart of getGroupDetInfo. It sends gid, the current user name and size to
	 * the GroupInfo endpoint and handles codes 10000 and 50000 the same way. On success it keeps
	 * the full server Group for sharing.
	 */
	private void getGroupMebernfo(int size) {
		if (members == null) {
			members = new ArrayList<GroupMember>();
		}
		if (EaseCommonUtils.isNetWorkConnected(ChatRoomDetailActivity.this)) {
			progressBar.setVisibility(View.VISIBLE);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("gid", gid));
			params.add(new BasicNameValuePair("uid", YiLiaoHelper
					.getInstance().getCurrentUsernName()));
			params.add(new BasicNameValuePair("size", size + ""));
			VolleyQueueController
					.getInstance(this)
					.getRuquestQueue()
					.add(requestHelper.GetRequest(InterfaceUrl.GroupInfo, params,
							new Response.Listener<String>() {

								@Override
								public void onResponse(String result) {
									progressBar.setVisibility(View.GONE);
									YLog.e(TAG, result);
									final JSONObject jsonObject = JSONObject
											.parseObject(result);
									int code = jsonObject
											.getInteger("code");
									String msg = jsonObject.getString("msg");
									if (code != 10000) {
										if (code == 50000) {
											EMChatManager.getInstance()
													.clearConversation(imid);
											new Thread(new Runnable() {

												@Override
												public void run() {
													try {
														EMGroupManager
																.getInstance()
																.exitFromGroup(
																		imid);
													} catch (Exception ex) {
													}
												}
											}).start();

											showMyToast(
													ChatRoomDetailActivity.this,
													"该群已解散");
										} else {
											showMyToast(
													ChatRoomDetailActivity.this,
													msg);
										}

									} else {
										group = JSON.parseObject(jsonObject.getString("data"),
												Group.class);
										// Share data comes from the server response. For a group
										// named "Foo", title becomes "Foo，邀请你加入".
										imagesrc = group.getHeader();
										title = group.getName() + "，邀请你加入";
										// Image loading is asynchronous at 100x100, so a share
										// tapped before it completes passes a null image.
										ImageLoader.getInstance().loadImage(imagesrc, new ImageSize(100, 100), new SimpleImageLoadingListener() {
											@Override
											public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
												image = loadedImage;
											}
										});
										final List<GroupMember> list =  group.getMember();
										if (size != 0) {
											adapter = new GroupGridAdapter(
													ChatRoomDetailActivity.this,
													list);
											gridview.setAdapter(adapter);
										} else {
											adapter.refresh(list);
										}
										new Handler().post(new Runnable() {

											@Override
											public void run() {
												if (list != null) {
													// The local save uses a new Group that carries only
													// imid and members. The parsed server Group stays in
													// the field, so initPopWindow reads name and header
													// from the server data.
													Group localGroup = new Group();
													localGroup.setImid(imid);
													localGroup.setMember(list);
													YiLiaoHelper.getInstance()
															.saveGroup(localGroup);
												}
											}
										});
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(
										VolleyError volleyError) {
									progressBar.setVisibility(View.GONE);
									if (!EaseCommonUtils
											.isNetWorkConnected(ChatRoomDetailActivity.this)) {
										showMyToast(
												ChatRoomDetailActivity.this,
												"请连接网络拉取群组信息");
									}
								}
							}));
		} else {
			showMyToast(this, "请检查网络");
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches the group from the server on a worker thread. A null result closes the screen.
	 * Otherwise the group is cached locally and the block switch is set on the UI thread, and any
	 * exception leaves the switch untouched. This path loads no members.
	 */
	protected void updateGroup() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final EMGroup returnGroup = EMGroupManager.getInstance().getGroupFromServer(imid);
					if (returnGroup == null) {
						finish();
						return;
					}
					EMGroupManager.getInstance().createOrUpdateLocalGroup(
							returnGroup);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							YLog.e(TAG, "group msg is blocked:"
									+ returnGroup.getMsgBlocked());
							if (returnGroup.isMsgBlocked()) {
								switchButton.openSwitch();
							} else {
								switchButton.closeSwitch();
							}
						}
					});
				} catch (Exception ex) {
				}
			}
		}).start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_scan:
			initPopWindow();
			break;
		case R.id.rl_clearAllHistory:
			commDialog("确定清空此广场的聊天记录吗？", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismissCommDialog();
					clearGroupHistory();
				}
			},true);
			break;
		case R.id.rl_groupNotice:
			toggleBlockGroup();
			break;
		case R.id.rl_dnd:
			toggleDndGroup();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds and shows the share popup centered on rl_squareDtail. It returns early until group is
	 * set, and does nothing while a popup is already showing.
	 */
	public void initPopWindow() {
		if (group == null) {
			return;
		}
		if(popupWindow==null  ||  !popupWindow.isShowing()){
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.group_qr_code_pop, null, false);
				ImageView qrcode = (ImageView) view .findViewById(R.id.qrcode);
				ImageView img_avator=(ImageView) view .findViewById(R.id.img_avator);
				TextView tv_nickname=(TextView) view .findViewById(R.id.tv_nickname);
				tv_nickname.setText(group.getName());
				Picasso.with(mContext).load(group.getHeader()).placeholder(R.drawable.group).error(R.drawable.group).into(img_avator);
				// Appends a resize query so the QR image is fetched at 200x200; it stays on the
				// placeholder if the server has no code for this gid.
				String imgurl = InterfaceUrl.getQrcodeUrl(gid, "group") + "?imageView/1/w/200/h/200";
				Picasso.with(mContext).load(imgurl).placeholder(R.mipmap.qr_code).error(R.mipmap.qr_code).into(qrcode);
				view.findViewById(R.id.ll_yiliao).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						ChatRoomDetailActivity.this.startActivity(new Intent(ChatRoomDetailActivity.this.mContext,ShareIMActivity.class));
						dismissPop();
					}
				});
				view.findViewById(R.id.ll_qq).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						shareQQ();
						dismissPop();
					}
				});
				view.findViewById(R.id.ll_weixin).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							// The static WxShare flag is reset before each share call; failures in
							// the call are swallowed and the popup still closes.
							WxShare.shareGetMoney=false;
							WxShare.getInstanceWxShare(mContext).shareWxFri(
									Validator.isEmpty(url) ? ""
											: url,
									Validator.isEmpty(title) ? ""
											: title, image);
						} catch (Exception e) {
						}
						dismissPop();
					}
				});
				view.findViewById(R.id.ll_dyna).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Builds the JSON payload for upDyna from the share link, title, a 100x100
						// resized icon URL and empty content.
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("url", url);
						jsonObject.put("title",title);
						jsonObject.put("ico",imagesrc+"?imageView/1/w/100/h/100");
						jsonObject.put("content","");
						upDyna(jsonObject.toJSONString());
						dismissPop();
					}
				});
				view.findViewById(R.id.ll_qzone).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						shareQQZone();
						dismissPop();
					}
				});

				view.findViewById(R.id.ll_friends).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							WxShare.shareGetMoney=false;
							WxShare.getInstanceWxShare(mContext).shareWxFris(
									Validator.isEmpty(url) ? ""
											: url,
									Validator.isEmpty(title) ? ""
											: title, image);
						} catch (Exception e) {
						}
						dismissPop();
					}
				});
			if (dm == null) {
					dm = getDisplayMetrics();
			}
				// Focusable so the popup takes input. The background drawable lets outside touches
				// and back dismiss it, and the dismiss listener restores the dimmed window alpha
				// from 0.4 to 1.
				popupWindow = new PopupWindow(view,  LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
				darkenBackgroud(0.4f);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						darkenBackgroud(1f);
					}
				});
				popupWindow.showAtLocation((View) findViewById(R.id.rl_squareDtail), Gravity.CENTER,  0, 0);
			// Touches on the popup root that no child consumes dismiss it and clear the field, so
			// the next scan tap builds a new popup. Returning false leaves the event unconsumed.
			view.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (popupWindow != null && popupWindow.isShowing()) {
							dismissPop();
							popupWindow = null;
						}
						return false;
					}
				});
		   }
		}

	/**
	 * Grid adapter for members; loadedAll stays false until refresh delivers the full list, and
	 * only then does the "more" cell stop appearing.
	 */
	private class GroupGridAdapter extends BaseAdapter {

		private Context context;
		private List<GroupMember> memberList;
		private boolean loadedAll;

		public GroupGridAdapter(Context context, List<GroupMember> list) {
			this.context = context;
			// A null list becomes an empty list here, while refresh stores whatever it receives;
			// getCount treats null as 0.
			memberList = list==null?new ArrayList<GroupMember>():list;
		}

		/**
		 * Swaps in the full list from a size-0 request and redraws; no other call sets loadedAll.
		 */
		public void refresh(List<GroupMember> members) {
			this.memberList = members;
			this.loadedAll = true;
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GroupGridAdapter.ViewHolder holder;
			if (convertView == null) {
				holder = new GroupGridAdapter.ViewHolder();
				convertView = View.inflate(context, R.layout.group_grid, null);
				holder.button = (LinearLayout) convertView
						.findViewById(R.id.button_avatar);
				holder.avator = (ImageView) convertView
						.findViewById(R.id.avatar);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			initData(holder, getItem(position), position);
			return convertView;
		}

		/**
		 * member item
		 */
		private class ViewHolder {
			ImageView avator;
			LinearLayout button;
			TextView name;
		}

		private void initData(ViewHolder holder, final GroupMember group,
				int position) {
			// The last cell turns into a "more" button only when the list holds exactly limitCount
			// members and this is position limitCount - 1. With limitCount 16, position 15 of 16
			// shows the button instead of that member. Tapping it reloads with size 0, and once
			// the full list has arrived the button is no longer shown.
			if (!loadedAll && position == limitCount - 1 && getCount() == limitCount) {
				holder.avator.setImageResource(R.drawable.more_selector);
				holder.button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isArSquare) {
							getGroupDetInfo(0);
						} else {
							getGroupMebernfo(0);
						}
					}
				});
			} else {
				// Normal cell: the nickname and small avatar load through Picasso, falling back to
				// the default image when the head image or its small URL is missing. A tap opens
				// UserInfoActivity with the member's uid as "fid".
				holder.name.setText(group.getNickname());
				if (group.getHeadimg() != null) {
					if (!TextUtils.isEmpty(group.getHeadimg().getSmall())) {
						Picasso.with(context)
								.load(group.getHeadimg().getSmall())
								.placeholder(R.drawable.avator_default)
								.error(R.drawable.avator_default)
								.into(holder.avator);
					} else {
						holder.avator
								.setImageResource(R.drawable.avator_default);
					}
				} else {
					holder.avator.setImageResource(R.drawable.avator_default);
				}
				holder.button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(ChatRoomDetailActivity.this,
								UserInfoActivity.class).putExtra("fid",
								group.getUid()));
					}
				});
			}
		}

		@Override
		public GroupMember getItem(int i) {
			// A null list yields an empty GroupMember, but getCount returns 0 then, so the grid
			// never asks.
			return memberList==null?new GroupMember():memberList.get(i);
		}

		@Override
		public int getCount() {
			return memberList == null ? 0 : memberList.size();
		}

		@Override
		public long getItemId(int i) {
			return i;
		}
	}

	/**
	 * Clears only the local Easemob conversation for imid; server-side history and members are
	 * untouched.
	 */
	private void clearGroupHistory() {
		EMChatManager.getInstance().clearConversation(imid);
		showMyToast(this, getResources().getString(R.string.messages_are_empty));
	}

	/**
	 * The switch's current state picks the direction: open means unblock, closed means block. Each
	 * SDK call runs on a worker thread with the spinner shown, and the switch changes only after
	 * success. A block failure shows a toast saying the group owner cannot block group messages.
	 */
	private void toggleBlockGroup() {
		emGroup = EMGroupManager.getInstance().getGroup(imid);
		if (switchButton.isSwitchOpen()) {
			EMLog.d(TAG, "change to unblock group msg");
			progressBar.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				public void run() {
					try {
						EMGroupManager.getInstance().unblockGroupMessage(imid);
						runOnUiThread(new Runnable() {
							public void run() {
								switchButton.closeSwitch();
								progressBar.setVisibility(View.GONE);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								progressBar.setVisibility(View.GONE);
								Toast.makeText(getApplicationContext(),
										R.string.remove_group_of, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		} else {
			getResources().getString(R.string.group_is_blocked);
			progressBar.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				public void run() {
					try {
						EMGroupManager.getInstance().blockGroupMessage(imid);
						runOnUiThread(new Runnable() {
							public void run() {
								switchButton.openSwitch();
								progressBar.setVisibility(View.GONE);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								progressBar.setVisibility(View.GONE);
								showMyToast(getApplicationContext(), "群主不能屏蔽群消息");
							}
						});
					}
				}
			}).start();
		}
	}

	
	/**
	 * Toggles imid in the locally stored disabled-groups list and flips the switch at once. The
	 * contains check keeps a second tap from adding a duplicate, and a null list is created before
	 * adding.
	 */
	private void toggleDndGroup(){
		List<String> disGroups = PreferenceManager.getInstance()
				.getDisableGroups();
		if(disGroups!=null && disGroups.contains(imid)){
			dnd_switch_btn.closeSwitch();
			disGroups.remove(imid);
			PreferenceManager.getInstance().setDisableGrups(disGroups);
		}else{
			dnd_switch_btn.openSwitch();
			if(disGroups==null){
				disGroups=new ArrayList<String>();
			}
			disGroups.add(imid);
			PreferenceManager.getInstance().setDisableGrups(disGroups);
		}
	}
	/**
	 * Shares the title, link and header URL through the Tencent SDK's shareToQQ. shareQQZone
	 * builds the same bundle and differs only in the cflag value.
	 */
	public void shareQQ(){
		final Bundle bundle = new Bundle();
		bundle.clear();
		bundle.putInt("req_type", 1);
		bundle.putInt("cflag", 2);
		bundle.putString("title", title);
		bundle.putString("summary", title);
		bundle.putString("targetUrl", url);
		bundle.putString("imageUrl", imagesrc);
		mTencent.shareToQQ(this, bundle, new BaseUiListener());
	}
	
	/**
	 * Posts the share payload as a dynamic through the commbasepro VolleyQueueController, a
	 * different queue class from the one used for member loads. A 10000 response shows a success
	 * toast, another code shows the server's msg, and a network error shows the no_net string.
	 */
	private void upDyna(String content){
		if(!EaseCommonUtils.isNetWorkConnected(ChatRoomDetailActivity.this)){
			showMyToast(this, "当前网络不稳定，请稍后再试");
			dismissProgress();
		}else{
			showProgress();
		Map<String, String> params = new HashMap<>();
		params.put("type", "3");
		params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
		params.put("content",content);
		com.renratix.yiliao.commbasepro.net.VolleyQueueController.getInstance(ChatRoomDetailActivity.this).getRuquestQueue().add(requestHelper.PostRequest(InterfaceUrl.DYNAMIC_URL, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				dismissProgress();
               final JSONObject jsonObject = JSONObject.parseObject(result);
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
				showMyToast(mContext,
						getResources().getString(R.string.no_net));
			}
		}));
	}
	 
	}
	
	public void shareQQZone(){
		final Bundle bundle = new Bundle();
		bundle.clear();
		 bundle.putInt("req_type", 1);
		bundle.putInt("cflag", 1);
		bundle.putString("title", title);
		bundle.putString("summary", title);
		bundle.putString("targetUrl", url);
		bundle.putString("imageUrl", imagesrc);
		mTencent.shareToQQ(this, bundle, new BaseUiListener());
	}
	
	
	/**
	 * Opens a fixed 280x180 dp confirm dialog that previews the group header and title. On
	 * confirm, each chosen contact gets a share message and, if the input is not empty, a separate
	 * text message. The "shared" toast shows even when contacts is empty.
	 */
	public void shareImDia(final int chatType,final List<String> contacts) {
		shareImDialog = new Dialog(this, R.style.classdialog);
		View view = getLayoutInflater().inflate(R.layout.share_dialog, null);
		TextView butnCancel = (TextView) view.findViewById(R.id.set_dialog_clearcache_cancel);
		final TextView butnSure = (TextView) view.findViewById(R.id.set_dialog_clearcache_sure);
		ImageView img_photo=(ImageView) view.findViewById(R.id.img_photo);
		TextView tv_intro=(TextView) view.findViewById(R.id.tv_intro);
		final EditText edt_speak=(EditText) view.findViewById(R.id.edt_speak);
		String ph="";
		if(!TextUtils.isEmpty(imagesrc)){
			ph= imagesrc;
			Picasso.with(mContext).load(ph).placeholder(R.color.dyna_loading_color).error(R.color.dyna_loading_color).into(img_photo);
		}else{
			img_photo.setVisibility(View.GONE);
		}
		final String intro=title;
		tv_intro.setText(intro);
		final String photo=ph;
		//取消按钮
		butnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareImDialog.dismiss();
			}
		});

		//确认按钮
		butnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (contacts != null && contacts.size()>0) {
					final String sayOther=edt_speak.getText().toString();
					for (String contact : contacts) {
						sendShareActivityMessage(chatType, contact, url, "", photo, intro);
						if(!TextUtils.isEmpty(sayOther)){
							sendTextMessage(chatType,contact,sayOther);
						}
					}
				}
				showMyToast(mContext, "已分享");
				shareImDialog.dismiss();
			}
		});
		shareImDialog.setContentView(view);
		WindowManager.LayoutParams lp = shareImDialog.getWindow().getAttributes(); //获取对话框当前的参数值
		lp.width = ConstUtils.dp2px(this,280);
		lp.height = ConstUtils.dp2px(this,180);
		shareImDialog.getWindow().setAttributes(lp);
		shareImDialog.setCanceledOnTouchOutside(false);
		shareImDialog.show();
	}
	 
	
	/**
	 * Restores full window alpha only when a popup was actually showing, so repeated calls are
	 * harmless.
	 */
	private void dismissPop(){
		if(popupWindow!=null  &&  popupWindow.isShowing()){
			popupWindow.dismiss();
			darkenBackgroud(1f);
		}
	}

	public void setMyReceiver(MyBroadcastReceiver myReceiver) {
		this.myReceiver = myReceiver;
	}

	/**
	 * Listens for Constant.CHOOSE_CONTACT broadcasts for the life of the activity; onDestroy
	 * unregisters the receiver.
	 */
	private void initBroadcast(){
		myReceiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.CHOOSE_CONTACT);
		registerReceiver(myReceiver, filter);
		setMyReceiver(myReceiver);
	}

	@Override
	protected void onDestroy() {
		// The popup is closed first so it does not outlive the activity window; the receiver
		// registered in initView is then unregistered.
		dismissPop();
		super.onDestroy();
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
	}

	/**
	 * Reads chatType, defaulting to 1, and the "contacts" list. A missing or empty list is
	 * ignored; otherwise it closes any popup and opens the share dialog for those contacts.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int chatType=intent.getIntExtra("chatType", 1);
			List<String> contacts=intent.getStringArrayListExtra("contacts");
			if(contacts!=null && contacts.size()>0){
				dismissPop();
				shareImDia(chatType,contacts);
			}

		}
	}
	
	 
	
}

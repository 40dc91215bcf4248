/*
 * Shows a chat group's settings screen: a member grid, the group name, the user's nickname in the
 * group, a QR code, switches for blocking and do-not-disturb, and actions to leave, report, clear
 * history and share an invite. initData resolves the group from the passed ids. When the chat SDK
 * has the group locally, getGroupDetInfo paints the cached group and then asks the server;
 * otherwise updateGroup fetches the SDK group in the background. The server response fills the
 * group, url, title, imagesrc and image fields, which the QR popup and share methods read later,
 * so a share made before that response uses the initial url and a null title and image. Edits made
 * in SetRemarkActivity return through onActivityResult and are passed to the caller by back(), and
 * a receiver registered in initView and unregistered in onDestroy opens the share-to-contacts
 * dialog.
 */
package com.renratix.yiliao.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.renratix.yiliao.Constant;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.commbasepro.utils.ConstUtils;
import com.renratix.yiliao.domain.Group;
import com.renratix.yiliao.domain.GroupMember;
import com.renratix.yiliao.ui.share.ShareIMActivity;
import com.renratix.yiliao.utils.Md5;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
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

public class GroupDetailActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = GroupDetailActivity.class.getSimpleName();
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them. SETREMARK is
	 * used for the group-name editor and SETNICK for the user's nickname editor, and the two must
	 * stay distinct.
	 */
	private static final int REQUEST_CODE_ADD_USER = 0;
	private static final int SETREMARK = 1;
	private static final int SETNICK = 2;
	private GridView gridview;
	private ProgressBar progressBar;
	private EMGroup emGroup;
	private RelativeLayout rl_name, rl_remark, rl_report,
			rl_clearAllHistory, rl_groupNotice, rl_dnd;
	private EaseSwitchButton switchButton;
	private EaseSwitchButton dnd_switch_btn;
	/**
	 * Starts as the "gid" intent extra and is replaced by the id of the locally stored group when
	 * one is found for imid; every server request and the QR URL use it.
	 */
	private String groupId = "";
	/**
	 * Group id in the chat SDK; blocking, clearing the conversation, leaving and the
	 * do-not-disturb list all key on this value rather than groupId.
	 */
	private String imid = "";
	private TextView tv_groupname, tv_remark, tv_title;
	private Context mContext;
	private List<GroupMember> members;
	private Group group;
	/**
	 * Base share link; each successful server load strips any query from it and appends a new one,
	 * so repeated loads never stack parameters.
	 */
	private String url = "http://down.app.example/share.html";
	private Tencent mTencent;
	private ImageView img_qrcode;
	/**
	 * Seconds left before the stored QQ token expires, kept as a string; it stays null when no
	 * expiry was saved.
	 */
	private String expire;
	private RelativeLayout rl_scan;
	private Button exitBtn, deleteBtn;
	private Dialog shareImDialog;
	/**
	 * Thumbnail bitmap handed to WxShare; it stays null until ImageLoader finishes loading the
	 * group header.
	 */
	private Bitmap image;
	private PopupWindow popupWindow;
	private String title;
	private String imagesrc;
	private GroupGridAdapter adapter;
	private MyBroadcastReceiver myReceiver;
	/**
	 * Latest non-empty name or nickname returned by an editor; back() returns it to the caller
	 * only when it is set.
	 */
	private String isEdited = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because initData writes to the views and switches
		// that initView looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);
		initView();
		initData();
	}

	private void initView() {
		mContext = this;
		gridview = (GridView) findViewById(R.id.gridview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		rl_remark = (RelativeLayout) findViewById(R.id.rl_remark);
		rl_report = (RelativeLayout) findViewById(R.id.rl_report);
		rl_clearAllHistory = (RelativeLayout) findViewById(R.id.rl_clearAllHistory);
		rl_groupNotice = (RelativeLayout) findViewById(R.id.rl_groupNotice);
		rl_dnd = (RelativeLayout) findViewById(R.id.rl_dnd);
		switchButton = (EaseSwitchButton) findViewById(R.id.switch_btn);
		dnd_switch_btn = (EaseSwitchButton) findViewById(R.id.dnd_switch_btn);
		exitBtn = (Button) findViewById(R.id.btn_exit_grp);
		deleteBtn = (Button) findViewById(R.id.btn_exitdel_grp);
		rl_scan = (RelativeLayout) findViewById(R.id.rl_scan);
		img_qrcode = (ImageView) findViewById(R.id.img_qrcode);
		exitBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		rl_name.setOnClickListener(this);
		rl_remark.setOnClickListener(this);
		rl_report.setOnClickListener(this);
		rl_clearAllHistory.setOnClickListener(this);
		rl_groupNotice.setOnClickListener(this);
		rl_dnd.setOnClickListener(this);
		tv_groupname = (TextView) findViewById(R.id.tv_groupname);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_title = (TextView) findViewById(R.id.tv_title);
		rl_scan.setOnClickListener(this);
		// Restores the saved QQ session from the "savemsg" preferences so sharing needs no new
		// login; "-1" is the default meaning no expiry was stored.
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
			SharedPreferences sharedpreferences = getSharedPreferences(
					"savemsg", Context.MODE_PRIVATE);
			String exp = sharedpreferences.getString("expires", "-1");
			if (!exp.equals("-1")) {
				// Stored expiry minus now, in whole seconds; for example a stored 90000 with the
				// clock at 30000 gives (60000)/1000 = "60".
				expire = "" + (Long.parseLong(exp) - System.currentTimeMillis())
						/ 1000;
			}
			mTencent.setAccessToken(
					sharedpreferences.getString("token", " "), exp);
			mTencent.setOpenId(sharedpreferences.getString("openid", ""));
		}
		// Registered here so the receiver exists for the whole life of the activity; onDestroy
		// unregisters it.
		initBroadcast();
	}

	private void initData() {
		groupId = getIntent().getStringExtra("gid");
		imid = getIntent().getStringExtra("imid");

		// With no imid the lookup is skipped and groupId keeps the "gid" extra; with one, a
		// locally cached group supplies the id and the name, and otherwise a network lookup by
		// imid runs.
		if (!TextUtils.isEmpty(imid)) {
			YiLiaoHelper.getInstance().getGroupList();
			Group g = YiLiaoHelper.getInstance().getGroupFromImid(imid);
			if (g == null || g.isEmpty()) {
				getGroupByImid(imid);
			} else {
				if (!TextUtils.isEmpty(g.getId())) {
					groupId = g.getId();
				}
				tv_groupname.setText(g.getName());
			}

		}
		// 判断是否已从群组列表中移除
		emGroup = EMGroupManager.getInstance().getGroup(imid);
		// A group the SDK still knows drives the block switch, the do-not-disturb switch (from the
		// stored list of disabled ids), the QR image and the full detail load; an unknown group
		// falls back to updateGroup, which asks the SDK server.
		if (emGroup != null) {
			if (emGroup.isMsgBlocked()) {
				switchButton.openSwitch();
			} else {
				switchButton.closeSwitch();
			}
			List<String> disGroups = PreferenceManager.getInstance()
					.getDisableGroups();
			if (disGroups != null && disGroups.contains(imid)) {
				dnd_switch_btn.openSwitch();
			} else {
				dnd_switch_btn.closeSwitch();
			}
			// The QR image falls back to the bundled placeholder both while loading and on error.
			Picasso.with(this)
					.load(InterfaceUrl.getQrcodeUrl(groupId, "group"))
					.placeholder(R.mipmap.qr_code).error(R.mipmap.qr_code)
					.into(img_qrcode);

			getGroupDetInfo();
		} else {
			updateGroup();
		}
	}

	/**
	 * Always shows the cached copy first so the grid is not blank while offline or waiting; the
	 * server response then repaints the same views and adapter.
	 */
	private void getGroupDetInfo() {
		if (members == null) {
			members = new ArrayList<GroupMember>();
		}
		getGroupDetailFromLocal();
		if (!EaseCommonUtils.isNetWorkConnected(this)) {
			showMyToast(this, "请检查网络");
			progressBar.setVisibility(android.view.View.GONE);
		} else {
			progressBar.setVisibility(android.view.View.VISIBLE);
			// The request carries the group id and the current user's id; the response's "data"
			// object is parsed straight into a Group.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("gid", groupId));
			params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance()
					.getCurrentUsernName()));
			VolleyQueueController.getInstance(this).getRuquestQueue()
					.add(requestHelper.GetRequest(InterfaceUrl.GroupInfo, params, new Listener<String>() {

						@Override
						public void onResponse(final String result) {
							progressBar.setVisibility(android.view.View.GONE);
							YLog.e(TAG, result);
							final com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(result);
							int code = jsonObject.getInteger("code");
							String msg = jsonObject.getString("msg");
							// Only code 10000 carries group data; 50000 leads to cleanup and an
							// exit, and any other code just shows the server's message.
							if (code == 10000) {
								group = JSON.parseObject(jsonObject.getString("data"), Group.class);

								final List<GroupMember> list = group.getMember();
								// The save is posted to run after this callback returns, so it
								// does not hold up the grid update below.
								new Handler().post(new Runnable() {

									@Override
									public void run() {
										if (list != null) {
											JSONObject object = jsonObject.getJSONObject("data");
											String member = object.getString("member");
											YiLiaoHelper.getInstance().saveGroup(group);
										}
									}
								});
								// Reuses the adapter made from the local copy when there is one,
								// so the grid keeps its scroll position and only its data changes.
								if (adapter == null) {
									adapter = new GroupGridAdapter(GroupDetailActivity.this, list);
									gridview.setAdapter(adapter);
								} else {
									adapter.refresh(list);
								}

								tv_groupname.setText(group.getName());
								tv_remark.setText(group.getUserInfo().getNickname());
								// The count subtracts one for the add cell the adapter appends to
								// the list it is given; when getMember returns that same list, 5
								// members become 6 entries and the title shows 5.
								tv_title.setText(group.getName() + "( " + (group.getMember().size() - 1) + " )");
								ImageSize mImageSize = new ImageSize(100, 100);
								imagesrc = group.getHeader();
								// The timestamp query makes each load a new URI for the image
								// cache, so a changed group header is fetched again.
								imagesrc = imagesrc + "?t=" + System.currentTimeMillis();
								title = group.getName() + "，邀请你加入";
								// Keeps the part of the link before "?", then adds the MD5 of
								// groupId and the current time; a second load replaces the old
								// query instead of appending to it.
								url = url.split("\\?")[0] + "?f=" + Md5.md5(groupId) + "&t=" + System.currentTimeMillis();
								YLog.e(TAG, "url====" + url);
								DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
								// The bitmap is kept for WxShare, which takes the image itself
								// rather than a URL; QQ shares use imagesrc instead.
								ImageLoader.getInstance().loadImage(imagesrc, mImageSize, options, new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view,
												loadedImage);
										YLog.e(TAG, "图片加载完成 tpngurl =" + imagesrc);
										image = loadedImage;
									}
								});
							} else if (code == 50000) {
								// Clears the local conversation and leaves the SDK group before
								// going back to the main screen; the exit call runs on its own
								// thread, and any exception from it is dropped.
								EMChatManager.getInstance().clearConversation(imid);
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											EMGroupManager.getInstance().exitFromGroup(imid);
										} catch (Exception e) {
										}
									}
								}).start();
								showMyToast(GroupDetailActivity.this, "该群已解散");
								// finish comes before startActivity so this screen is removed from
								// the back stack once the main screen opens.
								finish();
								startActivity(new Intent(GroupDetailActivity.this, MainActivity.class));
							} else {
								showMyToast(GroupDetailActivity.this, msg);
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							progressBar
									.setVisibility(android.view.View.GONE);
							// A failure while the device is still online shows nothing; only a
							// lost connection gets a toast.
							if (!EaseCommonUtils.isNetWorkConnected(GroupDetailActivity.this)) {
								showMyToast(GroupDetailActivity.this, "请连接网络拉取群组信息");
							}
						}
					}));
		}
	}

	private void getGroupDetailFromLocal() {
		// Read by groupId, unlike the other lookups by imid, so initData has to settle groupId
		// first.
		group = YiLiaoHelper.getInstance().getGroup(groupId);
		List<GroupMember> list = new ArrayList<GroupMember>();
		// Nothing is shown from an empty local group. The member count here subtracts the add
		// cell, as the server path does.
		if (!group.isEmpty()) {
			list = group.getMember();
			if (list != null) {
				if (adapter == null) {
					adapter = new GroupGridAdapter(GroupDetailActivity.this,
							list);
					gridview.setAdapter(adapter);
				} else {
					adapter.refresh(list);
				}
			}
			tv_groupname
					.setText(TextUtils.isEmpty(group.getName()) ? "" : group
							.getName());
			// Without a name the title falls back to the generic settings text; a null member list
			// counts as 0.
			tv_title.setText(TextUtils.isEmpty(group.getName()) ? "群组设置"
					: group.getName() + "( " + (list == null ? 0 : list.size() - 1) + " )");
			if (group.getUserInfo() != null) {
				tv_remark
						.setText(TextUtils.isEmpty(group.getUserInfo()
								.getNickname()) ? "" : group.getUserInfo()
								.getNickname());
			}
		}

	}

	// implementation of button click events

	@Override
	public void onClick(View v) {
		// Every clickable row and both exit buttons route here; each case either opens another
		// screen, shows a dialog or runs a toggle.
		switch (v.getId()) {
			case R.id.rl_scan:
				initPopWindow();
				break;
			case R.id.rl_clearAllHistory:
				String sure_to_empty_this = getResources().getString(R.string.sure_to_empty_this);
				// Clearing history only goes ahead after the shared confirmation dialog is
				// accepted, and that dialog is closed before the clear starts.
				commDialog(sure_to_empty_this, new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissCommDialog();
						clearGroupHistory();
					}
				}, true);
				break;
			case R.id.rl_groupNotice:
				toggleBlockGroup();
				break;
			case R.id.rl_dnd:
				toggleDndGroup();
				break;
			case R.id.rl_name:
				// Both editors get a type, the group id and the current value; their results come
				// back through onActivityResult under SETREMARK or SETNICK.
				Intent nameIntent = new Intent(GroupDetailActivity.this, SetRemarkActivity.class);
				nameIntent.putExtra("type", "2");
				nameIntent.putExtra("id", groupId);
				nameIntent.putExtra("remark", group.getName() == null ? "" : group.getName());
				startActivityForResult(nameIntent, SETREMARK);
				break;
			case R.id.rl_remark:
				Intent remarkIntent = new Intent(GroupDetailActivity.this, SetRemarkActivity.class);
				remarkIntent.putExtra("type", "3");
				remarkIntent.putExtra("id", groupId);
				remarkIntent.putExtra("remark", group.getUserInfo().getNickname() == null ? "" : group.getUserInfo().getNickname());
				startActivityForResult(remarkIntent, SETNICK);
				break;
			case R.id.rl_report:
				Intent reportIntent = new Intent(GroupDetailActivity.this, ReportActivity.class);
				reportIntent.putExtra("type", "1");
				reportIntent.putExtra("id", groupId);
				startActivity(reportIntent);
				break;
			// Both buttons take the same path; the server decides what leaving means for the user.
			case R.id.btn_exit_grp:
			case R.id.btn_exitdel_grp:
				quite();
				break;
			default:
				break;
		}

	}

	/**
	 * Sends a DELETE with the group id and user id; only code 10000 leaves the screen, other codes
	 * show the server's message and the user stays.
	 */
	private void quite() {
		if (!EaseCommonUtils.isNetWorkConnected(this)) {
			showMyToast(this, "请检查网络");
		} else {
			showProgress();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("gid", groupId));
			params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance()
					.getCurrentUsernName()));
			VolleyQueueController.getInstance(this).getRuquestQueue()
					.add(requestHelper.DeleteRequest(InterfaceUrl.QUIT_URL, params, new Listener<String>() {

						@Override
						public void onResponse(final String result) {
							dismissProgress();
							YLog.e(TAG, result);
							com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(result);
							int code = jsonObject.getInteger("code");
							String msg = jsonObject.getString("msg");
							if (code == 10000) {
								finish();
								startActivity(new Intent(GroupDetailActivity.this, MainActivity.class));
								// The local conversation is cleared only after the server confirms
								// the user has left.
								EMChatManager.getInstance().clearConversation(imid);
							} else {
								showMyToast(GroupDetailActivity.this, msg);
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							dismissProgress();
							showMyToast(GroupDetailActivity.this, getResources().getString(R.string.no_net));
						}
					}));
		}
	}

	/**
	 * Removes only the local chat history for imid; the server copy and group membership stay as
	 * they were.
	 */
	private void clearGroupHistory() {
		EMChatManager.getInstance().clearConversation(imid);
		showMyToast(this, getResources().getString(R.string.messages_are_empty));
	}

	/**
	 * Flips a two-state image button: tag "0" becomes selected with tag "1", and any other tag
	 * becomes unselected with tag "0".
	 */
	private void switchButton(ImageView btn, String s) {
		if (s.equals("0")) {
			btn.setTag("1");
			btn.setBackgroundResource(R.drawable.switch_sel);
		} else {
			btn.setTag("0");
			btn.setBackgroundResource(R.drawable.switch_nor);
		}

	}

	/**
	 * 屏蔽或取消屏蔽群
	 */
	private void toggleBlockGroup() {
		// The switch's current state chooses the direction. The SDK call runs on a worker thread,
		// and the switch moves only after the call succeeds, through runOnUiThread, so a failure
		// leaves it unchanged.
		if (switchButton.isSwitchOpen()) {
			EMLog.d(TAG, "change to unblock group msg");
			progressBar.setVisibility(android.view.View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						EMGroupManager.getInstance().unblockGroupMessage(imid);
						runOnUiThread(new Runnable() {
							public void run() {
								switchButton.closeSwitch();
								progressBar.setVisibility(android.view.View.GONE);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								progressBar.setVisibility(android.view.View.GONE);
								Toast.makeText(GroupDetailActivity.this.getApplicationContext(),
										R.string.remove_group_of, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();

		} else {
			String st8 = getResources().getString(R.string.group_is_blocked);
			progressBar.setVisibility(android.view.View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						EMGroupManager.getInstance().blockGroupMessage(imid);
						runOnUiThread(new Runnable() {
							public void run() {
								switchButton.openSwitch();
								progressBar.setVisibility(android.view.View.GONE);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								progressBar.setVisibility(android.view.View.GONE);
								// A failure to block is reported as the group owner not being
								// allowed to block group messages.
								showMyToast(getApplicationContext(), "群主不能屏蔽群消息");
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * Used when the SDK has no local copy of the group; it fetches the group, stores it locally
	 * and syncs the block switch, all off the main thread except the switch update.
	 */
	protected void updateGroup() {
		new Thread(new Runnable() {
			public void run() {
				try {
					EMGroup returnGroup = EMGroupManager.getInstance().getGroupFromServer(imid);
					// A null result closes the screen, since there is no group to show.
					if (returnGroup == null) {
						finish();
						return;
					}
					// 更新本地数据
					EMGroupManager.getInstance().createOrUpdateLocalGroup(returnGroup);

					// View changes have to go back to the main thread; returnGroup is read there
					// after the fetch has finished.
					runOnUiThread(new Runnable() {
						public void run() {
							YLog.e(TAG, "group msg is blocked:" + returnGroup.getMsgBlocked());
							if (returnGroup.isMsgBlocked()) {
								switchButton.openSwitch();
							} else {
								switchButton.closeSwitch();
							}

						}
					});
				} catch (Exception e) {
				}
			}
		}).start();

	}

	/**
	 * 刷新群成员
	 */
	private void refreshMembers() {

		// Reloads local and server data through the same path that initData uses.
		getGroupDetInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// resultcode是setResult里面设置的code
		if (resultCode == RESULT_OK) {
			// Only RESULT_OK results are handled, so a cancelled editor or picker changes nothing.
			switch (requestCode) {
			case REQUEST_CODE_ADD_USER: {// 添加群成员
				// The group is reloaded only when the picker reports new members, which avoids a
				// request when nobody was added.
				final String newmembers = data
						.getStringExtra("newmembers");
				if (!TextUtils.isEmpty(newmembers))
					getGroupDetInfo();
			}
				break;
			case SETREMARK: // 群名称修改成功，显示新名称
				if (data != null) {
					String remark = data.getStringExtra("remark");
					if (!TextUtils.isEmpty(remark)) {
						tv_groupname.setText(remark);
						// Both the name and the nickname branches write isEdited, so back()
						// returns whichever one was edited last.
						isEdited = remark;
					}

				}
				break;
			case SETNICK:
				if (data != null) {
					String remark = data.getStringExtra("remark");
					if (!TextUtils.isEmpty(remark)) {
						tv_remark.setText(remark);
						isEdited = remark;
					}
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void back(View v) {
		// The caller gets RESULT_OK with the edited text only after an edit; otherwise the screen
		// closes with no result set.
		if (!TextUtils.isEmpty(isEdited)) {
			setResult(RESULT_OK, new Intent().putExtra("remark", isEdited));
		}
		finish();
	}

	/**
	 * adapter
	 */
	private class GroupGridAdapter extends BaseAdapter {

		private Context context;
		/**
		 * After construction this field is the caller's list itself, not a copy, and an empty
		 * GroupMember at the end serves as the add-member cell.
		 */
		private List<GroupMember> memberList = new ArrayList<GroupMember>();

		public GroupGridAdapter(Context context, List<GroupMember> list) {
			this.context = context;
			memberList.clear();
			// A null list becomes an empty one, so the grid still shows the add cell.
			memberList = list == null ? new ArrayList<GroupMember>() : list;
			GroupMember m = new GroupMember();
			memberList.add(m);
		}

		/**
		 * Swaps in the new list and appends a new add cell; the old list is cleared before it is
		 * dropped.
		 */
		public void refresh(List<GroupMember> list) {
			memberList.clear();
			memberList = list;
			GroupMember m = new GroupMember();
			memberList.add(m);
			notifyDataSetChanged();
		}

		/**
		 * ViewHolder caching: the three child views are looked up once per inflated cell and
		 * reused when the grid recycles it.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.group_grid, null);
				holder.button = (LinearLayout) convertView.findViewById(R.id.button_avatar);
				holder.avator = (ImageView) convertView.findViewById(R.id.avatar);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final GroupMember member = getItem(position);
			initData(holder, member, position);

			return convertView;
		}

		private void initData(ViewHolder holder, GroupMember member, int position) {
			// An empty member anywhere but the last slot is removed and the grid is redrawn, so
			// only the final placeholder stays as the add cell.
			if ((member == null || member.isEmpty()) && (position != getCount() - 1) && position < getCount()) {
				memberList.remove(position);
				notifyDataSetChanged();
			}
			// The last position is always the add cell; tapping it opens the contact picker for
			// this group, and its result returns as REQUEST_CODE_ADD_USER.
			if (position == getCount() - 1) {
				holder.name.setText("");
				holder.avator.setImageResource(R.drawable.smiley_add_btn);
				String Add_a_button_was_clicked = context.getResources().getString(R.string.Add_a_button_was_clicked);
				holder.button.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						startActivityForResult(
								(new Intent(GroupDetailActivity.this, PickContactsActivity.class)
										.putExtra("groupId", groupId)),
								REQUEST_CODE_ADD_USER);
					}
				});
			} else {
				// Member cells show the nickname and the small avatar, and open that member's
				// profile by uid when tapped.
				holder.name.setText(member.getNickname());
				// Without a headimg object the recycled cell shows the default avatar.
				if (member.getHeadimg() != null) {
					if (!TextUtils.isEmpty(member.getHeadimg().getSmall())) {
						Picasso.with(context).load(member.getHeadimg()
								.getSmall()).placeholder(R.drawable.avator_default).error(R.drawable.avator_default).into(holder.avator);
					} else {
						holder.avator.setImageResource(R.drawable.avator_default);
					}
				} else {
					holder.avator.setImageResource(R.drawable.avator_default);
				}

				holder.button.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						startActivity(
								(new Intent(GroupDetailActivity.this, UserInfoActivity.class)
										.putExtra("fid", member.getUid())));
					}
				});
			}
		}

		/**
		 * A null list counts as zero cells.
		 */
		public int getCount() {
			return memberList == null ? 0 : memberList.size();

		}

		@Override
		public GroupMember getItem(int i) {
			// An index past the end, or a null list, yields a new empty member instead of
			// throwing.
			return (i < getCount()) ? (memberList == null ? new GroupMember()
					: memberList.get(i)) : new GroupMember();
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		private class ViewHolder {
			LinearLayout button;
			ImageView avator;
			TextView name;
		}
	}

	// 根据环信id查询群信息
	private void getGroupByImid(final String imid) {

		// Looks up members by imid when no local group exists; the result replaces the grid with a
		// new adapter, while names and title are left unchanged.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("imid", imid));
		VolleyQueueController.getInstance(this).getRuquestQueue()
				.add(requestHelper.GetRequest(InterfaceUrl.PLAZAUSERS_URL, params, new Listener<String>() {

					@Override
					public void onResponse(final String result) {
						progressBar.setVisibility(android.view.View.GONE);
						YLog.e(TAG, result);
						final com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(result);
						int code = jsonObject.getInteger("code");
						String msg = jsonObject.getString("msg");
						if (code == 10000) {

							final List<GroupMember> list = JSON.parseArray(jsonObject.getString("data"), GroupMember.class);
							new Handler().post(new Runnable() {

								@Override
								public void run() {
									if (list != null) {
										Group client = YiLiaoHelper.getInstance().getGroup(imid);
										if (!client.isEmpty()) {
											// Runs after this callback; it saves only when a local
											// group for imid is not empty.
											YiLiaoHelper.getInstance().saveGroup(group);
										}
									}
								}
							});

							adapter = new GroupGridAdapter(GroupDetailActivity.this, list);
							gridview.setAdapter(adapter);

						} else if (code == 50000) {
							EMChatManager.getInstance().clearConversation(imid);
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										EMGroupManager.getInstance().exitFromGroup(imid);
									} catch (Exception e) {
									}
								}
							}).start();
							showMyToast(GroupDetailActivity.this, "该群已解散");
							finish();
							startActivity(new Intent(GroupDetailActivity.this, MainActivity.class));
						} else {
							showMyToast(GroupDetailActivity.this, msg);
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (!EaseCommonUtils.isNetWorkConnected(GroupDetailActivity.this)) {
							showMyToast(GroupDetailActivity.this, "请连接网络拉取群组信息");
						}
					}
				}));
	}

	/**
	 * Do-not-disturb is stored only locally as a list of imids in PreferenceManager: a listed
	 * group is removed and the switch closes, an unlisted one is added, and a null list is created
	 * first.
	 */
	private void toggleDndGroup() {
		List<String> disGroups = PreferenceManager.getInstance().getDisableGroups();
		if (disGroups != null && disGroups.contains(imid)) {
			dnd_switch_btn.closeSwitch();
			disGroups.remove(imid);
			PreferenceManager.getInstance().setDisableGrups(disGroups);
		} else {
			dnd_switch_btn.openSwitch();
			if (disGroups == null) {
				disGroups = new ArrayList<String>();
			}
			disGroups.add(imid);
			PreferenceManager.getInstance().setDisableGrups(disGroups);
		}

	}

	/**
	 * Builds the QR share popup only when no popup is showing, so repeated taps do not stack
	 * windows; each option closes the popup after it starts its share.
	 */
	public void initPopWindow() {
		if (popupWindow == null || !popupWindow.isShowing()) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.group_qr_code_pop, null, false);

			ImageView qrcode = (ImageView) layout.findViewById(R.id.qrcode);
			ImageView img_avator = (ImageView) layout.findViewById(R.id.img_avator);
			TextView tv_nickname = (TextView) layout.findViewById(R.id.tv_nickname);
			tv_nickname.setText(group == null ? "" : group.getName());
			if (group != null && !TextUtils.isEmpty(group.getHeader())) {
				Picasso.with(this).load(group.getHeader()).placeholder(R.drawable.group).error(R.drawable.group).into(img_avator);
			}

			String imgurl = InterfaceUrl.getQrcodeUrl(groupId, "group");
			// The timestamp query makes Picasso fetch a fresh QR image instead of a cached one.
			imgurl = imgurl + "?t=" + System.currentTimeMillis();
			Picasso.with(this).load(imgurl).placeholder(R.mipmap.qr_code).error(R.mipmap.qr_code).into(qrcode);

			layout.findViewById(R.id.ll_yiliao).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// ShareIMActivity lets the user pick contacts; the choice comes back as a
					// broadcast that MyBroadcastReceiver turns into the share dialog.
					startActivity(new Intent(mContext, ShareIMActivity.class));
					dismissPop();
				}
			});

			layout.findViewById(R.id.ll_qq).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shareQQ();
					dismissPop();
				}
			});
			layout.findViewById(R.id.ll_weixin).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						WxShare.shareGetMoney = false;
						// Null url or title become empty strings before sharing, and any exception
						// from WxShare is dropped so the popup still closes.
						WxShare.getInstanceWxShare(mContext).shareWxFri(Validator.isEmpty(url) ? "" : url, Validator.isEmpty(title) ? "" : title, image);
					} catch (Exception e) {
					}
					dismissPop();
				}
			});

			layout.findViewById(R.id.ll_dyna).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
					jsonObject.put("url", url);
					jsonObject.put("title", title);
					// Removes the cache-busting query from imagesrc and asks for a 100 by 100
					// thumbnail instead, so the posted icon URL stays stable.
					jsonObject.put("ico", String.valueOf(imagesrc).split("\\?")[0] + "?imageView/1/w/100/h/100");
					jsonObject.put("content", "");

					upDyna(jsonObject.toJSONString());
					dismissPop();
				}
			});

			layout.findViewById(R.id.ll_qzone).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shareQQZone();
					dismissPop();
				}
			});

			layout.findViewById(R.id.ll_friends).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						WxShare.shareGetMoney = false;
						// The same as the other WxShare option except that it calls shareWxFris.
						WxShare.getInstanceWxShare(mContext).shareWxFris(Validator.isEmpty(url) ? "" : url, Validator.isEmpty(title) ? "" : title, image);
					} catch (Exception e) {
					}
					dismissPop();
				}
			});

			// The display metrics are read once and kept for later use.
			if (dm == null)
				dm = getDisplayMetrics();

			popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// The screen behind dims to 0.4 while the popup is open; the dismiss listener sets it
			// back to 1.0 however the popup closes.
			darkenBackgroud(0.4f);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					darkenBackgroud(1.0f);
				}
			});
			// Shown centred over the activity's root layout.
			popupWindow.showAtLocation((View) findViewById(R.id.rl_groupDtail), Gravity.CENTER, 0, 0);
			// A touch anywhere on the popup content closes it and clears the field, so the next
			// tap on the QR row builds a new popup; returning false lets the touch still reach the
			// option clicks.
			layout.setOnTouchListener(new View.OnTouchListener() {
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
	 * Restores full brightness together with the dismiss, in case the listener has not run yet.
	 */
	private void dismissPop() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			darkenBackgroud(1.0f);
		}
	}

	/**
	 * Shares the invite link with the group title as both title and summary and imagesrc as the
	 * picture; it differs from shareQQZone only in the "cflag" value.
	 */
	public void shareQQ() {
		Bundle bundle = new Bundle();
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
	 * Posts the invite as a feed entry: type "3" with the JSON text built in the popup as content;
	 * offline, it only shows a toast and makes no request.
	 */
	private void upDyna(String content) {
		if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
			showMyToast(this, "当前网络不稳定，请稍后再试");
			dismissProgress();
			return;
		}
		showProgress();
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "3");
		params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
		params.put("content", content);
		com.renratix.yiliao.commbasepro.net.VolleyQueueController.getInstance(mContext).getRuquestQueue()
				.add(requestHelper.PostRequest(InterfaceUrl.DYNAMIC_URL, params, new Listener<String>() {
					@Override
					public void onResponse(String result) {
						dismissProgress();
						com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(result);
						int code = jsonObject.getInteger("code");
						String msg = jsonObject.getString("msg");
						// Both branches hide the progress indicator; the server message shows on
						// failure and a success toast otherwise.
						if (code != 10000) {
							dismissProgress();
							showMyToast(mContext, msg);
						} else if (code == 10000) {
							dismissProgress();
							showMyToast(mContext, "分享成功");
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissProgress();
						showMyToast(mContext, getResources().getString(R.string.no_net));
					}
				}));
	}

	public void shareQQZone() {
		Bundle bundle = new Bundle();
		bundle.clear();
		bundle.putInt("req_type", 1);
		bundle.putInt("cflag", 1);
		bundle.putString("title", title);
		// 分享的描述
		bundle.putString("summary", title);
		// 这条分享消息被好友点击后的跳转URL
		bundle.putString("targetUrl", url);
		bundle.putString("imageUrl", imagesrc);

		mTencent.shareToQQ(this, bundle, new BaseUiListener());
	}

	/**
	 * Previews the invite (image and title) with an optional message. On confirm, each chosen
	 * contact gets the share message, followed by a text message only when the user typed
	 * something.
	 */
	public void shareImDia(final int chatType, final List<String> contacts) {
		shareImDialog = new Dialog(this, R.style.classdialog);
		View view = getLayoutInflater().inflate(R.layout.share_dialog, null);
		TextView butnCancel = (TextView) view
				.findViewById(R.id.set_dialog_clearcache_cancel);
		TextView butnSure = (TextView) view
				.findViewById(R.id.set_dialog_clearcache_sure);
		ImageView img_photo = (ImageView) view.findViewById(R.id.img_photo);
		TextView tv_intro = (TextView) view.findViewById(R.id.tv_intro);
		final EditText edt_speak = (EditText) view.findViewById(R.id.edt_speak);
		String ph = "";
		if (!TextUtils.isEmpty(imagesrc)) {
			ph = imagesrc;
			Picasso.with(mContext).load(ph).placeholder(R.color.dyna_loading_color).
					error(R.color.dyna_loading_color).into(img_photo);
		} else {
			img_photo.setVisibility(View.GONE);
		}
		// title and the image URL are captured here, so the messages sent carry the values from
		// when the dialog opened.
		final String intro = title;
		tv_intro.setText(intro);

		final String photo = ph;
		butnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareImDialog.dismiss();
			}
		});
		butnSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (contacts != null && contacts.size() > 0) {
					String sayOther = edt_speak.getText().toString();
					for (String toUser : contacts) {
						sendShareActivityMessage(chatType, toUser, url, "", photo, intro);
						if (!TextUtils.isEmpty(sayOther)) {
							sendTextMessage(chatType, toUser, sayOther);
						}
					}
				}
				showMyToast(mContext, "已分享");
				shareImDialog.dismiss();
			}
		});

		shareImDialog.setContentView(view);
		WindowManager.LayoutParams lp = shareImDialog.getWindow().getAttributes();
		// The dialog size is fixed in dp, converted to pixels for this screen's density, and
		// tapping outside does not close it.
		lp.width = ConstUtils.dp2px(this, 280);
		lp.height = ConstUtils.dp2px(this, 180);
		shareImDialog.getWindow().setAttributes(lp);
		shareImDialog.setCanceledOnTouchOutside(false);
		shareImDialog.show();
	}

	// 广播接收器
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// chatType defaults to 1 when the extra is missing; an empty or missing contact list
			// is ignored, and otherwise the QR popup closes before the share dialog opens.
			int chatType = intent.getIntExtra("chatType", 1);
			List<String> contacts = intent.getStringArrayListExtra("contacts");
			if (contacts != null && contacts.size() > 0) {
				dismissPop();
				shareImDia(chatType, contacts);
			}
		}
	}

	public void setMyReceiver(MyBroadcastReceiver myReceiver) {
		this.myReceiver = myReceiver;
	}

	private void initBroadcast() {
		// Listens only for Constant.CHOOSE_CONTACT broadcasts; the receiver is kept in myReceiver
		// so onDestroy can unregister it.
		myReceiver = new MyBroadcastReceiver();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.CHOOSE_CONTACT);
		// 注册广播接收器
		registerReceiver(myReceiver, myIntentFilter);
		setMyReceiver(myReceiver);
	}

	@Override
	protected void onDestroy() {
		// The popup is dismissed before the activity goes away, and the receiver is unregistered
		// only if it was set.
		dismissPop();
		super.onDestroy();
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
	}
}

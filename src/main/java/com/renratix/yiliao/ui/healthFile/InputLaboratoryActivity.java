/*
 * Lets the user pick a lab-report category, type a note and attach up to three photos from the
 * camera or from ImageChooseActivity, then uploads the photos and posts the report. Attached
 * photos live in the static mDataList, which the grid adapter displays and which the CHOOSE_PHOTO
 * broadcast refills from shared preferences plus the broadcast's image_list extra. Saving is a
 * chain: upNextImg compresses the head of mDataList and uploadBloodImg sends it. On success the
 * returned URL goes into photoList, the head is removed and upNextImg runs again. Once the list is
 * empty, saveLaboratory posts the type, text and collected URLs.
 */
package com.renratix.yiliao.ui.healthFile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.commbasepro.Constant;
import com.renratix.yiliao.commbasepro.adapter.ImagePublishNoLastAdapter;
import com.renratix.yiliao.commbasepro.model.ImageItem;
import com.renratix.yiliao.commbasepro.utils.ConstUtils;
import com.renratix.yiliao.commbasepro.utils.mutilPhotoPicker.ImageCompress;
import com.renratix.yiliao.domain.UploadType;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.ui.dynamic.publish.ImageChooseActivity;
import com.renratix.yiliao.utils.FormatUtils;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.renratix.yiliao.widget.cselect.CSelect;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InputLaboratoryActivity extends BaseActivity implements View.OnClickListener{
	private final String TAG = InputLaboratoryActivity.class.getSimpleName();
	private CSelect csel_intput_type;
	/**
	 * Request code passed to startActivityForResult in takePhoto and matched in onActivityResult.
	 */
	private final static int TAKE_PICTURE = 0;
	/**
	 * 拍照
	 */
	private LinearLayout rl_take_photo;
	/**
	 * 相册
	 */
	private LinearLayout rl_photo;
	
	private GridView mGridView;
	/**
	 * Static, so the list is not tied to one activity instance; the upload chain consumes it from
	 * the front, and removeTempFromPref empties it.
	 */
	public static List<ImageItem> mDataList = new ArrayList<ImageItem>();
	private ImagePublishNoLastAdapter mAdapter;
	private Context mContext;
	private RelativeLayout rl_save_laboratory;
	private EditText edt_laboratory;
	/**
	 * Server URLs of uploaded images, in upload order; saveLaboratory joins them into the images
	 * parameter.
	 */
	private List<String> photoList = new ArrayList<String>();
	private MyBroadcastReceiver myReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_laboratory);
		inintView();
		inintData();
		inintListener();
	}
	
	private void inintView(){
		mContext = this;
		csel_intput_type = (CSelect)findViewById(R.id.csel_intput_type);
		rl_save_laboratory = (RelativeLayout)findViewById(R.id.rl_save_laboratory);
		rl_take_photo = (LinearLayout)findViewById(R.id.rl_take_photo);
		rl_photo = (LinearLayout)findViewById(R.id.rl_photo);
		mGridView = (GridView)findViewById(R.id.gridview);
		edt_laboratory = (EditText)findViewById(R.id.edt_laboratory);
		rl_save_laboratory = (RelativeLayout)findViewById(R.id.rl_save_laboratory);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The adapter keeps the list object it is given here; because getTempFromPref can replace
		// mDataList with a new list, the receiver calls inintView again so the grid gets an
		// adapter on the current list.
		mAdapter = new ImagePublishNoLastAdapter(this,mDataList);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(mContext, ImageZoomLaboratoryActivity.class);
				// The whole list is passed with the tapped index so the zoom screen can page
				// through every attached image.
				intent.putExtra("image_list", (Serializable)mDataList);
				intent.putExtra("current_img_position", position);
				startActivity(intent);
			}
		});
	}
	
	private void inintData(){
		initCselect();
		initBroadcast();
	}
	
	private void initCselect(){
		// The second argument is the value the selector holds; saveLaboratory sends
		// csel_intput_type.getSelected() as the type parameter.
		csel_intput_type.addItem("尿常规","2");
		csel_intput_type.addItem("肝功能","3");
		csel_intput_type.addItem("血脂","4");
		csel_intput_type.addItem("糖化血红蛋白","5");
		csel_intput_type.addItem("体检报告","6");
		csel_intput_type.addItem("其它","7");
	}
	
	
	private void inintListener(){
		rl_take_photo.setOnClickListener(this);
		rl_photo.setOnClickListener(this);
		rl_save_laboratory.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//拍照
		case R.id.rl_take_photo:
			// The camera path only blocks at exactly three images, while the album path passes the
			// remaining room through getAvailableSize.
			if (mDataList.size() == 3) {
				showMyToast(mContext, "最多拍照3张");
			} else {
				takePhoto();
			}
			break;
		//相册
		case R.id.rl_photo:
			Intent intent = new Intent(mContext, ImageChooseActivity.class);
			// For example, with one image attached the picker is told it may add 2 more.
			intent.putExtra("can_add_image_size",
					getAvailableSize());
			startActivity(intent);
			break;
			//保存化验单
		case R.id.rl_save_laboratory:
			// The progress dialog stays up across the whole upload chain; each failure branch and
			// the final save response dismiss it.
			showProgress();
			upNextImg();
			break;
		default:
			break;
		}
	}
	
	public void takePhoto() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// A timestamped name gives every capture its own file, e.g. <external
		// storage>/myimage/<millis>.jpg.
		File vFile = new File(Environment.getExternalStorageDirectory()
				+ "/myimage/" , String.valueOf(System.currentTimeMillis())
				+ ".jpg");

		// The parent directory must exist before the camera app writes to it; if a file with that
		// name already exists it is removed first.
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
        } else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}
		// Kept in a field because the camera writes to EXTRA_OUTPUT, and onActivityResult reads
		// this path rather than the returned intent.
		path = vFile.getPath();
		Uri cameraUri = Uri.fromFile(vFile);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }
	
	private int getAvailableSize() {
		// Clamped so it is never negative; with three images attached the result is 0.
		int availSize = 3 - mDataList.size();
		if (availSize < 0) {
			availSize = 0;
		}
		return availSize;
	}
	
	private String path = "";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// The image is added only if there is still room, the capture succeeded and a path was
			// recorded; the grid is refreshed when onResume runs after the return.
			if (mDataList.size() < 3 && resultCode == RESULT_OK && !TextUtils.isEmpty(path)) {
				ImageItem item = new ImageItem();
				item.sourcePath = path;
				mDataList.add(item);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the grid after returning from the camera, the picker or the zoom screen, since
		// those flows change mDataList without notifying the adapter.
		notifyDataChanged();
	}

	private void notifyDataChanged() {
		mAdapter.notifyDataSetChanged();
	}
	
	public void setMyReceiver(MyBroadcastReceiver myReceiver) {
		this.myReceiver = myReceiver;
	}
	
	private void initBroadcast() {
		myReceiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.CHOOSE_PHOTO);
		registerReceiver(myReceiver, filter);
		setMyReceiver(myReceiver);
	}
	
	private void getTempFromPref() {
		SharedPreferences sp = getSharedPreferences("myApp",
				Context.MODE_PRIVATE);
		// The picker stores its selection as a JSON array of ImageItem under pref_temp_images;
		// when present, it replaces mDataList entirely.
		String temp = sp.getString("pref_temp_images", null);
		if (!TextUtils.isEmpty(temp)) {
			List<ImageItem> tempImages = JSON.parseArray(temp, ImageItem.class);
			mDataList = tempImages;
		}
	}
	
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Preferences are read first, then the broadcast's image_list extra is appended to
			// whichever list getTempFromPref left in place.
			if (intent.getAction().equals(Constant.CHOOSE_PHOTO)) {
				getTempFromPref();
				List<ImageItem> incomingDataList = (List<ImageItem>) intent
						.getSerializableExtra("image_list");
				if (incomingDataList != null) {
					mDataList.addAll(incomingDataList);
				}
				inintView();
				notifyDataChanged();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// With no text and no photos the screen closes at once; otherwise the confirm action
			// clears the stored selection and deletes the files in the dyna directory before
			// leaving.
			if (Validator.isEmpty(edt_laboratory.getText().toString()) && mDataList.size() == 0) {
				finish();
			} else {
				commDialog("放弃此次编辑？", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
						removeTempFromPref();
						ConstUtils.delAllFile("/mnt/sdcard/YiLiao/dyna");
					}
				}, false);
			}
		}
		return false;
	}
	
	private void removeTempFromPref() {
		SharedPreferences sp = getSharedPreferences("myApp",
				Context.MODE_PRIVATE);
		// commit writes synchronously, so the stored selection is gone before the list is cleared.
		sp.edit().remove("pref_temp_images").commit();
		if(mDataList != null){
			mDataList.clear();
		}
	}
	
	@Override
	public void back(View v) {
		// Same rule as the back key, but confirming here leaves the files in the dyna directory in
		// place.
		if(Validator.isEmpty(edt_laboratory.getText().toString()) && mDataList.size() == 0){
			finish();
		}else{
			commDialog("放弃此次编辑？", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
					removeTempFromPref();
				}
			}, false);
		}
	}
	
	/**
	 * Uploads one compressed image as the multipart part "file", with the upload type and current
	 * user id; without a network connection the progress dialog is dismissed and the chain stops.
	 */
	private void uploadBloodImg(final File file){
		if(!EaseCommonUtils.isNetWorkConnected(this)){
			dismissProgress();
			showMyToast(this, "请检查网络");
		}else{
			showProgress();
			String filePartName = "file";
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", UploadType.getInstane().DynamicraphG);
			params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
			VolleyQueueController.getInstance(this)
					.getRuquestQueue()
					.add(requestHelper.singleMultipartRequest(
									InterfaceUrl.UPLOAD_URL,
									new Response.Listener<String>() {
										@Override
										public void onResponse(String response) {
											YLog.e(TAG, response);
											JSONObject jsonObject = JSONObject.parseObject(response);
											// A code of 10000 means success; any other code shows
											// the server's msg and ends the chain with the current
											// image still at the head.
											int code = jsonObject.getInteger("code");
											String msg = jsonObject.getString("msg");
											if (code != 10000) {
												dismissProgress();
												showMyToast(mContext, msg);
											} else {
												String imgUrl = jsonObject.getString("data");
												photoList.add(imgUrl);
												// Deleting the compressed file and removing the head
												// before recursing keeps photoList in the same order
												// as the images were attached.
												file.delete();
												mDataList.remove(0);
												if(mDataList != null && mDataList.size() > 0){
													upNextImg();
												}else{
													saveLaboratory();
												}
											}
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(
												VolleyError error) {
											dismissProgress();
											YLog.e(TAG,"error="+error.getMessage());
											showMyToast(mContext,getResources().getString(R.string.no_net));
										}
									}, filePartName, file, params))
					.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		}
	}
	
	private void upNextImg(){
		if(mDataList.size() > 0){
			// Only a head with a non-empty sourcePath starts an upload.
			if(!TextUtils.isEmpty(mDataList.get(0).sourcePath)){
				try {
					File file = ImageCompress.getInstance().getCompressImgFile(mDataList.get(0).sourcePath);
					if(file.exists()){
						uploadBloodImg(file);
					}
				} catch (Exception e) {
					// If compression throws, that image is dropped and the chain moves on, so
					// photoList gets no URL for it.
					mDataList.remove(0);
					upNextImg();
				}
			}
		}else{
			// Reached directly when there are no photos, or once the last upload has removed the
			// final image; the report is posted with whatever URLs were collected.
			saveLaboratory();
		}
		
	}
	
	private void saveLaboratory(){
		String images = FormatUtils.stringListToString(photoList);
		String type = csel_intput_type.getSelected();
		String content = edt_laboratory.getText().toString();
		if(!EaseCommonUtils.isNetWorkConnected(this)){
			dismissProgress();
			showMyToast(this, "请检查网络");
		}else{
			showProgress();
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
			params.put("type", type);
			params.put("content", content);
			params.put("images", images);
			VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.PostRequest(InterfaceUrl.LABORATORYSHEET_URL, params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					dismissProgress();
					YLog.e(TAG,response);
					JSONObject jsonObject = JSONObject.parseObject(response);
					int code = jsonObject.getInteger("code");
					String msg = jsonObject.getString("msg");
					// On success the screen closes; otherwise it stays open and shows the server
					// message so the user can retry.
					if(code != 10000){
						showMyToast(mContext,msg);
					}else{
						finish();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					dismissProgress();
					showMyToast(mContext,getResources().getString(R.string.no_net));
				}
			}));
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initBroadcast.
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
	}

}

/*
 * Screen for writing an experience post: text, an original-or-reprint choice with a reprint link
 * field, and up to three images taken by camera or picked in ImageChooseActivity. Images collect
 * in the static mDataList, filled from the camera result, from the CHOOSE_PHOTO broadcast and from
 * a JSON list kept in shared preferences. Publishing builds an AmoyNewObj, stores it through
 * AmoyUpDao and starts PublishAmoyService. It then closes open AmoyExperienceActivity screens and
 * this one, and opens a new AmoyExperienceActivity with type 3. The stored temporary image list is
 * removed once the screen is really finishing.
 */
package com.renratix.yiliao.ui.discover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoApplication;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.commbasepro.Constant;
import com.renratix.yiliao.commbasepro.adapter.ImagePublishNoLastAdapter;
import com.renratix.yiliao.commbasepro.model.ImageItem;
import com.renratix.yiliao.db.AmoyUpDao;
import com.renratix.yiliao.domain.AmoyNewObj;
import com.renratix.yiliao.domain.UserInfo;
import com.renratix.yiliao.services.PublishAmoyService;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.ui.dynamic.publish.ImageChooseActivity;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.widget.myGridView.MyGridView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Action: 阿姆写感言页面
 *
 */
public class AmoyWriteExperienceActivity extends BaseActivity implements View.OnClickListener{
	private String TAG =AmoyWriteExperienceActivity.class.getSimpleName();
	private RelativeLayout amoyCommit;
	private EditText amoyContent;
	private RadioGroup radioGroupType;
	private RadioButton radioButtonOri;
	private LinearLayout amoyLinTakephoto,amoyLinPhoto;
	private MyGridView myGridView;
	private ImagePublishNoLastAdapter mAdapter;
	/**
	 * Static, so the list outlives a single activity instance; the grid adapter, the zoom screen
	 * and the publish step all read it, and removeTempFromPref empties it.
	 */
	public static List<ImageItem> mDataList = new ArrayList<ImageItem>();
	private Context mContext;
	/**
	 * 1 means original and 2 means reprint; the radio listener sets it and saveAmoy sends it as a
	 * string.
	 */
	public int doctype = 1;
	private RadioButton radioButtonRep;
	private EditText edUrl;
	/**
	 * Camera output file path; it is saved in onSaveInstanceState and restored in onCreate, so
	 * that if the activity is recreated while the camera is open, onActivityResult still has the
	 * path to add.
	 */
	private String path = "" ;
	/**
	 * Request code that onActivityResult matches to recognise the camera result.
	 */
	private static final int TAKE_PICTURE = 0;//拍照
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path", "");
		}
		setContentView(R.layout.activity_amoy_write_experience);
		initWidget();
        initBroadcast();
	}
	private void initWidget() {
		mContext = this;
		amoyCommit = (RelativeLayout) findViewById(R.id.amoy_writeexper_pub);
		amoyContent = (EditText) findViewById(R.id.amoy_writeexper_write);
		radioGroupType = (RadioGroup) findViewById(R.id.amoy_writeexper_type);
		radioButtonOri = (RadioButton) findViewById(R.id.amoy_writeexper_ori);
		radioButtonRep = (RadioButton) findViewById(R.id.amoy_writeexper_reprinted);
		amoyLinTakephoto = (LinearLayout) findViewById(R.id.amoy_writeexper_take_photo);
		amoyLinPhoto = (LinearLayout) findViewById(R.id.amoy_writeexper_photo);
		myGridView = (MyGridView) findViewById(R.id.amoy_writeexper_pngs);
		edUrl = (EditText) findViewById(R.id.amoy_writeexper_conv);
		
		amoyCommit.setOnClickListener(this);
		amoyLinTakephoto.setOnClickListener(this);
		amoyLinPhoto.setOnClickListener(this);
		
		radioGroupType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedchild) {
				if(checkedchild == radioButtonOri.getId()){
					doctype = 1;
					edUrl.setVisibility(View.GONE);
				}else if(checkedchild == radioButtonRep.getId()){
					doctype = 2;
					edUrl.setVisibility(View.VISIBLE);
				}
			}
		});

		myGridView.setSelector (new ColorDrawable(Color.TRANSPARENT));
		// The adapter is built around whatever list mDataList points to at this moment.
		mAdapter = new ImagePublishNoLastAdapter(this, mDataList);
		myGridView.setAdapter(mAdapter);
		
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View imageView, int position, long longData) {
				Intent intent = new Intent(AmoyWriteExperienceActivity.this, AmoyWhiteImageZoomActivity.class);
				// The whole image list and the tapped index go to the zoom screen.
				intent.putExtra("image_list", (Serializable) mDataList);
				intent.putExtra("current_img_position", position);
				startActivity(intent);
			}
		});
	}
	
	private  MyBroadcastReceiver myReceiver;
	public void setMyReceiver(MyBroadcastReceiver myReceiver) {
		this.myReceiver = myReceiver;
	}
	private void initBroadcast() {
		myReceiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.CHOOSE_PHOTO);
		//将广播机制注册到Activity中
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(myReceiver, filter);
		}
		
		setMyReceiver(myReceiver);
	}
	class MyBroadcastReceiver extends BroadcastReceiver{
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if(intent.getAction().equals(Constant.CHOOSE_PHOTO)){
				// The stored list is loaded first and the incoming items are appended to it, so
				// stored images come first: one stored image plus two incoming gives three.
				getTempFromPref();
	        	List<ImageItem> incomingDataList = (List<ImageItem>) intent.getSerializableExtra("image_list");
	        	if(incomingDataList!=null){
	        		mDataList.addAll(incomingDataList);
	        	}
	        	// initWidget runs again because getTempFromPref may have pointed mDataList at a
	        	// new list, and the grid needs a new adapter around it.
	        	initWidget();
	        	notifyDataChanged();
	        }
	    }
	}

	private void getTempFromPref() {
		// Reads a JSON array of ImageItem; a missing or empty value leaves mDataList as it is.
		String json = getSharedPreferences("myApp", MODE_PRIVATE).getString("pref_temp_images", null);
		if(!TextUtils.isEmpty(json)){
			List<ImageItem> tempLit = JSON.parseArray(json, ImageItem.class);
			mDataList = tempLit;
		}
	}
	private void removeTempFromPref() {
		SharedPreferences sp = getSharedPreferences("myApp", MODE_PRIVATE);
		// commit writes synchronously, so the entry is gone before the list is cleared.
		sp.edit().remove("pref_temp_images").commit();
		if(mDataList!=null)
			mDataList.clear();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the grid so a photo added in onActivityResult shows when the screen comes
		// back.
		notifyDataChanged();
		statistics("1", "14");
	}
	@Override
	protected void onPause() {
		super.onPause();
		statistics("2", "14");
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", path);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a real finish drops the temporary images; a configuration change keeps them.
		if (isFinishing()) {
			removeTempFromPref();
		}
		if(myReceiver != null)
			unregisterReceiver(myReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// A photo is added only while fewer than three images are held, the camera returned OK
			// and a path was set; a cancelled capture adds nothing.
			if(mDataList.size()<3 && resultCode == RESULT_OK){
				if(!TextUtils.isEmpty(path)){
					ImageItem item = new ImageItem();
					item.sourcePath = path;
					mDataList.add(item);
				}
			}
			break;
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.amoy_writeexper_pub:
			hideSoftKeyboard();
			String tmpContent = amoyContent.getText().toString();
			if(Validator.isEmpty(tmpContent)){
				showMyToast(mContext, "请输入发布内容");
			}else{
				// 开始将发布数据缓存在数据库中
				saveAmoy();
			}
			break;
		case R.id.amoy_writeexper_take_photo:
			int imageNum=mDataList.size();
			// With three images already held the camera is not opened.
			if(imageNum==3){
				showMyToast(this,"最多拍照9张");
				return;
			}
			takePhoto();
			break;
		case R.id.amoy_writeexper_photo:
			Intent i = new Intent(this, ImageChooseActivity.class);
			// Tells the chooser how many more images fit, e.g. one held gives two.
			i.putExtra("can_add_image_size",getAvailableSize());
			startActivity(i);
			break;
		}
	}
	
	private void notifyDataChanged(){
		mAdapter.notifyDataSetChanged();
	}
	
	public void takePhoto(){
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file name is the current time in milliseconds under a myimage folder on external
		// storage. The folder is created if the file is new, and an existing file of the same name
		// is deleted first.
		File file = new File(Environment.getExternalStorageDirectory() + "/myimage/", String.valueOf(System.currentTimeMillis()) + ".jpg");
		if (!file.exists()) {
			File dirPath = file.getParentFile();
			dirPath.mkdirs();
		}else{
			if (file.exists()) {
				file.delete();
			}
		}
		// Stored before the camera starts, so onActivityResult can turn it into an ImageItem.
		path = file.getPath();
		Uri cameraUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	public String getString(String s) {  
	    String re = null;  
	    if(s==null){  
	        re = "";  
	    }  
	    else{  
	        for (int i = s.length()-1; i > 0; i--) {  
			    s.charAt(i);
			}  
	    }  
	    return re;  
	}  
	
	private int getAvailableSize() {
		// Clamped at zero: four held gives -1, reported as 0.
		int availSize = 3 - mDataList.size();
		if (availSize < 0) {
			availSize = 0;
		}
		return availSize;
	}

	public void saveAmoy(){
		List<String> photoList=new ArrayList<String>();
		Map<String,String> thumbnailPath=new HashMap<String, String>();
		String content=amoyContent.getText().toString();
		UserInfo userInfo=PreferenceManager.getInstance().getSharedKeyUinfo();
		AmoyNewObj amoyNewObj=new AmoyNewObj();
		amoyNewObj.setAuthor(userInfo.getNickname());
		amoyNewObj.setUid(YiLiaoHelper.getInstance().getCurrentUsernName());
		amoyNewObj.setOriginal(doctype+"");
		amoyNewObj.setContent(content);
		amoyNewObj.setReprint(edUrl.getText().toString());
		//时间，Calendar.MONTH比实际月份少1
		Calendar c=Calendar.getInstance();
		StringBuffer stringBuffer=new StringBuffer();
		stringBuffer.append(c.get(Calendar.YEAR));
		// Calendar.MONTH starts at 0, so one is added and single digits are zero-padded: a MONTH
		// of 2 becomes "-03", and a day of 9 becomes "-09", giving year-month-day text.
		stringBuffer.append(((c.get(Calendar.MONTH)+1)<10)?("-0"+(c.get(Calendar.MONTH)+1)):("-"+(c.get(Calendar.MONTH)+1)));
		stringBuffer.append((c.get(Calendar.DATE)<10)?("-0"+c.get(Calendar.DATE)):("-"+c.get(Calendar.DATE)));
		amoyNewObj.setTime(stringBuffer.toString());
		amoyNewObj.setType("2");
		//保存图片
		if(mDataList!=null&&mDataList.size()>0){
			// Each source path goes into the photo list and maps to its thumbnail; a repeated
			// source path keeps a single map entry.
			for(ImageItem item:mDataList){
				photoList.add(item.sourcePath);
				thumbnailPath.put(item.sourcePath, item.thumbnailPath);
			}
			amoyNewObj.setPhoto(photoList);
			amoyNewObj.setThumbnailPath(thumbnailPath);
		}
		// The post is stored in the database before PublishAmoyService is started.
		AmoyUpDao.getInstance().saveAmoy(amoyNewObj);
		//发送到后台处理
		startService(new Intent(getApplicationContext(),PublishAmoyService.class));
		Intent intent=new Intent(mContext,AmoyExperienceActivity.class);
		intent.putExtra("type", 3);
		// Existing experience screens and this one are finished before the new one opens with type
		// 3.
		finishAmoyExperience();
		startActivity(intent);
	}
	
	/** 
	 * back键事件 
	 */ 
	@Override
	public void back(View view) {
		// With no text and no images the screen closes at once; otherwise a confirm dialog asks
		// first, and confirming also clears the stored temporary images.
		if(Validator.isEmpty(amoyContent.getText().toString())&&mDataList.size()==0){
			finish();
		}else{
			commDialog("放弃此次编辑？", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					removeTempFromPref();
				}
			},false);
		}
	}
	/**
	 * Action: 结束阿姆写感言界面
	 * 
	 */
	public void finishAmoyExperience(){
		// Walks the application's activity list and finishes each live activity whose simple class
		// name equals AmoyExperienceActivity.
		if(YiLiaoApplication.acm.size() != 0) {
			for (int i = 0; i < YiLiaoApplication.acm.size(); i++) {
				if (!YiLiaoApplication.acm.get(i).isFinishing() && 
						YiLiaoApplication.acm.get(i).getClass().getSimpleName().equals(AmoyExperienceActivity.class.getSimpleName())) {
					YiLiaoApplication.acm.get(i).finish();
				}
			}
		}
		finish();
	}
}

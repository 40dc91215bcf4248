/*
 * Lets the user write a text post, attach up to nine photos taken with the camera or picked from
 * the gallery, and submit it. Each captured or picked image is decoded into the shared tmpBitm
 * field and written to a file. It is then compressed into a second file whose path is appended to
 * prePhotoList, and the bitmap is recycled. prePhotoList drives judgeType, which labels the post
 * as text, image or link, and it also drives the nine-photo limits checked before capture and on
 * submit. Submitting checks the network, builds the request parameters, then calls finishAll and
 * starts MainActivity.
 */
package com.renratix.yiliao.ui.dynamic;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renratix.yiliao.Constant;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.adapter.DynaWriteImgAdapter;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.ui.MainActivity;
import com.renratix.yiliao.ui.chat.EaseShowBigImageActivity;
import com.renratix.yiliao.utils.FormatUtils;
import com.renratix.yiliao.utils.ImageTools;
import com.renratix.yiliao.utils.Md5;
import com.renratix.yiliao.utils.Path;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.widget.myGridView.MyGridView;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态之手写
 *
 */
public class DynaAddWriteActivity extends BaseActivity implements View.OnClickListener{
	private String TAG = "DynaAddWriteActivity";
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell a
	 * camera result from a gallery pick.
	 */
	private static final int TAKE_PHOTO = 0;// 拍照
	private static final int HAVE_PHOTO = 1;// 相册

	private DynaWriteImgAdapter dynaWriteImgAdapter;
    private Context mContext;

	private LinearLayout rl_photo;
	private LinearLayout rl_take_photo;
	private EditText edDynaWrite;
	private MyGridView myGridView;
	private RelativeLayout butnCommit;
	/**
	 * Holds the most recently decoded photo between decoding and compression; recyBitmap frees it
	 * once setFileToServer has written it out.
	 */
	private Bitmap tmpBitm;
	private Uri imageUri;
	private Path  path;
	/**
	 * Paths of the compressed photo files in the order they were added; grid clicks index into it
	 * by position, and judgeType and the limits count it.
	 */
	private List<String> prePhotoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dyna_add_write);
		initWidget();
	}

	private void initWidget(){
        mContext= this;
		prePhotoList=new ArrayList<String>();
		edDynaWrite= (EditText) findViewById(R.id.dynaaddw_write);
		myGridView= (MyGridView) findViewById(R.id.dynaaddw_pngs);
		butnCommit= (RelativeLayout) findViewById(R.id.dynaaddw_commit);
		rl_take_photo= (LinearLayout) findViewById(R.id.rl_take_photo);
		rl_photo= (LinearLayout) findViewById(R.id.rl_photo);
		rl_take_photo.setOnClickListener(this);
		rl_photo.setOnClickListener(this);
		// Resolves the app directory for camera shots; the same getResourcePath() is used when
		// launching the camera and when reading the shot back.
		path = Path.getInstance(this, Constant.ROOT_NAME);
		butnCommit.setOnClickListener(this);

		//点击图片查看大图
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
									 int position,  long id) {
				// The grid position indexes prePhotoList directly.
				String url=prePhotoList.get(position);
				Intent intent = new Intent(DynaAddWriteActivity.this,EaseShowBigImageActivity.class);
				File file = new File(EaseShowBigImageActivity.getLocalFilePath(url));
				// If a local copy exists for this path, the viewer gets a file Uri; otherwise it
				// gets the path as a remote path plus its MD5 as the secret.
				if (file.exists()) {
					Uri uri = Uri.fromFile(file);
					intent.putExtra("uri", uri);
				} else {
					intent.putExtra("secret", Md5.md5(url));
					intent.putExtra("remotepath", url);
				}
				startActivity(intent);

			}
		});
	}

	/**
	 * 
	 * @return type  1-->文字  2-->图片 3-->连接
	 */
	public int judgeType(){
		// Photos take priority over a link: with one photo attached the result is 2 even if the
		// text is a URL. With no photos and text that Validator.isUrl accepts after trimming, it
		// is 3; anything else is 1.
		int jtype;
		if (prePhotoList!=null&&prePhotoList.size()!=0) {
			jtype=2;
		}else{
			if (Validator.isUrl(edDynaWrite.getText().toString().trim())) {
				jtype=3;
			}else{
				jtype=1;
			}
		
		
		}
		return jtype;
	}
private void upDynaAddWrite(String content){
	// The network check runs before showProgress, so an offline attempt returns with only a toast.
	if (!EaseCommonUtils.isNetWorkConnected(this)) {
		showMyToast(this, "请检查网络");
		return;
	}
	showProgress();
	Map<String,String> params=new HashMap<String,String>();
	// The type is computed from the current photo list and text, so it matches whether the images
	// entry is added below.
	params.put("type", judgeType()+"");
	params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
	params.put("content", content);
	if (judgeType()==2) {
		// A list of more than nine photos stops here, before images are added or any navigation
		// happens.
		if (prePhotoList.size()>9) {
			showMyToast(mContext, "每次最多能传9张图片");
			return;
		}
		// FormatUtils.stringListToString joins the local compressed file paths into the single
		// images value.
		String images=FormatUtils.stringListToString(prePhotoList);
		params.put("images", images);
	}
	// MainActivity is started with extra type 1 after finishAll is called on this activity.
	Intent intent=new Intent(this,MainActivity.class);
	intent.putExtra("type", 1);
	this.finishAll();
	startActivity(intent);

}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers are ignored, so nothing is added to prePhotoList.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case TAKE_PHOTO:
					
					Uri urit;
					// Camera apps may or may not return a Uri in data; when none comes back, the
					// file name stored in preferences before launch rebuilds the EXTRA_OUTPUT
					// location.
					if (data != null && data.getData() != null) {
						urit = data.getData();
					
					} else {
						// The name is read from preferences, which outlive this activity instance,
						// rather than from the imageUri field.
						SharedPreferences sp=getSharedPreferences("temp", Context.MODE_PRIVATE);
						String fileName=sp.getString("tempName", "");
						urit = Uri.fromFile(new File(path.getResourcePath(),
						fileName));
						
					}
					try {
						
						// Any failure while loading or compressing, such as a missing file, shows
						// the load-failed toast and adds nothing to the list.
						tmpBitm=MediaStore.Images.Media.getBitmap(this.getContentResolver(),urit);
						setFileToServer(tmpBitm);

					} catch (Exception e) {
						showMyToast(mContext, "图片加载失败");
					}
					break;
				case HAVE_PHOTO:

					if (data == null) {
						return;
					}
					if ( data.getData()==null) {
						return;
					}
					if (data==null) {
						return;
					}
					// 创建ContentResolver
					ContentResolver cr = this.getContentResolver();

					Uri uri = data.getData();
					try {
						
						
						
						// Frees the previous bitmap before a new one is decoded into the same
						// field.
						recyBitmap();
						InputStream is = cr.openInputStream(uri);
						try {
							// decodeStream returns null for data it cannot decode; the stream is
							// closed in the finally block either way.
							tmpBitm = BitmapFactory.decodeStream(is);
						} finally {
							try {
								is.close();
							} catch (IOException e) {
							}
						}
						
						setFileToServer(tmpBitm);
						
						
						
					} catch (FileNotFoundException e) {
						showMyToast(mContext, "图片加载失败");
					}

		
					break;
			}

		}

	}

	/**
	 * 将图片压缩后保存为文件
	 * @param tmpB
	 */
	private void setFileToServer(Bitmap tmpB) {

		final BitmapDrawable bmpDraw=new BitmapDrawable(getResources(),tmpB);
		// The full bitmap is written to a file first so that compressImageFromFile can read it by
		// path; the compressed result goes to a second file, and only that path is kept.
		File file=ImageTools.bitmap2file(this, tmpB);
		File compressed=ImageTools.bitmap2file(this, ImageTools.compressImageFromFile(file.getPath()));
		prePhotoList.add(compressed.getPath());
		
		// Both callers pass the tmpBitm field, so this frees the bitmap that was just saved while
		// its file copies remain.
		recyBitmap();
		
		
	}

	/**
	 * 释放一张图片
	 */
	private void recyBitmap() {
		// The field is set to null only when the bitmap was not yet recycled; an already-recycled
		// bitmap stays referenced.
		if (tmpBitm!=null) {
			if (!tmpBitm.isRecycled()) {
				tmpBitm.recycle();
				tmpBitm=null;
			}
		
		}
	}

	
	/**
	 * 相片名称
	 * 
	 * @return
	 */
	private String getPhotoFileName() {
		// The name is the literal IMG, then the current date and time to the second, then .jpg, so
		// two calls within one second give the same name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dynaaddw_commit:
			// Empty text shows a prompt, yet with photos attached the post is still sent when
			// there are nine or fewer. A link with no photos, or any other non-empty text, is sent
			// as typed.
			String tmpContent=edDynaWrite.getText().toString();
			if (Validator.isEmpty(tmpContent)) {
				showMyToast(mContext, "请输入信息");
				if (judgeType()==2) {
					if (prePhotoList.size()>9) {
						showMyToast(mContext, "最多只能上传9张图片");
					}else {
						upDynaAddWrite(tmpContent);
					}
				}
			}else if (Validator.isUrl(tmpContent)&&(prePhotoList==null||prePhotoList.size()==0)) {
				upDynaAddWrite(tmpContent);
			}else if (judgeType()==2) {
				if (prePhotoList.size()>9) {
					showMyToast(mContext, "最多只能上传9张图片");
				}else {
					upDynaAddWrite(tmpContent);
				}
			}else {
				upDynaAddWrite(tmpContent);
			}
			break;
		case R.id.rl_take_photo:
			recyBitmap();
			// Capture and pick are blocked once exactly nine photos are held, so the list cannot
			// grow past nine through this screen.
			if (prePhotoList.size()==9) {
				showMyToast(mContext,"每次最多能传9张图片");
				return;
			}
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 保存本次图片名称
			SharedPreferences sp=getSharedPreferences("temp", Context.MODE_PRIVATE);
			// Deletes the file from the previous capture, found by the stored tempName, before a
			// new name replaces it.
			ImageTools.deletePhotoAtPathAndName(path.getResourcePath(),sp.getString("tempName", ""));
			String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
			SharedPreferences.Editor editor = sp.edit ();
	        editor. putString ( "tempName" , fileName );
	        // commit writes synchronously, so the name is stored before the camera starts and can
	        // be read back in onActivityResult.
	        editor.commit();
			imageUri = Uri.fromFile(new File(path.getResourcePath(),fileName));
			// EXTRA_OUTPUT asks the camera app to write the full-size image to this file instead
			// of returning only a thumbnail.
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					imageUri);
			startActivityForResult(openCameraIntent, TAKE_PHOTO);
			break;

		case R.id.rl_photo:
			recyBitmap();
			if (prePhotoList.size()==9) {
				showMyToast(mContext,"每次最多能传9张图片");
				return;
			}
			// Picks from external image content; the chosen item's content Uri comes back through
			// data.getData().
			Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
			pickIntent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(pickIntent, HAVE_PHOTO);
			break;
		default:
			break;
		}
		
	}
}

/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, age, followed illnesses,
 * region, activity index and signature. Each field starts from the UserInfo cached by
 * PreferenceManager. Rows either open a sub-activity, whose result onActivityResult writes back
 * into the cache, or open a dialog that sends a Volley request and updates the cache when it
 * succeeds. onResume re-runs setInitData, so whatever reached the cache while this screen was
 * hidden is redrawn. Avatar changes run in order: camera or gallery, then the system crop
 * activity, then a multipart upload.
 */
package com.renratix.yiliao.ui.userinfo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.Constant;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.adapter.UInfoIllTypeAdapter;
import com.renratix.yiliao.domain.HeadImg;
import com.renratix.yiliao.domain.IllType;
import com.renratix.yiliao.domain.UploadType;
import com.renratix.yiliao.domain.UserInfo;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.ui.exchange.MyAddressActivity;
import com.renratix.yiliao.utils.ImageTools;
import com.renratix.yiliao.utils.Path;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.utils.base64.BASE64;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.RequestHelper;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.renratix.yiliao.widget.myGridView.MyGridView;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Description: 用户信息编辑
 **/
public class UInfoActivity extends BaseActivity implements View.OnClickListener {

	private String TAG = "UInfoActivity";
	private ImageView imgvHead;//头像
	private TextView texvNickName,//昵称
	                 texvYLID,//用户ID
	                 texvSex,//性别
	                 texvAge,//年龄
	                 texvAttention,//关注疾病
	                 texvPlace,//地区
	                 texvActive,//活跃指数
	                 texvSig;//个人签名
    private RelativeLayout rlayImg, rl_uinfo_nickname, rl_uinfo_id, rl_uinfo_sex, rl_uinfo_age, rl_uinfo_place,rl_uinfo_active
    		,rl_uinfo_signature,rl_uinfo_attention,rl_uinfo_address;
    /**
     * Set to this activity in initWidget; the Volley callbacks and Picasso loads use it as their
     * Context.
     */
    private Context mContext;
    private RequestHelper requestHelper;
    private BASE64 base64;
    private UserInfo userInfo;
    
	/**
	 * 自定义dialog实例
	 */
    private Dialog dialog,dialog_sex,dialog_attention;
    /**
     * Checkmark icon loaded in editSex and placed on whichever sex button is currently selected.
     */
    private Drawable selDraw;


	/**
	 * Resolves the directory where camera shots are written under a file name kept in the "temp"
	 * preferences.
	 */
	private Path path;
    /**
     * 保存返回来的数据
     * */
    private String attention;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uinfo);
        initWidget();
        setInitData();
    }


	/**
     * 控件初始化
     */
    private void initWidget() {
        mContext = this;
        requestHelper = new RequestHelper();
        base64 = new BASE64();
        imgvHead = (ImageView) findViewById(R.id.uinfo_head);
        texvNickName = (TextView) findViewById(R.id.uinfo_nickname);
        texvYLID = (TextView) findViewById(R.id.uinfo_id);
        texvSex = (TextView) findViewById(R.id.uinfo_sex);
        texvAge = (TextView) findViewById(R.id.uinfo_age);
        texvAttention = (TextView) findViewById(R.id.uinfo_attention);
        texvPlace = (TextView) findViewById(R.id.uinfo_place);
        texvActive = (TextView) findViewById(R.id.uinfo_active);
        texvSig = (TextView) findViewById(R.id.uinfo_signature);
        rlayImg = (RelativeLayout) findViewById(R.id.uinfo_head_rlay);
        rl_uinfo_address = (RelativeLayout) findViewById(R.id.rl_uinfo_address);
 
        rlayImg.setOnClickListener(this);
        path = Path.getInstance(this, Constant.ROOT_NAME);
        
        showProgress();
        
        rl_uinfo_nickname = (RelativeLayout) findViewById(R.id.rl_uinfo_nickname);
        rl_uinfo_id = (RelativeLayout) findViewById(R.id.rl_uinfo_id);
        rl_uinfo_sex = (RelativeLayout) findViewById(R.id.rl_uinfo_sex);
        rl_uinfo_age = (RelativeLayout) findViewById(R.id.rl_uinfo_age);
        rl_uinfo_attention = (RelativeLayout) findViewById(R.id.rl_uinfo_attention);
        rl_uinfo_place = (RelativeLayout) findViewById(R.id.rl_uinfo_place);
        rl_uinfo_active=(RelativeLayout) findViewById(R.id.rl_uinfo_active);
        rl_uinfo_signature = (RelativeLayout) findViewById(R.id.rl_uinfo_signature);
        
        rl_uinfo_nickname.setOnClickListener(this);
        rl_uinfo_id.setOnClickListener(this);
        rl_uinfo_sex.setOnClickListener(this);
        rl_uinfo_age.setOnClickListener(this);
        rl_uinfo_place.setOnClickListener(this);
        rl_uinfo_active.setOnClickListener(this);
        rl_uinfo_signature.setOnClickListener(this);
        rl_uinfo_attention.setOnClickListener(this);
        rl_uinfo_address.setOnClickListener(this);
        

    }
    /**
     * userSignl holds the signature last read from the cache; attenIll is only reset to empty in
     * setInitData.
     */
    private String userSignl,attenIll;
    /**
     * 设置初始化数据
     */
    private void setInitData() {
    	
    	// Every field is reread from the cached UserInfo, so this also shows values written by
    	// onActivityResult or a request callback since the last call.
    	userInfo = PreferenceManager.getInstance().getSharedKeyUinfo();
    	YLog.e(TAG, " 年龄 ="+userInfo.getAge());
    	texvNickName.setText(userInfo.getNickname());
    	texvYLID.setText(userInfo.getSystemid());
    	// Only a sex value of exactly "1" shows 男; anything else, including null, shows 女.
    	texvSex.setText("1".equals(userInfo.getSex()) ? "男" : "女");
    	// curSex is derived from the text just set rather than from the raw value, so it is always
    	// 1 or 2, e.g. a null sex gives 女 and then 2.
    	curSex = Integer.valueOf(texvSex.getText().toString().equals("男") ? 1 : 2);
    	// An empty age shows "-" instead of a blank row.
    	texvAge.setText(Validator.isEmpty(userInfo.getAge()) ? "-" : userInfo.getAge());
    	// Parts are joined with single spaces whether or not they are present, e.g. province "P",
    	// city null and area "A" give "P  A" with two spaces.
    	texvPlace.setText((Validator.isEmpty(userInfo.getProvince()) ? "" : userInfo.getProvince()) + " " +(userInfo.getCity()!=null? userInfo.getCity():"")+" "+(userInfo.getArea()!=null? userInfo.getArea():"") );
        texvActive.setText(userInfo.getActive_index());
     
    	userSignl = userInfo.getSignature();
        showSign(userSignl);
       
        attenIll="";
        StringBuffer stringBuffer = new StringBuffer();
        // attenList is the same list that getIllType later hands to the grid adapter, so
        // refreshing here also changes what the attention dialog receives.
        attenList=userInfo.getIll();
        if (attenList!=null) {
        	
        
        	for (Iterator<IllType> illtype = attenList.iterator(); illtype.hasNext();) {
        		IllType illType = illtype.next();
        		stringBuffer.append(illType.getName()+" ");
        	}
		}
        // Names are joined with a trailing space, e.g. two items "a" and "b" give "a b "; a null
        // list gives an empty row.
        texvAttention.setText(stringBuffer.toString());
       
    	
        // The avatar is loaded last, and the progress shown in initWidget is dismissed right
        // after, because nothing here waits on the network.
        setHeadImg();
        
        dismissProgress();
    }
    
    
    /**
	 * 设置头像
	 *
	 */
	private void setHeadImg(){
		// Reads the cache again instead of using the userInfo field, so it shows a head image
		// stored by uploadUserAvatar even if that field was not updated.
		UserInfo tinFo = PreferenceManager.getInstance().getSharedKeyUinfo();
		/* 异步加载头像 */
		if (!TextUtils.isEmpty(tinFo.getHeadImg().getSmall())) {
			// When the small URL is empty nothing is loaded, and the view keeps whatever drawable
			// it already has.
			Picasso.with(mContext)
					.load(tinFo.getHeadImg().getSmall())
					.placeholder(R.drawable.avator_default)
					.error(R.drawable.avator_default)
					.into(imgvHead);
		}
	}
    

    /**
     * 请求码
     */
    private static final int CUTPIC = 0;
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to pick
     * the handler.
     */
    private static final int REQUESTCODE_PICK = 1;
    private static final int REQUESTCODE_CUTTING = 2;
    private static final int REQUESTCODE_NICKNAME = 3;
    private static final int REQUESTCODE_SIGNA = 4;
    private static final int REQUESTCODE_PLACE = 5;
    private static final int REQUESTCODE_AGE = 6;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed sub-activities are ignored, and the cache is left unchanged.
        if(resultCode == RESULT_OK) {
            // the cache may have changed since the last onResume (e.g. the sex), so edit its current copy
            userInfo = PreferenceManager.getInstance().getSharedKeyUinfo();
            switch (requestCode) {
                // 拍照返回
                case CUTPIC: {
                    Uri uri;
                    // With EXTRA_OUTPUT set, camera apps commonly return no Intent, so the shot is
                    // found again from the file name saved in the "temp" preferences before the
                    // camera started.
                    if (data != null){
                        uri = data.getData();
                        System.out.println("Uri" + uri);
                    }else{
                        System.out.println("File");
                        SharedPreferences preferences = getSharedPreferences("temp",Context.MODE_PRIVATE);
                        String fileName = preferences.getString("tempName", "");
                        uri = Uri.fromFile(new File(path.getResourcePath(),fileName));
                    }

                    // Both the camera shot and the gallery pick go through the crop step before
                    // any upload.
                    startPhotoZoom(uri);
                    break;
                }
                case REQUESTCODE_PICK: // 直接从相册获取
                    // A gallery result with no data Uri is dropped silently.
                    if (data != null && data.getData() != null) {
                        startPhotoZoom(data.getData());
                    }
                    break;
                case REQUESTCODE_CUTTING: // 取得裁剪后的图片
                    // The cropped bitmap arrives inside the returned Intent because startPhotoZoom
                    // asks for return-data.
                    if (data != null) {
                        setPicToView(data);
                    }
                    break;

                case REQUESTCODE_NICKNAME:
                    if (data != null) {
                        // String concatenation turns a missing "name" extra into the text "null"
                        // instead of throwing.
                        String resRes = "" + data.getExtras().get("name");
                        YLog.e(TAG, "返回数据="+resRes);
                        userInfo.setNickname(""+resRes);
                        PreferenceManager.getInstance().setSharedKeyUinfo(JSON.toJSONString(userInfo));
                        texvNickName.setText(resRes);
                    }
                    break;

                case REQUESTCODE_SIGNA:
                    if (data != null) {
                        String resRes = "" + data.getExtras().get("name");
                        userInfo.setSignature(resRes);
                        PreferenceManager.getInstance().setSharedKeyUinfo(JSON.toJSONString(userInfo));
                        showSign(resRes);
                    }
                    break;
                // Age goes through the same steps as nickname: store it in the cached UserInfo,
                // then update the row; onResume redraws from that cache afterwards.
                case REQUESTCODE_AGE:
                	if (data != null) {
                		String resRes = "" + data.getExtras().get("name");
						userInfo.setAge(""+resRes);
						PreferenceManager.getInstance().setSharedKeyUinfo(JSON.toJSONString(userInfo));
                		texvAge.setText(resRes);
                	}
                	break;
                // REQUESTCODE_PLACE falls through here, so the region row only changes when
                // onResume rereads the cache.
                default:
                    break;
            }
        }
    }
    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// onActivityResult runs before onResume, so cache edits made in it are shown again here.
    	setInitData();
    }

	/**
	 * 设置个人签名
	 */
    private void showSign(String s) {
        texvSig.setText(s);
    }

    /**
     * 更改性别
     */
    private void editSex(){
        // Builds the two-button sex dialog; a tap on the current sex only closes it, and a tap on
        // the other sex sends setSex, which closes the dialog once the request succeeds.
        selDraw = getResources().getDrawable(R.mipmap.iconfont_biaodingduihao);
        dialog_sex = new Dialog(this, R.style.classdialog);
        View view = getLayoutInflater().inflate(R.layout.alert_edit_sex, null);

        final Button butn_male = (Button) view.findViewById(R.id.uinfo_edit_sex_male);
        final Button butn_female = (Button) view.findViewById(R.id.uinfo_edit_sex_female);
        // The checkmark starts on the button matching curSex, with 1 for male and 2 for female.
        if(curSex==1) {
            showChangMale(butn_male,butn_female);
        }
        else {
            showChangFameale(butn_male,butn_female);
        }
        butn_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing the sex already in effect sends no request.
                if(curSex==1) {
                    dialog_sex.dismiss();
                }
                else if(curSex ==2) {
                    showChangFameale(butn_male,butn_female);
                    setSex("1");
                }
            }
        });
        butn_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(curSex==2){
                    dialog_sex.dismiss();
                }
                else if(curSex==1){
                    showChangMale(butn_male,butn_female);
                    setSex("2");
                }
            }
        });
        dialog_sex.setContentView(view);
        dialog_sex.setCanceledOnTouchOutside(true);
        dialog_sex.show();
    }

    /**
     * Puts the checkmark at the right of the female button and clears the male one; selDraw must
     * be loaded before this is called.
     */
    private void showChangFameale(Button butnMale,Button butnFeMale){
        butnFeMale.setCompoundDrawablesWithIntrinsicBounds(null, null, selDraw, null);
        butnMale.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }
    /**
     * Mirror of showChangFameale: checkmark on the male button, none on the female one.
     */
    private void showChangMale(Button butnMale,Button butnFeMale){
        butnMale.setCompoundDrawablesWithIntrinsicBounds(null, null, selDraw, null);
        butnFeMale.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * Current sex as 1 or 2; set from the cache in setInitData and again after a successful
     * setSex.
     */
    private int curSex = 1;
    /**
     * Sends uid and the new sex ("1" or "2") as a PUT; the label, curSex and cache change only on
     * a 10000 response, so a failed request leaves the screen as it was.
     */
    public void setSex(final String sex) {

        Map<String,String> params = new HashMap<>();
        params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
        params.put("sex",sex);

        YLog.e(TAG, "Params QueryEdituinfo params=: " + params.toString());

		// The request is added to the shared Volley queue, and both callbacks run later on the
		// main thread.
		VolleyQueueController.getInstance(mContext).getRuquestQueue().add(requestHelper.PutRequest(
                InterfaceUrl.USER_EDIT_INFO_URL, params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String result) {
                        YLog.e(TAG, "修改个人信息=" + result);
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        int code = jsonObject.getInteger("code");
                        String msg = jsonObject.getString("msg");

                        YLog.e(TAG, "code=" + code + ",msg=" + msg);
                        // Any code other than 10000 only shows the server's msg, and the dialog
                        // stays open.
                        if (code == 10000) {
                            if(sex.equals("2")) {
                                texvSex.setText("女");
                                curSex = 2;
                                dialog_sex.dismiss();
                            }
                            else if(sex.equals("1")) {
                                texvSex.setText("男");
                                curSex = 1;
                                dialog_sex.dismiss();
                            }
                            // The sex is written to a fresh copy from the cache, not to the
                            // userInfo field, which is why onActivityResult rereads the cache
                            // before editing.
                            UserInfo sexInfo = PreferenceManager.getInstance().getSharedKeyUinfo();
                            sexInfo.setSex(sex);
                            PreferenceManager.getInstance().setSharedKeyUinfo(sexInfo);
                        } else {
                            showMyToast(mContext, msg);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        showMyToast(mContext, getResources().getString(R.string.no_net));
                    }
                }));
	}


    /**
     * 裁剪头像图片
     */
    public void startPhotoZoom(Uri uri) {
        // Asks the system crop activity for a square 1:1 crop scaled to 300 by 300 pixels.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
        intent.putExtra("crop", true);
        // 裁剪框比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 输出图片大小
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);

        // return-data makes the crop activity put the bitmap in the "data" extra, which
        // setPicToView reads; no output file is involved.
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);// 关闭人脸识别

        // The result returns as REQUESTCODE_CUTTING and is passed to setPicToView.
        startActivityForResult(intent, REQUESTCODE_CUTTING);
    }

    /**
     * Shows the cropped bitmap at once, before the upload finishes, then writes it to a file and
     * uploads it.
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            // The bitmap comes from the "data" extra filled because of return-data in
            // startPhotoZoom.
            Bitmap photo = extras.getParcelable("data");
            Drawable drawable = new BitmapDrawable(getResources(), photo);
            imgvHead.setImageDrawable(drawable);
            File file = ImageTools.bitmap2file(this,photo);
            uploadUserAvatar(file);
        }
    }

    /**
     * 上传用户头像
     * @param imgUrl 头像文件
     */
    private void uploadUserAvatar(File imgUrl) {
        // With no network the request is not sent, yet the cropped image stays in the view until
        // the cache is reloaded.
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            showMyToast(UInfoActivity.this, "请检查网络");
            return;
        }
        showProgress();
        // Multipart upload: the image goes in the part named "file", and the type and uid travel
        // as form fields.
        String filePartName = "file";
        Map<String,String> params = new HashMap<>();
        params.put("type", UploadType.getInstane().HeadAvator);
        params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());

        YLog.e("params", "type: 1,uid: " + YiLiaoHelper.getInstance().getCurrentUsernName());

        // On success the new thumb object is stored as the head image in the cache, and the view
        // is reloaded from it.
        VolleyQueueController.getInstance(UInfoActivity.this).getRuquestQueue().add(requestHelper.singleMultipartRequest(
           InterfaceUrl.UPLOAD_URL,
           new Response.Listener<String>() {

                @Override
                public void onResponse(String result) {
                    UInfoActivity.this.dismissProgress();
                    YLog.e(TAG, result);
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    int code = jsonObject.getInteger("code");
                    String msg = jsonObject.getString("msg");
                    if(code!=10000) {
                        showMyToast(UInfoActivity.this, msg);
                    } else {
	    				/* 修改后存放在缓存中的用户信息 */
                        JSONObject hJson = jsonObject.getJSONObject("data").getJSONObject("thumb");
                        // The "thumb" object inside "data" is mapped onto HeadImg, whose small and
                        // middle URLs are used below.
                        HeadImg hImg =	JSON.parseObject(hJson.toString(), HeadImg.class);

                        // The edit starts from a fresh cache copy so that changes made elsewhere
                        // since loading are kept.
                        UserInfo user = PreferenceManager.getInstance().getSharedKeyUinfo();
                        user.setHeadImg(hImg);
                        PreferenceManager.getInstance().setSharedKeyUinfo(JSON.toJSONString(user));
                        setHeadImg();
                        // setHeadImg has just loaded the small image; the middle image, or the
                        // default avatar when there is none, is loaded into the same view
                        // afterwards.
                        if(!TextUtils.isEmpty(hImg.getMiddle())) {
                            Picasso.with(mContext).load(hImg.getMiddle()).placeholder(R.drawable.avator_default)
                                    .error(R.drawable.avator_default).into(imgvHead);
                        }
                        else {
                            Picasso.with(mContext).load(R.drawable.avator_default).into(imgvHead);
                        }

                        showMyToast(UInfoActivity.this, "头像上传成功");
                    }
                } },

            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    UInfoActivity.this.dismissProgress();
                    showMyToast(UInfoActivity.this, getResources().getString(R.string.no_net));
                }
            }, filePartName, imgUrl, params));
    }

    /**
     * 设置头像
     */
    private void setHeadPhoto(){
        // Picker dialog for the avatar source; both buttons close it before starting their
        // activity.
        dialog = new Dialog(this, R.style.classdialog);
        View view = getLayoutInflater().inflate(R.layout.alert_window, null);
        Button tbn_takePic = (Button) view.findViewById(R.id.tbn_takePic);
        Button btn_fromLocal = (Button) view.findViewById(R.id.btn_fromLocal);

        // 拍照
        tbn_takePic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();

                // Before the camera starts, the previous temporary shot is deleted and a new
                // millisecond-timestamp ".jpg" name is saved, so the CUTPIC branch can locate the
                // file.
                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                SharedPreferences preferences = getSharedPreferences("temp", Context.MODE_PRIVATE);

                ImageTools.deletePhotoAtPathAndName(path.getResourcePath(), preferences.getString("tempName", ""));
                // e.g. a timestamp of 1234 gives "1234.jpg" in the resource path.
                String filename = String.valueOf(System.currentTimeMillis()) + ".jpg";// 用时间戳作为文件名

                // commit writes synchronously, so the name is stored before the camera activity is
                // started.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("tempName", filename);
                editor.commit();
                // 指定拍照所得照片的存储路径
                Uri imageUri = Uri.fromFile(new File(path.getResourcePath(), filename));
                // The camera writes the full image to this Uri, which CUTPIC rebuilds from the
                // saved name when no data Intent comes back.
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(openCameraIntent, CUTPIC);
            }

        });

        //从相册里面取
        btn_fromLocal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Picks from the external image store; the chosen Uri returns under
                // REQUESTCODE_PICK.
                Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                pickIntent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(pickIntent, REQUESTCODE_PICK);
            }

        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    
    /**
     * 编辑关注疾病
     */
    private void editAttention(){
        // A new dialog and grid are built each time the row is tapped; the grid's adapter is
        // attached later by getIllType's callback.
        dialog_attention = new Dialog(this, R.style.classdialog);
        View view = getLayoutInflater().inflate(R.layout.alert_attention, null);
        gv_illType = (MyGridView) view.findViewById(R.id.uinfo_attention_griv);
        // The adapter is cleared so that tapping Sure before the illness list arrives gives a null
        // selection, and the uinfo_attention_sure branch then shows its toast.
        adapter = null;
        Button butnSure=(Button)view.findViewById(R.id.uinfo_attention_sure);
        // Forwards to the activity's onClick, where the uinfo_attention_sure case reads the
        // selection and sends it.
        butnSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UInfoActivity.this.onClick(v);
				
			}
		});
        // The dialog is shown whatever happens here, so with no network it opens with an empty
        // grid.
        getIllType();//获取疾病数据
        dialog_attention.setContentView(view);
        dialog_attention.setCanceledOnTouchOutside(true);
        dialog_attention.show();
    }

    private MyGridView gv_illType;
    private UInfoIllTypeAdapter adapter;
    /**
     * 获取疾病 数据
     * **/
    private void getIllType(){
    	// Fetches the full illness list and binds it to the grid created in editAttention;
    	// gv_illType must already be set when the response arrives.
    	if (!EaseCommonUtils.isNetWorkConnected(this)) {
			showMyToast(UInfoActivity.this, "请检查网络");
			return;
		}
    	showProgress();
        VolleyQueueController.getInstance(this).getRuquestQueue().add(requestHelper.GetRequest(
                InterfaceUrl.ILL_URL,
                null,
                new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String result) {
                        YLog.e(TAG, "result=" + result);
                        UInfoActivity.this.dismissProgress();
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        int code = jsonObject.getInteger("code");
                        String msg = jsonObject.getString("msg");
                        if (code != 10000) {
                            showMyToast(UInfoActivity.this, msg);
                        } else {
                            List<IllType> illTypes = new ArrayList<>();
                            illTypes = JSON.parseArray(jsonObject.getString("data"),IllType.class);
                            // The adapter receives both the full list and the user's current
                            // attenList.
                            adapter = new UInfoIllTypeAdapter(UInfoActivity.this, illTypes, attenList);
                            gv_illType.setAdapter(adapter);
                            YLog.e(TAG+"   get:", result);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                    	UInfoActivity.this.dismissProgress();
                        showMyToast(UInfoActivity.this, getResources().getString(R.string.no_net));
                    }
                }));
			
	}
    
    
    /**
     * Illnesses the user currently follows; filled from the cache in setInitData and from the
     * server in sendGetRequest.
     */
    List<IllType> attenList;
    
    /**
     * Fetches the profile again with illnesses included, replaces the cached UserInfo with it, and
     * refreshes the followed-illness row.
     */
    private void sendGetRequest() {
    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
		// uid and fid both carry the current user's name, so the profile requested is the user's
		// own.
		params.add(new BasicNameValuePair("uid",YiLiaoHelper.getInstance()
				.getCurrentUsernName()));
		params.add(new BasicNameValuePair("fid",YiLiaoHelper.getInstance()
				.getCurrentUsernName()));
		// The ill flag set to "1" asks for the followed illnesses, which are read back through
		// getIll below.
		params.add(new BasicNameValuePair("ill","1"));
    	
		VolleyQueueController.getInstance(mContext).getRuquestQueue().add(
				requestHelper.GetRequest(InterfaceUrl.USER_URL,
						params, new Response.Listener<String>() {
							
							@Override
							public void onResponse(String result) {
								UInfoActivity.this.dismissProgress();
								JSONObject resJson = JSONObject.parseObject(result);
								// The code is compared as a string, so a numeric or string 10000
								// from the server both match.
								if ("10000".equals(resJson.get("code").toString())) {
									YLog.e(TAG, "a用户信息="+resJson.toJSONString());
									// The raw "data" string is cached first, then replaced by the
									// UserInfo re-serialized two lines down.
									PreferenceManager.getInstance().setSharedKeyUinfo(resJson.get("data").toString());
									
									userInfo = JSON.parseObject(resJson.get("data").toString(), UserInfo.class);
									PreferenceManager.getInstance().setSharedKeyUinfo(JSON.toJSONString(userInfo));
									
									// Updating attenList here means the next attention dialog is
									// built with the newly saved selection.
									attenList = userInfo.getIll();
									
									StringBuffer stringBuffer = new StringBuffer();
									
									if (attenList!=null) {
										for (Iterator<IllType> illtype = attenList.iterator(); illtype.hasNext();) {
											IllType illType = illtype.next();
											stringBuffer.append(illType.getName()+" ");
										}
									}
								//关注的疾病
									texvAttention.setText(stringBuffer.toString());

								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError volleyError) {
								UInfoActivity.this.dismissProgress();
								showMyToast(mContext, getResources().getString(R.string.no_net));
							}
						}));
		
	
	}



    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        // Row clicks and the attention dialog's Sure button all arrive here, told apart by view
        // id.
        switch (v.getId()) {

            case R.id.uinfo_head_rlay://设置头像
                setHeadPhoto();
                break;

            case R.id.rl_uinfo_nickname:
                intent = new Intent(UInfoActivity.this, EditNameActivity.class)
                	.putExtra("string_old_nickname", texvNickName.getText().toString());
                // The current nickname is passed along; the new one returns in the "name" extra
                // under REQUESTCODE_NICKNAME.
                startActivityForResult(intent,REQUESTCODE_NICKNAME);
                break;
            case R.id.rl_uinfo_sex:
                editSex();
                break;
            case R.id.rl_uinfo_age:
            	// The result comes back in the "name" extra and is stored by the REQUESTCODE_AGE
            	// branch.
            	intent = new Intent(UInfoActivity.this, AgeActivity.class);
            	startActivityForResult(intent,REQUESTCODE_AGE);
                break;

            case R.id.rl_uinfo_attention:
            	 editAttention();
                break;
            //收货地址
            
            case R.id.rl_uinfo_address:
            	intent =new Intent(UInfoActivity.this, MyAddressActivity.class);
            	startActivity(intent);
            	break;
                
            case R.id.rl_uinfo_place:
            	// This result has no case in onActivityResult; the region row is refreshed by
            	// setInitData in onResume.
            	intent = new Intent(UInfoActivity.this, ProvinceActivity.class)
            	.putExtra("string_old_sign", texvSig.getText().toString());
                startActivityForResult(intent,REQUESTCODE_PLACE);
                break;
            case R.id.rl_uinfo_signature:
            	intent = new Intent(UInfoActivity.this, EditSignatureActivity.class)
            	.putExtra("string_old_sign", texvSig.getText().toString());
                startActivityForResult(intent,REQUESTCODE_SIGNA);
                break;
                
            case R.id.uinfo_attention_sure://关注疾病 确定
            	// The last character of the selection is dropped when it is longer than one
            	// character, e.g. "ab," becomes "ab"; a one-character result is kept as it is.
            	attention = adapter == null ? null : adapter.getCheckedIllType();
            	if (!TextUtils.isEmpty(attention)&& attention.length()>1) {
            	attention= attention.substring(0, attention.length()-1);
				}
            	
            	// A null or empty selection, including a tap before the list has loaded, stops
            	// here without any request.
            	if(TextUtils.isEmpty(attention)){
            		showMyToast(this, "请至少选择一种关注疾病");
            		break;
            	}
            	YLog.e("选择的疾病",attention);
            	upAttentionIll();
                break;
            default:
                break;
        }
    }

    /**
     * *修改疾病信息接口
     */
	private void upAttentionIll() {
		
		// Posts uid and the chosen illness ids in the iid field; on success it updates the cache
		// and then reloads the profile through sendGetRequest.
		if (!isConnectNet()) {
			showMyToast(this, "请检查网络");
			return;
		}else{
		
		showProgress();

		Map<String, String> params = new HashMap<>();
		// uid comes from the cached UserInfo loaded in setInitData, while setSex and
		// uploadUserAvatar use the current user name from YiLiaoHelper.
		params.put("uid", userInfo.getUid());
		//选中的疾病
		params.put("iid", attention);

		YLog.e(TAG,"uid: "+userInfo.getUid()+",iid: "+attention);
		
		VolleyQueueController.getInstance(this)
				.getRuquestQueue()
				.add(requestHelper.PostRequest(InterfaceUrl.ATTENTIONILL_URL,
						params, new Response.Listener<String>() {

							@Override
							public void onResponse(String result) {
								YLog.e(TAG,"返回="+ result);
								UInfoActivity.this.dismissProgress();
								// The dialog is closed for any server response, error codes
								// included, but stays open on a network failure.
								dialog_attention.cancel();
								JSONObject jsonObject = JSONObject
										.parseObject(result);
								int code = jsonObject.getInteger("code");
								String msg = jsonObject.getString("msg");
								if (code != 10000) {
									showMyToast(UInfoActivity.this, msg);
								} else if (code == 10000) {

									YLog.e(TAG + "   post:", result);

									// The selection is first stored in the cache as the adapter's
									// local IllType list, so the cache holds it even before the
									// follow-up fetch returns.
									UserInfo usInfo = PreferenceManager
											.getInstance().getSharedKeyUinfo();
									usInfo.setIll(adapter
											.getCheckedIllTypeLocal());
									PreferenceManager.getInstance()
											.setSharedKeyUinfo(
													JSON.toJSONString(usInfo));

 								// The refetch replaces the cached user with the server's version
 								// and redraws the attention row from it.
 								sendGetRequest();

								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError arg0) {
								UInfoActivity.this.dismissProgress();
								showMyToast(UInfoActivity.this, getResources().getString(R.string.no_net));
							}
						} ));
	
		}
	}


}

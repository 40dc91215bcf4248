/*
 * Lazily created single instance that registers the app with the WeChat SDK and creates a QQ
 * Tencent object. It also holds the result code that WeChat hands back. The Context from the first
 * getInstanceWxData call is kept statically and used by regToWx and regToQQ. getIWXAPI and
 * getmTencent return null until the matching registration method has run.
 */
package com.renratix.yiliao.db;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * 注册到微信和QQ，并保存微信返回的状态码
 */
public class WxData {
    static WxData wxData = null;
    private String TAG = this.getClass().getSimpleName();
    private static Context mContext;
    private IWXAPI apiIwxapi;
    private Tencent mTencent;
    /**
     * 微信返回给app端的状态码
     */
    public String wxResultCode;
    /**
     * Only the first caller's context is kept; contexts passed in later calls are ignored.
     */
    public static final WxData getInstanceWxData(Context context){
        if(wxData == null){
            synchronized (WxData.class) {//同步
                if(wxData == null){
                    mContext = context;
                    wxData = new WxData();
                }
            }
        }
        return wxData;
    }
  
    public void regToWx(){
        // The third argument, true, turns on signature checking; the app id is then registered so
        // that WeChat accepts requests from this app.
        apiIwxapi  = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", 
        		true);
        apiIwxapi.registerApp("YOUR_WX_APP_ID");
    }
    public IWXAPI getIWXAPI(){
    	return apiIwxapi;
    }
    
    public String getWxResultCode() {
		return wxResultCode;
	}

	public void setWxResultCode(String wxResCode) {
		this.wxResultCode = wxResCode;
	}
	/**
     * 注册到QQ
     */
	public void regToQQ(){
    	mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
    }
    public Tencent getmTencent(){
    	return mTencent;
    }
}

/*
 * Holds three strings in one static instance that callers fetch and then read or update through
 * public fields or setters.
 */
package com.renratix.yiliao.igx;

import android.content.Context;

public class NotifyData {
    public String noCodeString ;
    public String noNameString ;
    public String noExpertString ;
    static  NotifyData baseData ;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards, so
     * values set through the setters are seen by every later caller.
     */
    public static NotifyData getSingleInsNotiData(Context context){
        if(baseData == null){
            synchronized (NotifyData.class){
                baseData = new NotifyData();
            }
        }
        return baseData;
    }
    public String getNoCodeString() {
        return noCodeString;
    }

    public void setNoCodeString(String noCodeString) {
        this.noCodeString = noCodeString;
    }

    public String getNoNameString() {
        return noNameString;
    }

    public void setNoNameString(String noNameString) {
        this.noNameString = noNameString;
    }

    public String getNoExpertString() {
        return noExpertString;
    }

    public void setNoExpertString(String noExpertString) {
        this.noExpertString = noExpertString;
    }
}

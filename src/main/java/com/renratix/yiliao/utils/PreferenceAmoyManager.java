/*
 * Wraps the private preferences file "saveInfo" in a process-wide singleton that stores three
 * string values. init must run before getInstance, which otherwise throws. The constructor sets
 * the static preferences and editor, which the instance and static accessors share, so the static
 * money accessors also need init first. Writes commit synchronously.
 */
package com.renratix.yiliao.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceAmoyManager {

    public static final String PREFERENCE_NAME = "saveInfo";
    /**
     * Static so the static money accessors can read it; it stays null until init runs.
     */
    private static SharedPreferences mSharedPreferences;
    private static PreferenceAmoyManager mPreferencemManager;
    /**
     * One editor is reused by every setter, and each setter calls commit itself.
     */
    private static SharedPreferences.Editor editor;
    private String TAG = "PreferenceManager";



    private static String SHARED_KEY_AMOY_OFFWARD_MONEY = "SHARED_KEY_AMOY_OFFWARD_MONEY";
    private static String SHARED_KEY_AMOY_TAGS = "SHARED_KEY_AMOY_TAGS";
    private static String SHARED_KEY_AMOY_MONEY = "SHARED_KEY_AMOY_MONEY";
    
    

    private PreferenceAmoyManager(Context cxt) {
        mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();


    }

    /**
     * A later call with another Context is ignored once the instance exists.
     */
    public static synchronized void init(Context cxt) {
        if (mPreferencemManager == null) {
            mPreferencemManager = new PreferenceAmoyManager(cxt);
        }
    }

    public static synchronized PreferenceAmoyManager getInstance() {
        if (mPreferencemManager == null) {
            throw new RuntimeException("please init first!");
        }

        return mPreferencemManager;
    }


    public String getAMOY_OFFWARD_MONEY() {

        // Returns an empty string when the key was never set.
        return mSharedPreferences.getString(SHARED_KEY_AMOY_OFFWARD_MONEY, "");
    }

    public void setAMOY_OFFWARD_MONEY(String sharedKeyDynamicBackground) {
        editor.putString(SHARED_KEY_AMOY_OFFWARD_MONEY, sharedKeyDynamicBackground).commit();
    }



    public String getSharedKeyAmoyTags() {
        return mSharedPreferences.getString(SHARED_KEY_AMOY_TAGS, "");
    }

    public void setSharedKeyAmoyTags(String sharedKeyAmoyTags) {
        editor.putString(SHARED_KEY_AMOY_TAGS, sharedKeyAmoyTags);
        editor.commit();
    }



    public static String getSharedKeyAmoyMoney() {
        // Defaults to "0", unlike the other keys, which default to empty.
        return mSharedPreferences.getString(SHARED_KEY_AMOY_MONEY, "0");
    }

    public static void setSharedKeyAmoyMoney(String sharedKeyAmoyMoney) {
        editor.putString(SHARED_KEY_AMOY_MONEY, sharedKeyAmoyMoney);
        editor.commit();
    }

    /**
     * Clears every key in "saveInfo", not only the three declared here.
     */
    public void clearAll() {
        editor.clear();
        editor.commit();
    }

}

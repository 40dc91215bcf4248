/*
 * Returns a fixed string that DownTestActivity toasts for btn_hotfix1.
 */
package com.renratix.yiliao.ui.hotfixdemo;

public class Utils {
    public static String getLog(){
        return "0.1";
    }
}

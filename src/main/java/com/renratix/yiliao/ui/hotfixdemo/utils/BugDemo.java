/*
 * Supplies the fixed string that DownTestActivity toasts for btn_hotfix.
 */
package com.renratix.yiliao.ui.hotfixdemo.utils;

public class BugDemo {
    public static String getLog(){
        return "0.1";
    }
}

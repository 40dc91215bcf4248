/*
 * Holds constant page-name strings, each field mapped to a short screen name.
 */
package com.renratix.yiliao.utils;

public class UmengPageName {
    public static final String YL_UDynamicFragment = "DynamicFragment";
    public static final String YL_UChatFragment = "ChatFragment";
    public static final String YL_UGroupActivity = "GroupChatActivity";
}

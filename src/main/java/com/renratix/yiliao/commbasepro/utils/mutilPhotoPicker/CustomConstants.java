package com.renratix.yiliao.commbasepro.utils.mutilPhotoPicker;

/**
 * 常量类
 *
 */
public class CustomConstants {

    /**
     * SharedPreferences 文件名
     */
    public final static String PREF_TEMP_IMAGES = "pref_temp_images";

    /**
     * 0.默认选择
     */
    public final static int MAX_IMAGE_SIZE = 9;

    /**
     * 1.限制图片最多数目
     */
    public static final int MAX_AMOY_IMAGE_SIZE = 3;

    // 应用程序名称
    public static final String APPLICATION_NAME = "myApp";
}

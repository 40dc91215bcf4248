package com.renratix.yiliao.commbasepro.utils.mutilPhotoPicker;

/**
 * Intent 传值的key
 */
public class IntentConstants {

    /***
     * 相册名称
     */
    public final static String EXTRA_BUCKET_NAME = "buck_name";

    /***
     * 添加图片的大小
     */
    public static final String EXTRA_CAN_ADD_IMAGE_SIZE = "can_add_image_size";

    /***
     * 图片列表
     */
    public static final String EXTRA_IMAGE_LIST = "image_list";


    /***
     * 图片当前位置
     */
    public static final String EXTRA_CURRENT_IMG_POSITION = "current_img_position";
}

/*
 * Shared static flags and two string keys; debug is false, Log is true, and the two keys are not
 * final.
 */
package com.renratix.yiliao.commbasepro;

public class Constant {

	public static final boolean debug = false;
	
	public static final boolean Log = true;
	public static String CHOOSE_PHOTO = "com.renratix.yiliao.choosephoto";
    public static String CHOOSED_PHOTO = "com.renratix.yiliao.choosedphoto";
	
}

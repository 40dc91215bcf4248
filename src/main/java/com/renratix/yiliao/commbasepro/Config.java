/*
 * Four static final string constants that other code reads by name; their values are fixed at
 * compile time.
 */
package com.renratix.yiliao.commbasepro;

public class Config {
    public final static String YC_DIGSIGN_PRE = "YOUR_DIGSIGN_PRE";
    public final static String YC_DIGSIGN_POST_KEY = "YOUR_DIGSIGN_POST_KEY";
    public final static String YC_DIGSIGN_POST_VALUE = "YOUR_DIGSIGN_POST_VALUE";
    public final static String YC_DIGSIGN_PUT_VALUE = "YOUR_DIGSIGN_PUT_VALUE";
}

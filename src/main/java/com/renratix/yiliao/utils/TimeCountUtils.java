/*
 * An empty class with no members or behavior.
 */
package com.renratix.yiliao.utils;

public class TimeCountUtils {
}

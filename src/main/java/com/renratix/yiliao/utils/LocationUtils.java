/*
 * Declares an empty class with no members.
 */
package com.renratix.yiliao.utils;

public class LocationUtils {

}

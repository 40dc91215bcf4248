/*
 * Logs error-level messages through Android's Log only while the static debugMode flag is true,
 * and swallows any exception the log call throws.
 */
package com.renratix.yiliao.utils.log;

import android.util.Log;

public class YLog {

    public static boolean debugMode = false;

    public static void e(String TAG, String msg) {
        if (debugMode) {
            try {
                Log.e(TAG, msg);
            } catch (Exception e) {

            }
        }
    }
}

/*
 * Sends debug messages to Logcat under the one fixed tag Bridge_HttpUtil.
 */
package com.bx.sdk.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "Bridge_HttpUtil";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}

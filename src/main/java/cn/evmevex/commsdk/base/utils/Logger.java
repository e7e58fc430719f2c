/*
 * Writes info-level messages to the Android log under one fixed tag.
 */
package cn.evmevex.commsdk.base.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "commsdk";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}

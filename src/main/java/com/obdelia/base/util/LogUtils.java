/*
 * Logs at debug, info and error levels through android.util.Log, always under one fixed tag.
 */
package com.obdelia.base.util;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "obdelia";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void error(String msg, Exception e) {
		Log.e(TAG, msg, e);
	}
}

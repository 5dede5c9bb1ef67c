/*
 * Sends messages to Android's log under one fixed tag; d and D both log at debug level.
 */
package cn.zenravex.sdkall.frame.util;

import android.util.Log;

public class ZenraVexLog {
	private static final String TAG = "ZenraVex";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void D(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void v(String msg) {
		Log.v(TAG, msg);
	}
}

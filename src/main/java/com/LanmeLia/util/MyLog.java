/*
 * Writes error-level log lines under the tag "mall"; a null message prints as "null".
 */
package com.LanmeLia.util;

import android.util.Log;

public class MyLog {
	public static final String TAG = "mall";

	public static void e(String msg) {
		Log.e(TAG, "" + msg);
	}
}

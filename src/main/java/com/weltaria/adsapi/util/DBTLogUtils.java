/*
 * Writes info logs to Logcat only when UserApp.isDebugVersion() is true.
 */
package com.weltaria.adsapi.util;

import android.util.Log;

import com.weltaria.common.UserApp;

public class DBTLogUtils {

	public static void i(String tag, String msg) {
		if (UserApp.isDebugVersion()) {
			Log.i(tag, msg);
		}
	}
}

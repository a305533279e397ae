/*
 * Stand-in for the wifi analytics SDK: init is logged under the tag "WKConfig".
 */
package com.wifi.openapi;

import android.content.Context;
import android.util.Log;

public class WKConfig {

	public static void init(Context context, String appId, String aesKey, String aesIv, String md5Key, String channel) {
		Log.i("WKConfig", "init " + appId + " channel " + channel);
	}
}

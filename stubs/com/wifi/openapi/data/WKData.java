/*
 * Stand-in for the wifi analytics SDK: page events are logged under the tag "WKData".
 */
package com.wifi.openapi.data;

import android.util.Log;

public class WKData {

	public static void onPageStart(String page) {
		Log.i("WKData", "onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		Log.i("WKData", "onPageEnd " + page);
	}
}

/*
 * Reads the display's width or height in pixels from a context's resource display metrics.
 */
package com.weltaria.common;

import android.content.Context;

public class BaseActivityHelper {

	public static int getScreenWidth(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context ctx) {
		return ctx.getResources().getDisplayMetrics().heightPixels;
	}
}

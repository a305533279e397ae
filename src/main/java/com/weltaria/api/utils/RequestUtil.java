/*
 * Builds ad request and track URLs on the API_SERVER_URL read from the ad properties. Device
 * parameters are computed once into a static string and appended to every ad request URL; track
 * URLs carry only position type, event, apiID and package name.
 */
package com.weltaria.api.utils;

import android.content.Context;
import android.net.Uri;

import com.weltaria.ad.AdsContantReader;
import com.weltaria.common.BaseActivityHelper;

import java.util.Locale;

/**
 * API 服务器地址 (广告配置中的 API_SERVER_URL) 上的广告请求与上报地址.
 */
public class RequestUtil {
	/**
	 * Shared by all instances and not rebuilt once set, so a later change of language or screen
	 * size is not reflected.
	 */
	private static String commonParams = null;

	/** 设备公共参数, 附加在每个广告请求后 */
	public void initParams(Context ctx) {
		commonParams = "&pkg=" + Uri.encode(ctx.getPackageName())
				+ "&lang=" + Uri.encode(Locale.getDefault().getLanguage())
				+ "&sw=" + BaseActivityHelper.getScreenWidth(ctx)
				+ "&sh=" + BaseActivityHelper.getScreenHeight(ctx);
	}

	public String getURL(Context ctx, String positionType, int apiID, String appID, String locationID) {
		if (commonParams == null) {
			initParams(ctx);
		}
		// Example: positionType banner, apiID 21, appID a and locationID b give the server URL
		// plus /api/ad?positionType=banner&apiID=21&appID=a&locationID=b followed by the pkg,
		// lang, sw and sh parameters.
		return getServerUrl() + "/api/ad?positionType=" + Uri.encode(positionType) + "&apiID=" + apiID
				+ "&appID=" + Uri.encode(appID) + "&locationID=" + Uri.encode(locationID) + commonParams;
	}

	public static String getDobestTrackURL(Context ctx, String positionType, String event, int apiID) {
		// Uri.encode escapes each text value, so a space becomes %20.
		return getServerUrl() + "/api/track?positionType=" + Uri.encode(positionType) + "&event=" + Uri.encode(event)
				+ "&apiID=" + apiID + "&pkg=" + Uri.encode(ctx.getPackageName());
	}

	private static String getServerUrl() {
		return AdsContantReader.getAdsContantValueString("API_SERVER_URL", "");
	}
}

/*
 * Sends fire-and-forget GET requests for ad events through the shared Volley queue. An event goes
 * to the ad's own trackUrl with a type parameter, or to the server track URL when the ad has none;
 * after clear() nothing more is sent.
 */
package com.weltaria.api.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;

/**
 * 广告事件上报. 广告自带 trackUrl 时上报到它, 否则 (配置广告) 上报到 API 服务器.
 */
public class TrackUtils {
	private Context ctx;
	private VolleySingleton volleySingleton;
	private int apiID;
	private String positionType;

	public TrackUtils(Context ctx, VolleySingleton volleySingleton, int apiID, String positionType) {
		this.ctx = ctx;
		this.volleySingleton = volleySingleton;
		this.apiID = apiID;
		this.positionType = positionType;
	}

	public void doTrack(final String url) {
		// A cleared instance or an empty URL sends nothing.
		if (ctx == null || TextUtils.isEmpty(url)) {
			return;
		}
		Logger.LogD(positionType, "上报: " + url);
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.LogD(positionType, "上报失败: " + url + " " + error);
			}
		});
		// Caching is off so a repeated event URL is not answered from Volley's cache.
		request.setShouldCache(false);
		volleySingleton.addToRequestQueue(request);
	}

	public void doTrack(ResponseData data, String type) {
		if (ctx == null) {
			return;
		}
		String trackUrl = data.getTrackUrl();
		if (TextUtils.isEmpty(trackUrl)) {
			doTrack(RequestUtil.getDobestTrackURL(ctx, positionType, type, apiID));
		} else {
			// Example: a trackUrl ending in ?id=5 with type click gets &type=click appended, while
			// one without ? gets ?type=click.
			doTrack(trackUrl + (trackUrl.contains("?") ? "&" : "?") + "type=" + type);
		}
	}

	/** 之后不再上报 */
	public void clear() {
		ctx = null;
	}
}

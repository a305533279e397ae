/*
 * Splash ad wrapper that builds a SplashView on each request(), adds it to the container supplied
 * by the caller and starts its request. The listener must be set before request(), because it is
 * handed to the SplashView only when that view is constructed.
 */
package com.weltaria.adsapi;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.weltaria.adsapi.interfaces.DBTListener;
import com.weltaria.api.view.SplashView;

/**
 * 开屏广告: request() 把 SplashView 放进框架给的容器并请求广告.
 */
public class DBTSView {
	private Activity activity;
	private ViewGroup container;
	private int apiID;
	private String appID;
	private String placementID;
	private DBTListener mListener;
	private SplashView splashView;

	public DBTSView(Activity activity, ViewGroup container, int apiID, String appID, String placementID) {
		this.activity = activity;
		this.container = container;
		this.apiID = apiID;
		this.appID = appID;
		this.placementID = placementID;
	}

	public void setmListener(DBTListener listener) {
		mListener = listener;
	}

	public void request() {
		// Each call creates and adds another SplashView; only the newest is kept for
		// onClosedOrPassed.
		splashView = new SplashView(activity, apiID, appID, placementID, mListener);
		container.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		splashView.request();
	}

	/** 关闭或跳过开屏: 移除广告并报告 onClosedAd */
	public void onClosedOrPassed(View view) {
		// Does nothing if request() has not yet created the view.
		if (splashView != null) {
			splashView.close();
		}
	}
}

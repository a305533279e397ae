/*
 * Serves a banner slot by building an AdViewBIDView inside a RelativeLayout when
 * startRequestBannerAd runs, then reacting to that view's listener callbacks. The listener
 * attaches the layout through addAdView once an ad is received, but reports success to the parent
 * adapter only when the ad is displayed. Receive failures and setup errors report failure instead.
 * adLayout and banner are instance fields that the request writes and that the listener and finish
 * read, so finish has something to stop only after a request. The counters are static and shared
 * by every instance, and Logger output depends on the static IsDebug flag.
 */
package com.weltaria.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.kuaiyou.adbid.AdViewBIDView;
import com.kuaiyou.interfaces.OnAdViewListener;
import com.weltaria.ads.mg.adp.MgBannerCustomEventPlatformAdapter;
import com.weltaria.ads.mg.itl.MgConfigInterface;
import com.weltaria.ads.mg.model.obj.Ration;
import com.weltaria.common.UserApp;

public class BannerCustomAdapter02 extends MgBannerCustomEventPlatformAdapter {
	private static final String TAG = "AdsMOGO SDK AdView Banner";
	/**
	 * Each adapter keeps its own layout and banner, so its listener adds its own layout and finish
	 * stops its own banner.
	 */
	private RelativeLayout adLayout = null;
	private AdViewBIDView banner = null;

	static final boolean NEED_LIMIT_SIZE = false;
	/**
	 * These counters are static, so they accumulate across all instances for the life of the
	 * process; they only feed log and toast text.
	 */
	static int clickCount = 0;
	static int requestCount = 0;
	static int showCount = 0;
	static int successCount = 0;
	static int failedCount = 0;
	
	/**
	 * Defaults to false, so every Logger call in this class prints nothing unless the flag is set
	 * from outside.
	 */
	public static boolean IsDebug = false;

	public BannerCustomAdapter02(MgConfigInterface paramMogoConfigInterface,
                                 Ration paramRation) {
		super(paramMogoConfigInterface, paramRation);
		Log.i(TAG, "banner初始化");
	}

	@Override
	public void startRequestBannerAd() {
		final Activity activity = getMgActivity();
		// Without an activity no views can be built, so failure is reported at once and neither
		// field is assigned.
		if (activity == null) {
			notifyAdsmogoAdRequestAdFail();
			return;
		}

		try {
		    UserApp.LogD("AdsMOGO SDK", "add " + getClass().getName());
			adLayout = new RelativeLayout(activity);
			// The outer layout is pinned to the bottom center of whatever parent addAdView places
			// it in.
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			adLayout.setLayoutParams(rp);
			RelativeLayout.LayoutParams adViewLayout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Inside adLayout, the banner sits at the top center.
			adViewLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			adViewLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			banner = new AdViewBIDView(activity, getAPPID_1(), 0, false);
			banner.setShowCloseBtn(false);
			banner.setReFreshTime(-1);
			banner.setOpenAnim(true);
			// The listener is attached after adLayout is assigned above, so onAdRecieved always
			// finds the layout built by this request.
			banner.setOnAdViewListener(Listener);
			adLayout.addView(banner, adViewLayout);

		} catch (Exception e) {
			Logger.LogD(TAG, "AdView err"+e);
			notifyAdsmogoAdRequestAdFail();
		}

	}

	/**
	 * These are debug-only wrappers around Log; showToast is empty in this class, so its toast
	 * calls have no effect.
	 */
	protected static class Logger {
		public static void LogD(String tag, String msg) {
			if (IsDebug) {
				Log.d(tag, msg);
			}
		}
		public static void LogE(String tag, String msg) {
			if (IsDebug) {
				Log.e(tag, msg);
			}
		}
		public static void LogD(String msg) {
			if (IsDebug) {
				Log.d("", msg);
			}
		}
		public static void LogE(String msg) {
			if (IsDebug) {
				Log.e("", msg);
			}
		}
		public static void showToast(Context context, String msg) {
		}
	}

	/**
	 * This field is created with the instance and shares adLayout and the counters with the
	 * request and finish.
	 */
	OnAdViewListener Listener=new OnAdViewListener() {

		@Override
		public void onAdSpreadPrepareClosed() {
		}

		@Override
		public void onAdRecieved(View arg0) {
			// Success is not reported here; it is reported on display.
			addAdView(adLayout);
			// This counts received ads, not requests sent.
			requestCount++;
			Logger.showToast(getMgActivity(), "Banner请求成功次数:" + requestCount);
			Logger.LogD(TAG, "Banner请求成功次数:" + requestCount);
		}

		@Override
		public void onAdRecieveFailed(View arg0, String arg1) {
			// A receive failure goes straight to the parent adapter; nothing is removed from view
			// here.
			notifyAdsmogoAdRequestAdFail();
			failedCount++;
			Logger.showToast(getMgActivity(), "Banner请求失败次数:" + failedCount);
			Logger.LogD(TAG, "Banner请求失败次数: " + failedCount);
		}

		@Override
		public void onAdNotifyCustomCallback(ViewGroup arg0, int arg1, int arg2) {
			Logger.LogD(TAG, "自定义回调");
		}

		@Override
		public void onAdDisplayed(View arg0) {
			// Display is the point where success is reported, after the layout was attached on
			// receipt.
			notifyAdsmogoAdRequestAdSuccess();
			successCount++;
			Logger.showToast(getMgActivity(), "Banner显示次数:" + successCount);
			Logger.LogD(TAG, "Banner显示次数:" + successCount);
		}

		@Override
		public void onAdClosedByUser() {
			Logger.LogD(TAG, "用户关闭");
		}

		@Override
		public void onAdClosedAd(View arg0) {
			Logger.LogD(TAG, "关闭广告");
		}

		@Override
		public void onAdClicked(View arg0) {
			clickCount++;
			Logger.showToast(getMgActivity(), "Banner点击次数:" + clickCount);
			Logger.LogD(TAG, "点击广告");
		}
	};
	
	
	@Override
	public void onFinishClearCache() {
		// This only logs; banner and adLayout are left for finish to handle.
		UserApp.LogD("AdsMOGO SDK", "remove ad " + getClass().getName());
	}

	@Override
	public void finish() {

		// Acts only when a banner exists and has a parent, which is adLayout once it was added in
		// the request. It stops requests, clears that parent's children, and drops the reference,
		// so a second call does nothing.
		if (banner != null) {
			if(banner.getParent()!=null){
				banner.stopRequest();
				((ViewGroup)banner.getParent()).removeAllViews();
				banner = null;
				UserApp.LogD("AdsMOGO SDK", "remove parent banner");
			}
		}
	}
	
	
}

/*
 * Serves an interstitial slot in two steps. startRequestInterstitialAd creates an AdInstlBIDView
 * for the current activity, and startShowInterstitialAd later shows it on the activity that the
 * request saved. The class is its own OnAdViewListener, so SDK callbacks arrive as the methods
 * below and forward to the parent adapter's notify methods for received, failed, displayed,
 * clicked and closed. activity and adInstlBIDView are set only by the request, so a show succeeds
 * only after a request that found an activity. The counters are static and shared by all
 * instances.
 */
package com.weltaria.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.kuaiyou.adbid.AdInstlBIDView;
import com.kuaiyou.interfaces.OnAdViewListener;
import com.weltaria.ads.mg.adp.MgInterstitialCustomEventPlatformAdapter;
import com.weltaria.ads.mg.itl.MgConfigInterface;
import com.weltaria.ads.mg.model.obj.Ration;

public class InterstitalCustomAdapter02 extends
		MgInterstitialCustomEventPlatformAdapter implements OnAdViewListener {
	private static final String TAG = "AdsMOGO SDK AdView instertitial";
	public static boolean IsDebug = false;
	static int clickCount = 0;
	static int requestCount = 0;
	static int showCount = 0;
	static int successCount = 0;
	static int failedCount = 0;

	private Activity activity = null;
	private AdInstlBIDView adInstlBIDView = null;
	private InterstitalCustomAdapter02 instance = this;

	public InterstitalCustomAdapter02(
			MgConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	/**
	 * These are debug-only wrappers around Log, gated by the static IsDebug; showToast is empty
	 * here, so toast calls do nothing.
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

	
	@Override
	public void startRequestInterstitialAd() {
		// The activity is kept in a field so that the show step uses the same one the view was
		// built with.
		activity = getCurrActivity();
		if (activity == null) {
			notifyAdsmogoAdRequestAdFail();
			return;
		}
		adInstlBIDView = new AdInstlBIDView(activity, getAPPID_1(), true);
		// Registering this object routes every SDK callback to the override methods of this class.
		adInstlBIDView.setOnAdInstlListener(this);
	}
	

	@Override
	public void onFinishClearCache() {
		getCurrActivity();
	}
	

	@Override
	public void startShowInterstitialAd() {
		// A missing or finishing activity is reported through notifyAdsmogoAdRequestAdFail, the
		// same path as a failed request.
		if (activity == null) {
			notifyAdsmogoAdRequestAdFail();
			return;
		}
		if (activity.isFinishing()) {
			notifyAdsmogoAdRequestAdFail();
			return;
		}
		// adInstlBIDView is assigned in the same request that set a non-null activity, so it
		// exists whenever this line is reached.
		adInstlBIDView.showInstl(activity);
	}

	@Override
	public void onAdClicked(View arg0) {
		notifyAdsmogoAdClicked();
		clickCount++;
		Logger.showToast(activity, "Interstital点击广告次数:" + clickCount);
		Logger.LogD(TAG, "点击广告");
	}


	@Override
	public void onAdClosedAd(View arg0) {
		// Reports the same close as onAdClosedByUser; no field is reset, so the old view stays
		// referenced.
		notifyAdsmogoAdCloseed();
		Logger.showToast(activity, "关闭广告");
		Logger.LogD(TAG, "关闭广告");
		
	}


	@Override
	public void onAdClosedByUser() {
		notifyAdsmogoAdCloseed();
		Logger.showToast(activity, "用户关闭广告");
		Logger.LogD(TAG, "用户关闭广告");
		
	}


	@Override
	public void onAdDisplayed(View arg0) {
		// Show success is reported separately from request success, which onAdRecieved reports on
		// receipt.
		notifyAdsmogoAdShowSuccess();
		showCount++;
		Logger.showToast(activity, "Interstital显示次数:" + showCount);
		Logger.LogD(TAG, "显示插屏");
	}


	@Override
	public void onAdNotifyCustomCallback(ViewGroup arg0, int arg1, int arg2) {
		Logger.LogD(TAG, "自定义回调");
	}


	@Override
	public void onAdRecieveFailed(View arg0, String arg1) {
		// Failure is reported before counting, and neither field is reset.
		notifyAdsmogoAdRequestAdFail();
		failedCount++;
		Logger.showToast(activity, "Interstital请求失败次数:" + failedCount);
		Logger.LogD(TAG, "请求失败");
	}


	@Override
	public void onAdRecieved(View arg0) {
		// Unlike the banner adapter, the interstitial reports request success as soon as the ad
		// arrives, before any show.
		notifyAdsmogoAdRequestAdSuccess();
		successCount++;
		Logger.showToast(activity, "Interstital请求成功" + successCount);
		Logger.LogD(TAG, "请求成功");
	}


	@Override
	public void onAdSpreadPrepareClosed() {
		Logger.LogD(TAG, "onAdSpreadPrepareClosed");
	}

	

}

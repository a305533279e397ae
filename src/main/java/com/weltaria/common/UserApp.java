/*
 * Application class that, on creation, publishes itself as a static instance and opens a private
 * preferences file. It then wires in a helper singleton: init first, then activity resume and
 * pause events forwarded to it, then its activation step on a new thread, and last the ad
 * manager's SDK init. The other members read and write typed preference values and report package,
 * channel, debug flag and device identifiers. The static ones reach the instance through app, so
 * they depend on onCreate having run.
 */
package com.weltaria.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.weltaria.ad.AdsContantReader;
import com.weltaria.api.config.DobestAdsManager;

/**
 * 应用入口: 启动 UserAppHelper 与 API 广告 SDK, 并提供共享参数与设备信息.
 */
public class UserApp extends Application {
	private static final String TAG = "UserApp";
	/**
	 * Set only in onCreate, so curApp returns null before the application is created.
	 */
	private static UserApp app = null;
	private SharedPreferences sharePref;

	public static UserApp curApp() {
		return app;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so anything run later in this method that calls curApp() or the static
		// helpers sees this instance.
		app = this;
		sharePref = getSharedPreferences("UserAppParams", Context.MODE_PRIVATE);

		final UserAppHelper helper = UserAppHelper.getInstance();
		helper.init(this);
		// Only resume and pause reach the helper; the other lifecycle callbacks are left empty.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity activity) {
				helper.onResume(activity);
			}
			public void onActivityPaused(Activity activity) {
				helper.onPause(activity);
			}
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
			public void onActivityDestroyed(Activity activity) {}
		});
		// 激活上报需要网络, 不能在主线程执行
		new Thread(new Runnable() {
			// Runs alongside the rest of onCreate and the SDK init, so no order between onActivate
			// and initSDK is guaranteed.
			public void run() {
				helper.onActivate();
			}
		}).start();

		DobestAdsManager.getInstance().initSDK(this);
	}

	/**
	 * The preference accessors need sharePref, which is set only in onCreate; a missing key yields
	 * defValue.
	 */
	public boolean getSharePrefParamBooleanValue(String key, boolean defValue) {
		return sharePref.getBoolean(key, defValue);
	}

	public void setSharePrefParamBooleanValue(String key, boolean value) {
		// commit writes synchronously and blocks the caller; each setter commits its single key on
		// its own.
		sharePref.edit().putBoolean(key, value).commit();
	}

	public int getSharePrefParamIntValue(String key, int defValue) {
		return sharePref.getInt(key, defValue);
	}

	public void setSharePrefParamIntValue(String key, int value) {
		sharePref.edit().putInt(key, value).commit();
	}

	public String getSharePrefParamValue(String key, String defValue) {
		return sharePref.getString(key, defValue);
	}

	public void setSharePrefParamValue(String key, String value) {
		sharePref.edit().putString(key, value).commit();
	}

	/**
	 * Reads the CHANNEL entry through AdsContantReader, passing an empty default.
	 */
	public String getAppChannel() {
		return AdsContantReader.getAdsContantValueString("CHANNEL", "");
	}

	public static boolean isDebugVersion() {
		// False while app is null, so LogD prints nothing before onCreate; otherwise true only
		// when the installed app info carries the debuggable flag.
		return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static void LogD(String msg) {
		LogD(TAG, msg);
	}

	public static void LogD(String tag, String msg) {
		if (isDebugVersion()) {
			Log.d(tag, msg);
		}
	}

	public static String getAppPkgName(Context ctx) {
		return ctx.getPackageName();
	}

	/**
	 * Looks up the Android ID through the app's content resolver, so onCreate must have run.
	 */
	public static String getAndroidId() {
		return Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getIMEI() {
		try {
			TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (Exception e) {
			// 没有 READ_PHONE_STATE 权限或无电话模块
			return "";
		}
	}

	public static String getLocalMacAddress() {
		try {
			WifiManager wifi = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			// As in getIMEI, any exception during the Wi-Fi lookup yields an empty string.
			return "";
		}
	}
}

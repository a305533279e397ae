/*
 * Adds an optional analytics SDK and a one-time activation report to the app helper template. The
 * constructor loads four config values into static fields. Init, onResume and onPause use the SDK
 * only when the app ID is non-empty. onActivate sends device identifiers to a token endpoint,
 * copies fields from its reply into the same map and sends them to a second endpoint.
 */
package com.weltaria.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.support.annotation.Keep;

import com.weltaria.ad.AdsContantReader;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.utils.CommonUtil;
import com.wifi.openapi.WKConfig;
import com.wifi.openapi.data.WKData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 此类用于业务侧额外功能的拓展
 *
 */
@Keep
public class UserAppHelper  extends UserAppHelperTemplate{
	/**
	 * getInstance creates this lazily, but the constructor is public and every construction
	 * reloads the static keys below.
	 */
	private static UserAppHelper userAppHelper = null;
	
	public static synchronized UserAppHelper getInstance() {
		if (userAppHelper == null)
			userAppHelper = new UserAppHelper();

		return userAppHelper;
	}

	@Override
	public String getSelfClassName(){
		return UserAppHelper.class.getName();
	}

	/**
	 * These fields stay empty until an instance is constructed, and an empty app ID turns off
	 * every analytics call in this class.
	 */
	private static String WIFI_APP_ID = "";
	private static String WIFI_AES_KEY = "";
	private static String WIFI_AES_IV = "";
	private static String WIFI_MD5_KEY = "";

	public UserAppHelper(){
		WIFI_APP_ID = AdsContantReader.getAdsContantValueString("WIFI_APP_ID", "");
		WIFI_AES_KEY = AdsContantReader.getAdsContantValueString("WIFI_AES_KEY", "");
		WIFI_AES_IV = AdsContantReader.getAdsContantValueString("WIFI_AES_IV", "");
		WIFI_MD5_KEY = AdsContantReader.getAdsContantValueString("WIFI_MD5_KEY", "");
	}
	
	@Override
	public void init(Application app) {
		super.init(app);
		
		// Secondary processes have names with a suffix after the package name, so they fail
		// endsWith and skip SDK setup. A null name from getProcessName also skips it.
		String processName = getProcessName(app,android.os.Process.myPid());
		if (processName != null && processName.endsWith(UserApp.getAppPkgName(app))) {
			if (WIFI_APP_ID != null && !WIFI_APP_ID.isEmpty()) {
				WKConfig.init(app, WIFI_APP_ID, WIFI_AES_KEY, WIFI_AES_IV, WIFI_MD5_KEY, UserApp.curApp().getAppChannel());
				UserApp.LogD("WkAnalyticsAgent init");
			}
		}		
	}
	/**
	 * Returns the name of the running process whose pid matches, or null when the list is null or
	 * no entry matches.
	 */
	public String getProcessName(Context cxt, int pid) {
		  ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		  List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		  if (runningApps == null) {
		    return null;
		  }
		  for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
		    if (procInfo.pid == pid) {
		      return procInfo.processName;
		    }
		  }
		  return null;
	}  

	@Override
	public void onResume(Activity act) {
		// onResume and onPause both use the activity class name, so each page start pairs with a
		// page end under the same key.
		if (WIFI_APP_ID != null && !WIFI_APP_ID.isEmpty()) {
			WKData.onPageStart(act.getClass().getName());
			UserApp.LogD("WkAnalyticsAgent onResume:" + act.getClass().getName());
		}
	}

	@Override
	public void onPause(Activity act) {
		if (WIFI_APP_ID != null && !WIFI_APP_ID.isEmpty()) {
			WKData.onPageEnd(act.getClass().getName());
			UserApp.LogD("WkAnalyticsAgent onPause:" + act.getClass().getName());
		}
	}

	private static final String serverUrlRoot = AdsContantReader.getAdsContantValueString("serverUrlRoot", "https://read.wifi.com");

	@Override
	public void onActivate() {
		super.onActivate();

		boolean isWifiReaderApp = AdsContantReader.getAdsContantValueBool("isWifiReaderApp", false);
		// Starts the first stage with isOverTrack false, using a fresh parameter map from
		// getTrackParams.
		if (isWifiReaderApp)
			this.doUploadDownAndOpen(serverUrlRoot + "/activity/token", this.getTrackParams(), false);
		else
			UserApp.LogD("UserAppHelper onActivate", "do not meet the condition");
	}

	// 组装跟踪参数.
	private Map<String, Object> getTrackParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("aid", UserApp.getAndroidId());
		params.put("imei", UserApp.getIMEI());
		params.put("mac", UserApp.getLocalMacAddress());
		params.put("pkg", UserApp.getAppPkgName(UserApp.curApp()));

		return params;
	}

	/**
	 * 流量广告对接
	 */
	public void doUploadDownAndOpen(String serverUrl, Map<String, Object> params, boolean isOverTrack) {
		// The flag is written only after the second-stage request succeeds, so a failed or
		// incomplete run is retried on a later activation.
		String sUp = UserApp.curApp().getSharePrefParamValue("isTrackOnActivateToWifiReaderServer", "0"); // 检查是否已上传过.
		if (!"1".equals(sUp)) {
			// 发送前端跟踪信息.
			try {
				// Any exception from the request, from JSON parsing or from a type mismatch in
				// getInt is only logged and leaves the flag unset.
				String result = NetUtil.getUrlData(serverUrl, params, null);

				JSONObject jsonObj = new JSONObject(result);

				if (jsonObj.has("result") && jsonObj.getString("result").equals("success")) {
					if (isOverTrack)
						UserApp.curApp().setSharePrefParamValue("isTrackOnActivateToWifiReaderServer", "1"); // 标记已经上传过了.
					else if (!isOverTrack) {
						// Without a data object the first stage ends here and no second request is
						// sent.
						if (jsonObj.has("data")) {
							JSONObject dataObject = jsonObj.getJSONObject("data");

							if (dataObject.has("stt"))
								params.put("stt", dataObject.getString("stt"));

							if (dataObject.has("ste"))
								params.put("ste", dataObject.getInt("ste"));

							if (dataObject.has("acid"))
								params.put("acid", dataObject.getString("acid"));

							if (dataObject.has("kind"))
								params.put("kind", dataObject.getString("kind"));

							if (dataObject.has("did"))
								params.put("did", dataObject.getString("did"));

							if (dataObject.has("sign"))
								params.put("sign", dataObject.getString("sign"));

							// This passes true, so the nested call makes no further call and, on
							// success, only sets the flag. The params map it sends carries the
							// added server fields.
							doUploadDownAndOpen(serverUrlRoot + "/activity/xcall", params, true);
						}
					}
				}
			} catch (Exception e) {
				UserApp.LogD(CommonUtil.getExceptionMsg(e));
			}
		}
	}

}

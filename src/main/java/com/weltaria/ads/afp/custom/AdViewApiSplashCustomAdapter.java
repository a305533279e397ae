/*
 * Adapts a splash ad view from an ad API to the AFP welcome adapter contract. startRequestAd
 * parses the app and placement IDs from the JSON configuration, creates a splash view inside the
 * container supplied by the base adapter, then starts the request. The listener forwards click,
 * show, close and failure events to the matching notify calls and keeps static counters shared by
 * all instances.
 */
package com.weltaria.ads.afp.custom;

import android.app.Activity;
import android.view.View;

import com.alimama.config.MMUConfigInterface;
import com.alimama.config.custom.MMUWelcomeCustomAdapter;
import com.weltaria.adsapi.DBTSView;
import com.weltaria.adsapi.interfaces.DBTListener;
import com.weltaria.adsapi.util.DBTLogUtils;
import com.taobao.newxp.network.SDKEntity;

import org.json.JSONObject;

public class AdViewApiSplashCustomAdapter extends MMUWelcomeCustomAdapter {
	public static final int ID = 461;// AFP端注册的ADAPID

	private static final int ADAPTERID = 9;// 作为返回前台ID

	private static final String TAG = AdViewApiSplashCustomAdapter.class
			.getName();

	private Activity activity;

	static int totalCount = 0;
	static int successCount = 0;
	static int clickCount = 0;

	public AdViewApiSplashCustomAdapter(MMUConfigInterface adConfigInterface,
			SDKEntity.Ration ration) {
		super(adConfigInterface, ration);
	}

	DBTListener SplashListener = new DBTListener() {

		@Override
		public void onClicked(View paramView) {
			// Unlike the banner adapters, this adapter reports clicks back to the framework.
			notifyMMUAdClicked();
			DBTLogUtils.i(TAG, "APIID=" + ADAPTERID + "  " + "Click_AD");
			AdViewApiSplashCustomAdapter.clickCount++;
			DBTLogUtils.i(TAG, "Click_Number: "
					+ AdViewApiSplashCustomAdapter.clickCount);
		}

		@Override
		public void onDisplayed(View paramView) {
			
			DBTLogUtils.i(TAG, "APIID=" + ADAPTERID + "  " + "Show_AD");
			notifyMMUAdShowSuccess();
			AdViewApiSplashCustomAdapter.successCount++;
			DBTLogUtils.i(TAG, "Show_Number"
					+ AdViewApiSplashCustomAdapter.successCount);
			
		}

		@Override
		public void onRecievedSuccess(View paramView) {
			DBTLogUtils.i(TAG, "APIID=" + ADAPTERID + "  " + "Request_Succeed_AD");
		}

		@Override
		public void onRecieveFailed(View paramView, String paramString) {
			DBTLogUtils.i(TAG, "APIID=" + ADAPTERID + "  " + "Request_Failed_AD");
			notifyMMUAdRequestAdFail();
		}

		@Override
		public void onClosedAd(View paramView) {
			DBTLogUtils.i(TAG, "APIID=" + ADAPTERID + "  " + "Close_AD");
			notifyMMUAdCloseed();
			// Here totalCount counts closed splash ads, not requests.
			totalCount++;
			DBTLogUtils.i(TAG, "Close_Number"
					+ AdViewApiSplashCustomAdapter.totalCount);
			
		}

		@Override
		public void onSpreadPrepareClosed() {
			DBTLogUtils.i(TAG, "APIID=" + ADAPTERID + "  " + "Close_AD_Page");
		}

	};

	@Override
	public void startRequestAd() {

		activity = getMMUActivity();
		// A null activity reports failure without parsing the configuration.
		if (getMMUActivity() == null) {
			notifyMMUAdRequestAdFail();
		} else
			try {

				// Uses the same JSON shape as the banner adapters; a missing APPID or PLACEMENTID
				// key throws and is reported as a failed request.
				JSONObject parasJson = new JSONObject(getAPPID());
				DBTLogUtils
						.i(TAG, "AFP_Allocation: " + parasJson.toString());
				String appID = parasJson.getString("APPID");
				String placementID = parasJson.getString("PLACEMENTID");
				// The view is given getViewContainer() directly, so no layout is built or kept and
				// onFinishClearCache has nothing to remove.
				DBTSView sSplashRequest = new DBTSView(activity,
						getViewContainer(), ADAPTERID, appID, placementID);
				sSplashRequest.setmListener(SplashListener);
				sSplashRequest.request();
			} catch (Exception e) {
				notifyMMUAdRequestAdFail();
				DBTLogUtils.i(TAG, "APIID=" + ADAPTERID + "  " + "Error: " + e);
			}

	}

	@Override
	public void onFinishClearCache() {
		DBTLogUtils.i(TAG, "APIID=" + ADAPTERID + "  " + "Remove_Layout");
	}
}

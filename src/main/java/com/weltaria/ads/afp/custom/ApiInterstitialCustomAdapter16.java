/*
 * Connects an interstitial ad source to the mediation framework in a request-then-show order:
 * startRequestAd parses the placement settings and loads a DBTIView, and startShowAd displays it.
 * Outcomes flow back through instertitialListener, which turns load success or failure, display,
 * click and close into notify calls. startShowAd relies on the view stored by startRequestAd, and
 * close forwards a close to it. The static request, show and click counts are shared by every
 * instance of this class.
 */
package com.weltaria.ads.afp.custom;

import android.app.Activity;
import android.view.View;

import com.alimama.config.MMUConfigInterface;
import com.alimama.config.custom.MMUInterstitialCustomAdapter;
import com.weltaria.adsapi.DBTIView;
import com.weltaria.adsapi.interfaces.DBTListener;
import com.weltaria.adsapi.util.DBTLogUtils;
import com.taobao.newxp.network.SDKEntity;

import org.json.JSONObject;

public class ApiInterstitialCustomAdapter16 extends
		MMUInterstitialCustomAdapter {
	public static final int ID = 293;
	private static final int ADAPTERID = 18;
	private static final String TAG = ApiInterstitialCustomAdapter16.class.getName();
	static int totalCount = 0; //请求计数
	static int successCount = 0; //展示计数
	static int clickCount = 0; //点击计数
	
	private Activity activity;
	private DBTIView instertitial;	
	
	public ApiInterstitialCustomAdapter16(MMUConfigInterface adapterObject,
			SDKEntity.Ration ration) {
		super(adapterObject, ration);
	}

	@Override
	public void startRequestAd() {
		activity = getMMUActivity();
		if (activity == null) {
			notifyMMUAdRequestAdFail();
		} else {
			try {
				// The settings string must be a JSON object with APPID and PLACEMENTID strings;
				// bad JSON or a missing key drops to the catch and reports a request failure, with
				// no new view stored.
				JSONObject json = new JSONObject(getAPPID());
				DBTLogUtils.i(TAG, "AFP_Allocation: "+json);
				String APPID = json.getString("APPID");
				String PlacementId = json.getString("PLACEMENTID");
				instertitial = new DBTIView(activity, ADAPTERID ,APPID, PlacementId);
				// The listener is attached ahead of request() so no callback is lost.
				instertitial.setmListener(instertitialListener);				
				instertitial.request();	
				totalCount += 1;
				DBTLogUtils.i(TAG, "Request_Number: "+totalCount);
			} catch (Exception e) {
				DBTLogUtils.i(TAG, "APIID="+ADAPTERID+"  Error: "+e);
				notifyMMUAdRequestAdFail();
			}
		}
	}

	@Override
	public void startShowAd() {
		// Takes the activity current at show time rather than the field set during the request.
		Activity activity = getMMUActivity();
		// A missing or finishing activity, or no loaded view, is reported as a request failure; in
		// the else branch instertitial is already non-null.
		if (activity == null || activity.isFinishing() || instertitial == null) {
			notifyMMUAdRequestAdFail();
		} else{
			if (instertitial != null) {
				instertitial.show();
			}
		}
	}

	@Override
	public void sendAdapterCancel() {
		
	}

	public void close() {
		if (instertitial != null) {
			// Closes through the view with a null argument.
			instertitial.onClosedOrPassed(null);
		}
	}
	
	public void onFinishClearCache() {
		DBTLogUtils.i(TAG, "APIID="+ADAPTERID+"  Remove_Layout");
	}	
		
	/**
	 * Request success is reported on load here, and show success on display.
	 */
	DBTListener instertitialListener = new DBTListener () {
		
		@Override
		public void onClicked(View paramView) {
			DBTLogUtils.i(TAG, "APIID="+ADAPTERID+"  Click_AD");
			notifyMMUAdClicked();
			clickCount ++;
			DBTLogUtils.i(TAG, "Click_Number: "+clickCount);
		}

		@Override
		public void onDisplayed(View paramView) {
			DBTLogUtils.i(TAG, "APIID="+ADAPTERID+"  Show_AD");
			notifyMMUAdShowSuccess();
			successCount += 1;
			DBTLogUtils.i(TAG, "Show_Number"+successCount);
		}

		@Override
		public void onRecievedSuccess(View paramView) {
			DBTLogUtils.i(TAG, "APIID="+ADAPTERID+"  Request_Succeed_AD");	
			notifyMMUAdRequestAdSuccess();
		}

		@Override
		public void onRecieveFailed(View paramView, String paramString) {
			DBTLogUtils.i(TAG, "APIID="+ADAPTERID+"  Request_Failed_AD");	
			notifyMMUAdRequestAdFail();
		}

		@Override
		public void onClosedAd(View paramView) {
			DBTLogUtils.i(TAG, "APIID="+ADAPTERID+"  Close_AD");
			notifyMMUAdCloseed();
		}		

		@Override
		public void onSpreadPrepareClosed() {
			DBTLogUtils.i(TAG, "APIID="+ADAPTERID+"  Close_AD_Page");
		}		
	};
}

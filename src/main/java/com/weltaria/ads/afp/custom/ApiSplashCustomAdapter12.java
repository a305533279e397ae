/*
 * Requests a splash ad through the welcome-screen adapter it extends. startRequestAd parses the
 * APPID and PLACEMENTID from the config JSON, builds a DBTSView with them in the framework's
 * container and calls request(). Events then flow back through SplashListener, which forwards
 * failure, display, click and close to the base class. The counters are static and shared by all
 * instances.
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

public class ApiSplashCustomAdapter12 extends MMUWelcomeCustomAdapter{
		
		private static final String TAG = ApiSplashCustomAdapter12.class.getName();
	
		private Activity activity;
		
		private static final int ADAPTERID = 14;
		
		//用来标示适配器，并获取分配的联盟Id
		public static final int ID = 468;
        
		/**
		 * Static, so the total spans all instances of this class; it is raised in onClosedAd and
		 * logged after each change.
		 */
		static int totalCount = 0;
		static int successCount = 0;
		static int clickCount = 0;

		public ApiSplashCustomAdapter12(MMUConfigInterface mMUConfigInterface,
				SDKEntity.Ration ration) {
			super(mMUConfigInterface, ration);
		}
		
		@Override
		public void startRequestAd() {
			
			activity = getMMUActivity();

			// With no activity the view cannot be created, so failure is reported and the method
			// returns before any parsing.
			if (getMMUActivity() == null) {
				notifyMMUAdRequestAdFail();
				return;
			}
			
			
			
			try {
				// Expects a JSON object with APPID and PLACEMENTID keys; malformed text or a
				// missing key throws JSONException, which is caught below.
				JSONObject object = new JSONObject(getAPPID());
				DBTLogUtils.i(TAG, "AFP_Allocation: " + object);
      			String appid = object.getString("APPID");
      			String placementid = object.getString("PLACEMENTID");
      			
      			DBTSView mSplashView = new DBTSView(activity, getViewContainer(), ADAPTERID,appid,placementid);
      			// Set before request() so every callback of this request is routed to the adapter.
      			mSplashView.setmListener(SplashListener);
      			mSplashView.request();
				
				
			} catch (Exception e) {
				notifyMMUAdRequestAdFail();
				DBTLogUtils.i(TAG, "APIID="+ADAPTERID+"  Error: " + e);
			}
		}
	
		@Override
		public void onFinishClearCache() {
			DBTLogUtils.i(TAG, "APIID="+ADAPTERID+"  Remove_Layout");
		}
		
		/**
		 * Built per instance; its methods reach the enclosing adapter's notify methods.
		 */
		DBTListener SplashListener= new DBTListener() {
			


			@Override
			public void onRecieveFailed(View paramView, String error) {
				DBTLogUtils.i(TAG, "APIID="+ADAPTERID+"  Request_Failed_AD");
				notifyMMUAdRequestAdFail();
			}

			@Override
			public void onClicked(View paramView) {
				notifyMMUAdClicked();
				DBTLogUtils.i(TAG, "APIID="+ADAPTERID+"  Click_AD");
				clickCount++;
				DBTLogUtils.i(TAG, "Click_Number: " + clickCount);
			}

			@Override
			public void onDisplayed(View paramView) {
				DBTLogUtils.i(TAG, "APIID="+ADAPTERID+"  Show_AD");
				notifyMMUAdShowSuccess();
				successCount++;
				DBTLogUtils.i(TAG, "Show_Number" + successCount);
			}

			@Override
			public void onRecievedSuccess(View paramView) {
				DBTLogUtils.i(TAG, "APIID="+ADAPTERID+"  Request_Succeed_AD");
			}

			@Override
			public void onClosedAd(View paramView) {
				DBTLogUtils.i(TAG, "APIID="+ADAPTERID+"  Close_AD");
				notifyMMUAdCloseed();
				totalCount++;
				DBTLogUtils.i(TAG, "Close_Number" + totalCount);
			}

			@Override
			public void onSpreadPrepareClosed() {
				DBTLogUtils.i(TAG, "APIID="+ADAPTERID+"  Close_AD_Page");
			}
			
		};
}

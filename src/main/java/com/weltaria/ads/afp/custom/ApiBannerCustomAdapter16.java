/*
 * Connects a banner ad source to the mediation framework. startRequestAd reads the placement
 * settings, builds the ad view and an empty container, and starts the request; bannerListener
 * finishes the job when the ad appears. Success is reported only from onDisplayed, after the
 * banner is placed in the container, while bad settings or a failed load report failure.
 * onFinishClearCache tears the container down, and a display that arrives after that is reported
 * as a failure. The request, show and click counts are static and so shared by every instance of
 * this class.
 */
package com.weltaria.ads.afp.custom;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.alimama.config.MMUConfigInterface;
import com.alimama.config.custom.MMUBannerCustomAdapter;
import com.weltaria.adsapi.DBTBView;
import com.weltaria.adsapi.interfaces.DBTListener;
import com.weltaria.adsapi.util.DBTLogUtils;
import com.taobao.newxp.network.SDKEntity;

import org.json.JSONObject;

public class ApiBannerCustomAdapter16 extends MMUBannerCustomAdapter {
	private static final String TAG = ApiBannerCustomAdapter16.class.getName();
	public static final int ID = 293;
	private static final int ADAPTERID = 18;
	private DBTBView banner;
	private Activity activity;
	private RelativeLayout bannerLayout = null;
	private RelativeLayout.LayoutParams bannerLayoutParams = null;
	/**
	 * These counters are shared by all instances for the life of the process and feed only the log
	 * lines.
	 */
	static int totalCount = 0;
	static int successCount = 0;
	static int clickCount = 0;

	public ApiBannerCustomAdapter16(MMUConfigInterface adapterObject, SDKEntity.Ration ration) {
		super(adapterObject, ration);
	}

	@Override
	public void startRequestAd() {
		activity = getMMUActivity();
		if (getMMUActivity() == null) {
			notifyMMUAdRequestAdFail();
		} else {
			try {
				// getAPPID() must hold a JSON object with string keys APPID and PLACEMENTID; a
				// malformed string or a missing key throws, lands in the catch and is reported as
				// a request failure.
				JSONObject json = new JSONObject(getAPPID());
				DBTLogUtils.i(TAG, "AFP_Allocation: "+json);
				String APPID = json.getString("APPID");
				String PlacementId = json.getString("PLACEMENTID");
				banner = new DBTBView(activity, ADAPTERID ,APPID, PlacementId);
				// The listener is attached before request() so no load or display callback fires
				// without a receiver.
				banner.setmListener(bannerListener);	
				DisplayMetrics displayMetrics = new DisplayMetrics();
				WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
				wm.getDefaultDisplay().getMetrics(displayMetrics);
				// Height is 50 density-independent pixels rounded to the nearest pixel, e.g.
				// density 2.0 gives (int)(100*2.0/2+0.5) = 100 px and density 1.5 gives (int)75.5
				// = 75 px; width fills the parent.
				bannerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) (100 * displayMetrics.density/2+0.5f));
				bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				bannerLayout = new RelativeLayout(activity);
			    // The still-empty container goes to the framework now; the banner view itself is
			    // added only in onDisplayed.
			    addAdView(bannerLayout);
				banner.request();
				// Counted only when request() returned without throwing.
				totalCount += 1;
				DBTLogUtils.i(TAG, "Request_Number: "+totalCount);
 			} 	catch (Exception ex) {
				DBTLogUtils.i(TAG, "APIID="+ADAPTERID+"  Error: "+ex);
				notifyMMUAdRequestAdFail();
			}
		}
	}
	
	/**
	 * Nulling bannerLayout is what onDisplayed checks, so a banner shown after clearing is
	 * reported as a failure rather than attached to a discarded container.
	 */
	public void onFinishClearCache() {
		if(bannerLayout != null){
			bannerLayout.removeAllViews();		
			bannerLayout = null;
			DBTLogUtils.i(TAG, "APIID="+ADAPTERID+"  Remove_Layout");
		}
	}
	
	
	/**
	 * The field initializer runs at construction, so the listener exists before startRequestAd
	 * hands it over; it reads banner, bannerLayout and bannerLayoutParams set there.
	 */
	DBTListener bannerListener = new DBTListener () {
		@Override
		public void onClicked(View paramView) {
			DBTLogUtils.i(TAG, "APIID="+ADAPTERID+"  Click_AD");
			// Clicks are only counted and logged here; nothing is reported to the framework.
			clickCount ++;
			DBTLogUtils.i(TAG, "Click_Number: "+clickCount);
		}

		@Override
		public void onDisplayed(View paramView) {
			if (bannerLayout == null) {
				notifyMMUAdRequestAdFail();
			}else{
				// The success notification comes after the attach, so the framework only hears of
				// success once the banner sits in its container.
				bannerLayout.addView(banner, bannerLayoutParams);
				DBTLogUtils.i(TAG, "APIID="+ADAPTERID+"  Show_AD");
				successCount += 1;
				DBTLogUtils.i(TAG, "Show_Number"+successCount);
				notifyMMUAdRequestAdSuccess();	
			}
		}

		@Override
		public void onRecievedSuccess(View paramView) {
			// Loading alone reports nothing; success waits for onDisplayed.
			DBTLogUtils.i(TAG, "APIID="+ADAPTERID+"  Request_Succeed_AD");			
		}

		@Override
		public void onRecieveFailed(View paramView, String paramString) {
			DBTLogUtils.i(TAG, "APIID="+ADAPTERID+"  Request_Failed_AD");
			notifyMMUAdRequestAdFail();
		}

		@Override
		public void onClosedAd(View paramView) {
			DBTLogUtils.i(TAG, "APIID="+ADAPTERID+"  Close_AD");
		}		

		@Override
		public void onSpreadPrepareClosed() {
			DBTLogUtils.i(TAG, "APIID="+ADAPTERID+"  Close_AD_Page");
		}		
	};

}

/*
 * Runs the same banner flow as the other API banner adapter, registered under AFP ID 466 and
 * reporting adapter ID 12. startRequestAd parses the app and placement IDs from the JSON
 * configuration, builds the banner view and an empty relative layout, adds the layout to the ad
 * container and requests the ad. The banner is placed into the layout and success is reported only
 * on display, and failures come from a missing activity, bad configuration or a receive error. The
 * static counters belong to this class alone and sum over all its instances.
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

public class ApiBannerCustomAdapter10 extends MMUBannerCustomAdapter {

	public static final int ID = 466;// AFP端注册的ADAPID

	private static final int ADAPTERID = 12;// 作为返回前台ID
	private static final String TAG = ApiBannerCustomAdapter10.class
			.getName();
	private RelativeLayout bannerLayout = null;
	private RelativeLayout.LayoutParams bannerLayoutParams = null;
	private DBTBView banner;
	private Activity activity;
	static int totalCount = 0;
	static int successCount = 0;
	static int clickCount = 0;

	public ApiBannerCustomAdapter10(MMUConfigInterface adConfigInterface,
			SDKEntity.Ration ration) {
		super(adConfigInterface, ration);
	}

	DBTListener bannerListener = new DBTListener() {

		@Override
		public void onClicked(View paramView) {

			DBTLogUtils.i(TAG, "APIID=" + ADAPTERID + "  " + "Click_AD");
			ApiBannerCustomAdapter10.clickCount++;
			DBTLogUtils.i(TAG, "Click_Number: "
					+ ApiBannerCustomAdapter10.clickCount);
		}

		@Override
		public void onDisplayed(View paramView) {

			// A null layout means the cache was cleared before display, so the ad is reported as
			// failed rather than shown.
			if (bannerLayout == null) {
				notifyMMUAdRequestAdFail();
			} else {
				bannerLayout.addView(banner, bannerLayoutParams);
				DBTLogUtils.i(TAG, "APIID=" + ADAPTERID + "  " + "Show_AD");
				ApiBannerCustomAdapter10.successCount++;
				DBTLogUtils.i(TAG, "Show_Number"
						+ ApiBannerCustomAdapter10.successCount);
				notifyMMUAdRequestAdSuccess();
			}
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
		}

		@Override
		public void onSpreadPrepareClosed() {

			DBTLogUtils.i(TAG, "APIID=" + ADAPTERID + "  " + "Close_AD_Page");
		}

	};

	@Override
	public void startRequestAd() {

		activity = getMMUActivity();
		if (getMMUActivity() == null) {
			notifyMMUAdRequestAdFail();
		} else
			try {

				// The configuration string must be a JSON object with string keys APPID and
				// PLACEMENTID, e.g. {"APPID":"a","PLACEMENTID":"p"}; anything else throws into the
				// catch below and reports failure.
				JSONObject parasJson = new JSONObject(getAPPID());
				DBTLogUtils
						.i(TAG, "AFP_Allocation: " + parasJson.toString());
				String appID = parasJson.getString("APPID");
				String placementID = parasJson.getString("PLACEMENTID");

				banner = new DBTBView(activity, ADAPTERID, appID, placementID);
				banner.setmListener(bannerListener);
				// Density converts the fixed height to pixels, roughly 50 dp: density 1.5 gives
				// 100 * 1.5 / 2 + 0.5 = 75.5, truncated to 75 pixels.
				DisplayMetrics metric = new DisplayMetrics();
				((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getMetrics(metric);

				/**
				 * 设置Banner显示层布局，这里使用相对布局设计
				 */
				bannerLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						(int) (100 * metric.density / 2 + 0.5f));
				bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
						RelativeLayout.TRUE);
				bannerLayout =  new RelativeLayout(activity);
				// The empty layout must be in the container before request() so that onDisplayed
				// has somewhere to add the banner.
				addAdView(bannerLayout);

				banner.request();
				// Incremented only when every step above succeeded, since an exception jumps past
				// it.
				totalCount += 1;
				DBTLogUtils.i(TAG, "Request_Number: "
						+ ApiBannerCustomAdapter10.totalCount);

			} catch (Exception e) {
				DBTLogUtils.i(TAG, "APIID=" + ADAPTERID + "  " + "Error: " + e);
				notifyMMUAdRequestAdFail();
			}

	}


	@Override
	public void onFinishClearCache() {
		/**
		 * 在销毁时，清除Banner布局
		 */
		if (bannerLayout != null) {
			// After this, bannerLayout is null, so any display callback that arrives later reports
			// failure instead of adding the banner.
			bannerLayout.removeAllViews();
			bannerLayout = null;
			DBTLogUtils.i(TAG, "APIID=" + ADAPTERID + "  " + "Remove_Layout");
		}
	}

}

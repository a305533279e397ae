/*
 * Connects a splash ad source to the mediation framework: startRequestAd parses the placement
 * settings, builds a DBTSView that draws into the framework's view container, and starts loading.
 * Everything after that runs through SplashListener, which reports display, click, close and load
 * failure; a successful load is only logged. The view is held only in a local variable, so once
 * startRequestAd returns the listener callbacks are the only link to it. The click and show counts
 * are static, and totalCount here counts closes, not requests.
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

/*
 *■■■■■■■■■■■■■■■■■■广告导流页面■■■■■■■■■■■■■■■■■■				
 */
public class ApiSplashCustomAdapter10 extends MMUWelcomeCustomAdapter {
	private static final String TAG = ApiSplashCustomAdapter10.class.getName();
	public static final int ID = 466;
	private static final int ADAPTERID = 12;
	
	private Activity activity;
	static int totalCount = 0;
	
	static int successCount = 0; //展示计数
	static int clickCount = 0; //点击计数
		
	
	public ApiSplashCustomAdapter10(MMUConfigInterface adapterObject, SDKEntity.Ration ration) {
		super(adapterObject, ration);
	}

	public void startRequestAd() {
		activity = getMMUActivity();
		if (getMMUActivity() == null) {
			notifyMMUAdRequestAdFail();
		} else {
			try {
				// getAPPID() must be JSON with APPID and PLACEMENTID string keys; otherwise the
				// exception is caught below.
				JSONObject json = new JSONObject(getAPPID());
				DBTLogUtils.i(TAG, "AFP_Allocation: "+json);
				String APPID = json.getString("APPID");
				String PlacementId = json.getString("PLACEMENTID");
				// getViewContainer() supplies the layout the splash draws into, and ADAPTERID 12
				// is passed through with the settings.
				DBTSView dbts = new DBTSView(activity, getViewContainer(), ADAPTERID ,APPID, PlacementId);
				// The listener is attached before request() so load callbacks reach it.
				dbts.setmListener(SplashListener);
				dbts.request();
			} catch (Exception ex) {
				// Failure is reported before the error is logged, covering bad settings as well as
				// errors raised while building or requesting the view.
				notifyMMUAdRequestAdFail();
				DBTLogUtils.i(TAG, "APIID="+ADAPTERID+"  Error: "+ex);
			}
		}

	}


	public void onFinishClearCache() {
		DBTLogUtils.i(TAG, "APIID="+ADAPTERID+"  Remove_Layout");
	}

	/**
	 * Created at construction, so it already exists when startRequestAd attaches it.
	 */
	DBTListener SplashListener = new DBTListener () {
		@Override
		public void onClicked(View paramView) {	
			notifyMMUAdClicked();
			DBTLogUtils.i(TAG, "APIID="+ADAPTERID+"  Click_AD");
			clickCount += 1;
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
			// Nothing is sent to the framework; it learns of success only from onDisplayed.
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
			notifyMMUAdCloseed();
			// Incremented on each close and logged as Close_Number, not per request as in the
			// other adapters.
			totalCount += 1;
			DBTLogUtils.i(TAG, "Close_Number"+totalCount);
		}		

		@Override
		public void onSpreadPrepareClosed() {
			DBTLogUtils.i(TAG, "APIID="+ADAPTERID+"  Close_AD_Page");
		}		
	};
}

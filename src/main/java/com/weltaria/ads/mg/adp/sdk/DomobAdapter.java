/*
 * Runs a banner request through the com.snmi.sdk AdView. handle resolves the config interface,
 * activity and config center through weak references, reads PublisherId and PlacementId from the
 * ration's JSON key, starts the timer and hands the banner to addMogoView. The result arrives
 * through bannerListener or requestTimeOut, and both routes go through sendResult, which stops the
 * timer and reports at most once to adsMogoCoreListener before clearing it. A missing reference
 * makes handle return without reporting, while any exception reports failure. IsDebug is taken
 * from UserApp.isDebugVersion, and in this Logger it also gates real toasts.
 */
package com.weltaria.ads.mg.adp.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.weltaria.ads.mg.adp.MgAdapter;
import com.weltaria.ads.mg.controller.adsmogoconfigsource.MgConfigCenter;
import com.weltaria.ads.mg.itl.MgConfigInterface;
import com.weltaria.ads.mg.model.obj.Ration;
import com.weltaria.common.UserApp;
import com.snmi.sdk.AdView;
import com.snmi.sdk.BannerListener;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class DomobAdapter extends MgAdapter {
	private static final String TAG = "AdsMOGO SDK SM Banner";
	private static final boolean NEED_LIMIT_SIZE = false;
	static int totalCount = 0;
	static int successCount = 0;
	static int clickCount = 0;
	private Activity activity;
	private MgConfigInterface adsMogoConfigInterface;
	private String PublisherID;
	private String PlacementId;
	private MgConfigCenter configCenter;
	private AdView banner = null;
	/**
	 * The flag is evaluated once, when the class loads, and is shared by all instances.
	 */
	public static boolean IsDebug = UserApp.isDebugVersion();

	public DomobAdapter(MgConfigInterface paramMgConfigInterface,
                        Ration paramRation) {
		super(paramMgConfigInterface, paramRation);
		Logger.LogD(TAG, "开始请求申米");
	}

	@Override
	public void handle() {
		try {
			this.adsMogoConfigInterface = this.adsMogoConfigInterfaceReference
					.get();
			// Each of these early returns leaves the request without any result report and without
			// a running timer.
			if (this.adsMogoConfigInterface == null) {
				return;
			}
			WeakReference<Activity> activityReference = this.adsMogoConfigInterface
					.getActivityReference();
			if (activityReference == null) {
				return;
			}
			this.activity = activityReference.get();
			if (this.activity == null) {
				return;
			}
			this.configCenter = this.adsMogoConfigInterface
					.getMgConfigCenter();
			if (this.configCenter == null) {
				return;
			}
			// If the key JSON lacks PublisherId or PlacementId, getString throws and the catch
			// below reports failure with a null view.
			JSONObject keyJson = new JSONObject(getRation().key);
			this.PublisherID = keyJson.getString("PublisherId");
			this.PlacementId = keyJson.getString("PlacementId");
			// Only ad type 2 is served; any other type reports failure with a null view.
			if (this.configCenter.getAdType() == 2) {
				// The timer starts before the size check, so the size-1 rejection below still
				// passes through sendResult, which shuts it down.
				startTimer();
				// Sizes 0, 2 and 3 all fall through to building the banner; size 1 builds it only
				// when getIsOtherSizes is true.
				if (this.configCenter.getAdSize() == 0) {
				} else if (this.configCenter.getAdSize() == 1) {
					if (!this.adsMogoConfigInterface.getIsOtherSizes()) {
						// Other sizes are not allowed: report the failure and build no banner.
						sendResult(false, this.banner);
						return;
					}
				} else if (this.configCenter.getAdSize() == 2) {
				} else if (this.configCenter.getAdSize() == 3) {
				}
				this.banner = new AdView(this.PlacementId, activity,
						this.PublisherID, true, true, bannerListener);
				this.banner.setAdspaceWidth(-1);
				this.banner.setAdspaceHeight(300);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				// The banner is added to the host before any ad is known to exist; success is
				// reported later, from bannerShown.
				this.adsMogoConfigInterface.addMogoView(this.banner,
						layoutParams);
			} else {

				Logger.LogD(TAG, "nonsupport type");
				sendResult(false, null);
			}
		} catch (Exception e) {
			Logger.LogD(TAG, "domob err" + e);
			// Here failure is reported directly with a null view, and the listener is cleared so
			// later callbacks cannot report again.
			if (this.adsMogoCoreListener != null) {
				this.adsMogoCoreListener.requestAdFail(null);
			}
			this.adsMogoCoreListener = null;
		}
	}

	@Override
	public void finish() {
		// Clearing the listener means any result that arrives after finish is silently dropped by
		// sendResult.
		this.adsMogoCoreListener = null;
		Logger.LogD(TAG, "Domob Finished");
	}

	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void requestTimeOut() {
		Logger.LogD(TAG, "domob time out");
		// On timeout the current banner is passed as the failed view; it is still null if the
		// timeout comes before construction.
		sendResult(false, this.banner);
	}

	@Override
	public void clearCache() {
		// Only the reference is dropped; the view stays wherever addMogoView placed it.
		if (this.banner != null) {
			this.banner = null;
		}
		super.clearCache();
	}

	/**
	 * Every result path funnels through here: the timer is always shut down, but a report goes out
	 * only when the activity is alive and a listener is still set.
	 */
	private void sendResult(boolean isSuccess, ViewGroup adView) {
		shoutdownTimer();
		if ((this.activity != null) && (!this.activity.isFinishing())
				&& (this.adsMogoCoreListener != null)) {
			if (!isSuccess) {
				this.adsMogoCoreListener.requestAdFail(adView);
			} else {
				adsMogoCoreListener.requestAdSuccess(adView, 29,
						-2, -2);
			}

			// Clearing the listener makes this the only report for the request. For example,
			// noAdFound after bannerShown finds it null and does nothing.
			this.adsMogoCoreListener = null;
		}
	}

	private BannerListener bannerListener = new BannerListener()
	{
		@Override
		public void bannerClicked() {
			clickCount ++;
			Logger.LogD(TAG,"点击广告"+clickCount);
			Logger.showToast(activity, "AdsMOGO SDK SM Banner点击:"+clickCount);
		}

		@Override
		public void adpageClosed() {
			Logger.LogD(TAG,"banner的广告详情页关闭了");
		}

		@Override
		public void bannerClosed() {
			Logger.LogD(TAG,"banner关闭了");
		}

		@Override
		public void bannerShown(String paramString) {
			// A shown banner is the success signal, and it is reported before the counter changes.
			sendResult(true, banner);
			successCount ++;
			Logger.LogD(TAG,"显示Banner"+successCount);
			Logger.showToast(activity, "AdsMOGO SDK SM Banner成功:"+successCount);
		}

		@Override
		public void noAdFound() {
			// No ad reports failure but leaves the banner in the host view.
			sendResult(false, banner);
			Logger.LogD(TAG,"banner无广告");
		}
	};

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
		/**
		 * Unlike the other adapters, this showToast really shows a long toast, but only when
		 * IsDebug is true.
		 */
		public static void showToast(Context context, String msg) {
			if (IsDebug) {
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
		}
	}	
}

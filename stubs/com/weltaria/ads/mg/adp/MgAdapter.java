/*
 * Stand-in for the Mg mediation SDK core: base of every adapter. The core sets its listener and
 * calls handle(); startTimer() calls requestTimeOut() when no result came within TIMEOUT_MILLIS.
 */
package com.weltaria.ads.mg.adp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.weltaria.ads.mg.itl.MgConfigInterface;
import com.weltaria.ads.mg.model.obj.Ration;

import java.lang.ref.WeakReference;

public abstract class MgAdapter {
	public static final long TIMEOUT_MILLIS = 10000;

	/** the core's side of an adapter */
	public interface MgCoreListener {
		void requestAdSuccess(ViewGroup adView, int adType, int width, int height);

		void requestAdFail(ViewGroup adView);

		void onAdShow();

		void onAdClick();

		void onAdClose();
	}

	protected WeakReference<MgConfigInterface> adsMogoConfigInterfaceReference;
	protected MgCoreListener adsMogoCoreListener;
	protected ViewGroup adView;
	private final Ration ration;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable timeout = this::requestTimeOut;

	public MgAdapter(MgConfigInterface configInterface, Ration ration) {
		adsMogoConfigInterfaceReference = new WeakReference<>(configInterface);
		this.ration = ration;
	}

	public void setAdsMogoCoreListener(MgCoreListener listener) {
		adsMogoCoreListener = listener;
	}

	public Ration getRation() {
		return ration;
	}

	public abstract void handle();

	public abstract void finish();

	public Ration click() {
		return ration;
	}

	/** no result in time: a failure */
	public void requestTimeOut() {
		notifyAdsmogoAdRequestAdFail();
	}

	public void clearCache() {
		shoutdownTimer();
	}

	protected void startTimer() {
		handler.postDelayed(timeout, TIMEOUT_MILLIS);
	}

	protected void shoutdownTimer() {
		handler.removeCallbacks(timeout);
	}

	protected Activity getMgActivity() {
		MgConfigInterface config = adsMogoConfigInterfaceReference.get();
		return config == null ? null : config.getActivityReference().get();
	}

	protected String getAPPID_1() {
		return ration.key;
	}

	protected void notifyAdsmogoAdRequestAdSuccess() {
		shoutdownTimer();
		if (adsMogoCoreListener != null) {
			adsMogoCoreListener.requestAdSuccess(adView, 0, -2, -2);
		}
	}

	protected void notifyAdsmogoAdRequestAdFail() {
		shoutdownTimer();
		if (adsMogoCoreListener != null) {
			adsMogoCoreListener.requestAdFail(adView);
		}
	}
}

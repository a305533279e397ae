/*
 * Stand-in for the Mg mediation SDK core: base of a custom-event interstitial adapter. The core calls
 * handle(), then startShowInterstitialAd() after a success.
 */
package com.weltaria.ads.mg.adp;

import android.app.Activity;

import com.weltaria.ads.mg.itl.MgConfigInterface;
import com.weltaria.ads.mg.model.obj.Ration;

public abstract class MgInterstitialCustomEventPlatformAdapter extends MgAdapter {

	public MgInterstitialCustomEventPlatformAdapter(MgConfigInterface configInterface, Ration ration) {
		super(configInterface, ration);
	}

	public abstract void startRequestInterstitialAd();

	public abstract void startShowInterstitialAd();

	public abstract void onFinishClearCache();

	@Override
	public void handle() {
		startTimer();
		startRequestInterstitialAd();
	}

	@Override
	public void finish() {
		shoutdownTimer();
		onFinishClearCache();
	}

	protected Activity getCurrActivity() {
		return getMgActivity();
	}

	protected void notifyAdsmogoAdShowSuccess() {
		if (adsMogoCoreListener != null) {
			adsMogoCoreListener.onAdShow();
		}
	}

	protected void notifyAdsmogoAdClicked() {
		if (adsMogoCoreListener != null) {
			adsMogoCoreListener.onAdClick();
		}
	}

	protected void notifyAdsmogoAdCloseed() {
		if (adsMogoCoreListener != null) {
			adsMogoCoreListener.onAdClose();
		}
	}
}

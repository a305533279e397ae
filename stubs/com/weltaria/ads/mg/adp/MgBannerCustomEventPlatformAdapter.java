/*
 * Stand-in for the Mg mediation SDK core: base of a custom-event banner adapter.
 */
package com.weltaria.ads.mg.adp;

import android.view.ViewGroup;

import com.weltaria.ads.mg.itl.MgConfigInterface;
import com.weltaria.ads.mg.model.obj.Ration;

public abstract class MgBannerCustomEventPlatformAdapter extends MgAdapter {

	public MgBannerCustomEventPlatformAdapter(MgConfigInterface configInterface, Ration ration) {
		super(configInterface, ration);
	}

	public abstract void startRequestBannerAd();

	public abstract void onFinishClearCache();

	@Override
	public void handle() {
		startTimer();
		startRequestBannerAd();
	}

	@Override
	public void finish() {
		shoutdownTimer();
		onFinishClearCache();
	}

	protected void addAdView(ViewGroup view) {
		adView = view;
		MgConfigInterface config = adsMogoConfigInterfaceReference.get();
		if (config != null) {
			config.addMogoView(view, view.getLayoutParams());
		}
	}
}

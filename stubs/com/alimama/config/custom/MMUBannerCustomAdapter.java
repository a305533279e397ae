/*
 * Stand-in for the AFP mediation SDK: base of a custom banner adapter.
 */
package com.alimama.config.custom;

import android.app.Activity;
import android.view.View;

import com.alimama.config.MMUConfigInterface;
import com.taobao.newxp.network.SDKEntity;

public abstract class MMUBannerCustomAdapter {
	protected final MMUConfigInterface configInterface;
	private final SDKEntity.Ration ration;

	public MMUBannerCustomAdapter(MMUConfigInterface configInterface, SDKEntity.Ration ration) {
		this.configInterface = configInterface;
		this.ration = ration;
	}

	public abstract void startRequestAd();

	public abstract void onFinishClearCache();

	protected Activity getMMUActivity() {
		return configInterface.getActivity();
	}

	protected String getAPPID() {
		return ration.key;
	}

	protected void addAdView(View view) {
		configInterface.getViewContainer().addView(view);
	}

	protected void notifyMMUAdRequestAdSuccess() {
		configInterface.onAdapterEvent("RequestAdSuccess");
	}

	protected void notifyMMUAdRequestAdFail() {
		configInterface.onAdapterEvent("RequestAdFail");
	}
}

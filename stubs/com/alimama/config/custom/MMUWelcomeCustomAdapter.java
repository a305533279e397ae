/*
 * Stand-in for the AFP mediation SDK: base of a custom splash (welcome) adapter.
 */
package com.alimama.config.custom;

import android.view.ViewGroup;

import com.alimama.config.MMUConfigInterface;
import com.taobao.newxp.network.SDKEntity;

public abstract class MMUWelcomeCustomAdapter extends MMUBannerCustomAdapter {

	public MMUWelcomeCustomAdapter(MMUConfigInterface configInterface, SDKEntity.Ration ration) {
		super(configInterface, ration);
	}

	protected ViewGroup getViewContainer() {
		return configInterface.getViewContainer();
	}

	protected void notifyMMUAdShowSuccess() {
		configInterface.onAdapterEvent("ShowSuccess");
	}

	protected void notifyMMUAdClicked() {
		configInterface.onAdapterEvent("Clicked");
	}

	protected void notifyMMUAdCloseed() {
		configInterface.onAdapterEvent("Closed");
	}
}

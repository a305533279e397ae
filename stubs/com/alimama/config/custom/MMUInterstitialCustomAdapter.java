/*
 * Stand-in for the AFP mediation SDK: base of a custom interstitial adapter. The framework calls
 * startRequestAd, then startShowAd.
 */
package com.alimama.config.custom;

import com.alimama.config.MMUConfigInterface;
import com.taobao.newxp.network.SDKEntity;

public abstract class MMUInterstitialCustomAdapter extends MMUWelcomeCustomAdapter {

	public MMUInterstitialCustomAdapter(MMUConfigInterface configInterface, SDKEntity.Ration ration) {
		super(configInterface, ration);
	}

	public abstract void startShowAd();

	public abstract void sendAdapterCancel();
}

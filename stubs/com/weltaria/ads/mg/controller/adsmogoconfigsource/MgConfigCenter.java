/*
 * Stand-in for the Mg mediation SDK core: the ad type (2 is banner) and size of the current request.
 */
package com.weltaria.ads.mg.controller.adsmogoconfigsource;

public class MgConfigCenter {
	private final int adType;
	private final int adSize;

	public MgConfigCenter(int adType, int adSize) {
		this.adType = adType;
		this.adSize = adSize;
	}

	public int getAdType() {
		return adType;
	}

	public int getAdSize() {
		return adSize;
	}
}

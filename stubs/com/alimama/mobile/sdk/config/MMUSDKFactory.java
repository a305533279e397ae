/*
 * Stand-in for the AFP feed SDK (alimama): gives the one MMUSDK.
 */
package com.alimama.mobile.sdk.config;

import com.alimama.mobile.sdk.MMUSDK;

public class MMUSDKFactory {
	private static final MMUSDK sdk = new MMUSDK();

	public static MMUSDK getMMUSDK() {
		return sdk;
	}
}

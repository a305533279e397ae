/*
 * Stand-in for the uniplay video ad SDK: video callbacks.
 */
package com.uniplay.adsdk;

public interface VideoAdListener {
	void onVideoAdClose();

	void onVideoAdComplete();

	void onVideoAdFailed(String error);

	void onVideoAdProgress(int current, int max);

	void onVideoAdReady();

	void onVideoAdStart();
}

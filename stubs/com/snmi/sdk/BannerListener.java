/*
 * Stand-in for the snmi ad SDK: banner callbacks.
 */
package com.snmi.sdk;

public interface BannerListener {
	void bannerClicked();

	void adpageClosed();

	void bannerClosed();

	void bannerShown(String placementId);

	void noAdFound();
}

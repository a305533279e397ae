/*
 * Ad lifecycle callbacks; each receives the reporting view, the failure callback also gets a
 * message, and onSpreadPrepareClosed takes nothing.
 */
package com.weltaria.api.utils;

import android.view.View;

/**
 * BaseView 的广告回调.
 */
public interface DBTDelegate {
	void onClicked(View view);

	void onDisplayed(View view);

	void onRecievedSuccess(View view);

	void onRecieveFailed(View view, String error);

	void onClosedAd(View view);

	void onSpreadPrepareClosed();
}

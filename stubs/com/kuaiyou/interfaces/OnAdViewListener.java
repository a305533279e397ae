/*
 * Stand-in for the kuaiyou bid ad SDK: its ad callbacks.
 */
package com.kuaiyou.interfaces;

import android.view.View;
import android.view.ViewGroup;

public interface OnAdViewListener {
	void onAdSpreadPrepareClosed();

	void onAdRecieved(View view);

	void onAdRecieveFailed(View view, String error);

	void onAdNotifyCustomCallback(ViewGroup view, int ruleTime, int delayTime);

	void onAdDisplayed(View view);

	void onAdClosedByUser();

	void onAdClosedAd(View view);

	void onAdClicked(View view);
}

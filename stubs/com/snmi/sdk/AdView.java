/*
 * Stand-in for the snmi ad SDK: a banner view. On the main looper an empty publisher or placement id
 * gets noAdFound at once; any other ids an ad, reported by bannerShown once the view is on screen.
 */
package com.snmi.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
	private final String placementId;
	private final boolean hasAd;
	private final BannerListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AdView(String placementId, Activity activity, String publisherId, boolean autoRefresh, boolean showClose,
			BannerListener listener) {
		super(activity);
		this.placementId = placementId;
		this.listener = listener;
		hasAd = !TextUtils.isEmpty(placementId) && !TextUtils.isEmpty(publisherId);
		if (!hasAd) {
			handler.post(listener::noAdFound);
		}
		setOnClickListener(v -> listener.bannerClicked());
	}

	public void setAdspaceWidth(int width) {
		setMinimumWidth(Math.max(width, 0));
	}

	public void setAdspaceHeight(int height) {
		setMinimumHeight(Math.max(height, 0));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (hasAd) {
			handler.post(() -> listener.bannerShown(placementId));
		}
	}
}

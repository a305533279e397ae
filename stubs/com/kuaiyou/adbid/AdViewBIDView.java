/*
 * Stand-in for the kuaiyou bid ad SDK: a banner view. Once a listener is set it answers on the main
 * looper: an empty app id gets no ad, any other id an ad, displayed once the view is on screen.
 * Close button, refresh and animation settings are accepted and do nothing here.
 */
package com.kuaiyou.adbid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.kuaiyou.interfaces.OnAdViewListener;

public class AdViewBIDView extends RelativeLayout {
	private final String appId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnAdViewListener listener;
	private boolean received;

	public AdViewBIDView(Context context, String appId, int adSize, boolean cache) {
		super(context);
		this.appId = appId;
		setOnClickListener(v -> listener.onAdClicked(this));
	}

	private void request() {
		if (TextUtils.isEmpty(appId)) {
			listener.onAdRecieveFailed(this, "no ad for an empty app id");
			return;
		}
		received = true;
		boolean onScreen = isAttachedToWindow();
		listener.onAdRecieved(this);
		if (onScreen) {
			listener.onAdDisplayed(this);
		}
	}

	public void setShowCloseBtn(boolean show) {
	}

	public void setReFreshTime(int seconds) {
	}

	public void setOpenAnim(boolean anim) {
	}

	public void setOnAdViewListener(OnAdViewListener listener) {
		this.listener = listener;
		handler.post(this::request);
	}

	public void stopRequest() {
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (received) {
			handler.post(() -> listener.onAdDisplayed(this));
		}
	}
}

/*
 * Stand-in for the kuaiyou bid ad SDK: an interstitial. Once a listener is set it answers on the main
 * looper (an empty app id gets no ad); showInstl puts a plain view over the activity: a click on it
 * is an ad click, its "关闭" text closes it.
 */
package com.kuaiyou.adbid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kuaiyou.interfaces.OnAdViewListener;

public class AdInstlBIDView extends FrameLayout {
	private final String appId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnAdViewListener listener;

	public AdInstlBIDView(Context context, String appId, boolean cache) {
		super(context);
		this.appId = appId;
		setBackgroundColor(0xFF2E7D32);
		setOnClickListener(v -> listener.onAdClicked(this));
		TextView close = new TextView(context);
		close.setText("关闭");
		close.setTextColor(Color.WHITE);
		close.setOnClickListener(v -> {
			((ViewGroup) getParent()).removeView(this);
			listener.onAdClosedAd(this);
		});
		addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void setOnAdInstlListener(OnAdViewListener listener) {
		this.listener = listener;
		handler.post(() -> {
			if (TextUtils.isEmpty(appId)) {
				listener.onAdRecieveFailed(this, "no ad for an empty app id");
			} else {
				listener.onAdRecieved(this);
			}
		});
	}

	public void showInstl(Activity activity) {
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		handler.post(() -> listener.onAdDisplayed(this));
	}
}

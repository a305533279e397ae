/*
 * Stand-in for the uniplay video ad SDK. A load takes LOAD_MILLIS on the main looper: an empty app id
 * fails, any other id gets a video. Playing one runs VIDEO_SECONDS of progress ticks (current 0 to
 * max - 1), then complete and close.
 */
package com.uniplay.adsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class VideoAd {
	public static final long LOAD_MILLIS = 1000;
	public static final int VIDEO_SECONDS = 5;
	private static VideoAd instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String appId;
	private VideoAdListener listener;
	private boolean ready;

	public static synchronized VideoAd getInstance() {
		if (instance == null) {
			instance = new VideoAd();
		}
		return instance;
	}

	public void init(Context context, String appId, VideoAdListener listener) {
		this.appId = appId;
		this.listener = listener;
	}

	public void loadVideoAd() {
		handler.postDelayed(() -> {
			if (TextUtils.isEmpty(appId)) {
				listener.onVideoAdFailed("no video for an empty app id");
			} else {
				ready = true;
				listener.onVideoAdReady();
			}
		}, LOAD_MILLIS);
	}

	public boolean isVideoReady() {
		return ready;
	}

	public void playVideoAd() {
		if (!ready) {
			handler.post(() -> listener.onVideoAdFailed("no video loaded"));
			return;
		}
		ready = false;
		handler.post(listener::onVideoAdStart);
		for (int i = 0; i < VIDEO_SECONDS; i++) {
			final int current = i;
			handler.postDelayed(() -> listener.onVideoAdProgress(current, VIDEO_SECONDS), (i + 1) * 1000L);
		}
		handler.postDelayed(() -> {
			listener.onVideoAdComplete();
			listener.onVideoAdClose();
		}, (VIDEO_SECONDS + 1) * 1000L);
	}
}

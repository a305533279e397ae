/*
 * Stand-in for the AFP feed SDK (alimama): one feed ad. Showing and clicking it are logged under the
 * tag "MMUAdInfo"; a click also reaches the feed listener.
 */
package com.alimama.config;

import android.util.Log;
import android.view.ViewGroup;

import com.alimama.listener.MMUFeedListener;

import org.json.JSONObject;

public class MMUAdInfo {
	private final String pid;
	private final JSONObject content;
	private final MMUFeedListener listener;

	public MMUAdInfo(String pid, JSONObject content, MMUFeedListener listener) {
		this.pid = pid;
		this.content = content;
		this.listener = listener;
	}

	public JSONObject getContent() {
		return content;
	}

	public void attachAdView(ViewGroup adView) {
		Log.i("MMUAdInfo", "show " + content);
	}

	public void onClickAd() {
		Log.i("MMUAdInfo", "click " + content);
		listener.onClicked(pid);
	}
}

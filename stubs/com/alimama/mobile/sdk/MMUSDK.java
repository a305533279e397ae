/*
 * Stand-in for the AFP feed SDK (alimama). A request answers on the main looper: an empty slot id,
 * or no init, fails with ERROR_NO_AD; otherwise reqCount ads whose content is built from the request.
 */
package com.alimama.mobile.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alimama.config.MMUAdInfo;
import com.alimama.mobile.sdk.config.MMUFeedProperties;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MMUSDK {
	public static final int ERROR_NO_AD = 1;
	private Context context;

	public void init(Context context) {
		this.context = context;
	}

	public void attach(final MMUFeedProperties p) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (context == null || TextUtils.isEmpty(p.slotId)) {
				p.listener.onRequestFeedAdFail(p.slotId, ERROR_NO_AD);
				return;
			}
			List<MMUAdInfo> ads = new ArrayList<>();
			try {
				for (int i = 0; i < p.reqCount; i++) {
					JSONObject content = new JSONObject().put("slotId", p.slotId).put("index", i)
							.put("width", p.width).put("height", p.height).put("acct", String.valueOf(p.acct));
					ads.add(new MMUAdInfo(p.slotId, content, p.listener));
				}
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			p.listener.onRequestFeedAdSuccess(p.slotId, ads);
		});
	}
}

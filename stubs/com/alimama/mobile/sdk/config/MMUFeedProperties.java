/*
 * Stand-in for the AFP feed SDK (alimama): the properties of one feed request.
 */
package com.alimama.mobile.sdk.config;

import android.app.Activity;

import com.alimama.listener.MMUFeedListener;

public class MMUFeedProperties {
	public final String slotId;
	public int reqCount = 1;
	public MmuProperties.ACCT acct;
	public MMUFeedListener listener;
	public int width;
	public int height;

	public MMUFeedProperties(Activity activity, String slotId) {
		this.slotId = slotId;
	}

	public void setReqCount(int reqCount) {
		this.reqCount = reqCount;
	}

	public void setAcct(MmuProperties.ACCT acct) {
		this.acct = acct;
	}

	public void setMMUFeedListener(MMUFeedListener listener) {
		this.listener = listener;
	}

	public void setAdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}

/*
 * Stand-in for the AFP feed SDK (alimama): the feed request callbacks.
 */
package com.alimama.listener;

import com.alimama.config.MMUAdInfo;

import java.util.List;

public interface MMUFeedListener {
	void onRequestFeedAdSuccess(String pid, List<MMUAdInfo> infoList);

	void onRequestFeedAdFail(String pid, int errorCode);

	void onClicked(String pid);
}

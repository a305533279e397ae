/*
 * Checks the feed manager and the rewarded video manager under Robolectric looper time. The feed
 * tests cover requests and per-index tracking logged under one tag. The video tests cover the
 * status cycle of load, play, reward, completion, preload, and reload after a failed load.
 */
package com.weltaria.ad;

import static org.junit.Assert.*;

import com.uniplay.adsdk.VideoAd;
import com.weltaria.AdTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class FeedAndVideoTest extends AdTestBase {

	@Test
	public void feedRequestAndTracking() throws Exception {
		FeedAdsManager feed = new FeedAdsManager(activity);
		feed.setAdSize(300, 200);
		List<FeedAdsInfo> ads = new ArrayList<>();
		feed.requestAds("slot-1", 3, (pid, infoList) -> ads.addAll(infoList));
		// The empty-placement request is expected to add nothing, so all three ads come from the
		// first call.
		feed.requestAds("", 3, (pid, infoList) -> ads.addAll(infoList));
		idle();
		assertEquals(3, ads.size());
		// The last ad's content carries its index 2 and the width given to setAdSize.
		assertEquals(2, ads.get(2).getContent().getInt("index"));
		assertEquals(300, ads.get(2).getContent().getInt("width"));

		ShadowLog.clear();
		feed.trackAds(FeedAdsManager.TrackType.TRACK_SHOW, 1, container);
		feed.trackAds(FeedAdsManager.TrackType.TRACK_CLICK, 2, container);
		// Index 3 lies past the three ads and TRACK_CLOSE is expected not to log, so only the show
		// of 1 and the click of 2 appear.
		feed.trackAds(FeedAdsManager.TrackType.TRACK_CLICK, 3, container);
		feed.trackAds(FeedAdsManager.TrackType.TRACK_CLOSE, 0, container);
		List<String> tracked = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MMUAdInfo")) {
			tracked.add(item.msg);
		}
		assertEquals(Arrays.asList("show " + ads.get(1).getContent(), "click " + ads.get(2).getContent()), tracked);
	}

	@Test
	public void videoLoadsPlaysRewardsAndPreloads() {
		VideoManager video = VideoManager.getInstance();
		List<Integer> rewards = new ArrayList<>();
		video.setVideoRewardListener(rewards::add);
		video.initVideo(activity);
		assertFalse(video.isVideoReady(activity));
		// Advancing looper time by the SDK's load delay moves the status to ready.
		idleFor(VideoAd.LOAD_MILLIS);
		assertEquals(VideoManagerTemplate.VIDEO_READY, video.getVideoStatus());

		video.showVideo(activity, 7);
		idle();
		assertEquals(VideoManagerTemplate.VIDEO_PLAYING, video.getVideoStatus());
		assertFalse(video.isVideoReady(activity));
		idleFor(VideoAd.VIDEO_SECONDS * 1000L);
		assertEquals(Arrays.asList(7), rewards);
		assertEquals(VideoManagerTemplate.VIDEO_COMPLETED, video.getVideoStatus());
		// One more load delay after completion is enough for the next video to be ready.
		idleFor(VideoAd.LOAD_MILLIS);
		assertTrue("the next video is preloaded", video.isVideoReady(activity));
	}

	@Test
	public void failedLoadReloads() {
		VideoManager video = VideoManager.getInstance();
		video.initVideo(activity);
		// Re-initializing the SDK with an empty id makes the load fail; with the named id a
		// further delay brings it back to ready.
		VideoAd.getInstance().init(activity, "", video);
		idleFor(VideoAd.LOAD_MILLIS);
		assertEquals(VideoManagerTemplate.VIDEO_FAILED, video.getVideoStatus());
		VideoAd.getInstance().init(activity, "weltaria-local-video", video);
		idleFor(VideoAd.LOAD_MILLIS);
		assertEquals(VideoManagerTemplate.VIDEO_READY, video.getVideoStatus());
	}
}

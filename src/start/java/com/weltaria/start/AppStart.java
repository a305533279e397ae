/*
 * Walks the ad layer end to end inside one Robolectric test, in numbered steps. The steps cover
 * activation, a config refresh, the AFP splash, banner, interstitial and download adapters, the Mg
 * adapters, feed and rewarded video, and a repeat splash. Each step prints what it observes, and
 * every host callback is echoed through the event override. The shared events list, cleared before
 * some steps, lets await detect the callback a step needs. await never fails, so a missing answer
 * is printed and the walk goes on.
 */
package com.weltaria.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.view.ViewGroup;

import com.weltaria.AdTestBase;
import com.weltaria.ad.BannerCustomAdapter02;
import com.weltaria.ad.FeedAdsManager;
import com.weltaria.ad.InterstitalCustomAdapter02;
import com.weltaria.ad.VideoManager;
import com.weltaria.ads.afp.custom.AdViewApiBannerCustomAdapter;
import com.weltaria.ads.afp.custom.ApiInterstitialCustomAdapter14;
import com.weltaria.ads.afp.custom.ApiInterstitialCustomAdapter15;
import com.weltaria.ads.afp.custom.ApiSplashCustomAdapter16;
import com.weltaria.ads.mg.adp.MgAdapter;
import com.weltaria.ads.mg.adp.sdk.DomobAdapter;
import com.weltaria.ads.mg.model.obj.Ration;
import com.weltaria.api.config.DobestAdsManager;
import com.weltaria.common.UserApp;

import java.util.function.BooleanSupplier;

import org.junit.Test;

/**
 * The start: under Robolectric, which starts UserApp from the manifest, this plays the host around the
 * ad layer: it starts the stand-in server, opens an activity, and requests and shows ads through the
 * adapters as the mediation frameworks and the game would, printing every callback that comes back.
 * The host's pieces are AdTestBase's, which the tests share.
 * Run with: mvn -q -B test -Dtest=AppStart
 */
public class AppStart extends AdTestBase {

	private void print(String line) {
		System.out.println(line);
	}

	@Override
	protected void event(String source, String event) {
		super.event(source, event);
		// Still records through the base class first, so await conditions on events keep working
		// while the line is printed.
		print("    " + source + " -> " + event);
	}

	/** Waits as the tests do, but says so and goes on when no answer comes. */
	private void await(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms for up to 20 s of wall time, running due main-looper work between
		// checks. Unlike waitFor, a timeout prints and returns instead of failing the test.
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) {
				print("    (no answer: " + what + ")");
				return;
			}
			idle();
		}
	}

	@Test
	public void run() throws Exception {
		UserApp app = UserApp.curApp();
		print("1. app start: UserApp started by the manifest: " + (app != null));
		// Activation runs on its own thread from UserApp.onCreate. This waits until the stored
		// flag reads "1", and the "0" default covers the unset case.
		await("activation", () -> "1".equals(app.getSharePrefParamValue("isTrackOnActivateToWifiReaderServer", "0")));
		print("    activation uploaded (token, then xcall) and stored: "
				+ app.getSharePrefParamValue("isTrackOnActivateToWifiReaderServer", "0").equals("1"));

		print("2. API SDK config: second launch");
		// A second initSDK after the one in UserApp.onCreate; the wait below then polls until
		// getAdsVer reports 2.
		DobestAdsManager.getInstance().initSDK(app);
		print("    config version " + DobestAdsManager.getInstance().getConfig(app).getAdsVer() + " read");
		await("config update", () -> DobestAdsManager.getInstance().getConfig(app).getAdsVer() == 2);
		print("    config version " + DobestAdsManager.getInstance().getConfig(app).getAdsVer() + " swapped in after "
				+ distinctHits("/res/") + " resource archives");

		print("3. AFP splash");
		ApiSplashCustomAdapter16 splash = new ApiSplashCustomAdapter16(afpHost("splash"), ration("splash-1"));
		splash.startRequestAd();
		await("splash", () -> events.contains("ShowSuccess"));
		// Taps the view with id 100 in the container, then reads the activity start Robolectric
		// recorded to print the landing URL.
		tap(container.findViewById(100));
		print("    landing page opened: " + shadowOf(activity).getNextStartedActivity().getDataString());
		splash.close();

		print("4. AFP banner");
		// Cleared before each later request, so the wait matches this step's callback and not an
		// earlier one.
		events.clear();
		new AdViewApiBannerCustomAdapter(afpHost("banner"), ration("banner-1")).startRequestAd();
		await("banner", () -> events.contains("RequestAdSuccess"));
		// Empties the container so later steps do not see the banner.
		container.removeAllViews();

		print("5. AFP interstitial");
		events.clear();
		ApiInterstitialCustomAdapter14 interstitial = new ApiInterstitialCustomAdapter14(afpHost("interstitial"), ration("interstitial-1"));
		interstitial.startRequestAd();
		await("interstitial", () -> events.contains("RequestAdSuccess"));
		interstitial.startShowAd();
		interstitial.close();

		print("6. Mg kuaiyou banner");
		// startMg installs a proxy listener that records each core callback by method name, calls
		// handle, idles the looper and returns the adapter.
		startMg("kuaiyou banner", new BannerCustomAdapter02(mgCore, new Ration("kuaiyou-app"))).finish();
		container.removeAllViews();
		print("7. Mg kuaiyou interstitial");
		InterstitalCustomAdapter02 mgInterstitial = startMg("kuaiyou interstitial", new InterstitalCustomAdapter02(mgCore, new Ration("kuaiyou-app")));
		mgInterstitial.startShowInterstitialAd();
		idle();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The interstitial is taken as the content view's last child; the first click hits the ad
		// itself, the second its first child.
		ViewGroup kuaiyou = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		kuaiyou.performClick();
		kuaiyou.getChildAt(0).performClick();
		print("8. Mg snmi banner (DomobAdapter)");
		startMg("snmi banner", new DomobAdapter(mgCore, new Ration("{\"PublisherId\":\"pub-1\",\"PlacementId\":\"place-1\"}"))).finish();
		// Advances main-looper time by the Mg timeout, so callbacks scheduled for it fire and
		// print here.
		idleFor(MgAdapter.TIMEOUT_MILLIS);

		print("9. feed");
		FeedAdsManager feed = new FeedAdsManager(activity);
		// The callback gets the placement id and the ad list; each ad's content is printed with
		// its index.
		feed.requestAds("slot-1", 2, (pid, ads) -> {
			for (int i = 0; i < ads.size(); i++) {
				print("    feed " + pid + " ad " + i + ": " + ads.get(i).getContent());
			}
		});
		// Runs queued main-looper work so the feed result reaches the callback before ad 0 is
		// tracked.
		idle();
		feed.trackAds(FeedAdsManager.TrackType.TRACK_SHOW, 0, container);
		feed.trackAds(FeedAdsManager.TrackType.TRACK_CLICK, 0, container);
		print("    feed ad 0 shown and clicked");

		print("10. rewarded video");
		VideoManager video = VideoManager.getInstance();
		video.setVideoRewardListener(placement -> print("    video reward for placement " + placement));
		video.initVideo(activity);
		// Two seconds of looper time for loading, then ten seconds after showVideo so playback can
		// reach the reward listener.
		idleFor(2000);
		print("    video ready: " + video.isVideoReady(activity));
		// 3 is the placement value handed back to the reward listener.
		video.showVideo(activity, 3);
		idleFor(10000);

		print("11. download ad");
		events.clear();
		ApiInterstitialCustomAdapter15 download = new ApiInterstitialCustomAdapter15(afpHost("download"), ration("download-1"));
		download.startRequestAd();
		await("download ad", () -> events.contains("RequestAdSuccess"));
		download.startShowAd();
		// content still refers to the activity's content view from step 7. The download ad is its
		// last child, and its id 100 view is tapped.
		tap(content.getChildAt(content.getChildCount() - 1).findViewById(100));
		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		// Counts the requests Robolectric's DownloadManager shadow has recorded.
		print("    downloads queued in DownloadManager: " + shadowOf(dm).getRequestCount());

		print("12. API ad data: a second splash served from the stored ad");
		events.clear();
		// A second adapter for the same placement. hits counts every matching request since this
		// test began, so the printed numbers cover both splashes.
		new ApiSplashCustomAdapter16(afpHost("splash"), ration("splash-1")).startRequestAd();
		await("stored splash", () -> events.contains("ShowSuccess"));
		print("    splash ad requests to the server: " + hits("/api/ad?positionType=splash&apiID=18") + ", images: "
				+ hits("/img/s"));
	}
}

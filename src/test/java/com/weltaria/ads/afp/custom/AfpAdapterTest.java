/*
 * Exercises the AFP custom adapters against the server started by AdTestBase. Each test requests
 * an ad through one shared host, waits on recorded callbacks and server hit counts, and asserts
 * the views placed in the container or the content view. The cases cover splash show, click and
 * close with tracking, reuse of a stored ad, and four request failures. They also cover banner
 * placement, interstitial request then show, and the download flow from tap through completion,
 * install intent and package-added tracking.
 */
package com.weltaria.ads.afp.custom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.alimama.config.MMUConfigInterface;
import com.taobao.newxp.network.SDKEntity;
import com.weltaria.AdTestBase;
import com.weltaria.adsapi.DBTBView;
import com.weltaria.adsapi.DBTIView;
import com.weltaria.api.view.SplashView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class AfpAdapterTest extends AdTestBase {

	/**
	 * Every adapter here reports into the shared events list through this one host.
	 */
	private final MMUConfigInterface host = afpHost("test");

	@Test
	public void splashShowsClicksAndCloses() throws Exception {
		new AdViewApiSplashCustomAdapter(host, ration("splash-1")).startRequestAd();
		// waitFor fails the test after 20 seconds of wall time, running main-looper work while it
		// polls.
		waitFor("splash shown", () -> events.contains("ShowSuccess"));
		assertTrue(container.getChildAt(0) instanceof SplashView);
		assertNotNull(findText(container, "广告"));
		// Track pings are sent in the background, so their counts are awaited rather than asserted
		// at once; by then the request ping has already been counted.
		waitFor("show tracked", () -> hits("/api/track?ad=s1&type=show") == 1);
		assertEquals(1, hits("/api/track?positionType=splash&event=Track_request&apiID=9"));

		// The clickable area has id 100; the click starts an ACTION_VIEW intent for the landing
		// URL, which Robolectric records.
		tap(container.findViewById(100));
		assertEquals(Arrays.asList("ShowSuccess", "Clicked"), events);
		Intent landing = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, landing.getAction());
		assertTrue(landing.getDataString().endsWith("/land/s1"));
		waitFor("click tracked", () -> hits("/api/track?ad=s1&type=click") == 1);

		// Closing removes the splash view and leaves the container empty.
		findText(container, "关闭").performClick();
		assertEquals(Arrays.asList("ShowSuccess", "Clicked", "Closed"), events);
		assertEquals(0, container.getChildCount());
	}

	@Test
	public void storedAdServesTheNextRequest() throws Exception {
		new AdViewApiSplashCustomAdapter(host, ration("splash-1")).startRequestAd();
		waitFor("first splash", () -> events.contains("ShowSuccess"));
		// A second request for the same placement is expected to need no new ad request: only one
		// /api/ad hit is allowed, while image s2.png is fetched and a second request ping is
		// tracked.
		new AdViewApiSplashCustomAdapter(host, ration("splash-1")).startRequestAd();
		waitFor("second splash from the stored ad", () -> hits("/img/s2.png") == 1);
		// A size of 2 means the second ShowSuccess has arrived after the first.
		waitFor("second splash shown", () -> events.size() == 2);
		waitFor("both requests tracked", () -> hits("/api/track?positionType=splash&event=Track_request&apiID=9") == 2);
		assertEquals(1, hits("/api/ad?positionType=splash&apiID=9"));
	}

	@Test
	public void requestFailures() throws Exception {
		// Without PLACEMENTID the failure is reported synchronously, with no wait needed.
		new ApiSplashCustomAdapter10(host, new SDKEntity.Ration("{\"APPID\":\"app-1\"}")).startRequestAd();
		assertEquals(Arrays.asList("RequestAdFail"), events);

		// The next three fail only after a server round trip, so each is awaited by the growing
		// event count.
		new ApiSplashCustomAdapter11(host, ration("no-such-placement")).startRequestAd();
		waitFor("server error", () -> events.size() == 2);
		new ApiSplashCustomAdapter12(host, ration("splash-imagetext")).startRequestAd();
		waitFor("image-text splash refused", () -> events.size() == 3);
		new ApiSplashCustomAdapter13(host, ration("splash-text")).startRequestAd();
		waitFor("text splash refused", () -> events.size() == 4);
		assertEquals(Arrays.asList("RequestAdFail", "RequestAdFail", "RequestAdFail", "RequestAdFail"), events);
	}

	@Test
	public void bannerIsAddedOnDisplay() throws Exception {
		new AdViewApiBannerCustomAdapter(host, ration("banner-1")).startRequestAd();
		waitFor("banner shown", () -> events.contains("RequestAdSuccess"));
		// The adapter adds a layout to the container and puts the banner view inside it.
		ViewGroup bannerLayout = (ViewGroup) container.getChildAt(0);
		assertTrue(bannerLayout.getChildAt(0) instanceof DBTBView);
		waitFor("banner show tracked", () -> hits("/api/track?ad=b1&type=show") == 1);
	}

	@Test
	public void interstitialRequestThenShow() throws Exception {
		ApiInterstitialCustomAdapter14 adapter = new ApiInterstitialCustomAdapter14(host, ration("interstitial-1"));
		adapter.startRequestAd();
		waitFor("interstitial loaded", () -> events.contains("RequestAdSuccess"));
		ViewGroup content = activity.findViewById(android.R.id.content);
		// After loading only the container is in the content view; the interstitial is added on
		// show, as child 1.
		assertEquals(1, content.getChildCount());

		adapter.startShowAd();
		assertEquals(Arrays.asList("RequestAdSuccess", "ShowSuccess"), events);
		View ad = content.getChildAt(1);
		assertTrue(ad instanceof DBTIView);
		tap(ad.findViewById(100));
		// Closing records Closed and removes the interstitial again.
		adapter.close();
		assertEquals(Arrays.asList("RequestAdSuccess", "ShowSuccess", "Clicked", "Closed"), events);
		assertEquals(1, content.getChildCount());
	}

	@Test
	public void downloadAdDownloadsThenInstalls() throws Exception {
		ApiInterstitialCustomAdapter15 adapter = new ApiInterstitialCustomAdapter15(host, ration("download-1"));
		adapter.startRequestAd();
		waitFor("download ad loaded", () -> events.contains("RequestAdSuccess"));
		adapter.startShowAd();
		// Tapping id 100 on the download ad should enqueue one DownloadManager request and open
		// nothing yet.
		tap(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1).findViewById(100));

		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		Cursor cursor = dm.query(new DownloadManager.Query());
		assertTrue(cursor.moveToFirst());
		DownloadManager.Request request = shadowOf(dm).getRequest(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
		assertTrue(shadowOf(request).getUri().toString().endsWith("/apk/game.apk"));
		assertNull("nothing opened before the download", shadowOf(activity).getNextStartedActivity());
		waitFor("download begin tracked", () -> hits("/api/track?ad=d1&type=download_begin") == 1);

		// Completes the download by hand: the built resources archive is copied under the expected
		// name, the request is marked successful, and the completion broadcast is sent.
		File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "game.apk");
		Files.copy(new File("target/resources.ap_").toPath(), apk.toPath());
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		idle();
		// The install intent must use a content URI with read permission granted, pointing at a
		// file of the copied size.
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getScheme());
		assertNotEquals(0, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
		assertEquals(apk.length(), activity.getContentResolver().openFileDescriptor(install.getData(), "r").getStatSize());
		waitFor("download access tracked", () -> hits("/api/track?ad=d1&type=download_access") == 1);

		// The TimerThread count is taken before the package-added broadcast, and the test then
		// waits for exactly one fewer, so one timer must end after the install is tracked.
		long timers = timerThreads();
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.weltaria")));
		idle();
		waitFor("install tracked", () -> hits("/api/track?ad=d1&type=download_install") == 1);
		waitFor("install timer stopped", () -> timerThreads() == timers - 1);
	}

	private static long timerThreads() {
		// Counts live threads whose class is java.util.TimerThread, the thread type a
		// java.util.Timer runs on.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().equals("java.util.TimerThread")).count();
	}
}

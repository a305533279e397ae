package com.weltaria.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alimama.config.MMUConfigInterface;
import com.taobao.newxp.network.SDKEntity;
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
import com.weltaria.ads.mg.controller.adsmogoconfigsource.MgConfigCenter;
import com.weltaria.ads.mg.itl.MgConfigInterface;
import com.weltaria.ads.mg.model.obj.Ration;
import com.weltaria.api.config.DobestAdsManager;
import com.weltaria.common.UserApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/**
 * The start: under Robolectric, which starts UserApp from the manifest, this plays the host around the
 * ad layer: it starts the stand-in server, opens an activity, and requests and shows ads through the
 * adapters as the mediation frameworks and the game would, printing every callback that comes back.
 * Run with: mvn -q -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	private static ApiServer server;
	private final List<String> events = new ArrayList<>();
	private Activity activity;
	private FrameLayout container;

	@BeforeClass
	public static void startServer() throws Exception {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream("src/main/assets/AdsContant.properties")) {
			settings.load(in);
		}
		server = new ApiServer(settings.getProperty("API_SERVER_URL"), new File("stubs/server/data.json"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private void print(String line) {
		System.out.println(line);
	}

	private void event(String source, String event) {
		events.add(event);
		print("    " + source + " -> " + event);
	}

	private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) {
				print("    (no answer: " + what + ")");
				return;
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void passTime(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private int hits(String prefix) {
		return (int) new ArrayList<>(server.hits).stream().filter(hit -> hit.startsWith(prefix)).count();
	}

	private MMUConfigInterface afp(final String name) {
		return new MMUConfigInterface() {
			public Activity getActivity() {
				return activity;
			}

			public ViewGroup getViewContainer() {
				return container;
			}

			public void onAdapterEvent(String event) {
				event("AFP " + name, event);
			}
		};
	}

	private static SDKEntity.Ration ration(String placement) {
		return new SDKEntity.Ration("{\"APPID\":\"app-1\",\"PLACEMENTID\":\"" + placement + "\"}");
	}

	private final MgConfigInterface mgCore = new MgConfigInterface() {
		public WeakReference<Activity> getActivityReference() {
			return new WeakReference<>(activity);
		}

		public MgConfigCenter getMgConfigCenter() {
			return new MgConfigCenter(2, 0);
		}

		public boolean getIsOtherSizes() {
			return false;
		}

		public void addMogoView(View view, ViewGroup.LayoutParams params) {
			container.addView(view, params);
		}
	};

	private <T extends MgAdapter> T mg(final String name, T adapter) {
		adapter.setAdsMogoCoreListener((MgAdapter.MgCoreListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { MgAdapter.MgCoreListener.class }, (proxy, method, args) -> {
					event("Mg " + name, method.getName());
					return null;
				}));
		adapter.handle();
		shadowOf(Looper.getMainLooper()).idle();
		return adapter;
	}

	@Test
	public void run() throws Exception {
		UserApp app = UserApp.curApp();
		print("1. app start: UserApp started by the manifest: " + (app != null));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		container = new FrameLayout(activity);
		activity.setContentView(container);
		waitFor("activation", () -> "1".equals(app.getSharePrefParamValue("isTrackOnActivateToWifiReaderServer", "0")));
		print("    activation uploaded: token " + hits("/activity/token") + ", xcall " + hits("/activity/xcall"));

		print("2. API SDK config: second launch");
		DobestAdsManager.getInstance().initSDK(app);
		print("    config version " + DobestAdsManager.getInstance().getConfig(app).getAdsVer() + " read");
		waitFor("config update", () -> DobestAdsManager.getInstance().getConfig(app).getAdsVer() == 2);
		print("    config version " + DobestAdsManager.getInstance().getConfig(app).getAdsVer() + " swapped in after "
				+ hits("/res/") + " resource archives");

		print("3. AFP splash");
		ApiSplashCustomAdapter16 splash = new ApiSplashCustomAdapter16(afp("splash"), ration("splash-1"));
		splash.startRequestAd();
		waitFor("splash", () -> events.contains("ShowSuccess"));
		tap(container.findViewById(100));
		print("    landing page opened: " + shadowOf(activity).getNextStartedActivity().getDataString());
		splash.close();

		print("4. AFP banner");
		events.clear();
		new AdViewApiBannerCustomAdapter(afp("banner"), ration("banner-1")).startRequestAd();
		waitFor("banner", () -> events.contains("RequestAdSuccess"));
		container.removeAllViews();

		print("5. AFP interstitial");
		events.clear();
		ApiInterstitialCustomAdapter14 interstitial = new ApiInterstitialCustomAdapter14(afp("interstitial"), ration("interstitial-1"));
		interstitial.startRequestAd();
		waitFor("interstitial", () -> events.contains("RequestAdSuccess"));
		interstitial.startShowAd();
		interstitial.close();

		print("6. Mg kuaiyou banner");
		mg("kuaiyou banner", new BannerCustomAdapter02(mgCore, new Ration("kuaiyou-app"))).finish();
		container.removeAllViews();
		print("7. Mg kuaiyou interstitial");
		InterstitalCustomAdapter02 mgInterstitial = mg("kuaiyou interstitial", new InterstitalCustomAdapter02(mgCore, new Ration("kuaiyou-app")));
		mgInterstitial.startShowInterstitialAd();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = activity.findViewById(android.R.id.content);
		ViewGroup kuaiyou = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		kuaiyou.performClick();
		kuaiyou.getChildAt(0).performClick();
		print("8. Mg snmi banner (DomobAdapter)");
		mg("snmi banner", new DomobAdapter(mgCore, new Ration("{\"PublisherId\":\"pub-1\",\"PlacementId\":\"place-1\"}"))).finish();
		passTime(MgAdapter.TIMEOUT_MILLIS);

		print("9. feed");
		FeedAdsManager feed = new FeedAdsManager(activity);
		feed.requestAds("slot-1", 2, (pid, ads) -> {
			for (int i = 0; i < ads.size(); i++) {
				print("    feed " + pid + " ad " + i + ": " + ads.get(i).getContent());
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		feed.trackAds(FeedAdsManager.TrackType.TRACK_SHOW, 0, container);
		feed.trackAds(FeedAdsManager.TrackType.TRACK_CLICK, 0, container);
		print("    feed ad 0 shown and clicked");

		print("10. rewarded video");
		VideoManager video = VideoManager.getInstance();
		video.setVideoRewardListener(placement -> print("    video reward for placement " + placement));
		video.initVideo(activity);
		passTime(2000);
		print("    video ready: " + video.isVideoReady(activity));
		video.showVideo(activity, 3);
		passTime(10000);

		print("11. download ad");
		events.clear();
		ApiInterstitialCustomAdapter15 download = new ApiInterstitialCustomAdapter15(afp("download"), ration("download-1"));
		download.startRequestAd();
		waitFor("download ad", () -> events.contains("RequestAdSuccess"));
		download.startShowAd();
		tap(content.getChildAt(content.getChildCount() - 1).findViewById(100));
		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		print("    downloads queued in DownloadManager: " + shadowOf(dm).getRequestCount());

		print("12. API ad data: a second splash served from the stored ad");
		events.clear();
		new ApiSplashCustomAdapter16(afp("splash"), ration("splash-1")).startRequestAd();
		waitFor("stored splash", () -> events.contains("ShowSuccess"));
		print("    splash ad requests to the server: " + hits("/api/ad?positionType=splash&apiID=18") + ", images: "
				+ hits("/img/s"));
	}
}

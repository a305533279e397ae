package com.weltaria;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alimama.config.MMUConfigInterface;
import com.taobao.newxp.network.SDKEntity;
import com.weltaria.ad.AdsContantReader;
import com.weltaria.ads.mg.adp.MgAdapter;
import com.weltaria.ads.mg.controller.adsmogoconfigsource.MgConfigCenter;
import com.weltaria.ads.mg.itl.MgConfigInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.ApiServer;

/**
 * The host around the ad layer, shared by the tests and the start: the stand-in server, an activity with an
 * ad container, the AFP framework's and the Mg core's side of the adapters, waiting on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
	protected static ApiServer server;
	protected ActivityController<Activity> controller;
	protected Activity activity;
	protected FrameLayout container;
	protected final List<String> events = new ArrayList<>();
	/** what the Mg core hands in: the ad type and size, and whether ad views go on screen */
	protected int mgAdType = 2;
	protected int mgAdSize = 0;
	protected boolean mgOnScreen = true;

	/** Each callback the hosts hear. */
	protected void event(String source, String event) {
		events.add(event);
	}

	protected MMUConfigInterface afpHost(final String name) {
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

	protected static SDKEntity.Ration ration(String placement) {
		return new SDKEntity.Ration("{\"APPID\":\"app-1\",\"PLACEMENTID\":\"" + placement + "\"}");
	}

	protected final MgConfigInterface mgCore = new MgConfigInterface() {
		public WeakReference<Activity> getActivityReference() {
			return new WeakReference<>(activity);
		}

		public MgConfigCenter getMgConfigCenter() {
			return new MgConfigCenter(mgAdType, mgAdSize);
		}

		public boolean getIsOtherSizes() {
			return false;
		}

		public void addMogoView(View view, ViewGroup.LayoutParams params) {
			(mgOnScreen ? container : new FrameLayout(activity)).addView(view, params);
		}
	};

	/** Listens to the adapter as the Mg core and calls handle(). */
	protected <T extends MgAdapter> T startMg(final String name, T adapter) {
		adapter.setAdsMogoCoreListener((MgAdapter.MgCoreListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { MgAdapter.MgCoreListener.class }, (proxy, method, args) -> {
					event("Mg " + name, method.getName());
					return null;
				}));
		adapter.handle();
		idle();
		return adapter;
	}

	protected static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The stand-in server is up before Robolectric starts the app, at the address in the app's settings. */
	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = new ApiServer(serverUrl(), new File("stubs/server/data.json"));
		}
	}

	protected static String serverUrl() throws Exception {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream("src/main/assets/AdsContant.properties")) {
			settings.load(in);
		}
		return settings.getProperty("API_SERVER_URL");
	}

	@Before
	public void startHost() throws Exception {
		server.hits.clear();
		controller = Robolectric.buildActivity(Activity.class).setup();
		activity = controller.get();
		container = new FrameLayout(activity);
		activity.setContentView(container);
	}

	/**
	 * Lets this test's background work (track pings, config updates) end while the server is quiet, then
	 * drops the app's singletons, which outlive Robolectric's Application between tests.
	 */
	@After
	public void settleAndReset() throws Exception {
		for (int seen = -1; server != null && seen != server.hits.size(); idle()) {
			seen = server.hits.size();
			Thread.sleep(300);
		}
		String[][] statics = { { "com.android.volley.VolleySingleton", "instance" },
				{ "com.weltaria.api.utils.SqliteHelper", "instance" },
				{ "com.weltaria.api.config.DobestAdsManager", "instance" },
				{ "com.weltaria.api.config.DobestAdsManager", "mApiConfig" },
				{ "com.weltaria.api.config.DobestAdsManager", "mApiBackupConfig" },
				{ "com.weltaria.common.UserAppHelper", "userAppHelper" },
				{ "com.weltaria.ad.VideoManager", "videoManager" },
				{ "com.uniplay.adsdk.VideoAd", "instance" },
				{ "com.weltaria.ad.AdsContantReader", "contants" } };
		for (String[] s : statics) {
			setStatic(Class.forName(s[0]), s[1], null);
		}
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Overrides one ad setting for this test. */
	protected static void setContant(String key, String value) throws Exception {
		AdsContantReader.getAdsContantValueString(key, null);
		Field field = AdsContantReader.class.getDeclaredField("contants");
		field.setAccessible(true);
		((Properties) field.get(null)).setProperty(key, value);
	}

	protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets main-looper time pass, running what falls due. */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected int hits(String prefix) {
		int n = 0;
		synchronized (server.hits) {
			for (String hit : server.hits) {
				if (hit.startsWith(prefix)) {
					n++;
				}
			}
		}
		return n;
	}

	/** How many different requests under prefix the server saw. */
	protected long distinctHits(String prefix) {
		return new ArrayList<>(server.hits).stream().filter(hit -> hit.startsWith(prefix)).distinct().count();
	}

	/** The first view under root showing the given text. */
	protected static TextView findText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

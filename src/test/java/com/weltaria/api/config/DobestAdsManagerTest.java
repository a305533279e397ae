/*
 * Checks, against the ApiServer that the base class runs, how the ads manager loads its config. It
 * expects the config shipped with the app first, then the server's config swapped in once,
 * together with its image archives. Most tests begin with initSDK on the current UserApp and read
 * results through getConfig or through files under FileUtils.getLocatDirPath(). One test replaces
 * the shared server with a refusing one and restores it in finally, so that later tests still find
 * a server. The splash and feed tests record their callbacks through proxies built by recorder.
 */
package com.weltaria.api.config;

import static org.junit.Assert.*;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weltaria.AdTestBase;
import com.weltaria.adsapi.DBTSView;
import com.weltaria.adsapi.interfaces.DBTListener;
import com.weltaria.api.base.BaseData;
import com.weltaria.api.file.ComAssetsFile;
import com.weltaria.api.utils.BaseDataDelegate;
import com.weltaria.api.utils.FileUtils;
import com.weltaria.api.utils.ResponseData;
import com.weltaria.common.UserApp;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import server.ApiServer;

public class DobestAdsManagerTest extends AdTestBase {

	/**
	 * Each call on the proxy is recorded in calls: the argument if there is exactly one, otherwise
	 * the method name. The proxy always returns null, so an interface method with a primitive
	 * return type would throw; only callback interfaces fit.
	 */
	private <T> T recorder(Class<T> type, List<Object> calls) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			calls.add(args == null || args.length != 1 ? method.getName() : args[0]);
			return null;
		}));
	}

	@Test
	public void secondLaunchLoadsShippedConfigThenSwapsInTheServersOnce() throws Exception {
		DobestAdsManager manager = DobestAdsManager.getInstance();
		// No config is expected before initSDK, so the versions checked below can only come from
		// initSDK's own loading.
		assertNull("the first launch only clears its flag", manager.getConfig(activity));

		manager.initSDK(UserApp.curApp());
		// Version 1 right after initSDK is the shipped config, read before any server answer has
		// been handled.
		assertEquals(1, manager.getConfig(activity).getAdsVer());
		File dir = new File(FileUtils.getLocatDirPath());
		assertTrue("bundled images unpacked", new File(dir, "splash_EN/splash_sub.png").isFile());

		// The server's config carries version 2 and arrives in the background, so the test waits
		// for it instead of reading it once.
		waitFor("config 2 swapped in", () -> manager.getConfig(activity).getAdsVer() == 2);
		// The expected 8 must match the number of resource archives that the server's config
		// names; editing adsList in data.json changes it.
		assertEquals("each archive fetched", 8, distinctHits("/res/"));
		assertTrue(new File(dir, "splash_ZH/splash_v2.png").isFile());
		assertTrue(new File(dir, "native_EN/native_v2.png").isFile());
		// The stored DbtAdsCfg.json must now hold the server's version and no longer the shipped
		// one.
		assertTrue(ComAssetsFile.readFileContent(activity, "DbtAdsCfg.json").contains("\"adsVer\":2"));
	}

	@Test
	public void refusedConfigAnswerKeepsTheConfig() throws Exception {
		// The refusing server lives in a temp directory. It gets a copy of data.json whose first
		// quoted success becomes refused, plus the placeholder image, because ApiServer loads its
		// image from the data file's directory.
		File data = new File(Files.createTempDirectory("data").toFile(), "data.json");
		String json = new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), "UTF-8");
		Files.write(data.toPath(), json.replaceFirst("\"success\"", "\"refused\"").getBytes("UTF-8"));
		Files.copy(new File("stubs/server/placeholder.png").toPath(), new File(data.getParentFile(), "placeholder.png").toPath());
		// The shared server has to stop first, because the new one binds the same host and port
		// taken from serverUrl().
		server.stop();
		ApiServer refusing = new ApiServer(serverUrl(), data);
		try {
			DobestAdsManager.getInstance().initSDK(UserApp.curApp());
			// The config request runs in the background: the test first waits until it reaches the
			// server, then gives the answer time to be handled before checking.
			waitFor("config requested", () -> refusing.hits.stream().anyMatch(hit -> hit.startsWith("/api/ad")));
			Thread.sleep(500);
			idle();
			// A refused answer must leave the shipped version 1 in place and must write no backup
			// file.
			assertEquals(1, DobestAdsManager.getInstance().getConfig(activity).getAdsVer());
			assertFalse(new File(FileUtils.getLocatDirPath(), "DbtAdsCfg_backup.json").exists());
		} finally {
			refusing.stop();
			// The refusing server is already stopped, so the shared one is cleared and started
			// again for the tests that follow.
			server = null;
			startServer();
		}
	}

	@Test
	public void configSplashIsShownFullScreenWithItsSubImage() throws Exception {
		DobestAdsManager.getInstance().initSDK(UserApp.curApp());
		List<Object> calls = new ArrayList<>();
		// 21 is the apiID for which ApiServer answers with the config instead of a placement's
		// ads.
		DBTSView splash = new DBTSView(activity, container, 21, "1", "1");
		splash.setmListener(recorder(DBTListener.class, calls));
		splash.request();
		// Both callbacks must have arrived before request() returns, since nothing waits here.
		// Each passes the splash's outer view, the container's first child.
		assertEquals(2, calls.size());
		// The expected layout is container, then an outer RelativeLayout, then an inner
		// RelativeLayout root. Root's child 0 is the main image and child 2 is the sub image.
		RelativeLayout root = (RelativeLayout) ((RelativeLayout) container.getChildAt(0)).getChildAt(0);
		assertEquals(calls, Arrays.asList(container.getChildAt(0), container.getChildAt(0)));
		assertTrue(root.getChildAt(0) instanceof ImageView);
		assertTrue("sub image", root.getChildAt(2) instanceof ImageView);
		assertNotNull(findText(root, "广告"));
	}

	@Test
	public void requestFeedReadsEveryAd() throws Exception {
		List<Object> calls = new ArrayList<>();
		BaseDataDelegate delegate = recorder(BaseDataDelegate.class, calls);
		// An anonymous BaseData subclass calls requestFeed from its instance initializer.
		// Placement 12 is asked for its ads, and the delegate records the single list argument.
		new BaseData(activity, "splash") {
			{
				requestFeed(12, "app-1", "splash-1", delegate);
			}
		};
		// The first answer is asynchronous, so the test waits for one recorded call. Its argument
		// must be a list of two ads.
		waitFor("feed answered", () -> calls.size() == 1);
		assertEquals(2, ((List<?>) calls.get(0)).size());

		// After initSDK a request with 21 must be answered from the loaded config before
		// requestFeed returns, as calls.get(1) is read without waiting. Its first entry must be
		// marked as an API response.
		DobestAdsManager.getInstance().initSDK(UserApp.curApp());
		new BaseData(activity, "native") {
			{
				requestFeed(21, "1", "1", delegate);
			}
		};
		List<?> config = (List<?>) calls.get(1);
		assertTrue(((ResponseData) config.get(0)).getDbtApiResponse());
		// readAssestConfig must return the config without line breaks.
		assertFalse(new BaseData(activity, "splash").readAssestConfig(activity, "DbtAdsCfg.json").contains("\n"));
	}
}

package com.weltaria.common;

import static org.junit.Assert.*;

import android.app.Activity;

import com.weltaria.AdTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class UserAppTest extends AdTestBase {
	private static final String FLAG = "isTrackOnActivateToWifiReaderServer";

	private static List<String> log(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	private static String flag() {
		return UserApp.curApp().getSharePrefParamValue(FLAG, "0");
	}

	@Test
	public void startRunsAnalyticsAndActivationOnce() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof UserApp);
		// The logged line carries the app id and channel that were passed to WKConfig.init.
		assertEquals(Arrays.asList("init weltaria-local channel local"), log("WKConfig"));
		// After pause both page events must be logged, each named by Activity's class name.
		controller.pause();
		String page = Activity.class.getName();
		assertEquals(Arrays.asList("onPageStart " + page, "onPageEnd " + page), log("WKData"));

		waitFor("activation stored by the start", () -> "1".equals(flag()));
		UserApp.curApp().setSharePrefParamValue(FLAG, "0");
		server.hits.clear();
		UserAppHelper.getInstance().onActivate();
		assertEquals(1, hits("/activity/token"));
		assertEquals(1, hits("/activity/xcall"));
		assertEquals("1", flag());
		// A second onActivate, with the flag already "1", must send nothing. The /activity/ total
		// therefore stays at the token and xcall requests of the first call.
		UserAppHelper.getInstance().onActivate();
		assertEquals(2, hits("/activity/"));
	}

	@Test
	public void switchesAndFailures() throws Exception {
		waitFor("the start's activation", () -> "1".equals(flag()));
		UserApp.curApp().setSharePrefParamValue(FLAG, "0");
		server.hits.clear();
		// With isWifiReaderApp false, onActivate must send no request at all.
		setContant("isWifiReaderApp", "false");
		UserAppHelper.getInstance().onActivate();
		assertEquals(0, hits("/activity/"));

		setContant("isWifiReaderApp", "true");
		server.stop();
		// With no server running the upload fails and the flag must stay "0"; startServer then
		// brings the server back.
		server = null;
		UserAppHelper.getInstance().onActivate();
		assertEquals("a failed upload leaves the flag unset", "0", flag());
		startServer();

		// With an empty WIFI_APP_ID, a fresh helper must log neither init nor page events.
		// ShadowLog is cleared first so that the start's own init line does not count.
		setContant("WIFI_APP_ID", "");
		UserAppHelper helper = new UserAppHelper();
		ShadowLog.clear();
		helper.init(UserApp.curApp());
		helper.onResume(activity);
		helper.onPause(activity);
		assertTrue(log("WKConfig").isEmpty());
		assertTrue(log("WKData").isEmpty());
	}
}

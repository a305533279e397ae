/*
 * Drives the kuaiyou and snmi adapters through the Mg core interface from AdTestBase. It asserts
 * the exact callback sequence each adapter produces, also after MgAdapter's timeout has passed, so
 * a late duplicate or timeout callback would show up. It also checks which views are added to or
 * removed from the container and the content view.
 */
package com.weltaria.ad;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import com.snmi.sdk.AdView;
import com.weltaria.AdTestBase;
import com.weltaria.ads.mg.adp.MgAdapter;
import com.weltaria.ads.mg.adp.sdk.DomobAdapter;
import com.weltaria.ads.mg.model.obj.Ration;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** The test plays the Mg core: it hands in the config interface and listens as the core. */
public class MgAdaptersTest extends AdTestBase {
	/**
	 * Carries both ids; the failure case drops PlacementId to make the key incomplete.
	 */
	private static final String DOMOB_KEY = "{\"PublisherId\":\"pub-1\",\"PlacementId\":\"place-1\"}";

	private static void afterTimeout() {
		// Steps one millisecond past the adapter timeout, so work due exactly at the limit has
		// run.
		idleFor(MgAdapter.TIMEOUT_MILLIS + 1);
	}

	@Test
	public void kuaiyouBannerSucceedsOnDisplayAndFinishRemovesIt() {
		BannerCustomAdapter02 adapter = startMg("test", new BannerCustomAdapter02(mgCore, new Ration("kuaiyou-app")));
		// The banner sits inside a layout that the adapter adds as the container's first child.
		ViewGroup adLayout = (ViewGroup) container.getChildAt(0);
		assertEquals(1, adLayout.getChildCount());
		adapter.finish();
		assertEquals(0, adLayout.getChildCount());
		afterTimeout();
		assertEquals(Arrays.asList("requestAdSuccess"), events);
	}

	@Test
	public void kuaiyouInterstitialRequestShowClickClose() {
		InterstitalCustomAdapter02 adapter = startMg("test", new InterstitalCustomAdapter02(mgCore, new Ration("kuaiyou-app")));
		assertEquals(Arrays.asList("requestAdSuccess"), events);
		adapter.startShowInterstitialAd();
		idle();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Index 1, because the container set as content view is child 0.
		View ad = content.getChildAt(1);
		ad.performClick();
		findText(ad, "关闭").performClick();
		assertEquals(Arrays.asList("requestAdSuccess", "onAdShow", "onAdClick", "onAdClose"), events);
		// Closing removes the ad and leaves only the container.
		assertEquals(1, content.getChildCount());
	}

	@Test
	public void snmiBannerSucceedsOnceShown() {
		DomobAdapter adapter = startMg("test", new DomobAdapter(mgCore, new Ration(DOMOB_KEY)));
		assertTrue(container.getChildAt(0) instanceof AdView);
		adapter.finish();
		afterTimeout();
		assertEquals(Arrays.asList("requestAdSuccess"), events);
	}

	@Test
	public void eachFailureIsReportedOnce() {
		startMg("test", new BannerCustomAdapter02(mgCore, new Ration("")));
		startMg("test", new InterstitalCustomAdapter02(mgCore, new Ration("")));
		startMg("test", new DomobAdapter(mgCore, new Ration("{\"PublisherId\":\"pub-1\"}")));
		// Each following case changes one field of what the core hands in, while the key stays
		// valid.
		mgAdType = 1;
		startMg("test", new DomobAdapter(mgCore, new Ration(DOMOB_KEY)));
		mgAdType = 2;
		mgAdSize = 1;
		startMg("test", new DomobAdapter(mgCore, new Ration(DOMOB_KEY)));
		assertEquals("no banner after a size failure", 0, container.getChildCount());
		mgAdSize = 0;
		mgOnScreen = false;
		startMg("test", new DomobAdapter(mgCore, new Ration(DOMOB_KEY)));
		// Five failures arrive before the timeout and the sixth only after it, each adapter
		// reporting exactly once.
		assertEquals(5, events.size());
		afterTimeout();
		assertEquals(Collections.nCopies(6, "requestAdFail"), events);
	}
}

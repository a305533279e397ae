package com.weltaria.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.snmi.sdk.AdView;
import com.weltaria.AdTestBase;
import com.weltaria.ads.mg.adp.MgAdapter;
import com.weltaria.ads.mg.adp.sdk.DomobAdapter;
import com.weltaria.ads.mg.controller.adsmogoconfigsource.MgConfigCenter;
import com.weltaria.ads.mg.itl.MgConfigInterface;
import com.weltaria.ads.mg.model.obj.Ration;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** The test plays the Mg core: it hands in the config interface and listens as the core. */
public class MgAdaptersTest extends AdTestBase {
	private static final String DOMOB_KEY = "{\"PublisherId\":\"pub-1\",\"PlacementId\":\"place-1\"}";
	private int adType = 2;
	private boolean onScreen = true;

	private final MgConfigInterface core = new MgConfigInterface() {
		public WeakReference<Activity> getActivityReference() {
			return new WeakReference<>(activity);
		}

		public MgConfigCenter getMgConfigCenter() {
			return new MgConfigCenter(adType, 0);
		}

		public boolean getIsOtherSizes() {
			return false;
		}

		public void addMogoView(View view, ViewGroup.LayoutParams params) {
			(onScreen ? container : new FrameLayout(activity)).addView(view, params);
		}
	};

	private <T extends MgAdapter> T start(T adapter) {
		adapter.setAdsMogoCoreListener((MgAdapter.MgCoreListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { MgAdapter.MgCoreListener.class }, (proxy, method, args) -> events.add(method.getName())));
		adapter.handle();
		idle();
		return adapter;
	}

	private static void afterTimeout() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MgAdapter.TIMEOUT_MILLIS + 1));
	}

	@Test
	public void kuaiyouBannerSucceedsOnDisplayAndFinishRemovesIt() {
		BannerCustomAdapter02 adapter = start(new BannerCustomAdapter02(core, new Ration("kuaiyou-app")));
		ViewGroup adLayout = (ViewGroup) container.getChildAt(0);
		assertEquals(1, adLayout.getChildCount());
		adapter.finish();
		assertEquals(0, adLayout.getChildCount());
		afterTimeout();
		assertEquals(Arrays.asList("requestAdSuccess"), events);
	}

	@Test
	public void kuaiyouInterstitialRequestShowClickClose() {
		InterstitalCustomAdapter02 adapter = start(new InterstitalCustomAdapter02(core, new Ration("kuaiyou-app")));
		assertEquals(Arrays.asList("requestAdSuccess"), events);
		adapter.startShowInterstitialAd();
		idle();
		ViewGroup content = activity.findViewById(android.R.id.content);
		View ad = content.getChildAt(1);
		ad.performClick();
		findText(ad, "关闭").performClick();
		assertEquals(Arrays.asList("requestAdSuccess", "onAdShow", "onAdClick", "onAdClose"), events);
		assertEquals(1, content.getChildCount());
	}

	@Test
	public void snmiBannerSucceedsOnceShown() {
		DomobAdapter adapter = start(new DomobAdapter(core, new Ration(DOMOB_KEY)));
		assertTrue(container.getChildAt(0) instanceof AdView);
		adapter.finish();
		afterTimeout();
		assertEquals(Arrays.asList("requestAdSuccess"), events);
	}

	@Test
	public void eachFailureIsReportedOnce() {
		start(new BannerCustomAdapter02(core, new Ration("")));
		start(new InterstitalCustomAdapter02(core, new Ration("")));
		start(new DomobAdapter(core, new Ration("{\"PublisherId\":\"pub-1\"}")));
		adType = 1;
		start(new DomobAdapter(core, new Ration(DOMOB_KEY)));
		adType = 2;
		onScreen = false;
		start(new DomobAdapter(core, new Ration(DOMOB_KEY)));
		assertEquals(4, events.size());
		afterTimeout();
		assertEquals(Collections.nCopies(5, "requestAdFail"), events);
	}
}

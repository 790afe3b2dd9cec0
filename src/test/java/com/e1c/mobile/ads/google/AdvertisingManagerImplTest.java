/*
 * Checks the Google ads job. App start initializes it, and then a banner, a full-screen ad and a
 * rewarded video ask for ads that never come. Load results are delivered through the main looper,
 * so each test idles it before reading the status and close calls sent to the engine. The
 * manager's request and pending flags show what is still in flight, and they are cleared once a
 * load fails.
 */
package com.e1c.mobile.ads.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.e1c.mobile.App;
import com.e1c.mobile.AppHarness;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingManagerImplTest
{
	@Test
	public void theStartInitializesAdsAndABannerReportsItsLoad()
	{
		App app = AppHarness.launch();
		// AppInitTask found the class and ran initialize: Play services and the app id are there
		assertTrue(AdvertisingManagerImpl.initialized);
		assertTrue(AdvertisingManagerImpl.checkServices(app));

		View banner = AdvertisingManagerImpl.createBannerView(app);
		AdvertisingManagerImpl.setBannerAdId(banner, "unit-1", false);
		// the unit is set once
		AdvertisingManagerImpl.setBannerAdId(banner, "unit-2", true);
		// The first id stays on the banner, and the second call does not replace it.
		assertEquals("unit-1", ((AdView) banner).getAdUnitId());
		AdvertisingManagerImpl.requestNewBannerAd(banner, app, 9L);
		// The load result is posted to the main looper and only reaches the engine once the looper
		// is idled.
		shadowOf(Looper.getMainLooper()).idle();
		// the ad service has no ad to give: status 0
		assertEquals(Collections.singletonList("AdvertisingManagerImpl.NativeOnAdViewStatusChanged(9, 0)"),
				AppHarness.engineCalls("AdvertisingManagerImpl."));
		// These calls only have to run without throwing on a banner whose load failed.
		AdvertisingManagerImpl.pauseBannerView(banner);
		AdvertisingManagerImpl.resumeBannerView(banner);
		AdvertisingManagerImpl.destroyBannerView(banner);
	}

	@Test
	public void aFullscreenAdAskedToShowWhileLoadingIsReportedClosedWhenNoneComes()
	{
		App app = AppHarness.launch();
		AdvertisingManagerImpl manager = new AdvertisingManagerImpl(app, 3L);
		manager.setFullscreenBannerId("fullscreen-1");
		manager.showFullscreenBanner();
		// Showing before anything has loaded starts a load and marks the show as pending.
		assertTrue(manager.fullscreenRequested);
		assertTrue(manager.fullscreenShowPending);
		shadowOf(Looper.getMainLooper()).idle();
		// The order is loading (1), then failed (0), then closed with 0 and an empty string,
		// because a show was waiting.
		assertEquals(Arrays.asList(
				"AdvertisingManagerImpl.NativeOnAdUnitChangedStatus(3, \"fullscreen-1\", 1)",
				"AdvertisingManagerImpl.NativeOnAdUnitChangedStatus(3, \"fullscreen-1\", 0)",
				"AdvertisingManagerImpl.NativeOnAdUnitClosed(3, \"fullscreen-1\", 0, \"\")"),
				AppHarness.engineCalls("AdvertisingManagerImpl."));
		assertFalse(manager.fullscreenRequested);
		assertFalse(manager.fullscreenShowPending);
	}

	@Test
	public void aRewardedVideoRequestedTwiceLoadsOnceAndReportsItsFailure()
	{
		App app = AppHarness.launch();
		AdvertisingManagerImpl manager = new AdvertisingManagerImpl(app, 4L);
		manager.setRewardedVideoId("video-1");
		manager.requestNewRewardedVideo();
		// The second request comes while the first is still loading, so only one load status of 1
		// is reported.
		manager.requestNewRewardedVideo();
		shadowOf(Looper.getMainLooper()).idle();
		// not shown: no close is reported
		assertEquals(Arrays.asList(
				"AdvertisingManagerImpl.NativeOnAdUnitChangedStatus(4, \"video-1\", 1)",
				"AdvertisingManagerImpl.NativeOnAdUnitChangedStatus(4, \"video-1\", 0)"),
				AppHarness.engineCalls("AdvertisingManagerImpl."));
		assertFalse(manager.rewardedRequested);
	}
}

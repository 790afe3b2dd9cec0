/*
 * Checks the Huawei ads job when the app starts without Google Play, from start-up through banner,
 * full-screen and rewarded ads. Loads finish on the main looper, so idle runs it before the engine
 * calls are read. AppHarness.record starts each stretch of checked calls afresh, and engineCalls
 * with no prefix then lists everything in order.
 */
package com.e1c.mobile.ads.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.e1c.mobile.App;
import com.e1c.mobile.AppHarness;
import com.huawei.hms.ads.banner.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** The Huawei ads job: initialized at the start when the Google one is not, banner, full screen and rewarded ads. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisingManagerImplTest
{
	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void initializedAtTheStartAndAdsAskedForEndUnfilled()
	{
		// The flag is static and may still be set by an earlier test, so it is cleared before the
		// launch sets it again.
		AdvertisingManagerImpl.initialized = false;
		App app = AppHarness.launchWithoutGooglePlay();
		assertTrue(AdvertisingManagerImpl.initialized);
		assertTrue(AdvertisingManagerImpl.checkServices(app));

		// a banner: the ad id is set once only; the stand-in serves no ad
		View banner = AdvertisingManagerImpl.createBannerView(app);
		AdvertisingManagerImpl.setBannerAdId(banner, "unit1", true);
		AdvertisingManagerImpl.setBannerAdId(banner, "unit2", false);
		// The second setBannerAdId leaves the id from the first call in place.
		assertEquals("testw6vs28auh3", ((BannerView)banner).getAdId());
		AdvertisingManagerImpl.requestNewBannerAd(banner, app, 3L);
		idle();
		assertEquals(Collections.singletonList("AdvertisingManagerImpl.NativeOnAdViewStatusChanged(3, 0)"), AppHarness.engineCalls("AdvertisingManagerImpl."));

		// full screen and rewarded: a show waits for the load, which ends the unit unseen
		AdvertisingManagerImpl manager = new AdvertisingManagerImpl(app, 4L);
		manager.setFullscreenBannerId("inter1");
		manager.setRewardedVideoId("video1");
		// Starts recording afresh, so the banner's status call above is not in the list below.
		AppHarness.record();
		manager.showFullscreenBanner();
		manager.showRewardedVideo();
		assertTrue(manager.fullscreenShowPending);
		assertTrue(manager.rewardedShowPending);
		idle();
		// Both loads start before either fails. Each failure is then followed by its close,
		// because a show was waiting.
		assertEquals(Arrays.asList(
				"AdvertisingManagerImpl.NativeOnAdUnitChangedStatus(4, \"inter1\", 1)",
				"AdvertisingManagerImpl.NativeOnAdUnitChangedStatus(4, \"video1\", 1)",
				"AdvertisingManagerImpl.NativeOnAdUnitChangedStatus(4, \"inter1\", 0)",
				"AdvertisingManagerImpl.NativeOnAdUnitClosed(4, \"inter1\", 0, \"\")",
				"AdvertisingManagerImpl.NativeOnAdUnitChangedStatus(4, \"video1\", 0)",
				"AdvertisingManagerImpl.NativeOnAdUnitClosed(4, \"video1\", 0, \"\")"),
				AppHarness.engineCalls());
		assertFalse(manager.fullscreenShowPending);
		assertFalse(manager.rewardedShowPending);

		// the next request loads again; a request while loading adds none
		AppHarness.record();
		manager.requestNewRewardedVideo();
		manager.requestNewRewardedVideo();
		manager.requestNewFullscreenBanner();
		manager.requestNewFullscreenBanner();
		// Each pair adds one load status of 1: a second request while loading adds none.
		assertEquals(Arrays.asList(
				"AdvertisingManagerImpl.NativeOnAdUnitChangedStatus(4, \"video1\", 1)",
				"AdvertisingManagerImpl.NativeOnAdUnitChangedStatus(4, \"inter1\", 1)"),
				AppHarness.engineCalls());
	}
}

/*
 * Drives Huawei Mobile Services ads for a native layer. Static methods check HMS availability,
 * initialize HwAds and handle BannerView instances passed around as plain Views. Instance methods
 * load and show one interstitial ad and one rewarded ad, reporting through native callbacks keyed
 * by nativeHandle. Unlike the Google manager, the ad objects are created lazily, kept across loads
 * and queried through isLoading and isLoaded. The id setters discard them so that the next request
 * rebuilds with the new id. When y_2.a(activity) returns true, fixed test ids replace the
 * configured ones.
 */
package com.e1c.mobile.ads.huawei;

import adlisteners.BannerLoadListener;
import adlisteners.FullscreenAdListener;
import adlisteners.RewardShowListener;
import adlisteners.RewardedLoadListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

import androidx.annotation.Keep;
import com.huawei.hms.ads.y_2;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.InterstitialAd;
import com.huawei.hms.ads.banner.BannerView;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.api.HuaweiApiAvailability;

public class AdvertisingManagerImpl
{
	// Native handle
	public final long nativeHandle;
	// Activity link
	public final Activity activity;
	// Advertising managers is ready
	public static boolean initialized = false;

	// /////////////////////////////////////////////////////////////////////////
	//
	// Constructor
	//
	// /////////////////////////////////////////////////////////////////////////

	@Keep
	public AdvertisingManagerImpl(Activity activity, long nativeHandle)
	{
		this.activity = activity;
		this.nativeHandle = nativeHandle;
		// Ids start empty, so an ad object built before the setters run gets an empty id.
		bannerId = "";
		rewardedVideoId = "";
	}

	// /////////////////////////////////////////////////////////////////////////
	//
	// Initialization
	//
	// /////////////////////////////////////////////////////////////////////////

	@Keep
	public static boolean checkServices(Activity activity)
	{
		// Only HMS status 0, combined with initialized already being set, counts as available.
		int services = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(activity);
		// 0 means the services are available
		return (services == 0 && initialized);
	}

	@Keep
	public static boolean initialize(Activity activity)
	{
		// Set first so checkServices can pass, then cleared; any Throwable from HwAds.init leaves
		// it false, and the method returns false.
		initialized = true;
		if (checkServices(activity))
		{
			// reset flag
			initialized = false;
			try
			{
				HwAds.init(activity);
				// Ok
				initialized = true;
				return true;
			}
			catch(Throwable ex)
			{
				// initialization failed
			}
		}
		return false;
	}

	@Keep
	public static void pauseBannerView(View view)
	{
		if (view != null)
		{
			// The cast requires a view made by createBannerView; any other View type throws
			// ClassCastException.
			BannerView adView = (BannerView)view;
			adView.pause();
		}
	}

	@Keep
	public static void resumeBannerView(View view)
	{
		if (view != null)
		{
			BannerView adView = (BannerView)view;
			adView.resume();
		}
	}

	@Keep
	public static void destroyBannerView(View view)
	{
		if (view != null)
		{
			BannerView adView = (BannerView)view;
			adView.destroy();
		}
	}

	@Keep
	public static void setBannerAdId(View view, String adId, boolean test)
	{
		if (view != null)
		{
			BannerView adView = (BannerView)view;
			// Only null counts as unset here, and a loading view is skipped; with test true, a
			// fixed test id replaces adId.
			if (!adView.isLoading() && adView.getAdId() == null)
			{
				adId = (test ? "testw6vs28auh3" : adId);
				adView.setAdId(adId);
			}
		}
	}

	@Keep
	@SuppressLint("DefaultLocale")
	public static void requestNewBannerAd(View view, Activity activity, long nativeHandle)
	{
		if (view != null)
		{
			BannerView adView = (BannerView)view;
			// Run if need
			if (!adView.isLoading())
			{
				adView.setAdListener(new BannerLoadListener(nativeHandle));
				AdParam adRequest = new AdParam.Builder().build();
				adView.loadAd(adRequest);
			}
		}
	}

	@Keep
	public static View createBannerView(Activity activity)
	{
		BannerView adView = new BannerView(activity);
		// Uses the SDK's smart banner size rather than a fixed one.
		adView.setBannerAdSize(BannerAdSize.BANNER_SIZE_SMART);
		return adView;
	}

	/** Callback for statuses */
	public static native void NativeOnAdViewStatusChanged(long managerHandle, int statusCode);
	
	// /////////////////////////////////////////////////////////////////////////
	//
	// Full screen banner
	//
	// /////////////////////////////////////////////////////////////////////////

	// Ad unit ID
	public String bannerId;
	// Awaiting banner
	public InterstitialAd interstitialAd;
	// Awaiting flag
	public boolean fullscreenShowPending;

	@Keep
	public void setFullscreenBannerId(String adId)
	{
		this.bannerId = adId;
		// Dropping the held ad makes the next request or show build a new InterstitialAd with this
		// id.
		interstitialAd = null;
	}

	@Keep
	public void requestNewFullscreenBanner()
	{
		// Built once and reused for later loads until setFullscreenBannerId clears it; with
		// y_2.a(activity) true, a fixed test id is used.
		if (interstitialAd == null)
		{
			String adUnitId = bannerId;
			if (y_2.a(activity))
			{
				adUnitId = "teste9ih9j0rc3";
			}
			interstitialAd = new InterstitialAd(activity);
			interstitialAd.setAdId(adUnitId);
			interstitialAd.setAdListener(new FullscreenAdListener(this));
		}
		// There is no request flag here: the ad's own isLoading prevents a second concurrent load,
		// and the native side is given bannerId, not the test id.
		if (!interstitialAd.isLoading())
		{
			NativeOnAdUnitChangedStatus(nativeHandle, bannerId, 1);
			AdParam adRequest = new AdParam.Builder().build();
			interstitialAd.loadAd(adRequest);
		}
	}

	@Keep
	public void showFullscreenBanner()
	{
		// Same lazy creation as requestNewFullscreenBanner, so show works even before any request.
		if (interstitialAd == null)
		{
			String adUnitId = bannerId;
			if (y_2.a(activity))
			{
				adUnitId = "teste9ih9j0rc3";
			}
			interstitialAd = new InterstitialAd(activity);
			interstitialAd.setAdId(adUnitId);
			interstitialAd.setAdListener(new FullscreenAdListener(this));
		}
		// A loaded ad is shown at once; otherwise a load is requested, and the show is marked
		// pending only if the ad is now loading.
		if (interstitialAd.isLoaded())
		{
			fullscreenShowPending = false;
			interstitialAd.show(activity);
		}
		else
		{
			requestNewFullscreenBanner();
			if (interstitialAd.isLoading())
			{
				fullscreenShowPending = true;
			}
		}
	}

	/** Callback for full screen ads */
	public static native void NativeOnAdUnitChangedStatus(long managerHandle, String adUnitId, int statusCode);

	// /////////////////////////////////////////////////////////////////////////
	//
	// Rewarded video
	//
	// /////////////////////////////////////////////////////////////////////////

	// Ad unit ID
	public String rewardedVideoId;
	// Awaiting banner
	public RewardAd rewardedAd;
	public Reward reward;
	// Ad loading flag
	public boolean rewardedRequested;
	// Awaiting flag
	public boolean rewardedShowPending;

	@Keep
	public void setRewardedVideoId(String adId)
	{
		this.rewardedVideoId = adId;
		// Cleared so that the next request or show builds a RewardAd with the new id.
		rewardedAd = null;
	}

	@Keep
	public void requestNewRewardedVideo()
	{
		if (rewardedAd == null)
		{
			String adUnitId = rewardedVideoId;
			if (y_2.a(activity))
			{
				adUnitId = "testx9dtjwj8hp";
			}
			rewardedAd = new RewardAd(activity, adUnitId);
		}
		// rewardedRequested is only ever set true in this class, so once a load starts, later
		// calls skip loading even though the RewardAd object is reused.
		if (!rewardedRequested)
		{
			NativeOnAdUnitChangedStatus(nativeHandle, rewardedVideoId, 1);
			rewardedRequested = true;
			AdParam adRequest = new AdParam.Builder().build();
			rewardedAd.loadAd(adRequest, new RewardedLoadListener(this));
		}
	}

	@Keep
	public void showRewardedVideo()
	{
		if (rewardedAd == null)
		{
			String adUnitId = rewardedVideoId;
			if (y_2.a(activity))
			{
				adUnitId = "testx9dtjwj8hp";
			}
			rewardedAd = new RewardAd(activity, adUnitId);
		}
		if (rewardedAd.isLoaded())
		{
			// The RewardShowListener is handed this object, and the pending flag is cleared after
			// show is called.
			rewardedAd.show(activity, new RewardShowListener(this));
			rewardedShowPending = false;
		}
		else
		{
			// Falls back to a load and marks the show pending whenever rewardedRequested is set,
			// including when an earlier request set it.
			requestNewRewardedVideo();
			if (rewardedRequested)
			{
				rewardedShowPending = true;
			}
		}
	}

	/** Callback for rewarded ads */
	public static native void NativeOnAdUnitClosed(long managerHandle, String adUnitId, int rewardAmount, String rewardItem);
}

/*
 * Connects Google Mobile Ads to a native layer, reporting results through the native callbacks
 * keyed by nativeHandle. Static methods check Play services, initialize the SDK and drive banner
 * views that are passed around as plain Views. Instance methods load and show one interstitial ad
 * and one rewarded ad. Each of these is tracked by a held ad object, a requested flag and a
 * show-pending flag. The static initialized flag is shared by all instances, and checkServices can
 * only return true after initialize has set it. On a test device, the constructor registers a
 * hashed device id, and both full-screen loads swap in fixed test unit ids.
 */
package com.e1c.mobile.ads.google;

import app.ads2.AdEventTask;
import app.ads2.AdListener2;
import app.ads2.AdManagerListener;
import app.ads2.AdViewListener;
import app.ads2.RewardedAdListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.Keep;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import callbacks.PaidEventListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import metadata.AppTitles;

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
        // Ad unit ids start empty, not null, so a full-screen request made before the setters run
        // passes an empty id to the SDK and to NativeOnAdUnitChangedStatus.
        fullscreenBannerId = "";
		rewardedVideoId = "";
		// Preconfigure for test mode
		if (new AdRequest.Builder().build().isTestDevice(activity))
		{
			String hashedDeviceId = "";
			String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
			// ANDROID_ID can come back null; a random UUID is then used instead, so the resulting
			// hash differs on each construction.
			if (androidId == null)
			{
				// Random id: UUID bytes as hex, lowest byte of each half first
				StringBuilder uuidString = new StringBuilder();
				UUID uuid = UUID.randomUUID();
				long mostBits = uuid.getMostSignificantBits();
				long leastBits = uuid.getLeastSignificantBits();
				for (int i = 0; i < 8; i++)
				{
					// Each pass takes the low byte, so mostBits ending in 0xAB emits "ab" first;
					// %02x on a byte keeps two digits even for negative values, giving 32 hex
					// characters over both loops.
					uuidString.append(String.format("%02x", (byte)(mostBits & 0xFF)));
					mostBits >>= 8;
				}
				for (int i = 8; i < 16; i++)
				{
					uuidString.append(String.format("%02x", (byte)(leastBits & 0xFF)));
					leastBits >>= 8;
				}
				androidId = uuidString.toString();
			}
			try
			{
				// If MD5 is unavailable, the stack trace is printed and hashedDeviceId keeps its
				// initial value.
				MessageDigest messageDigest = MessageDigest.getInstance("MD5");
				messageDigest.update(androidId.getBytes());
				byte[] md5Data = messageDigest.digest();
				StringBuilder md5String = new StringBuilder();
				for (byte b : md5Data)
				{
					// b & 0xFF maps the signed byte to 0..255 and the loop pads it to two digits,
					// so byte 10 gives "0a" and byte -1 gives "ff"; the 16-byte digest yields 32
					// characters.
					StringBuilder builder = new StringBuilder(Integer.toHexString(b & 0xFF));
					while (builder.length() < 2)
					{
						builder.insert(0, "0");
					}
					md5String.append(builder);
				}
				hashedDeviceId = md5String.toString();
			}
			catch (NoSuchAlgorithmException e)
			{
				e.printStackTrace();
			}
			// The list always holds exactly one id, the upper-cased hash.
			List<String> testDeviceIds = Collections.singletonList(hashedDeviceId.toUpperCase());
			ArrayList<String> testDevices = new ArrayList<String>();
			testDevices.clear();
			if (testDeviceIds != null)
			{
				testDevices.addAll(testDeviceIds);
			}
			RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds((List<String>)testDevices).build();
			MobileAds.setRequestConfiguration(requestConfiguration);
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	//
	// Initialization
	//
	// /////////////////////////////////////////////////////////////////////////

	@Keep
	public static boolean checkServices(Activity activity)
	{
		// Returns true only when Play services report status 0 and initialized is already set, so
		// before initialize runs it is false even on a device with services.
		int services = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(activity.getApplicationContext(), GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
		// 0 means the services are available
		return (services == 0 && initialized);
	}

	@Keep
	public static boolean initialize(Activity activity)
	{
		// initialized is raised first because checkServices requires it, then dropped, so it ends
		// true only after the application id is found and MobileAds.initialize is called.
		initialized = true;
		if (checkServices(activity))
		{
			// reset flag
			initialized = false;
			// read AppID
			String appId = AppTitles.readMetaData(activity, "com.google.android.gms.ads.APPLICATION_ID");
			// Without an application id in the metadata, the SDK is not initialized and the method
			// returns false with initialized cleared.
			if (appId != null)
			{
				// Initialization runs once; later calls are skipped by the service.
				MobileAds.initialize(activity);
				// Ok
				initialized = true;
				return true;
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
			AdView adView = (AdView)view;
			adView.pause();
		}
	}

	@Keep
	public static void resumeBannerView(View view)
	{
		if (view != null)
		{
			AdView adView = (AdView)view;
			adView.resume();
		}
	}

	@Keep
	public static void destroyBannerView(View view)
	{
		if (view != null)
		{
			AdView adView = (AdView)view;
			// A fresh AdListener2 replaces the AdViewListener set by requestNewBannerAd, which
			// carries the native handle, before the view is destroyed.
			adView.setAdListener(new AdListener2());
			adView.destroy();
		}
	}

	@Keep
	public static void setBannerAdId(View view, String adId, boolean test)
	{
		if (view != null)
		{
			AdView adView = (AdView)view;
			boolean loading = adView.isLoading();
			// An id is set only while the view is idle and has no unit id, so a banner keeps the
			// first id it gets and later calls are ignored; with test true, a fixed test unit id
			// replaces adId.
			if (!loading && (adView.getAdUnitId() == null || adView.getAdUnitId().isEmpty()))
			{
				adId = (test ? "ca-app-pub-3940256099942544/6300978111" : adId);
				adView.setAdUnitId(adId);
			}
		}
	}

	@Keep
	@SuppressLint("DefaultLocale")
	public static void requestNewBannerAd(View view, Activity activity, long nativeHandle)
	{
		if (view != null)
		{
			AdView adView = (AdView)view;
			boolean loading = adView.isLoading();
			// Run if need
			if (!loading)
			{
				adView.setAdListener(new AdViewListener(nativeHandle));
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}
		}
	}

	@Keep
	public static View createBannerView(Activity activity)
	{
		AdView adView = new AdView(activity);
		// Uses the standard banner size; the unit id is set later through setBannerAdId.
		adView.setAdSize(AdSize.BANNER);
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
	public String fullscreenBannerId;
    // Awaiting banner
    public InterstitialAd fullscreenAd;
    // Ad loading flag
	public boolean fullscreenRequested;
	// Awaiting flag
	public boolean fullscreenShowPending;

	@Keep
	public void setFullscreenBannerId(String adId)
	{
		this.fullscreenBannerId = adId;
	}
	
	@Keep
	public void requestNewFullscreenBanner()
	{
		// While fullscreenRequested is true, repeat calls do nothing; this class only ever sets it
		// to true.
		if (!fullscreenRequested)
		{
			AdRequest adRequest = new AdRequest.Builder().build();
			String adUnitId = fullscreenBannerId;
			// On a test device, the load uses a fixed test unit id instead of fullscreenBannerId.
			if (adRequest.isTestDevice(activity))
			{
				adUnitId = "ca-app-pub-3940256099942544/1033173712";
			}
			// Reports the configured fullscreenBannerId, not the test id actually loaded.
			NativeOnAdUnitChangedStatus(nativeHandle, fullscreenBannerId, 1);
			fullscreenRequested = true;
			// The held ad is dropped before the new load so showFullscreenBanner cannot show a
			// stale one; the AdManagerListener is handed this object.
			fullscreenAd = null;
			InterstitialAd.load(activity, adUnitId, adRequest, new AdManagerListener(this));
		}
	}

	@Keep
	public void showFullscreenBanner()
	{
		if (fullscreenAd != null)
		{
			// A held ad is shown at once with an AdEventTask as its full-screen callback, and the
			// pending flag is cleared.
			fullscreenShowPending = false;
			AdEventTask callback = new AdEventTask(this, 0);
			fullscreenAd.setFullScreenContentCallback(callback);
			fullscreenAd.show(activity);
		}
		else
		{
			// Without a held ad, a load is started, and the show is marked pending whenever a load
			// is in flight, whether new or earlier.
			requestNewFullscreenBanner();
			if (fullscreenRequested)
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
	public RewardedAd rewardedAd;
	// Rewarded listener
	public RewardItem rewardedListener;
	// Ad loading flag
	public boolean rewardedRequested;
	// Awaiting flag
	public boolean rewardedShowPending;

	@Keep
	public void setRewardedVideoId(String adId)
	{
		this.rewardedVideoId = adId;
	}

	@Keep
	public void requestNewRewardedVideo()
	{
		// Guarded the same way as the full-screen path: once rewardedRequested is true, further
		// calls start no load.
		if (!rewardedRequested)
		{
			AdRequest adRequest = new AdRequest.Builder().build();
			String adUnitId = rewardedVideoId;
			if (adRequest.isTestDevice(activity))
			{
				adUnitId = "ca-app-pub-3940256099942544/5224354917";
			}
			// As on the full-screen path, the native side is given the configured rewardedVideoId,
			// not the test id.
			NativeOnAdUnitChangedStatus(nativeHandle, rewardedVideoId, 1);
			rewardedRequested = true;
			// Dropping the old ad before loading means showRewardedVideo falls back to a request
			// until rewardedAd is set again.
			rewardedAd = null;
			RewardedAd.load(activity, adUnitId, adRequest, new RewardedAdListener(this));
		}
	}

	@Keep
	public void showRewardedVideo()
	{
		if (rewardedAd != null)
		{
			rewardedShowPending = false;
			AdEventTask callback = new AdEventTask(this, 1);
			rewardedAd.setFullScreenContentCallback(callback);
			// The PaidEventListener passed to show receives the earned-reward callback, while
			// full-screen content events go to the AdEventTask.
			PaidEventListener reward = new PaidEventListener(2, this);
			rewardedAd.show(activity, reward);
		}
		else
		{
			// Same fallback as the full-screen path: request a load and mark the show pending
			// while one is in flight.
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

/*
 * Reads the manager's native handle, banner id and pending-show flag at each event, so it reports
 * whatever they hold at that moment. A load settles a show that was asked for before the ad was
 * ready: success hands it to showFullscreenBanner, and failure clears the flag and reports the
 * unit closed.
 */
package adlisteners;

import com.e1c.mobile.ads.huawei.AdvertisingManagerImpl;
import com.huawei.hms.ads.AdListener;

/**
 * Events of the manager's interstitial ad, reported for its banner id: loaded 2 (a show asked for
 * while loading runs then), opened 3, failed or closed 0 with the ad unit closed without reward.
 */
public final class FullscreenAdListener extends AdListener
{
	public final AdvertisingManagerImpl manager;

	public FullscreenAdListener(AdvertisingManagerImpl manager)
	{
		this.manager = manager;
	}

	@Override
	public void onAdLoaded()
	{
		AdvertisingManagerImpl.NativeOnAdUnitChangedStatus(manager.nativeHandle, manager.bannerId, 2);
		// This method leaves the flag as it is; showFullscreenBanner runs with the ad now loaded.
		if (manager.fullscreenShowPending)
			manager.showFullscreenBanner();
	}

	@Override
	public void onAdFailed(int errorCode)
	{
		AdvertisingManagerImpl.NativeOnAdUnitChangedStatus(manager.nativeHandle, manager.bannerId, 0);
		// A show that waited for this load ends unseen.
		if (manager.fullscreenShowPending)
		{
			manager.fullscreenShowPending = false;
			AdvertisingManagerImpl.NativeOnAdUnitClosed(manager.nativeHandle, manager.bannerId, 0, "");
		}
	}

	@Override
	public void onAdOpened()
	{
		AdvertisingManagerImpl.NativeOnAdUnitChangedStatus(manager.nativeHandle, manager.bannerId, 3);
	}

	@Override
	public void onAdClosed()
	{
		AdvertisingManagerImpl.NativeOnAdUnitChangedStatus(manager.nativeHandle, manager.bannerId, 0);
		// Amount 0 and an empty name: a close here never carries a reward.
		AdvertisingManagerImpl.NativeOnAdUnitClosed(manager.nativeHandle, manager.bannerId, 0, "");
	}
}

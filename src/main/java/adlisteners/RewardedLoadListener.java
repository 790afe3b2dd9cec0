/*
 * Both outcomes clear rewardedRequested before reporting. The flag is therefore down by the time
 * native code hears the status or a waiting show runs.
 */
package adlisteners;

import com.e1c.mobile.ads.huawei.AdvertisingManagerImpl;
import com.huawei.hms.ads.reward.RewardAdLoadListener;

/**
 * The load of the manager's rewarded ad ended: the request flag clears, and the status of its video id
 * is 2 when loaded (a show asked for while loading runs then) or 0 when it failed (such a show ends
 * unseen, without reward).
 */
public final class RewardedLoadListener extends RewardAdLoadListener
{
	public final AdvertisingManagerImpl manager;

	public RewardedLoadListener(AdvertisingManagerImpl manager)
	{
		this.manager = manager;
	}

	@Override
	public void onRewardedLoaded()
	{
		manager.rewardedRequested = false;
		AdvertisingManagerImpl.NativeOnAdUnitChangedStatus(manager.nativeHandle, manager.rewardedVideoId, 2);
		// The pending flag stays set here; showRewardedVideo runs with the ad now loaded.
		if (manager.rewardedShowPending)
			manager.showRewardedVideo();
	}

	@Override
	public void onRewardAdFailedToLoad(int errorCode)
	{
		manager.rewardedRequested = false;
		AdvertisingManagerImpl.NativeOnAdUnitChangedStatus(manager.nativeHandle, manager.rewardedVideoId, 0);
		if (manager.rewardedShowPending)
		{
			// The flag is cleared before the close is reported, so the waiting show is settled
			// once.
			manager.rewardedShowPending = false;
			AdvertisingManagerImpl.NativeOnAdUnitClosed(manager.nativeHandle, manager.rewardedVideoId, 0, "");
		}
	}
}

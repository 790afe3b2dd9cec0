/*
 * The manager's reward field carries the reward from onRewarded to the close, so a close reports
 * what this showing earned. onRewardAdFailedToShow reuses the close path, so a failed show reports
 * status 0 and a closed unit with the reward held then, or 0 and "" when there is none.
 */
package adlisteners;

import com.e1c.mobile.ads.huawei.AdvertisingManagerImpl;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAdStatusListener;

/**
 * The shown rewarded ad of the manager: opened 3; the reward earned is kept until the ad closes, when
 * the status goes to 0 and the ad unit is closed with the reward's amount and name (0 and "" without).
 */
public final class RewardShowListener extends RewardAdStatusListener
{
	public final AdvertisingManagerImpl manager;

	public RewardShowListener(AdvertisingManagerImpl manager)
	{
		this.manager = manager;
	}

	@Override
	public void onRewardAdOpened()
	{
		AdvertisingManagerImpl.NativeOnAdUnitChangedStatus(manager.nativeHandle, manager.rewardedVideoId, 3);
	}

	@Override
	public void onRewarded(Reward reward)
	{
		manager.reward = reward;
	}

	@Override
	public void onRewardAdClosed()
	{
		// The reward is taken and cleared before reporting, so it does not carry over to the next
		// showing's close.
		Reward reward = manager.reward;
		manager.reward = null;
		AdvertisingManagerImpl.NativeOnAdUnitChangedStatus(manager.nativeHandle, manager.rewardedVideoId, 0);
		AdvertisingManagerImpl.NativeOnAdUnitClosed(manager.nativeHandle, manager.rewardedVideoId,
				reward != null ? reward.getAmount() : 0, reward != null ? reward.getName() : "");
	}

	@Override
	public void onRewardAdFailedToShow(int errorCode)
	{
		onRewardAdClosed();
	}
}

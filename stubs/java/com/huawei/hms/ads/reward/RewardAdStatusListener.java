// Stand-in for Huawei Ads Kit (com.huawei.hms.ads), which no registry serves: a plain stand-in that
// serves no ads (every load ends with ERROR_NO_AD on the main thread); only the members that the
// program calls.
package com.huawei.hms.ads.reward;

public class RewardAdStatusListener
{
	public void onRewardAdOpened()
	{
	}

	public void onRewardAdClosed()
	{
	}

	public void onRewarded(Reward reward)
	{
	}

	public void onRewardAdFailedToShow(int errorCode)
	{
	}
}

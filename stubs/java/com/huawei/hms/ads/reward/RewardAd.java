// Stand-in for Huawei Ads Kit (com.huawei.hms.ads), which no registry serves: a plain stand-in that
// serves no ads (every load ends with ERROR_NO_AD on the main thread); only the members that the
// program calls.
package com.huawei.hms.ads.reward;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.ads.AdParam;

/** A rewarded video ad of one ad unit. */
public class RewardAd
{
	private final String adId;

	public RewardAd(Context context, String adId)
	{
		this.adId = adId;
	}

	public void loadAd(AdParam param, final RewardAdLoadListener listener)
	{
		AdParam.answer(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onRewardAdFailedToLoad(AdParam.ERROR_NO_AD);
			}
		});
	}

	/**
	 * Always false here, where the kit answers true after a load succeeds.
	 */
	public boolean isLoaded()
	{
		return false;
	}

	/** Shows the loaded ad; none is ever loaded here. */
	public void show(Activity activity, RewardAdStatusListener listener)
	{
	}
}

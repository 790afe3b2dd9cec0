// Stand-in for Huawei Ads Kit (com.huawei.hms.ads), which no registry serves: a plain stand-in that
// serves no ads (every load ends with ERROR_NO_AD on the main thread); only the members that the
// program calls.
package com.huawei.hms.ads;

import android.app.Activity;
import android.content.Context;

/** A full screen ad, loaded again after each show. */
public class InterstitialAd
{
	private String adId;
	private AdListener listener;
	private boolean loading;

	public InterstitialAd(Context context)
	{
	}

	public void setAdId(String adId)
	{
		this.adId = adId;
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	public boolean isLoading()
	{
		return loading;
	}

	/**
	 * Always false here, where the kit answers true once an ad has loaded.
	 */
	public boolean isLoaded()
	{
		return false;
	}

	public void loadAd(AdParam param)
	{
		loading = true;
		AdParam.answer(new Runnable()
		{
			@Override
			public void run()
			{
				loading = false;
				if (listener != null)
					listener.onAdFailed(AdParam.ERROR_NO_AD);
			}
		});
	}

	/** Shows the loaded ad; none is ever loaded here. */
	public void show(Activity activity)
	{
	}
}

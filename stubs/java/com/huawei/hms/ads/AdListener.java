// Stand-in for Huawei Ads Kit (com.huawei.hms.ads), which no registry serves: a plain stand-in that
// serves no ads (every load ends with ERROR_NO_AD on the main thread); only the members that the
// program calls.
package com.huawei.hms.ads;

/** Hears the events of a banner or interstitial ad. */
public class AdListener
{
	/**
	 * The library's listener also has onAdClicked, onAdLeave and onAdImpression, which this stub
	 * lacks.
	 */
	public void onAdLoaded()
	{
	}

	public void onAdFailed(int errorCode)
	{
	}

	public void onAdOpened()
	{
	}

	public void onAdClosed()
	{
	}
}

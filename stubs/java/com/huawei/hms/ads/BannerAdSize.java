// Stand-in for Huawei Ads Kit (com.huawei.hms.ads), which no registry serves: a plain stand-in that
// serves no ads (every load ends with ERROR_NO_AD on the main thread); only the members that the
// program calls.
package com.huawei.hms.ads;

public class BannerAdSize
{
	/** The screen's width, the height that suits it. */
	public static final BannerAdSize BANNER_SIZE_SMART = new BannerAdSize();
}

// Stand-in for Huawei Ads Kit (com.huawei.hms.ads), which no registry serves: a plain stand-in that
// serves no ads (every load ends with ERROR_NO_AD on the main thread); only the members that the
// program calls.
package com.huawei.hms.ads;

import android.os.Handler;
import android.os.Looper;

/** The parameters of an ad request. */
public class AdParam
{
	/** The load error of the stand-in: no ad to serve. */
	public static final int ERROR_NO_AD = 3;

	AdParam()
	{
	}

	/** Runs the answer to a load on the main thread, after the call that asked has returned. */
	public static void answer(Runnable answer)
	{
		new Handler(Looper.getMainLooper()).post(answer);
	}

	public static final class Builder
	{
		/**
		 * Builds an empty request; the library's builder also takes targeting and content
		 * settings.
		 */
		public AdParam build()
		{
			return new AdParam();
		}
	}
}

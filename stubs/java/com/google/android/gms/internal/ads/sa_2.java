// Stand-in for play-services-ads (not served): the ads SDK's log, written to the Android log.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class sa_2
{
	private static final String TAG = "Ads";

	public static void o(String message, Throwable error)
	{
		Log.w(TAG, message, error);
	}

	public static void m(String message)
	{
		Log.i(TAG, message);
	}

	public static void u(String message, Throwable error)
	{
		Log.w(TAG, message, error);
	}
}

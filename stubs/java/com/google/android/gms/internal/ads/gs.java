// Stand-in for play-services-ads (not served): turns an ad page's touch event into the signals that
// are kept for later clicks. The stand-in keeps the event itself.
package com.google.android.gms.internal.ads;

public final class gs
{
	public static Object m0(mj event)
	{
		return event;
	}
}

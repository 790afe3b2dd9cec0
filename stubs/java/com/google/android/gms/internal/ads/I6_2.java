// Stand-in for play-services-ads (not served): a flag of the ads SDK's settings, with the value it
// has while no settings have been fetched.
package com.google.android.gms.internal.ads;

public final class I6_2
{
	public final Object defaultValue;

	public I6_2(Object defaultValue)
	{
		this.defaultValue = defaultValue;
	}
}

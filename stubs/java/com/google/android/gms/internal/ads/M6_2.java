// Stand-in for play-services-ads (not served): the ads SDK's flags the project reads.
package com.google.android.gms.internal.ads;

public final class M6_2
{
	// Whether a click URL gets its signal from the tagging task's own signal provider.
	public static final I6_2 ua = new I6_2(Boolean.FALSE);
}

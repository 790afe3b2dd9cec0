// Stand-in for play-services-ads (not served): the error a click signal provider throws when it
// can't add its signal to a URL.
package com.google.android.gms.internal.ads;

public class h4_2 extends Exception
{
	public h4_2(String message)
	{
		super(message);
	}
}

package app.messaging;

import com.google.android.gms.internal.ads.I6_2;

/**
 * Plain stand-in for the ads SDK's settings (the ad service itself can't be had): no settings are
 * fetched, so each flag reads as its default value.
 */
public final class BankInfoJson
{
	public static final BankInfoJson instance = new BankInfoJson();

	public final Flags flags = new Flags();

	public static final class Flags
	{
		public Object read(I6_2 flag)
		{
			return flag.defaultValue;
		}
	}
}

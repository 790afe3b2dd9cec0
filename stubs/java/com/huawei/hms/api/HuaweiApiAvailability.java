// Stand-in for the Huawei HMS Core availability check (com.huawei.hms.api), which no registry serves:
// only the members that the program calls. The services are the stand-ins beside it, always present.
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability
{
	private static final HuaweiApiAvailability instance = new HuaweiApiAvailability();

	public static HuaweiApiAvailability getInstance()
	{
		return instance;
	}

	/** ConnectionResult.SUCCESS when the mobile services can be used. */
	public int isHuaweiMobileServicesAvailable(Context context)
	{
		// Always SUCCESS here, even on a device without HMS Core, where the real check returns an
		// error code instead.
		return ConnectionResult.SUCCESS;
	}

	/** ConnectionResult.SUCCESS when the services may be used without notice to the user. */
	public int isHuaweiMobileNoticeAvailable(Context context)
	{
		return ConnectionResult.SUCCESS;
	}
}

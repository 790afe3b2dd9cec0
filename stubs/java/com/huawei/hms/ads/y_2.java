// Stand-in for Huawei Ads Kit (com.huawei.hms.ads), which no registry serves: the check that
// AdvertisingManagerImpl makes as y_2.a(activity) before it loads a full screen or rewarded ad (imported
// under androidx.transition, which holds no such class), whether the device is one that gets test ads.
package com.huawei.hms.ads;

import android.app.Activity;

public final class y_2
{
	/** No device is registered for test ads here. */
	public static boolean a(Activity activity)
	{
		return false;
	}
}

// Stand-in for Huawei In-App Purchases (com.huawei.hms.iap), which no registry serves: a plain billing
// stand-in that answers unpaid unless a test's own call sets it; only the members that the program calls.
package com.huawei.hms.iap;

import android.app.Activity;

public class Iap
{
	public static IapClient getIapClient(Activity activity)
	{
		return new IapClient(activity);
	}
}

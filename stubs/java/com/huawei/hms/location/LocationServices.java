// Stand-in for the Huawei HMS location SDK (com.huawei.hms.location), which no registry serves.
package com.huawei.hms.location;

import android.content.Context;

public class LocationServices
{
	public static GeofenceService getGeofenceService(Context context)
	{
		return new GeofenceService(context);
	}
}

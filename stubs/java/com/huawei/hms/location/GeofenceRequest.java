// Stand-in for the Huawei HMS location SDK (com.huawei.hms.location), which no registry serves.
package com.huawei.hms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * Geofences to add, and the crossings reported at once for the place the device is in when they
 * are added (init conversions: CONVERSION_ENTER when it is already inside).
 */
public class GeofenceRequest
{
	final List<Geofence> geofences;
	final int initConversions;

	GeofenceRequest(List<Geofence> geofences, int initConversions)
	{
		this.geofences = geofences;
		this.initConversions = initConversions;
	}

	public static final class Builder
	{
		private final List<Geofence> geofences = new ArrayList<>();
		private int initConversions;

		public Builder setInitConversions(int initConversions)
		{
			this.initConversions = initConversions;
			return this;
		}

		public Builder createGeofenceList(List<Geofence> list)
		{
			geofences.addAll(list);
			return this;
		}

		public GeofenceRequest build()
		{
			return new GeofenceRequest(new ArrayList<>(geofences), initConversions);
		}
	}
}

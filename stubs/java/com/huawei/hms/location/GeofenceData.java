// Stand-in for the Huawei HMS location SDK (com.huawei.hms.location), which no registry serves: the
// crossing that GeofenceService reports to a geofence's PendingIntent.
package com.huawei.hms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofenceData
{
	static final String EXTRA_CONVERSION = "com.huawei.hms.location.conversion";
	static final String EXTRA_IDS = "com.huawei.hms.location.geofence_ids";

	private final List<Geofence> geofences;

	private GeofenceData(List<Geofence> geofences)
	{
		this.geofences = geofences;
	}

	/** The crossing that the intent reports, or null when it reports none. */
	public static GeofenceData getDataFromIntent(Intent intent)
	{
		if (intent == null || !intent.hasExtra(EXTRA_CONVERSION))
			return null;
		ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_IDS);
		List<Geofence> geofences = new ArrayList<>();
		if (ids != null)
			for (String id : ids)
				geofences.add(new Geofence.Builder().setUniqueId(id).build());
		return new GeofenceData(geofences);
	}

	/** The geofences crossed. */
	public List<Geofence> getConvertingGeofenceList()
	{
		return geofences;
	}
}

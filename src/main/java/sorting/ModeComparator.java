/*
 * Orders geofences by presentation text regardless of case, so "b" sorts after "A".
 */
package sorting;

import com.e1c.mobile.huawei.GeofenceTools;

import java.util.Comparator;

/**
 * Orders the Huawei geofences that GeofenceTools.getMonitoredRegions returns (mode 1) by their
 * presentation, case ignored, as the Google geofences are ordered.
 */
public final class ModeComparator implements Comparator<GeofenceTools.SimpleGeofence>
{
	public final int mode;

	public ModeComparator(int mode)
	{
		this.mode = mode;
	}

	@Override
	public int compare(GeofenceTools.SimpleGeofence a, GeofenceTools.SimpleGeofence b)
	{
		// A null presentation on either side throws NullPointerException.
		return a.getGeofencePresentation().compareToIgnoreCase(b.getGeofencePresentation());
	}
}

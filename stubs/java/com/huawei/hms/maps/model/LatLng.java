// Stand-in for Huawei Map Kit (com.huawei.hms.maps), which no registry serves: a plain stand-in that
// draws no map; only the members that the program calls, keeping what they set.
package com.huawei.hms.maps.model;

public class LatLng
{
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}
}

// Stand-in for Huawei Map Kit (com.huawei.hms.maps), which no registry serves: a plain stand-in that
// draws no map; only the members that the program calls, keeping what they set.
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.LatLng;

/** Where the camera goes: a point and a zoom; zoom -1 when it is to fit an area (not worked out here). */
public class CameraUpdate
{
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom)
	{
		this.target = target;
		this.zoom = zoom;
	}
}

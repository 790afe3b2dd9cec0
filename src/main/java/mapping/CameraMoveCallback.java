/*
 * Fits the camera to the owner's points on the first camera move, then stops listening.
 */
package mapping;

import com.e1c.mobile.huawei.MapImpl;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;

/**
 * The first camera move of a Huawei map that shows points (kind 9, MapImpl): the camera goes to the
 * points, one at street zoom, several so that all fit, and the map is left to the user after that.
 */
public final class CameraMoveCallback implements HuaweiMap.OnCameraMoveListener
{
	public final int kind;
	public final MapImpl owner;

	public CameraMoveCallback(int kind, MapImpl owner)
	{
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public void onCameraMove()
	{
		HuaweiMap map = owner.map;
		// Cleared first so this runs once; the camera moves below and the user's later moves no
		// longer reach it.
		map.setOnCameraMoveListener(null);
		if (owner.latLngs.size() == 1)
		{
			// A single point can't form bounds, so it gets a fixed zoom.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(owner.latLngs.get(0), 15f));
		}
		else
		{
			LatLngBounds.Builder bounds = LatLngBounds.builder();
			for (LatLng latLng : owner.latLngs)
				bounds.include(latLng);
			// 50 is the padding in pixels kept between the points and the edge of the map.
			map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
		}
	}
}

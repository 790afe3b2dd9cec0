// Stand-in for Huawei Map Kit (com.huawei.hms.maps), which no registry serves: a plain stand-in that
// draws no map; only the members that the program calls, keeping what they set.
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class HuaweiMap
{
	public interface OnCameraMoveListener
	{
		void onCameraMove();
	}

	/** What the map shows: its markers and camera, and whether it shows the device's location. */
	public final List<MarkerOptions> markers = new ArrayList<>();
	public LatLng cameraTarget;
	public float cameraZoom;
	public boolean myLocationEnabled;
	private OnCameraMoveListener cameraMoveListener;

	HuaweiMap()
	{
	}

	public void setMyLocationEnabled(boolean enabled)
	{
		myLocationEnabled = enabled;
	}

	public void setOnCameraMoveListener(OnCameraMoveListener listener)
	{
		cameraMoveListener = listener;
	}

	/**
	 * Returns nothing in this stub, unlike Map Kit, which returns the Marker it adds.
	 */
	public void addMarker(MarkerOptions options)
	{
		markers.add(options);
	}

	public void moveCamera(CameraUpdate update)
	{
		cameraTarget = update.target;
		cameraZoom = update.zoom;
		cameraMoved();
	}

	void cameraMoved()
	{
		if (cameraMoveListener != null)
			cameraMoveListener.onCameraMove();
	}
}

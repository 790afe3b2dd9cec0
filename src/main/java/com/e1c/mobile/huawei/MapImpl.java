/*
 * Runs a full-screen map activity and provides two geocoding helpers. show packs a native handle,
 * marker titles and a flat coordinate array into the intent. onCreate unpacks these into positions
 * and marker options, then requests the fragment's map asynchronously, and onMapReady places the
 * markers once the map exists. Finishing the activity reports back through NativeOnFinish with the
 * handle taken from the intent. The static geocoder methods return the first match, or null when
 * no geocoder is present, nothing matches or the lookup fails.
 */
package com.e1c.mobile.huawei;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.e1c.mobile.R;

import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapsInitializer;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.SupportMapFragment;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mapping.CameraMoveCallback;

public class MapImpl extends FragmentActivity implements OnMapReadyCallback
{
	public long nativeHandle;
	public final ArrayList<LatLng> latLngs = new ArrayList<>();
	public final ArrayList<MarkerOptions> markerOptions = new ArrayList<>();
	public HuaweiMap map;

	@Keep
	public static Address getAddressByLocation(Activity activity, double latitude, double longitude) {

		Address addr = null;

		try {

			// Without a platform geocoder the method returns null instead of attempting a lookup.
			if (Geocoder.isPresent()) {

				Geocoder geocoder = new Geocoder(activity);
				// Only one result is requested, and its first entry is returned.
				List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
				if (addressList != null && addressList.size() > 0)
					addr = addressList.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return addr;
	}

	@Keep
	public static Address getLocationByAddress(Activity activity, String addressStr) {

		Address location = null;

		try {

			if (Geocoder.isPresent()) {
				Geocoder geocoder = new Geocoder(activity);
				List<Address> addrList = geocoder.getFromLocationName(addressStr, 1);
				if (addrList != null && addrList.size() > 0) {
					location = addrList.get(0);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return location;
	}

	@Keep
	public static void show(Activity activity, long nativeMap, String[] titles, double[] coordinates)
	{
		Intent intent = new Intent(activity, MapImpl.class);

		Bundle bundle = new Bundle();
		// The handle travels in the intent because the started activity has no other link to its
		// caller.
		bundle.putLong("native", nativeMap);
		bundle.putStringArray("titles", titles);
		bundle.putDoubleArray("coords", coordinates);

		intent.putExtras(bundle);
		// Reuses an instance already at the top of the stack instead of pushing another.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setPackage(activity.getPackageName());
		activity.startActivity(intent);
	}

	@Override
	public final void finish()
	{
		// Native code is notified before the activity actually finishes.
		NativeOnFinish(nativeHandle);
		super.finish();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		MapsInitializer.initialize(this);
		setContentView(R.layout.peer_map_fragment);
		Bundle bundle = getIntent().getExtras();

		if(bundle != null) {

			// A missing key yields 0.
			nativeHandle = bundle.getLong("native");
			String[] titles = bundle.getStringArray("titles");
			double[] geoPositions = bundle.getDoubleArray("coords");

			if(titles != null &&
					geoPositions != null &&
					geoPositions.length > 0)
			{
				// Coordinates come as latitude, longitude pairs: titles ["A","B"] with coords
				// [55.7, 37.6, 59.9, 30.3] place A at (55.7, 37.6) and B at (59.9, 30.3), so
				// coords needs twice as many entries as titles.
				for(int i = 0; i < titles.length; i++)
				{
					final LatLng latLng = new LatLng(geoPositions[i * 2], geoPositions[i * 2 + 1]);
					latLngs.add(latLng);
					markerOptions.add(new MarkerOptions().position(latLng).title(titles[i]));
				}
			}
		}

		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.peer_map_fragment_map);

		SupportMapFragment mapFragment = (SupportMapFragment) fragment;
		// The map arrives later in onMapReady, so onCreate only collects the markers.
		mapFragment.getMapAsync(this);
	}

	@Override
	public final void onMapReady(HuaweiMap map)
	{
		this.map = map;
		map.setMyLocationEnabled(false);
		if(!latLngs.isEmpty())
		{
			// The camera-move listener is attached only when there is at least one marker
			// position.
			map.setOnCameraMoveListener(new CameraMoveCallback(9,this));
		}

		// Markers built in onCreate are added only now, because the map did not exist before.
		for(MarkerOptions markerOptions : markerOptions)
		{
			map.addMarker(markerOptions);
		}
	}

	private native void NativeOnFinish(long nativeMap);
}

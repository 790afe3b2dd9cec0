/*
 * Shows a full-screen map with a titled marker for each given point, and offers one-result
 * geocoding in both directions. Native code calls show, which packs the handle, titles and flat
 * coordinate pairs into the intent. onCreate turns them into latLngs and markerOptions before the
 * map exists. onMapReady then adds the markers and, once the map has loaded, fits the camera to
 * the points. finish tells native code, through the stored handle, that the map was closed.
 */
package com.e1c.mobile.google;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.e1c.mobile.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MapImpl extends FragmentActivity implements OnMapReadyCallback {
    /**
     * Taken from the launching intent in onCreate; it stays 0 if the intent had no extras.
     */
    public long nativeHandle;

    private native void NativeOnFinish(long nativeHandle);

    public GoogleMap map;
    public final ArrayList<LatLng> latLngs = new ArrayList<>();
    /**
     * Both lists are filled in onCreate and only read afterwards, index for index.
     */
    public final ArrayList<MarkerOptions> markerOptions = new ArrayList<>();

    @Keep
    public static Address getLocationByAddress(Activity activity, String address) {
        // Returns the first match, or null when no geocoder is present, nothing matches or the
        // lookup fails with IOException.
        Address location = null;
        if (Geocoder.isPresent()) {
            try {
                final List<Address> addresses = new Geocoder(activity).getFromLocationName(address, 1);
                if ((addresses != null) && (addresses.size() > 0)) {
                    location = addresses.get(0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return location;
    }

    @Keep
    public static Address getAddressByLocation(Activity activity, double lat, double lon) {
        // Same pattern in reverse; catching every Exception also covers the
        // IllegalArgumentException that Geocoder throws for an out-of-range latitude or longitude.
        Address address = null;
        try {
            if (Geocoder.isPresent()) {
                final List<Address> addresses = new Geocoder(activity).getFromLocation(lat, lon, 1);
                if ((addresses != null) && (addresses.size() > 0)) {
                    address = addresses.get(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return address;

    }

    @Keep
    public static void show(Activity activity, long nativeHandle, String[] titles, double[] coordinates) {
        Intent openMapActivity = new Intent(activity, MapImpl.class);
        Bundle bundle = new Bundle();
        bundle.putLong("native", nativeHandle);

        // Titles pair with coordinates by index: title i uses coords[2i] as latitude and
        // coords[2i+1] as longitude, so titles {"A","B"} with coords {55.7,37.6,59.9,30.3} put A
        // at 55.7,37.6.
        bundle.putStringArray("titles", titles);
        bundle.putDoubleArray("coords", coordinates);

        openMapActivity.putExtras(bundle);

        // SINGLE_TOP reuses an instance already at the top instead of stacking a second map.
        openMapActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openMapActivity.setPackage(activity.getPackageName());
        activity.startActivity(openMapActivity);
    }

    @Override
    public final void finish() {
        // Native code is notified before the activity finishes, on every path that calls finish.
        this.NativeOnFinish(this.nativeHandle);
        super.finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which installs the window decor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.custom_layout_with_google_maps);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            nativeHandle = bundle.getLong("native");

            String[] titles = bundle.getStringArray("titles");
            double[] coordinates = bundle.getDoubleArray("coords");

            // With no coordinates, the map opens without markers and the camera is left alone.
            if ((coordinates != null) && (coordinates.length > 0)) {
                for (int i = 0; i < titles.length; i++) {
                    final LatLng latLng = new LatLng(coordinates[i * 2], coordinates[i * 2 + 1]);
                    latLngs.add(latLng);
                    MarkerOptions options = new MarkerOptions();
                    options.position(latLng);
                    options.title(titles[i]);
                    markerOptions.add(options);
                }
            }
        }

        // map is still null on a fresh create, so the request is always made here.
        if (map == null) {
            final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map_layout);
            requestMap(mapFragment);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Requests the map again only if onMapReady has not run yet.
        if (map == null) {
            final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map_layout);
            requestMap(mapFragment);
        }
    }

    // Hands this callback to the fragment's map delegate, or queues it until the delegate exists
    private void requestMap(SupportMapFragment mapFragment) {
        mapFragment.getMapAsync(this);
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The camera is set only when points are queued, once the map has loaded.
        if (!latLngs.isEmpty()) {
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    showPoints();
                }
            });
        }
        // Markers are added right away, while the camera move waits for the load callback.
        for (MarkerOptions marker : markerOptions) {
            map.addMarker(marker);
        }
    }

    // Centres the camera on the points: one point at street zoom, several so that all fit.
    public final void showPoints() {
        if (latLngs.size() == 1) {
            // Zoom 15 is used for a single point because bounds around one point have no extent.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngs.get(0), 15f));
        } else {
            LatLngBounds.Builder bounds = LatLngBounds.builder();
            for (LatLng latLng : latLngs) {
                bounds.include(latLng);
            }
            // newLatLngBounds needs a laid-out map, which the load callback ensures; 50 is the
            // padding in pixels around the points.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
        }
    }
}

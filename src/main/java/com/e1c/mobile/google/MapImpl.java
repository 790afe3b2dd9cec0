package com.e1c.mobile.google;

import checks.Preconditions;

import mapsupport.ReadyCallbackHolder;

import app.prerequisite.AppMetaDataHolder;

import mapmodel.MapController;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import maps.OnMapReadyCallback;

/**
 * Full-screen map activity showing one marker per title; calls native code when it finishes.
 */
public class MapImpl extends FragmentActivity implements OnMapReadyCallback {
    public long nativeHandle;

    private native void NativeOnFinish(long nativeHandle);

    public MapController map;
    public final ArrayList<LatLng> latLngs = new ArrayList<>();
    public final ArrayList<MarkerOptions> markerOptions = new ArrayList<>();

    @Keep
    public static Address getLocationByAddress(Activity activity, String address) {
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

        bundle.putStringArray("titles", titles);
        bundle.putDoubleArray("coords", coordinates);

        openMapActivity.putExtras(bundle);

        // SINGLE_TOP reuses an existing top instance instead of stacking another.
        openMapActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openMapActivity.setPackage(activity.getPackageName());
        activity.startActivity(openMapActivity);
    }

    @Override
    public final void finish() {
        // Native code is notified before the activity actually finishes.
        this.NativeOnFinish(this.nativeHandle);
        super.finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView or it has no effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.custom_layout_with_google_maps);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            nativeHandle = bundle.getLong("native");

            String[] titles = bundle.getStringArray("titles");
            double[] coordinates = bundle.getDoubleArray("coords");

            // titles must be non-null and coordinates at least twice as long as titles, or this
            // throws.
            if ((coordinates != null) && (coordinates.length > 0)) {
                for (int i = 0; i < titles.length; i++) {
                    final LatLng latLng = new LatLng(coordinates[i * 2], coordinates[i * 2 + 1]);
                    latLngs.add(latLng);
                    MarkerOptions options = new MarkerOptions();
                    options.a = latLng;
                    options.b = titles[i];
                    markerOptions.add(options);
                }
            }
        }

        // Both onCreate and onResume request the map while it is null, so the callback can be
        // queued more than once.
        if (map == null) {
            final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map_layout);
            requestMap(mapFragment);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (map == null) {
            final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map_layout);
            requestMap(mapFragment);
        }
    }

    // Hands this callback to the fragment's map delegate, or queues it until the delegate exists
    private void requestMap(SupportMapFragment mapFragment) {
        Preconditions.checkMainThread("getMapAsync must be called on the main thread.");
        ReadyCallbackHolder callbacks = mapFragment.c;
        AppMetaDataHolder delegate = (AppMetaDataHolder) callbacks.delegate;
        if (delegate != null) {
            delegate.addMapReadyCallback(this);
        } else {
            ((ArrayList) callbacks.pendingCallbacks).add(this);
        }
    }
}

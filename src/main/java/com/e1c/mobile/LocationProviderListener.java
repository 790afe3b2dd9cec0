/*
 * Forwards provider enable and disable events to native code, tagged with LocationTools' static
 * client handle, while location and status updates are ignored. The provider list is taken once,
 * when the listener is built, from the LocationTools' location manager.
 */
package com.e1c.mobile;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.List;

public final class LocationProviderListener implements LocationListener
{
    public final List providers;
    public final LocationTools locationTools;

    public LocationProviderListener(LocationTools locationTools)
    {
        this.locationTools = locationTools;
        // The false argument asks for every known provider, whether enabled or not.
        providers = locationTools.locationManager.getProviders(false);
    }

    public final void onProviderDisabled(String provider)
    {
        LocationTools.NativeOnProviderStatusChanged(LocationTools.clientHandle, provider, false);
    }

    public final void onProviderEnabled(String provider)
    {
        LocationTools.NativeOnProviderStatusChanged(LocationTools.clientHandle, provider, true);
    }

    public final void onLocationChanged(Location location)
    {
    }

    public final void onStatusChanged(String provider, int status, Bundle extras)
    {
    }
}

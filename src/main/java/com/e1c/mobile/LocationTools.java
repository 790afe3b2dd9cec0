/*
 * Connects Android location services to native code. LocationChangeHandler listeners are
 * registered with LocationManager for continuous or single updates; each handler filters fixes by
 * time and distance and passes accepted ones to NativeOnLocationChanged with its own native handle
 * and the shared client handle. Handlers started for background use are counted in
 * activePassiveCount: the first one binds LocationForegroundService, and stopping the last one
 * unbinds it. As a lifecycle listener, the class shows a location notification or enters the
 * foreground state on pause, and removes it on resume or destroy, choosing the mechanism by API
 * level.
 */
package com.e1c.mobile;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Keep;

import appinfo.AppNameProvider;
import com.e1c.mobile.common.NotificationUtils;
import compat.NotificationChannels;
import app.credential.AndroidHelpers;

import java.util.List;

class LocationTools
    implements LifecycleListener
{
    /**
     * A listener tied to one native handle; the caller sets its filter fields and enabled after
     * construction, as startProvider and startSingleUpdate do.
     */
    public static class LocationChangeHandler
        implements LocationListener
    {

        @Override
        public final void onLocationChanged(Location location)
        {
            if(lastLocation != null)
            {
                location.getTime();
                lastLocation.getTime();
                location.distanceTo(lastLocation);
            }
            // The first fix after start always passes; later fixes must meet both the time gap and
            // the distance. Example with minTime 5000 and minDistance 10: a fix 3 s after the last
            // one is dropped, while one 6 s later and 12 m away is forwarded and becomes the new
            // reference. Dropped fixes leave lastLocation unchanged.
            if(enabled && (lastLocation == null || location.getTime() - lastLocation.getTime() >= minTime && location.distanceTo(lastLocation) >= minDistance))
            {
                lastLocation = location;
                // clientHandle is static and shared by every handler, so all handlers report to
                // the handle stored by the most recently built LocationTools.
                NativeOnLocationChanged(nativeHandle, clientHandle, location);
            }
        }

        @Override
        public final void onProviderDisabled(String provider)
        {
        }

        @Override
        public final void onProviderEnabled(String provider)
        {
        }

        @Override
        public final void onStatusChanged(String provider, int i, Bundle bundle)
        {
        }

        public final long nativeHandle;
        /**
         * True only when background tracking was requested and allowed; stopProvider checks it
         * before decrementing activePassiveCount.
         */
        public final boolean background;
        /**
         * In metres, since it is compared with Location.distanceTo.
         */
        public float minDistance;
        /**
         * In milliseconds, compared with the difference between the fixes' times.
         */
        public long minTime;
        public Location lastLocation;
        /**
         * False until the starter sets it, and cleared again by stopProvider so that fixes
         * arriving after removal are ignored.
         */
        public boolean enabled;

        @Keep
        public LocationChangeHandler(long l, boolean flag)
        {
            super();
            nativeHandle = l;
            background = flag;
        }
    }

    /**
     * Stores the handle in a static field, so a later instance overwrites it for all handlers.
     * Needs App.sActivity to be set, and registers for its lifecycle callbacks.
     */
    @Keep
    public LocationTools(long l)
    {
        super();
        serviceConnection = new ServiceConnectionBinding(this, 0);
        clientHandle = l;
        locationManager = (LocationManager)App.sActivity.getSystemService(Context.LOCATION_SERVICE);
        App.sActivity.addLifecycleListener(this);
    }

    /**
     * Acts only while background handlers are counted. It drops the foreground state (API 28+) or
     * cancels the posted notification (older releases), unbinds the service if it is bound, and
     * resets the count to 0.
     */
    @Override
    public final void onDestroy()
    {
        if(activePassiveCount > 0)
        {
            if(Build.VERSION.SDK_INT >= 28)
            {
                if(foregroundService != null)
                    foregroundService.stopForeground(true);
            } else
            {
                ((NotificationManager)App.sActivity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0x70000001);
            }
            if(foregroundService != null)
            {
                App.sActivity.getApplicationContext().unbindService(serviceConnection);
                foregroundService = null;
            }
            activePassiveCount = 0;
        }
    }

    @Override
    public final void onPause()
    {
        // Runs only with background handlers active and the service bound; the notification uses
        // the same id that onResume and onDestroy cancel or drop.
        if(activePassiveCount > 0 && foregroundService != null)
        {
            String text = Utils.NativeLoadString("IDS_LOCATIONMANAGER_GEOLOCATION_IN_PROGRESS");
            App activity = App.sActivity;
            if(Build.VERSION.SDK_INT >= 26)
            {
                // On API 26 and later a notification must be posted on an existing channel, so the
                // default channel is created before building.
                NotificationChannel notificationchannel = NotificationChannels.createDefaultChannel();
                ((NotificationManager)AudioDeviceUtils.getNotificationManager(activity)).createNotificationChannel(notificationchannel);
            }
            Notification.Builder builder = (new Notification.Builder(activity)).setContentTitle(AppNameProvider.getAppName(activity)).setContentText(text);
            NotificationUtils.applyNotificationIcons(activity, builder);
            if(Build.VERSION.SDK_INT >= 26)
                NotificationChannels.configure(builder);
            Notification notification = builder.build();
            // API 29+ declares the location foreground service type and API 28 starts foreground
            // without a type. Older releases only post the notification and do not enter the
            // foreground state.
            if(Build.VERSION.SDK_INT >= 29)
                foregroundService.startForeground(0x70000001, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            else
            if(Build.VERSION.SDK_INT == 28)
                foregroundService.startForeground(0x70000001, notification);
            else
                ((NotificationManager)App.sActivity.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0x70000001, notification);
        }
    }

    @Override
    public final void onResume()
    {
        // Undoes onPause: the foreground state or the notification is removed once the activity
        // resumes.
        if(activePassiveCount > 0)
        {
            if(Build.VERSION.SDK_INT >= 28)
            {
                if(foregroundService != null)
                    foregroundService.stopForeground(true);
            } else
            {
                ((NotificationManager)App.sActivity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0x70000001);
            }
        }
    }

    /**
     * A background request (flag) is honoured only if the background location check returns 0 on
     * API 29+, or always on older releases. Otherwise the handler is created as foreground-only
     * and is not counted. The first counted request binds LocationForegroundService.
     */
    @SuppressLint({
        "getLastKnownLocation", "MissingPermission"
    })
    @Keep
    public LocationChangeHandler startProvider(long l, String provider, double d, double d1, boolean flag)
    {
        if(flag)
        {
            boolean flag1;
            if(Build.VERSION.SDK_INT >= 29)
                flag1 = AndroidHelpers.checkBackgroundLocationPermission(App.sActivity) == 0;
            else
            {
                flag1 = true;
            }
            if(flag1)
            {
                activePassiveCount++;
                if(foregroundService == null)
                {
                    Context context = App.sActivity.getApplicationContext();
                    Intent intent = new Intent(context, LocationForegroundService.class);
                    intent.setPackage(context.getPackageName());
                    context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
            }
            else
                flag = false;
        }
        LocationChangeHandler locationchangehandler = new LocationChangeHandler(l, flag);
        // Distance filtering is done by the handler, because LocationManager is asked for distance
        // 0.
        locationchangehandler.minDistance = (float)d;
        // d1 is in seconds.
        locationchangehandler.minTime = (long)(d1 * 1000D);
        locationchangehandler.lastLocation = null;
        locationchangehandler.enabled = true;
        // The system interval has a floor of 1000 ms, while the handler keeps the exact minTime.
        // For d1 = 0.2 the handler filters at 200 ms but updates are requested every 1000 ms; for
        // d1 = 30 both are 30000 ms. l is reused only after the handler has kept the native
        // handle.
        l = (long)Math.max(1000D, d1 * 1000D);
        locationManager.requestLocationUpdates(provider, l, 0.0F, locationchangehandler);
        return locationchangehandler;
    }

    /**
     * Creates the provider listener on the first call and reuses it afterwards. It registers the
     * listener for every provider in its list, with a 0x36ee80 ms (one hour) interval and a 1000 m
     * minimum distance.
     */
    @Keep
    public void startProviderStatusListener()
    {
        if(providerListener == null)
            providerListener = new LocationProviderListener(this);
        LocationProviderListener locationproviderlistener = providerListener;
        for(int i = 0; i < locationproviderlistener.providers.size(); i++)
        {
            LocationManager locationmanager = locationproviderlistener.locationTools.locationManager;
            String provider = (String)locationproviderlistener.providers.get(i);
            locationmanager.requestLocationUpdates(provider, 0x36ee80L, 1000F, locationproviderlistener);
        }

    }

    /**
     * Follows the same background permission and counting rules as startProvider, but with zero
     * filters, so the single requested fix is always forwarded while the handler is enabled.
     */
    @Keep
    public LocationChangeHandler startSingleUpdate(long l, String provider, boolean flag)
    {
        if(flag)
        {
            boolean flag1;
            if(Build.VERSION.SDK_INT >= 29)
                flag1 = AndroidHelpers.checkBackgroundLocationPermission(App.sActivity) == 0;
            else
            {
                flag1 = true;
            }
            if(flag1)
            {
                activePassiveCount++;
                if(foregroundService == null)
                {
                    Context context = App.sActivity.getApplicationContext();
                    context.bindService(new Intent(context, LocationForegroundService.class), serviceConnection, Context.BIND_AUTO_CREATE);
                }
            }
            else
                flag = false;
        }
        LocationChangeHandler locationchangehandler = new LocationChangeHandler(l, flag);
        locationchangehandler.minDistance = 0.0F;
        locationchangehandler.minTime = 0L;
        locationchangehandler.lastLocation = null;
        locationchangehandler.enabled = true;
        // A null Looper makes LocationManager deliver the callback on the calling thread's looper.
        locationManager.requestSingleUpdate(provider, locationchangehandler, null);
        return locationchangehandler;
    }

    /**
     * Null is ignored. Only a background handler decrements the count, and only while the count is
     * above 0; reaching 0 unbinds the service if it is bound.
     */
    @Keep
    public void stopProvider(LocationChangeHandler locationchangehandler)
    {
        if(locationchangehandler != null)
        {
            locationManager.removeUpdates(locationchangehandler);
            locationchangehandler.lastLocation = null;
            locationchangehandler.enabled = false;
            if(locationchangehandler.background && activePassiveCount > 0)
            {
                int i = activePassiveCount - 1;
                activePassiveCount = i;
                if(i == 0 && foregroundService != null)
                {
                    App.sActivity.getApplicationContext().unbindService(serviceConnection);
                    foregroundService = null;
                }
            }
        }
    }

    /**
     * Must come after startProviderStatusListener, since providerListener is null until that call.
     */
    @Keep
    public void stopProviderStatusListener()
    {
        LocationProviderListener locationproviderlistener = providerListener;
        locationproviderlistener.locationTools.locationManager.removeUpdates(locationproviderlistener);
    }

    /**
     * True when either the gps or the network provider is enabled.
     */
    @Keep
    public boolean getEnabled()
    {
        boolean flag = locationManager.isProviderEnabled("gps");
        if(!flag) {
            boolean flag1 = locationManager.isProviderEnabled("network");
            if(!flag1)
                return false;
        }
        return true;
    }

    @SuppressLint({
        "MissingPermission"
    })
    @Keep
    public Location getLastLocation(String provider)
    {
        return locationManager.getLastKnownLocation(provider);
    }

    /**
     * Sets an accuracy requirement on the Criteria; flag is passed as enabledOnly, which limits
     * the choice to enabled providers, and the result can be null.
     */
    @Keep
    public String getMostAccurateProvider(boolean flag)
    {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(1);
        return locationManager.getBestProvider(criteria, flag);
    }

    /**
     * Same lookup as getMostAccurateProvider, but with a power requirement instead of accuracy.
     */
    @Keep
    public String getMostPowerSavingProvider(boolean flag)
    {
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(1);
        return locationManager.getBestProvider(criteria, flag);
    }

    @Keep
    public boolean getProviderEnabled(String provider)
    {
        return locationManager.isProviderEnabled(provider);
    }

    /**
     * Maps each provider name to its LocationProvider, keeping the order of getProviders; flag
     * again limits the list to enabled providers.
     */
    @Keep
    public Object[] getProviders(boolean flag)
    {
        LocationManager locationmanager = locationManager;
        List list = locationmanager.getProviders(flag);
        LocationProvider alocationprovider[] = new LocationProvider[list.size()];
        for(int i = 0; i < list.size(); i++)
        {
            String provider = (String)list.get(i);
            alocationprovider[i] = locationmanager.getProvider((String)list.get(i));
        }

        return alocationprovider;
    }

    /**
     * Implemented in native code; receives the handler's native handle, the shared client handle
     * and the accepted fix.
     */
    public static native void NativeOnLocationChanged(long l, long l1, Location location);

    public static native void NativeOnProviderStatusChanged(long l, String provider, boolean flag);

    @Override
    public final void onRotate()
    {
    }

    @Override
    public final void onStart()
    {
    }

    @Override
    public final void onStop()
    {
    }

    public static long clientHandle;
    public final LocationManager locationManager;
    public final ServiceConnectionBinding serviceConnection;
    public LocationForegroundService foregroundService;
    public LocationProviderListener providerListener;
    /**
     * Number of live background handlers; the service is bound on the first increment and unbound
     * when the count returns to 0.
     */
    public int activePassiveCount;
}

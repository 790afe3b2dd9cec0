// Stand-in for the Huawei HMS location SDK (com.huawei.hms.location), which no registry serves. A small
// working replacement: it keeps the added geofences for the app, follows the device's location through
// Android's LocationManager, and sends a geofence's PendingIntent (GeofenceData extras) when the device
// crosses its edge in a direction that the geofence's conversions ask for.
package com.huawei.hms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.huawei.hmf.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class GeofenceService
{
	/** At most this many geofences for an app. */
	static final int MAX_GEOFENCES = 100;

	/**
	 * Geofences live only in this process's static map, so they are gone when the app's process
	 * ends, whereas the kit's are held by HMS Core apart from the app.
	 */
	private static final Map<Context, Watcher> watchers = new WeakHashMap<>();

	private final Watcher watcher;

	GeofenceService(Context context)
	{
		Context app = context.getApplicationContext();
		synchronized (watchers)
		{
			Watcher w = watchers.get(app);
			if (w == null)
			{
				w = new Watcher(app);
				watchers.put(app, w);
			}
			watcher = w;
		}
	}

	public Task<Void> createGeofenceList(GeofenceRequest request, PendingIntent pendingIntent)
	{
		return watcher.add(request, pendingIntent);
	}

	public Task<Void> deleteGeofenceList(List<String> ids)
	{
		return watcher.delete(ids);
	}

	private static final class Fence
	{
		final Geofence geofence;
		final PendingIntent pendingIntent;
		/** Whether the device was inside at the last fix; null before the first. */
		Boolean inside;

		Fence(Geofence geofence, PendingIntent pendingIntent)
		{
			this.geofence = geofence;
			this.pendingIntent = pendingIntent;
		}

		boolean contains(Location location)
		{
			float[] distance = new float[1];
			Location.distanceBetween(location.getLatitude(), location.getLongitude(), geofence.latitude, geofence.longitude, distance);
			return distance[0] <= geofence.radius;
		}
	}

	private static final class Watcher implements LocationListener
	{
		final Context context;
		final LocationManager locations;
		final Map<String, Fence> fences = new LinkedHashMap<>();
		boolean listening;

		Watcher(Context context)
		{
			this.context = context;
			locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}

		synchronized Task<Void> add(GeofenceRequest request, PendingIntent pendingIntent)
		{
			// Failures here are plain Java exceptions, where the kit fails its tasks with an
			// ApiException that carries a status code.
			if (pendingIntent == null || request.geofences.isEmpty())
				return Task.failed(new IllegalArgumentException("no geofences or no PendingIntent"));
			int added = 0;
			for (Geofence g : request.geofences)
			{
				if (g.uniqueId == null || g.uniqueId.isEmpty() || !(g.radius > 0)
						|| Math.abs(g.latitude) > 90 || Math.abs(g.longitude) > 180
						|| (g.conversions & (Geofence.CONVERSION_ENTER | Geofence.CONVERSION_EXIT)) == 0)
					return Task.failed(new IllegalArgumentException("invalid geofence " + g.uniqueId));
				if (!fences.containsKey(g.uniqueId))
					added++;
			}
			if (fences.size() + added > MAX_GEOFENCES)
				return Task.failed(new IllegalStateException("too many geofences"));
			if (context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED)
				return Task.failed(new SecurityException("no location permission"));
			listen();
			Location last = lastLocation();
			List<Fence> fresh = new ArrayList<>();
			for (Geofence g : request.geofences)
			{
				Fence fence = new Fence(g, pendingIntent);
				// validContinueTime is never checked, so a fence stays until deleted, unlike the
				// kit, which drops it once that time has run out.
				fences.put(g.uniqueId, fence);
				fresh.add(fence);
			}
			if (last != null)
			{
				List<Fence> entered = new ArrayList<>();
				for (Fence fence : fresh)
				{
					fence.inside = fence.contains(last);
					if (fence.inside && (request.initConversions & Geofence.CONVERSION_ENTER) != 0)
						entered.add(fence);
				}
				report(entered, Geofence.CONVERSION_ENTER, last);
			}
			return Task.succeeded(null);
		}

		synchronized Task<Void> delete(List<String> ids)
		{
			for (String id : ids)
				fences.remove(id);
			if (fences.isEmpty() && listening)
			{
				locations.removeUpdates(this);
				listening = false;
			}
			return Task.succeeded(null);
		}

		private void listen()
		{
			if (listening)
				return;
			for (String provider : locations.getAllProviders())
				locations.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
			listening = true;
		}

		private Location lastLocation()
		{
			Location newest = null;
			for (String provider : locations.getAllProviders())
			{
				Location l = locations.getLastKnownLocation(provider);
				if (l != null && (newest == null || l.getTime() > newest.getTime()))
					newest = l;
			}
			return newest;
		}

		@Override
		public synchronized void onLocationChanged(Location location)
		{
			List<Fence> entered = new ArrayList<>();
			List<Fence> exited = new ArrayList<>();
			for (Fence fence : fences.values())
			{
				boolean inside = fence.contains(location);
				Boolean was = fence.inside;
				fence.inside = inside;
				// A fence's first fix only records its state, so when no last location was known
				// at add time, a device already inside gets no entry report, unlike the kit's
				// initial conversion.
				if (was == null || was == inside)
					continue;
				if (inside && (fence.geofence.conversions & Geofence.CONVERSION_ENTER) != 0)
					entered.add(fence);
				else if (!inside && (fence.geofence.conversions & Geofence.CONVERSION_EXIT) != 0)
					exited.add(fence);
			}
			report(entered, Geofence.CONVERSION_ENTER, location);
			report(exited, Geofence.CONVERSION_EXIT, location);
		}

		/** One intent for each PendingIntent, naming its geofences that were crossed. */
		private void report(List<Fence> crossed, int conversion, Location location)
		{
			Map<PendingIntent, ArrayList<String>> byIntent = new LinkedHashMap<>();
			for (Fence fence : crossed)
			{
				ArrayList<String> ids = byIntent.get(fence.pendingIntent);
				if (ids == null)
				{
					ids = new ArrayList<>();
					byIntent.put(fence.pendingIntent, ids);
				}
				ids.add(fence.geofence.uniqueId);
			}
			for (Map.Entry<PendingIntent, ArrayList<String>> e : byIntent.entrySet())
			{
				Intent fillIn = new Intent();
				fillIn.putExtra(GeofenceData.EXTRA_CONVERSION, conversion);
				fillIn.putStringArrayListExtra(GeofenceData.EXTRA_IDS, e.getValue());
				fillIn.putExtra(LocationManager.KEY_LOCATION_CHANGED, location);
				try
				{
					e.getKey().send(context, 0, fillIn);
				}
				catch (PendingIntent.CanceledException ignored)
				{
				}
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}
	}
}

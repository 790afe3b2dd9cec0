/*
 * Keeps the app's geofences as an in-memory list mirrored into the "geofences.dat" preferences,
 * where each entry maps a geofence id to a Base64 string of the serialized SimpleGeofence. The
 * constructor loads the list. Add and remove calls send requests to the geofence service and
 * record the work in progress in pendingRegion or removedRegions. AddGeofenceCallback and
 * RemoveGeofencesCallback then apply that work to the list and storage when the task finishes.
 * Each of these operations reports its outcome through NativeOnOperationFinished. Because the
 * in-progress fields hold only one operation, a new call should wait for the previous callback.
 */
package com.e1c.mobile.huawei;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import androidx.annotation.Keep;

import com.huawei.hms.location.Geofence;
import com.huawei.hms.location.GeofenceRequest;
import com.huawei.hms.location.GeofenceService;
import com.huawei.hms.location.LocationServices;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import sorting.ModeComparator;

public class GeofenceTools {

	/**
	 * Static and overwritten by each constructor, so callbacks report to the handle of the most
	 * recently created instance.
	 */
	public static long nativeHandle;
    public final GeofenceService geofenceService;
    /**
     * Mirror of the stored entries: checkRegionsAddingPossibility counts it, and the two callbacks
     * add to and remove from it.
     */
    public final ArrayList<SimpleGeofence> regions = new ArrayList<>();
	public final SharedPreferences preferences;
    public SimpleGeofence pendingRegion;
    public ArrayList<SimpleGeofence> removedRegions;
	public PendingIntent pendingIntent;
	public final Activity activity;

	@Keep
	public GeofenceTools(Activity activity, long nativeHandle) {

        this.activity = activity;
        GeofenceTools.nativeHandle = nativeHandle;
        geofenceService = LocationServices.getGeofenceService(activity);
		preferences = activity.getSharedPreferences("geofences.dat", Context.MODE_PRIVATE);

        final Map<String, ?> map = preferences.getAll();

		for(Map.Entry<String, ?> it : map.entrySet())
		{
			// Entries that fail to decode are skipped rather than aborting the load.
			SimpleGeofence sgf = decodeGeofence(preferences.getString(it.getKey(), null));
			if (sgf != null)
				regions.add(sgf);
		}
	}

	/**
	 * Builds the broadcast intent for GeofenceBroadcastReceiver. The fixed request code 0 with
	 * FLAG_UPDATE_CURRENT makes every call resolve to the same pending intent, which lets
	 * BootCompleteReceiver recreate it after boot. From API 31 a mutability flag must be chosen,
	 * and FLAG_MUTABLE lets the sender add crossing data to the intent.
	 */
	public static PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        int pt = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 31)
        	pt = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;

        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent, pt);
    }

	/**
	 * Reverses AddGeofenceCallback.encodeGeofence. Any exception, such as bad Base64, an
	 * unreadable stream or an object of another class, prints the trace and yields null.
	 */
	public static SimpleGeofence decodeGeofence(String geofenceString) {
	    SimpleGeofence pn = null;

        try {
            byte[] data = android.util.Base64.decode(geofenceString, Base64.DEFAULT);
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            pn = (SimpleGeofence) ois.readObject();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pn;
    }

	/**
	 * Reads the preferences directly instead of the regions list, so GeofenceBroadcastReceiver can
	 * use it without an instance; an id with no stored entry yields null.
	 */
	@Keep
	public static Object getMonitoredRegion(Context context, String geofenceId)
	{
		final SharedPreferences preferences =
				context.getSharedPreferences("geofences.dat", Context.MODE_PRIVATE);

		return decodeGeofence(preferences.getString(geofenceId, null));
	}

    @Keep
    @SuppressLint("ApplySharedPref")
    public void addMonitoredRegion(String geofenceId,
								   double latitude,
								   double longitude,
								   double radius,
								   String geofenceData,
								   String geofencePresentation,
								   String clientId)
	{
		// Held in a field because AddGeofenceCallback reads it when the task finishes; the radius
		// is narrowed to float here.
		pendingRegion = new SimpleGeofence(geofenceId,
                latitude, longitude, (float)radius,
				geofenceData, geofencePresentation, clientId);

		List<Geofence> geofences = new ArrayList<>();
		geofences.add(new Geofence.Builder()
				.setUniqueId(pendingRegion.getGeofenceID())
				.setRoundArea(pendingRegion.getLatitude(), pendingRegion.getLongitude(), pendingRegion.getRadius())
				.setValidContinueTime(-1)
				.setConversions(3)
				.build());

	    final GeofenceRequest.Builder builder = new GeofenceRequest.Builder()
                .setInitConversions(3)
                .createGeofenceList(geofences);

	    // Created once and reused by every later add.
	    if (pendingIntent == null)
            pendingIntent = createPendingIntent(activity);

	    geofenceService.createGeofenceList(builder.build(), pendingIntent)
        .addOnCompleteListener(new AddGeofenceCallback(this));
    }

    @Keep
	public boolean checkRegionsAddingPossibility(int count)
	{
		// Example: with 97 stored regions, count 3 passes (3 <= 3) and count 4 fails.
		return count <= 100 - regions.size();
	}

    @Keep
    public void clearMonitoredRegions(String clientId)
    {
        // Replaced on each call, so RemoveGeofencesCallback removes only the regions matched here.
        removedRegions = new ArrayList<>();
		List<String> ids = new ArrayList<>();

		for(SimpleGeofence region : regions)
		{
			if (region.clientId.contentEquals(clientId))
			{
				ids.add(region.getGeofenceID());
				removedRegions.add(region);
			}
		}

		// When no region belongs to the client, native code is told of failure at once and no
		// callback runs.
		if (ids.size() > 0)
        {
            geofenceService.deleteGeofenceList(ids).addOnCompleteListener(
                    new RemoveGeofencesCallback(this));
        }
		else NativeOnOperationFinished(nativeHandle, false);
    }

    @Keep
	public Object[] getMonitoredRegions(String clientId)
    {
    	ArrayList<SimpleGeofence> result = new ArrayList<>();
        for(SimpleGeofence region : regions)
        {
            if (region.clientId.contentEquals(clientId))
            	result.add(region);
        }

        Collections.sort(result, new ModeComparator(1));
        // Copying into a typed array gives native callers a SimpleGeofence[] behind the Object[]
        // return type.
        SimpleGeofence[] c = new SimpleGeofence[result.size()];
        result.toArray(c);
        return c;
    }

    @Keep
    public void removeMonitoredRegion(String[] ids)
	{
        removedRegions = new ArrayList<>();
		List<String> regsToRemove = new ArrayList<>();
        // Unknown ids are dropped; if none match, native code is told of failure right away.
        for(String id : ids)
        {
            for(SimpleGeofence region : regions)
            {
                if (id.contentEquals(region.getGeofenceID()))
                {
                    regsToRemove.add(id);
                    removedRegions.add(region);
                }
            }
        }

		if (regsToRemove.size() > 0)
        {
			geofenceService.deleteGeofenceList(regsToRemove).addOnCompleteListener(
					new RemoveGeofencesCallback(this));
        }
		else NativeOnOperationFinished(nativeHandle, false);
    }

	/**
	 * Called once per add, clear or remove, with the task's success flag.
	 */
	public static native void NativeOnOperationFinished(long nativeObject, boolean succeed);

    /**
     * Its fields form the stored format that decodeGeofence reads back, so changing them affects
     * entries already saved on the device.
     */
    public static class SimpleGeofence implements Serializable
	{
		public final String geofenceId;
		public final double latitude;
		public final double longitude;
		public final float radius;
		public final String geofenceData;
		public final String geofencePresentation;
		public final String clientId;

		public SimpleGeofence(String geofenceId, double latitude, double longitude, float radius,
							  String geofenceData, String geofencePresentation, String clientId) {
			this.geofenceId = geofenceId;
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radius;
			this.geofenceData = geofenceData;
			this.geofencePresentation = geofencePresentation;
			this.clientId = clientId;
		}

		@Keep
        public String getGeofenceData() {
			return geofenceData;
		}

		@Keep
		public String getGeofenceID() {
			return geofenceId;
		}

        @Keep
		public String getGeofencePresentation() {
			return geofencePresentation;
		}

        @Keep
		public double getLatitude() {
			return latitude;
		}

        @Keep
		public double getLongitude() {
			return longitude;
		}

        @Keep
		public float getRadius() {
			return radius;
		}
	}
}

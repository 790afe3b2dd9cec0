/*
 * Completes an asynchronous geofence registration started by GeofenceTools.addMonitoredRegion.
 * When the task succeeds, the pending region joins the in-memory list and is saved as a Base64
 * string of its Java-serialized form, keyed by its id. When it fails, the pending region is
 * cleared. In both cases native code gets the outcome through the static handle.
 */
package com.e1c.mobile.huawei;

import android.content.SharedPreferences;
import android.util.Base64;

import com.huawei.hmf.tasks.Task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import com.huawei.hmf.tasks.TaskCompleteListener;

public final class AddGeofenceCallback implements TaskCompleteListener
{
	public final GeofenceTools geofenceTools;

	public AddGeofenceCallback(GeofenceTools geofenceTools) {
		this.geofenceTools = geofenceTools;
	}

	/**
	 * Produces the string that GeofenceTools.decodeGeofence reverses; on an IOException it prints
	 * the trace and returns null.
	 */
	private static String encodeGeofence(GeofenceTools.SimpleGeofence simpleGeofence)
	{
		String pn = null;

		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(simpleGeofence);
			oos.close();
			byte[] data = baos.toByteArray();
			pn = new String(android.util.Base64.encode(data, Base64.DEFAULT));
		} catch (IOException e) {
			e.printStackTrace();
		}

		return pn;
	}

	@Override
	public final void onComplete(Task task)
	{
		if (task.isSuccessful())
		{
			// Save geofence into storage
			geofenceTools.regions.add(geofenceTools.pendingRegion);
			SharedPreferences.Editor editor = geofenceTools.preferences.edit();
			editor.putString(geofenceTools.pendingRegion.getGeofenceID(),
					encodeGeofence(geofenceTools.pendingRegion));
			// commit writes synchronously, so the entry is on disk before native code is notified
			// below.
			editor.commit();
		}
		else geofenceTools.pendingRegion = null;

		GeofenceTools.NativeOnOperationFinished(GeofenceTools.nativeHandle, task.isSuccessful());
	}
}

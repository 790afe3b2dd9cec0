package com.e1c.mobile.huawei;

import android.content.SharedPreferences;

import com.huawei.hmf.tasks.Task;

import com.huawei.hmf.tasks.TaskCompleteListener;

public final class RemoveGeofencesCallback implements TaskCompleteListener
{
	public final GeofenceTools geofenceTools;

	public RemoveGeofencesCallback(GeofenceTools geofenceTools) {
		this.geofenceTools = geofenceTools;
	}

	/**
	 * Stored entries are removed only on success, and native code receives the task's outcome.
	 */
	@Override
	public final void onComplete(Task task)
	{
		if (task.isSuccessful()) {
			SharedPreferences.Editor editor = geofenceTools.preferences.edit();
			for(GeofenceTools.SimpleGeofence region : geofenceTools.removedRegions)
			{
				// Each removed region is the same object held in regions, so indexOf finds it.
				final int index = geofenceTools.regions.indexOf(region);
				editor.remove(region.getGeofenceID());
				geofenceTools.regions.remove(index);
			}

			editor.commit();
		}

		GeofenceTools.NativeOnOperationFinished(GeofenceTools.nativeHandle, task.isSuccessful());
	}
}

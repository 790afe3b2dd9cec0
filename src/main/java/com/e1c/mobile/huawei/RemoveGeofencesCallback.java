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
				// A repeated id lists a region twice; the second indexOf gives -1 and nothing is removed.
				final int index = geofenceTools.regions.indexOf(region);
				editor.remove(region.getGeofenceID());
				if (index >= 0)
					geofenceTools.regions.remove(index);
			}

			editor.commit();
		}

		GeofenceTools.NativeOnOperationFinished(GeofenceTools.nativeHandle, task.isSuccessful());
	}
}

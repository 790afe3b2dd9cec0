package com.e1c.mobile.huawei;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.e1c.mobile.LocalNotificationReceiver;
import com.huawei.hms.location.Geofence;
import com.huawei.hms.location.GeofenceData;

/**
 * Target class for the geofence pending intent: each stored geofence that a crossing names is handed
 * on as a local notification of its owner's infobase, with the geofence's presentation as its text and
 * the geofence's data.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		GeofenceData event = GeofenceData.getDataFromIntent(intent);
		if (event == null)
			return;
		for (Geofence fence : event.getConvertingGeofenceList())
		{
			GeofenceTools.SimpleGeofence geofence = (GeofenceTools.SimpleGeofence)GeofenceTools.getMonitoredRegion(context, fence.getUniqueId());
			if (geofence != null)
			{
				Intent notification = new Intent(context, LocalNotificationReceiver.class);
				notification.putExtra("text", geofence.getGeofencePresentation());
				notification.putExtra("base", geofence.clientId);
				notification.putExtra("data", geofence.getGeofenceData());
				new LocalNotificationReceiver().onReceive(context, notification);
			}
		}
	}
}

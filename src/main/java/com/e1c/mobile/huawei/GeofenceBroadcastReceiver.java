package com.e1c.mobile.huawei;

import android.content.BroadcastReceiver;

/**
 * Target class for the geofence pending intent; it has no body here.
 */
public abstract class GeofenceBroadcastReceiver extends BroadcastReceiver
{

}

/*
 * Stateless listener: only the comparison of values[0] with the sensor's range reaches native
 * code.
 */
package com.e1c.mobile;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Proximity sensor listener registered by App.makeProximitySensorActive: tells the native side
 * whether something is near the screen.
 */
public final class IceServer implements SensorEventListener
{
	@Override
	public final void onSensorChanged(SensorEvent event)
	{
		// A reading below the sensor's maximum range means an object is near; many sensors
		// report only 0 and the maximum.
		App.NativeOnProximityStateChanged(event.values[0] < event.sensor.getMaximumRange());
	}

	/**
	 * Accuracy changes do not affect the near or far result and are ignored.
	 */
	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}

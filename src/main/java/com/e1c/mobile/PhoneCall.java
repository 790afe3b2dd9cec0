/*
 * Holds one tracked phone call's number, times, type and direction. It reports the call's state
 * through TelephonyToolsImpl using its handle.
 */
package com.e1c.mobile;

public final class PhoneCall
{
	public final String number;
	public final long startTime;
	public long endTime;
	public int callType;
	public int direction;
	public long handle;

	public PhoneCall(TelephonyToolsImpl tel, long handle, String number, long startTime, int callType, int direction)
	{
		this.number = number;
		this.startTime = startTime;
		// endTime equals startTime until the call is ended.
		endTime = startTime;
		this.callType = callType;
		this.direction = direction;
		this.handle = handle;
	}

	public final void report()
	{
		// A zero handle means nothing is reported.
		if (handle != 0)
		{
			TelephonyToolsImpl.dispatchPhoneState(handle, number, endTime, callType, direction);
		}
	}
}

// Stand-in for the Huawei HMS location SDK (com.huawei.hms.location), which no registry serves: only
// the members that the program calls, and what GeofenceService reads.
package com.huawei.hms.location;

/**
 * A round area watched by GeofenceService. Conversions are a mask of CONVERSION_ENTER and
 * CONVERSION_EXIT: the crossings that are reported.
 */
public class Geofence
{
	public static final int CONVERSION_ENTER = 1;
	public static final int CONVERSION_EXIT = 2;

	final String uniqueId;
	final double latitude;
	final double longitude;
	final float radius;
	final long validContinueTime;
	final int conversions;

	Geofence(String uniqueId, double latitude, double longitude, float radius, long validContinueTime, int conversions)
	{
		this.uniqueId = uniqueId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.validContinueTime = validContinueTime;
		this.conversions = conversions;
	}

	public String getUniqueId()
	{
		return uniqueId;
	}

	public static final class Builder
	{
		private String uniqueId;
		private double latitude;
		private double longitude;
		private float radius;
		private long validContinueTime = -1;
		private int conversions;

		public Builder setUniqueId(String uniqueId)
		{
			this.uniqueId = uniqueId;
			return this;
		}

		public Builder setRoundArea(double latitude, double longitude, float radius)
		{
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radius;
			return this;
		}

		/** How long the geofence stays, in milliseconds; -1 for as long as it is not deleted. */
		public Builder setValidContinueTime(long validContinueTime)
		{
			this.validContinueTime = validContinueTime;
			return this;
		}

		public Builder setConversions(int conversions)
		{
			this.conversions = conversions;
			return this;
		}

		public Geofence build()
		{
			return new Geofence(uniqueId, latitude, longitude, radius, validContinueTime, conversions);
		}
	}
}

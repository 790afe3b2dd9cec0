// Stand-in for Huawei Map Kit (com.huawei.hms.maps), which no registry serves: a plain stand-in that
// draws no map; only the members that the program calls, keeping what they set.
package com.huawei.hms.maps.model;

/** The smallest latitude and longitude span that holds the points included. */
public class LatLngBounds
{
	public final LatLng southwest;
	public final LatLng northeast;

	LatLngBounds(LatLng southwest, LatLng northeast)
	{
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public LatLng getCenter()
	{
		return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
	}

	public static Builder builder()
	{
		return new Builder();
	}

	public static final class Builder
	{
		private double south = Double.NaN, west, north, east;

		public Builder include(LatLng point)
		{
			if (Double.isNaN(south))
			{
				south = north = point.latitude;
				west = east = point.longitude;
			}
			else
			{
				south = Math.min(south, point.latitude);
				north = Math.max(north, point.latitude);
				west = Math.min(west, point.longitude);
				east = Math.max(east, point.longitude);
			}
			return this;
		}

		public LatLngBounds build()
		{
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}

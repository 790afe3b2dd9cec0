/*
 * Holds an optional latitude and longitude pair, and either may be null.
 */
package app.map

public data class LatLon(
    public val latitude: Double?,
    public val longitude: Double?
)

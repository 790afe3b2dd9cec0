/*
 * Carries one position fix with its speed, bearing, accuracy and altitude readings, each of them
 * nullable.
 */
package app.map

public data class MapLocation(
    public val latitude: Double?,
    public val longitude: Double?,
    public val speed: Float?,
    public val bearing: Float?,
    public val accuracy: Float?,
    public val altitude: Double?
)

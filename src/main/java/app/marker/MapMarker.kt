/*
 * Holds a marker's id and coordinates, and reports itself as user-initiated exactly when it is
 * visible.
 */
package app.marker

class MapMarker(
    val isVisible: Boolean,
    val markerId: String,
    val lat: Double,
    val lng: Double
) : MapEvent() {
    override fun isUserInitiated() = isVisible
}

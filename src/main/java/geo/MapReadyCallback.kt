/*
 * Adds every marker held by the MapImpl target to the map once it is ready.
 */
package geo

import app.map.MapDepsContainer
import com.e1c.mobile.rustore.MapImpl

/**
 * What MapImpl does once its map is ready (kind 0, target the MapImpl): puts its markers on the map.
 */
class MapReadyCallback(val kind: Int, val target: Any?) : (MapDepsContainer) -> Unit {
    override fun invoke(map: MapDepsContainer) {
        // Any other target fails the cast.
        for (marker in (target as MapImpl).markers) {
            map.addMarker(marker)
        }
    }
}

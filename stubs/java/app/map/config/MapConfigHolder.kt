// Stand-in for the map SDK (the part that is not in this tree), which no registry serves: the
// settings that the next map starts with (key, camera, style), set by MapImpl before its MapView
// starts.
package app.map.config

object MapConfigHolder {
    @JvmField
    @Volatile
    var config: MapViewConfig = MapViewConfig.DEFAULT
}

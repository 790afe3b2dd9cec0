// Stand-in for the map SDK (the part that is not in this tree), which no registry serves: the
// map that a MapView hands to its ready callback: the settings it started with and the markers put
// on it.
package app.map;

import app.map.config.MapViewConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MapDepsContainer {
    public final MapViewConfig config;
    private final List<MarkerEntity> markers = new ArrayList<>();

    public MapDepsContainer(MapViewConfig config) {
        this.config = config;
    }

    public void addMarker(MarkerEntity marker) {
        markers.add(marker);
    }

    public List<MarkerEntity> getMarkers() {
        return Collections.unmodifiableList(markers);
    }
}

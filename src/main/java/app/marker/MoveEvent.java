/*
 * Camera movement event holding the centre latitude and longitude, zoom level, visible bounds and
 * the user-initiated flag. MoveStartEvent and MoveEndEvent reuse it unchanged to mark the start
 * and end of a move.
 */
package app.marker;

import app.map.model.LatLngBounds;

public class MoveEvent extends MapEvent {
    public final double lat;
    public final double lng;
    public final double zoom;
    public final LatLngBounds bounds;
    public final boolean userInitiated;

    public MoveEvent(boolean userInitiated, double lat, double lng, double zoom, LatLngBounds bounds) {
        super();
        this.userInitiated = userInitiated;
        this.lat = lat;
        this.lng = lng;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    @Override
    public final boolean isUserInitiated() {
        return userInitiated;
    }
}

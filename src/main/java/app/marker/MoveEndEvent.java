/*
 * Marks the end of camera movement, carrying the same position, zoom and bounds as MoveEvent.
 */
package app.marker;

import app.map.model.LatLngBounds;

public final class MoveEndEvent extends MoveEvent {
    public MoveEndEvent(boolean userInitiated, double lat, double lng, double zoom, LatLngBounds bounds) {
        super(userInitiated, lat, lng, zoom, bounds);
    }
}
